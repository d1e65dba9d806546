/*
 * Runs okdownload tasks as suspending calls. download enqueues a task whose TaskDownloadCallback
 * turns library events into DownloadListener calls. ContinuationDownloadListener then resumes the
 * waiting coroutine with a DownloadResult, or forwards progress to the caller. Cancelling the
 * coroutine cancels the task. After a completed transfer, the default interceptors run, then the
 * request's own; any interceptor exception turns the outcome into a failure. isReady and isRunning
 * query status through a fresh task that is never enqueued and has the same url, directory and
 * file name.
 */
package com.talriza.chat.camera.mvcut.download

import app.download.DownloadInterceptor
import app.download.DownloadInterceptors
import app.download.listener.DownloadTaskListener
import com.tn.lib.download.DownloadManager2
import com.liulishuo.okdownload.DownloadTask
import com.liulishuo.okdownload.StatusUtil
import com.liulishuo.okdownload.core.cause.ResumeFailedCause
import com.talriza.chat.me.setting.settings.cache.VsSpaceManager
import java.io.File
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

object LannetroDownloadManager : DownloadService2 {

    override suspend fun download(
        requestParam: DownloadRequest,
        onProgressing: ((Int) -> Unit)?

    ): DownloadResult = suspendCancellableCoroutine<DownloadResult> { continuation ->
        val listener = ContinuationDownloadListener(continuation, requestParam, onProgressing)
        val task = createTask(requestParam, listener)
        // Stops the enqueued transfer once the caller is no longer waiting for its result.
        continuation.invokeOnCancellation {
            task?.cancel()
        }
    }

    fun isReady(requestParam: DownloadRequest): Boolean {
        // With deleteZipFile set, readiness depends on the space computed for the unzip directory,
        // with skipDirName passed along. Otherwise okdownload's completion record for this url,
        // directory and name decides.
        if (requestParam.deleteZipFile) {
            return hasFreeSpace(requestParam.unzipDirPath, requestParam.skipDirName)
        }
        return StatusUtil.isCompleted(buildTask(requestParam))
    }

    fun isRunning(requestParam: DownloadRequest): Boolean {
        return StatusUtil.isSameTaskPendingOrRunning(buildTask(requestParam))
    }

    private fun hasFreeSpace(filePath: String?, skitFile: List<String>?): Boolean {
        // A null or empty path counts as not ready; any computed size above zero counts as ready.
        if (filePath == null || filePath.isEmpty()) return false

        val mainDir = File(filePath)
        val freeSpace = VsSpaceManager.getInstance().computeSize(mainDir, skitFile, null)

        return freeSpace > 0
    }

    private fun createTask(requestParam: DownloadRequest, listener: DownloadListener): DownloadTask? {
        val dirFile = File(requestParam.path)
        // Passing false for already completed makes an existing completed file download again
        // instead of being reported done. Progress callbacks come at most every 500 ms, over a
        // single connection.
        val dt = DownloadTask.Builder(requestParam.url, dirFile)
            .setFilename(requestParam.name)
            .setMinIntervalMillisCallbackProcess(500)
            .setPassIfAlreadyCompleted(false)
            .setConnectionCount(1)
            .build()
        dt?.enqueue(TaskDownloadCallback(listener, requestParam))
        return dt
    }

    /**
     * Status lookups need only url, directory and file name, so no listener or download options
     * are set.
     */
    private fun buildTask(requestParam: DownloadRequest): DownloadTask {
        val dirFile = File(requestParam.path)
        return DownloadTask.Builder(requestParam.url, dirFile)
            .setFilename(requestParam.name)
            .build()
    }

    interface DownloadListener {
        fun onProgress(progress: Int)

        fun onFailed(exception: Throwable)

        fun onSucceed()

        fun onFinished()
    }

    class ContinuationDownloadListener(
        private val continuation: CancellableContinuation<DownloadResult>,
        private val requestParam: DownloadRequest,
        private val onProgressing: ((Int) -> Unit)?
    ) : DownloadListener {

        override fun onFinished() {
            continuation.resume(DownloadSuccess(requestParam))
        }

        override fun onFailed(exception: Throwable) {
            continuation.resume(DownloadFailure(requestParam, exception))
        }

        override fun onProgress(progress: Int) {
            onProgressing?.invoke(progress)
        }

        override fun onSucceed() {
            continuation.resume(DownloadLoading(requestParam))
        }
    }

    class TaskDownloadCallback(
        private val listener: DownloadListener,
        private val requestParam: DownloadRequest
    ) : DownloadTaskListener() {
        override fun onConnected(task: DownloadTask, index: Int, offset: Long, size: Long) {
            // no-op
        }

        override fun onStart(task: DownloadTask) {
            // no-op
        }

        /**
         * A busy task resolves the call the same way a completed one does, through onSucceed.
         */
        override fun onBusy(task: DownloadTask) {
            listener.onSucceed()
        }

        override fun onRetry(task: DownloadTask, cause: ResumeFailedCause) {
            // no-op
        }

        override fun onProgress(task: DownloadTask, downloaded: Long, total: Long) {
            // Float division keeps the fraction that Long division would cut to 0. For example,
            // 512 of 2048 bytes gives 0.25 × 100 = 25.
            listener.onProgress((downloaded / total.toFloat() * 100).toInt())
        }

        override fun onCompleted(task: DownloadTask) {
            try {
                // The default interceptors run first, then the request's own, each only when its
                // shouldIntercept returns true.
                val delegates: MutableList<DownloadInterceptor> = mutableListOf()
                delegates.addAll(DownloadInterceptors.defaultInterceptors())
                requestParam.interceptors?.let { delegates.addAll(it) }
                for (interceptor in delegates) {
                    if (interceptor.shouldIntercept(requestParam, task)) {
                        interceptor.intercept(requestParam, task)
                    }
                }
                listener.onSucceed()
            } catch (e: Exception) {
                // An interceptor exception removes the task's stored record from DownloadManager2
                // and reports a failure instead of success.
                DownloadManager2.getInstance().taskStore().remove(task.getId())
                onError(task, e)
            }
        }

        override fun onError(task: DownloadTask, e: Exception?) {
            // The library reports no cause for some errors.
            listener.onFailed(e ?: Exception("download error"))
        }

        override fun onCanceled(task: DownloadTask) {
            listener.onFinished()
        }
    }
}
