/*
 * Copies a response stream into a file in 8 KB chunks, reporting progress and stopping when its
 * task is cancelled. write() opens the file, either appending or truncating, and leaves the copy
 * loop to transfer(). It turns I/O exceptions into error callbacks carrying the task's id and
 * info, so a false result always comes after an onError call. downloadSize offsets progress for
 * resumed files, and size is the expected total.
 */
package app.download4

import logging.Logger2
import app.util2.FileUtils2
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.InterruptedIOException

/***
default writer to write content form stream.
 [StreamFileWriter]
 ***/
class StreamFileWriter(private val inputStream: InputStream,
                       private val listener: DownloadListener?,
                       private val downloadSize: Long,
                       private val size: Long,
                       private val append: Boolean,
                       private val task: CancellableTask
) : FileWriter2 {
    
    companion object {
        private const val TAG = "FileWriter"
    }
    
    override fun write(file: File): Boolean {
        var os: BufferedOutputStream? = null
        try {
            // Missing parent directories and the file are created first; an existing file is
            // opened in place.
            if (!file.exists()) {
                file.parentFile?.mkdirs()
                file.createNewFile()
            }
            // With append false any existing content is truncated; with true, writing continues
            // after the bytes already on disk.
            os = BufferedOutputStream(FileOutputStream(file, append), 8192)
            return transfer(os)
        } catch (e: FileNotFoundException) {
            e.printStackTrace()
            listener?.onError(task.getTaskId(), task.getInfo(), -40000, e.message?:"file not found.")
            return false
        } catch (e: InterruptedIOException) {
            e.printStackTrace()
            listener?.onError(task.getTaskId(), task.getInfo(), -50000, e.message?:"InterruptedIOException.")
            return false
        } catch (e: IOException) {
            e.printStackTrace()
            listener?.onError(task.getTaskId(), task.getInfo(), -60000, e.message?:"IOException.")
            return false
        } finally {
            FileUtils2.closeQuietly(os)
        }
        // not reached: every branch above returns or rethrows
        listener?.onError(task.getTaskId(), task.getInfo(), -20000, "unknown")
        return false
    }
    
    private fun transfer(out: BufferedOutputStream): Boolean {
        var readSize = 0L
        val buf = ByteArray(8 * 1024)
        var len: Int
        // A task cancelled before the copy starts reads nothing from the stream.
        if (task.isCancelled()) {
            Logger2.instance.info(TAG, "download is cancelled.")
            listener?.onError(task.getTaskId(), task.getInfo(), -30000, "canceled")
            return false
        }
        do {
            len = inputStream.read(buf)
            if (len <= 0) {
                break
            }
            out.write(buf, 0, len)
            readSize = readSize + len
            // Example: resuming at 1000 of 1500, a 500-byte chunk reports 1500 of 1500.
            listener?.onProgress(task.getTaskId(), task.getInfo(), readSize + downloadSize, size)
            
            // Checked after each chunk, so at most one more buffer reaches the file after
            // cancel(); bytes already written stay in the file.
            if (task.isCancelled()) {
                Logger2.instance.warn(TAG, "download is cancelled.")
                listener?.onError(task.getTaskId(), task.getInfo(), -30000, "canceled")
                return false
            }
        } while (true)
        // Pushes the last buffered bytes to the file before success is reported.
        out.flush()
        return true
    }
}
