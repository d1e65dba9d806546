package com.snail.sdk.exo.videocache.file

import app.video2.StreamSource
import java.io.File
import java.io.IOException
import java.io.RandomAccessFile

/**
 * The cache file a download appends to. available() is the number of bytes already on disk, so a
 * download resumes where the file ends. close() tells the touch listener (the disk-usage trimmer)
 * that the file changed. Without a file there is no cache to write into: ProxyCacheException.
 */
class CacheFileSink(file: File?, private val touchListener: FileTouchListener?) : StreamSource {

    private val file: File = file ?: throw ProxyCacheException("no cache file (video cache not set up)")
    private var dataFile: RandomAccessFile? = null

    init {
        try {
            this.file.parentFile?.let { if (!it.exists()) it.mkdirs() }
            dataFile = RandomAccessFile(this.file, "rw")
        } catch (e: IOException) {
            throw ProxyCacheException("Error opening cache file $file", e)
        }
    }

    @Synchronized
    override fun available(): Long {
        val raf = dataFile ?: return file.length()
        try {
            return raf.length()
        } catch (e: IOException) {
            throw ProxyCacheException("Error reading length of file $file", e)
        }
    }

    /** Appends the first length bytes of data at the end of the file. */
    @Synchronized
    fun write(data: ByteArray, length: Int) {
        val raf = dataFile ?: throw ProxyCacheException("Error append cache: cache file $file is closed")
        try {
            raf.seek(raf.length())
            raf.write(data, 0, length)
        } catch (e: IOException) {
            throw ProxyCacheException("Error writing $length bytes to $file", e)
        }
    }

    @Synchronized
    override fun close() {
        val raf = dataFile ?: return
        dataFile = null
        try {
            raf.close()
            touchListener?.onFileTouched(file)
        } catch (e: IOException) {
            throw ProxyCacheException("Error closing file $file", e)
        }
    }
}
