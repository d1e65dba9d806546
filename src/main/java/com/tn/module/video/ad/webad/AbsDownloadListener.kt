/*
 * Turns okdownload listener events into a smaller set of start, progress, done and failure calls
 * on an optional DownloadCallback. taskStart and downloadFromBeginning take the total length and
 * the saved offset from the breakpoint info, summed over its blocks, and reset the per-run byte
 * count and clock. fetchProgress then feeds each chunk to updateProgress, which derives speed and
 * a whole-number percentage, and notifyProgress passes them on. The counters are instance fields,
 * so one instance follows one task at a time. taskEnd sets the ended flag, which stops further
 * progress callbacks until the next taskStart clears it.
 */
package com.tn.module.video.ad.webad

import logging.Logger2
import android.os.SystemClock
import com.liulishuo.okdownload.DownloadListener
import com.tn.lib.download.DownloadManager2
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import java.io.File

/**
 * A null listener leaves every notify method doing logging only.
 */
abstract class AbsDownloadListener(
    private val listener: DownloadCallback?
) : DownloadListener {

    companion object {
        private const val CODE_ERROR = -10
        private const val CODE_CANCELED = 0
        private const val CODE_ERROR_MINUS_3 = -3
        private const val CODE_ERROR_MINUS_4 = -4
        private const val CODE_ERROR_MINUS_5 = -5
        private const val CODE_ERROR_MINUS_6 = -6
        private const val CODE_ERROR_MINUS_7 = -7
        private const val CODE_ERROR_MINUS_8 = -8
        private const val CODE_ERROR_MINUS_9 = -9
        private const val CODE_ERROR_MINUS_11 = -11
        private const val CODE_ERROR_MINUS_12 = -12
        private const val CODE_ERROR_MINUS_13 = -13
        private const val STATE_1 = 1
        private const val STATE_2 = 2
        private const val STATE_3 = 3
        private const val STATE_4 = 4
        private const val STATE_5 = 5
    }

    //内容长度
    private var contentLength: Long = 0
    //当前任务的起点偏移量
    private var currentOffset: Long = 0
    //进度条进度
    private var progress: Long = 0
    //网速
    private var networkSpeed: Long = 0
    //已经下载的字节数
    private var downloadedBytes: Long = 0
    //最后的时间毫秒.
    private var lastTimeMillis: Long = 0
    //是否已经被停止
    private var ended: Boolean = false

    override fun connectStart(
        task: DownloadTask,
        blockIndex: Int,
        requestHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }

    override fun downloadFromBeginning(
        task: DownloadTask,
        info: BreakpointInfo,
        cause: ResumeFailedCause
    ) {
        // If taskStart already set the length, it is kept and no progress is sent from here. The
        // data restarts from zero, so the saved offset no longer applies.
        if (contentLength != 0L) {
            Logger2.warn(
                "AbsOkDownloadListener",
                ", method:downloadFromBeginning. mContentLength:"
                        + contentLength
                        + ", mCurrentOffSet:"
                        + currentOffset
            )
            // Only the offset and byte count are cleared here, so the next fetchProgress
            // percentage counts from zero against the length that is kept.
            currentOffset = 0L
            downloadedBytes = 0L
            return
        }

        // Restarting the clock stops the first speed sample from covering the time spent before
        // the restart.
        lastTimeMillis = SystemClock.elapsedRealtime()
        downloadedBytes = 0L
        if (contentLength == 0L) {
            contentLength = sumContentLength(info)
        }

        if (currentOffset == 0L) {
            currentOffset = sumCurrentOffset(info)
        }

        Logger2.info(
            "AbsOkDownloadListener",
            ", method:downloadFromBeginning. mContentLength:"
                    + contentLength
                    + ", mCurrentOffSet:"
                    + currentOffset
        )

        // Passing zero bytes sends a first progress value built from the saved offset alone, and
        // it refreshes the timestamp.
        updateProgress(0L)
        notifyProgress(contentLength, progress, networkSpeed)
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
    }

    override fun connectTrialStart(task: DownloadTask, requestHeaderFields: Map<String, List<String>>) {
    }

    override fun connectTrialEnd(
        task: DownloadTask,
        responseCode: Int,
        responseHeaderFields: MutableMap<String, MutableList<String>>
    ) {
    }
    //进度更新
    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        // Each chunk's byte count advances the running total; okdownload can call this once per
        // block, so with several blocks the speed comes from single chunks, not the whole task.
        updateProgress(increaseBytes)
        notifyProgress(contentLength, progress, networkSpeed)
    }
    //任务结束
    override fun taskEnd(task: DownloadTask, cause: EndCause, e: Exception?) {
        // Set before the callbacks so that any progress event arriving after the end is no longer
        // passed on.
        ended = true

        Logger2.error("AbsOkDownloadListener", ", method:taskEnd, url:" + task.url + ", cause:" + cause + e)

        // COMPLETED hands over the task's file, CANCELED reports code 0, and ERROR or any other
        // cause reports code -10.
        when (cause) {
            EndCause.COMPLETED -> {
                //完成下载
                notifyDone(task.file)
            }
            EndCause.CANCELED -> {
                notifyFailure(CODE_CANCELED, e)
            }
            EndCause.ERROR -> {
                notifyFailure(CODE_ERROR, e)
            }
            else -> {
                notifyFailure(CODE_ERROR, e)
            }
        }

        // The exception is logged a second time with its stack only when one exists; a cancel
        // often has none.
        if (e != null) {
            Logger2.exception("AbsOkDownloadListener", ", method:taskEnd:$cause", e)
        }
    }

    override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
    }

    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {}

    /**
     * 累加各个块的当前偏移量
     */
    private fun sumCurrentOffset(info: BreakpointInfo?): Long {
        if (info == null) {
            return 0
        }
        var currentOffset: Long = 0
        val length = info.blockCount
        for (i in 0 until length) {
            val blockInfo = info.getBlock(i)
            // A missing block adds nothing, so the total can be smaller than the real offset but
            // never fails.
            currentOffset += blockInfo?.currentOffset ?: 0
        }
        return currentOffset
    }

    /**
     * 累加各个块的内容长度
     */
    private fun sumContentLength(info: BreakpointInfo?): Long {
        // With no stored info both sums give 0, which makes updateProgress report 0 percent until
        // a length is known.
        if (info == null) {
            return 0
        }
        var length: Long = 0
        val len = info.blockCount
        for (i in 0 until len) {
            val blockInfo = info.getBlock(i)
            // Adds each block's length: two blocks of 400 and 600 bytes give a total of 1000.
            length += blockInfo?.contentLength ?: 0
        }
        return length
    }

    /**
     * 更新网速与进度
     */
    private fun updateProgress(len: Long) {
        val calcNetworkSpeedTimeMillis: Long = SystemClock.elapsedRealtime() - lastTimeMillis
        // When no whole millisecond has passed, the earlier speed is kept, which also avoids
        // dividing by zero.
        if (calcNetworkSpeedTimeMillis > 0) {
            // The speed is in bytes per millisecond: 4096 bytes after 8 ms gives 512.
            networkSpeed = len / (SystemClock.elapsedRealtime() - lastTimeMillis)
        }
        lastTimeMillis = SystemClock.elapsedRealtime()

        // downloadedBytes counts only this run, and currentOffset holds what was already on disk.
        downloadedBytes += len
        val startOffset: Long = currentOffset
        // Multiplying before dividing keeps integer precision: offset 200 plus 300 downloaded out
        // of 1000 gives 500 * 100 / 1000 = 50.
        progress = if (contentLength > 0) (startOffset + downloadedBytes) * 100 / contentLength else 0
    }

    override fun taskStart(task: DownloadTask) {
        // Called first so ended is cleared before the progress call at the end of this method.
        notifyStart(task)
        lastTimeMillis = SystemClock.elapsedRealtime()
        downloadedBytes = 0L
        // The stored breakpoint info can be null for a fresh task, in which case both sums give 0.
        val info = DownloadManager2.getInstance().infoStore().get(task.id)

        // Values already set are kept, so calling this method again does not read the store a
        // second time.
        if (contentLength == 0L) {
            contentLength = sumContentLength(info)
        }

        if (currentOffset == 0L) {
            currentOffset = sumCurrentOffset(info)
        }

        Logger2.info(
            "AbsOkDownloadListener",
            ", method:taskStart. mContentLength:"
                    + contentLength
                    + ", mCurrentOffSet:"
                    + currentOffset
        )

        updateProgress(0L)
        notifyProgress(contentLength, progress, networkSpeed)
    }

    private fun notifyStart(task: DownloadTask) {
        // Clearing the flag lets a reused listener send progress again after an earlier end.
        ended = false
        listener?.onStart(task)

        Logger2.info("AbsOkDownloadListener", ", method:onStart.")
    }


    private fun notifyProgress(fileSize: Long, progress: Long, networkSpeed: Long) {
        // The log line below still runs after the end, even though the callback is skipped.
        if (!ended) {
            listener?.onProgress(fileSize, progress, networkSpeed)
        }

        Logger2.debug(
            "AbsOkDownloadListener",
            ", method:onProgress. fileSize:"
                    + fileSize
                    + ", progress:"
                    + progress
                    + ", networkSpeed:"
                    + networkSpeed
        )
    }

    private fun notifyFailure(code: Int, t: Exception?) {
        // Only the exception message goes to the callback, so a null exception gives a null
        // message.
        listener?.onFailure(code, t?.message)

        Logger2.error(
            "AbsOkDownloadListener",
            ", method:onFailure:" + code + ", errorMsg:" + (t?.message ?: null)
        )
    }

    private fun notifyDone(file: File?) {
        // The file can be null; it is passed on as it is, and the log then shows null for the
        // path.
        listener?.onDone(file)

        Logger2.info(
            "AbsOkDownloadListener",
            ", method:onDone:" + file?.absolutePath
        )
    }


}
