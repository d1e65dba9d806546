/*
 * Copies a local file into the app cache directory under a name derived from a URI, and reports
 * the outcome through a FileResultCallback. copyToCache builds the target path with cacheFileFor
 * and submits copyAndNotify to a lazily created single-thread executor. Copies therefore run one
 * after another off the calling thread, and callbacks fire on that worker thread. hasLocalFile
 * uses the same naming to test whether a copy already exists and is readable. ImageCache also
 * submits its disk-cache writes through getExecutor, so they share this queue.
 */
package cache.image

import android.net.Uri
import app.util2.FileUtils2
import com.talriza.chat.VshowApplication
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.ThreadFactory
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.math.absoluteValue

/**
 * 缓存文件写入器
 *
 * 负责将本地文件复制到缓存目录，使用独立线程异步执行。
 *
 * 使用单线程 Executor 串行执行 I/O 操作。
 */
object CacheFileWriter {

    /** 缓存文件存储目录 */
    private var cacheDir: String? = VshowApplication.getContext().cacheDir.path

    /** 文件名前缀 */
    private var filePrefix: String = ""

    /** 单线程执行器，处理异步文件 I/O */
    private var executor: ExecutorService? = null

    private fun newDaemonThread(name: String, daemon: Boolean, action: Runnable): Thread {
        // Daemon threads do not keep the process alive when only they remain.
        return Thread(action, name).apply { isDaemon = daemon }
    }

    // 结果码：0 复制成功，-4 复制失败
    private fun copyAndNotify(sourceFile: File, targetFile: File, callback: FileResultCallback?) {
        try {
            FileUtils2.copyFileOverwrite(sourceFile, targetFile)
            callback?.onResult(0, targetFile)
        } catch (e: Exception) {
            // Any exception from the copy is reduced to code -4 with no file, so the cause is not
            // passed to the caller.
            callback?.onResult(-4, null)
        }
    }

    private fun cacheFileFor(sourceFile: Uri): File {
        // The name depends only on the URI text, so the same URI always maps to the same file;
        // with an empty prefix and a hash of -123 the name is "_IM_123.jpg".
        return File(cacheDir, "${filePrefix}_IM_${sourceFile.toString().hashCode().absoluteValue}.jpg")
    }

    fun getExecutor(): ExecutorService? {
        if (executor == null) {
            // One core and one max thread with an unbounded queue means tasks run strictly in
            // submission order; the 10-second keep-alive does not apply to the core thread.
            executor = ThreadPoolExecutor(
                1, 1, 10L, TimeUnit.SECONDS,
                LinkedBlockingQueue(),
                createThreadFactory("IMSaveImage", true)
            )
        }
        return executor
    }

    fun createThreadFactory(name: String, daemon: Boolean): ThreadFactory {
        return ThreadFactory { action -> newDaemonThread(name, daemon, action) }
    }

    fun copyToCache(srcFile: File, uri: Uri, callback: FileResultCallback?) {
        val targetFile = cacheFileFor(uri)
        if (targetFile == null) {
            callback?.onResult(-3, null)
            return
        }
        getExecutor()?.submit {
            copyAndNotify(srcFile, targetFile, callback)
        }
    }

    fun hasLocalFile(sourceFile: Uri?): Boolean {
        if (sourceFile == null) return false
        // Existence alone is not enough; the file must also be readable to count as present.
        return cacheFileFor(sourceFile)?.exists() == true && cacheFileFor(sourceFile)?.canRead() == true
    }
}
