/*
 * Turns OkDownload's callback stream for one task into start, progress, done and failure calls on
 * an optional TaskListener. taskStart, or downloadFromBeginning when no total is known yet, reads
 * the total length and the already-saved offset from the task's breakpoint blocks. Each
 * fetchProgress then adds its bytes, recomputes speed and percent, and reports them. taskEnd marks
 * the listener ended, which drops later progress until the next start, and maps the end cause to
 * onDone or a failure code. All counters live on the instance and carry over between callbacks, so
 * totals found once are kept.
 */
package app.archive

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
 * listener may be null; every notify method still logs in that case.
 */
abstract class AbsDownloadListener(
    private val listener: TaskListener?
) : DownloadListener {
    /**
     * Total bytes of the task, summed over the breakpoint blocks; once non-zero it is not re-read,
     * and downloadFromBeginning treats a non-zero value as a sign that setup has already run.
     */
    private var contentLength: Long = 0
    /**
     * Bytes already saved before this run's fetching, summed from the blocks' offsets.
     */
    private var currentOffset: Long = 0
    /**
     * Integer percent of contentLength reached, truncated; it stays 0 while the total is unknown.
     */
    private var progressPercent: Long = 0
    /**
     * Bytes per millisecond over the gap between the last two updates.
     */
    private var networkSpeed: Long = 0
    /**
     * Bytes fetched since the last start or restart; added on top of currentOffset for the
     * percent.
     */
    private var downloadedBytes: Long = 0
    /**
     * elapsedRealtime timestamp, in ms, of the last speed update.
     */
    private var lastUpdateTime: Long = 0
    /**
     * Set by taskEnd and cleared by notifyStart; while true, notifyProgress logs but does not call
     * the listener.
     */
    private var ended: Boolean = false
    override fun downloadFromBeginning(
        task: DownloadTask,
        info: BreakpointInfo,
        cause: ResumeFailedCause
    ) {

        // When a total is already known, only the counters are reset and no progress is reported
        // from here.
        if (contentLength != 0L) {
            Logger2.warn(TAG, ", method:downloadFromBeginning. mContentLength:$contentLength, mCurrentOffSet:$currentOffset")
            // The data restarts from zero, so the saved offset no longer applies.
            currentOffset = 0
            downloadedBytes = 0
            return
        }

        lastUpdateTime = SystemClock.elapsedRealtime()
        downloadedBytes = 0
        // Totals are filled only while still zero, so values set by an earlier taskStart are kept.
        if (contentLength == 0L) contentLength = sumContentLength(info)
        if (currentOffset == 0L) currentOffset = sumCurrentOffset(info)
        Logger2.info(TAG, ", method:downloadFromBeginning. mContentLength:$contentLength, mCurrentOffSet:$currentOffset")
        // A zero-byte update restarts the timer and computes the starting percent from the saved
        // offset alone.
        updateSpeed(0)
        notifyProgress(contentLength, progressPercent, networkSpeed)
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {
    }

    override fun connectTrialStart(task: DownloadTask, requestHeaderFields: Map<String, List<String>>) {
    }

    override fun connectTrialEnd(
        task: DownloadTask,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {
    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {
    }

    override fun connectEnd(
        task: DownloadTask,
        blockIndex: Int,
        responseCode: Int,
        responseHeaderFields: Map<String, List<String>>
    ) {
    }

    override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {
    }

    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        // blockIndex is ignored, so chunks from every block feed the same counters.
        updateSpeed(increaseBytes)
        notifyProgress(contentLength, progressPercent, networkSpeed)
    }

    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {
    }

    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        // Set before notifying, so any progress that arrives after the end is not forwarded.
        ended = true
        Logger2.error(TAG, ", method:taskEnd, url:${task.url}, cause:$cause$realCause")
        // COMPLETED gives onDone with the task's file, CANCELED gives code 0, and ERROR and every
        // other cause give code -10.
        when (cause) {
            EndCause.COMPLETED -> {
                notifyDone(task.file)
            }
            EndCause.CANCELED -> {
                notifyFailure(CODE_CANCELED, realCause)
            }
            EndCause.ERROR -> notifyFailure(CODE_ERROR, realCause)
            else -> notifyFailure(CODE_ERROR, realCause)
        }
        if (realCause != null) {
            Logger2.logThrowable(TAG, ", method:taskEnd:$cause", realCause)
        }
    }

    override fun taskStart(task: DownloadTask) {
        // Runs first so that ended is cleared before the initial progress report below.
        notifyStart(task)
        lastUpdateTime = SystemClock.elapsedRealtime()
        downloadedBytes = 0
        // A missing entry in the store leaves both totals at 0, so the percent reads 0 until a
        // total is found.
        val info = DownloadManager2.getInstance().infoStore.get(task.id)
        if (contentLength == 0L) contentLength = sumContentLength(info)
        if (currentOffset == 0L) currentOffset = sumCurrentOffset(info)
        Logger2.info(TAG, ", method:taskStart. mContentLength:$contentLength, mCurrentOffSet:$currentOffset")
        updateSpeed(0)
        notifyProgress(contentLength, progressPercent, networkSpeed)
    }

    /**
     * Speed is bytes divided by ms since the last update; 4096 bytes after 8 ms gives 512, and
     * with no elapsed ms the old speed is kept. Percent: with contentLength 2000, currentOffset
     * 500 and 500 bytes fetched, (500+500)*100/2000 = 50.
     */
    private fun updateSpeed(bytes: Long) {
        if (SystemClock.elapsedRealtime() - lastUpdateTime > 0) {
            networkSpeed = bytes / (SystemClock.elapsedRealtime() - lastUpdateTime)
        }
        // The timestamp is refreshed even when the gap was zero, so the next chunk measures from
        // now.
        lastUpdateTime = SystemClock.elapsedRealtime()
        downloadedBytes += bytes
        progressPercent = if (contentLength > 0)
            (currentOffset + downloadedBytes) * 100L / contentLength
        else
            0L
    }

    /**
     * Adds each block's contentLength; null info gives 0, and a null block counts as 0.
     */
    private fun sumContentLength(info: BreakpointInfo?): Long {
        if (info == null) return 0L;
        val rangeCount = info.blockCount
        var length = 0L
        for (index in 0 until rangeCount) {
            val range = info.getBlock(index)
            length += range?.contentLength ?: 0L
        }
        return length
    }

    /**
     * Same walk as sumContentLength, but over each block's currentOffset, giving the bytes already
     * written across all blocks.
     */
    private fun sumCurrentOffset(info: BreakpointInfo?): Long {
        if (info == null) return 0L
        val rangeCount = info.blockCount
        var length = 0L
        for (index in 0 until rangeCount) {
            val range = info.getBlock(index)
            length += range?.currentOffset ?: 0L
        }
        return length
    }

    /**
     * 通知下载成功
     */
    private fun notifyDone(file: File?) {
        listener?.onDone(file)
        Logger2.info(TAG, ", method:onDone:${file?.absolutePath}")
    }

    /**
     * 通知下载失败
     */
    private fun notifyFailure(code: Int, e: Exception?) {
        // Only the exception's message reaches the listener; a null exception gives a null
        // message.
        listener?.onFailure(code, e?.message)
        Logger2.error(TAG, ", method:onFailure:$code, errorMsg:${e?.message}")
    }

    /**
     * 通知当前进度
     *
     * @param fileSize 文件总大小
     * @param progress 当前下载文件的总进度
     */
    private fun notifyProgress(fileSize: Long, progress: Long, networkSpeed: Long) {
        // The log line is written on every call, even when ended keeps the listener from being
        // called.
        if (!ended) listener?.onProgress(fileSize, progress, networkSpeed)
        Logger2.debug(TAG, ", method:onProgress. fileSize:$fileSize, progress:$progress, networkSpeed:$networkSpeed")
    }

    /**
     * 通知下载开始
     *
     * @param task 下载任务
     */
    private fun notifyStart(task: DownloadTask) {
        ended = false
        listener?.onStart(task)
        Logger2.info(TAG, ", method:onStart.")
    }

    companion object {
        private const val TAG = "AbsOkDownloadListener"


        /**
         * Sent to onFailure for a CANCELED end; CODE_ERROR is sent for every other end that is not
         * COMPLETED.
         */
        private const val CODE_CANCELED = 0 //取消
        private const val CODE_MINUS_3 = -3
        private const val CODE_MINUS_4 = -4
        private const val CODE_MINUS_5 = -5
        private const val CODE_MINUS_6 = -6
        private const val CODE_MINUS_7 = -7
        private const val CODE_MINUS_8 = -8
        private const val CODE_MINUS_9 = -9
        private const val CODE_ERROR = -10
        private const val CODE_MINUS_11 = -11
        private const val CODE_MINUS_12 = -12
        private const val CODE_MINUS_13 = -13
        private const val STATE_1 = 1
        private const val STATE_2 = 2
        private const val STATE_3 = 3
        private const val STATE_4 = 4
        private const val STATE_5 = 5
    }

}
