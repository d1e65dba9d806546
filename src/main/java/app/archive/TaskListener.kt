/*
 * Callback contract fed by AbsDownloadListener: a failure code with its message, progress as size,
 * percent and speed, the finished file, and an optional start hook.
 */
package app.archive

import com.liulishuo.okdownload.DownloadTask
import java.io.File

interface TaskListener {

    fun onFailure(code: Int, message: String?)

    fun onProgress(fileSize: Long, progress: Long, networkSpeed: Long)

    fun onDone(file: File?)

    /**
     * Has an empty default body, so implementers may leave it out.
     */
    fun onStart(task: DownloadTask) {}
}
