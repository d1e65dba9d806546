/*
 * Adapts a plain file copy to Glide's DiskCache.Writer, so a cache entry is filled by copying
 * srcFile over it.
 */
package cache.image

import app.util2.FileUtils2
import com.bumptech.glide.load.engine.cache.DiskCache
import java.io.File

/**
 * 复制文件回调（供 DiskCache 写入时使用）
 */
class CopyFileCallback(private val srcFile: File) : DiskCache.Writer {

    override fun write(file: File): Boolean {
        // 确保目标目录存在后复制源文件
        FileUtils2.createDirIfMissing(file.parent)
        FileUtils2.copyFileOverwrite(srcFile, file)
        return true
    }
}
