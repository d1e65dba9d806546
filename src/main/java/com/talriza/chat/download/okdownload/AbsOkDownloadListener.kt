/*
 * Adapts OkDownload's task and block callbacks to the app's OkDownloadListener using running
 * counters. taskStart and downloadFromBeginning reset the byte count and read the total size and
 * the bytes already written from breakpoint info. fetchProgress adds each block's increment and
 * recomputes speed and percent. taskEnd sets ended, which silences further progress, and maps the
 * end cause to onComplete or onError. All counters are instance fields that these callbacks share.
 */
package com.talriza.chat.download.okdownload

import logging.Logger2
import android.os.SystemClock
import com.liulishuo.okdownload.DownloadListener
import com.liulishuo.okdownload.OkDownload
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.core.cause.EndCause
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo
import java.io.File

/**
 * Folds per-block callbacks into one progress stream for an optional listener. totalBytes is
 * never reset once set, so reusing an instance across tasks carries it over.
 */
abstract class AbsOkDownloadListener(private val listener: OkDownloadListener ?) : DownloadListener {
    companion object {
        private const val TAG: String = "AbsOkDownloadListener"
    }

    /**
     * Time of the previous update from elapsedRealtime; speed uses only the gap since then, so it
     * is a momentary rate rather than an average.
     */
    private var lastTime = 0L
    private var totalBytes: Long = 0L
    /**
     * Bytes received since the last start; bytes already on disk before it are kept apart in
     * initialOffset.
     */
    private var downloadedBytes: Long = 0L
    private var initialOffset: Long = 0L
    private var speed: Long = 0L
    private var percent: Long = 0L
    /**
     * Set by taskEnd and cleared by notifyStart; while it is true, progress events are dropped.
     */
    private var ended: Boolean = false

    private fun updateProgress(deltaBytes: Long) {
        // calc speed:
        if (SystemClock.elapsedRealtime() - lastTime > 0) {
            // The unit is bytes per second: 3000 bytes over 10 ms gives 300000. The division is
            // skipped when no time has passed.
            speed = deltaBytes * 1000 / (SystemClock.elapsedRealtime() - lastTime)
        }

        lastTime = SystemClock.elapsedRealtime()
        downloadedBytes += deltaBytes

        val done = downloadedBytes
        // Example: a total of 1000, an offset of 400 from a resumed breakpoint and 100 bytes
        // fetched give (400 + 100) * 100 / 1000 = 50. Integer division truncates, and a zero
        // total, as when no breakpoint info was found, keeps percent at 0.
        percent = if (totalBytes > 0) {
            (initialOffset + done) * 100 / totalBytes
        } else {
            0L
        }
    }

    /**
     * Sums every block's contentLength; a null block adds 0 and null info gives 0, which leaves
     * the total open to be filled by a later start.
     */
    private fun computeTotal(info: BreakpointInfo?): Long {
        if (info == null) return 0L
        var totalMaxLength = 0L
        for (index in 0 until info.blockCount) {
            val blockInfo = info.getBlock(index)
            totalMaxLength += blockInfo?.contentLength ?: 0
        }
        return totalMaxLength
    }

    /**
     * Sums currentOffset over all blocks, the bytes written before this run; blocks at 300 and 100
     * give 400.
     */
    private fun computeOffset(info: BreakpointInfo?): Long {
        if (info == null) return 0L
        var totalOffset = 0L
        for (index in 0 until info.blockCount) {
            val blockInfo = info.getBlock(index)
            totalOffset += blockInfo?.currentOffset ?: 0
        }
        return totalOffset
    }

    /**
     * Only progress is gated by ended, so a late fetchProgress after completion or error never
     * reaches the listener.
     */
    private fun notifyProgress(totalBytes: Long, percent: Long, bytesPerSecond: Long) {
        if (ended) return
        listener?.onProgress(totalBytes, percent, bytesPerSecond)
    }

    /**
     * Completion and error reports are not gated by ended.
     */
    private fun notifyCompleted(file: File?) {
        listener?.onComplete(file)
    }

    private fun notifyStart(task: DownloadTask) {
        ended = false
        listener?.onStart(task)
    }

    private fun notifyError(code: Int, exception: Exception?) {
        listener?.onError(code, exception?.message)
    }

    /**
     * lastTime is set just before updateProgress(0), so speed is usually left at its previous
     * value and the first event mainly reports percent from the stored offset.
     */
    override fun taskStart(task: DownloadTask) {
        notifyStart(task)
        lastTime = SystemClock.elapsedRealtime()
        downloadedBytes = 0L
        // The store lookup is by task id and can return null for a task with no saved progress,
        // which makes both sums 0.
        val downloadInfo = OkDownload.with().breakpointStore().get(task.id)
        // The total is filled only while still zero, so a restart keeps the first total. The
        // offset is read again on every start.
        if (totalBytes == 0L) {
            totalBytes = computeTotal(downloadInfo)
        }

        initialOffset = computeOffset(downloadInfo)

        updateProgress(0)
        notifyProgress(totalBytes, percent, speed)
    }

    override fun connectTrialStart(task: DownloadTask, requestHeaderFields: Map<String, List<String>>) {

    }

    override fun connectTrialEnd(task: DownloadTask, responseCode: Int, responseHeaderFields: Map<String, List<String>>) {

    }

    override fun downloadFromBeginning(task: DownloadTask, info: BreakpointInfo, cause: ResumeFailedCause) {
        // Restarting from zero drops the earlier offset. It only fills the size when no breakpoint
        // info existed at start.
        lastTime = SystemClock.elapsedRealtime()
        downloadedBytes = 0L
        if (totalBytes == 0L) {
            totalBytes = computeTotal(info)
        }

        initialOffset = computeOffset(info)

        updateProgress(0)
        notifyProgress(totalBytes, percent, speed)
    }

    override fun downloadFromBreakpoint(task: DownloadTask, info: BreakpointInfo) {

    }

    override fun connectStart(task: DownloadTask, blockIndex: Int, requestHeaderFields: Map<String, List<String>>) {

    }

    override fun connectEnd(task: DownloadTask, blockIndex: Int, responseCode: Int, responseHeaderFields: Map<String, List<String>>) {

    }

    override fun fetchStart(task: DownloadTask, blockIndex: Int, contentLength: Long) {

    }

    /**
     * Increments from all blocks go into one counter, so speed is this increment divided by the
     * time since any block's last update.
     */
    override fun fetchProgress(task: DownloadTask, blockIndex: Int, increaseBytes: Long) {
        updateProgress(increaseBytes)
        notifyProgress(totalBytes, percent, speed)
    }

    override fun fetchEnd(task: DownloadTask, blockIndex: Int, contentLength: Long) {

    }

    /**
     * COMPLETED reports the task's file; CANCELED reports code 0; ERROR and every other cause
     * report -10, with the exception's message or null.
     */
    override fun taskEnd(task: DownloadTask, cause: EndCause, realCause: Exception?) {
        ended = true
        when (cause) {
            EndCause.COMPLETED -> notifyCompleted(task.file)
            EndCause.CANCELED -> notifyError(0, realCause)
            EndCause.ERROR -> notifyError(-10, realCause)
            else -> {
                notifyError(-10, realCause)
            }
        }

        // The exception is logged for any cause, including a completed task.
        if (realCause != null) {
            Logger2.e(TAG, ", method:taskEnd:${cause}", realCause)
        }
    }
}
