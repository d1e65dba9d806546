/*
 * Checks a file's ZIP signature and extracts an archive into a target directory. isZipFile reads
 * the first four bytes and compares them with three PK signatures. unzip walks the entries in
 * order and rejects any whose canonical path leaves the target directory. It creates folders as
 * needed and streams each file's bytes out. It returns true when the entries run out, or false at
 * the first error after logging it, leaving files already written on disk.
 */
package app.file

import logging.Logger2
import okio.buffer
import okio.sink
import okio.source
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.util.zip.ZipInputStream

object ZipUtils2 {


    /**
     * 判断文件是否为有效的ZIP文件。
     * 通过检查ZIP文件的魔法数字（文件开头的特殊字节序列）来进行判断。
     *
     * @return 如果文件为ZIP类型返回true，特定的压缩格式也视作ZIP；否则false。
     * @throws IOException 当文件读取过程中发生IO错误时抛出。
     */
    @get:Throws(IOException::class)
    val File.isZipFile: Boolean
        get() {
            // PK\3\4
            val magicNumber = this.source().buffer().use { buffer ->
                buffer.readInt()
            }
            // readInt reads the four bytes big-endian; a file shorter than four bytes makes it
            // throw rather than return false.
            return when (magicNumber) {
                0x504b0304,
                    // PK\5\6
                0x504b0506,
                    // PK\7\8
                0x504b0708 ->{
                    true
                }
                else -> false
            }
        }


    fun File.unzip(dstDir: String): Boolean {
        // If the file cannot be opened, false is returned before anything is extracted.
        val zipInputStream = try {
            ZipInputStream(FileInputStream(this))
        } catch (e: Exception) {
            Logger2.error("unzip file failed", e.stackTrace.toString())
            return false
        }
        zipInputStream.use { z: ZipInputStream ->

            try {
                val baseDir = File(dstDir + File.separator)

                while (true) {
                    // A null entry marks the end of the archive, and that is the only path that
                    // returns true.
                    val zipEntry = z.nextEntry ?: return true

                    val name = zipEntry.name
                    if (zipEntry.isDirectory) {
                        // Directory names end with a separator, and the last character is cut off,
                        // so "a/b/" becomes dstDir/a/b.
                        val endIndex = name.length - 1
                        val dir = File(dstDir + File.separator + name.substring(0, endIndex))
                        // The check runs before mkdirs, so an entry such as "../x/" throws, which
                        // the catch below turns into false.
                        if (!isInside(baseDir, dir)) {
                            throw IOException("Entry is outside of the target dir: $name")
                        }
                        dir.mkdirs()
                    } else {
                        val file = File(dstDir + File.separator + name)
                        if (!isInside(baseDir, file)) {
                            throw IOException("Entry is outside of the target dir: $name")
                        }

                        //上层文件夹不存在的话，就创建该文件所在文件夹的所有上层文件夹
                        if (file.parentFile?.exists() == false) {
                            file.parentFile.mkdirs()
                        }
                        // createNewFile does nothing when the file exists, and the sink then
                        // truncates it, so existing files are overwritten.
                        file.createNewFile()
                        file.sink().buffer().use {
                            // The zip stream's source ends at the end of the current entry, so
                            // only this entry's bytes are copied.
                            val source = z.source()
                            source.buffer().readAll(it)
                        }

                    }

                }
            } catch (e: Exception) {
                Logger2.error("unzip file failed", e.stackTrace.toString())
                return false
            }
        }
    }

    /**
     * Compares canonical paths, so ".." and symlinks are resolved first; the target counts as
     * inside if it equals the base or begins with the base plus a separator, so base /d rejects
     * /dx.
     */
    private fun isInside(base: File, target: File): Boolean {
        val basePath = base.canonicalPath
        val targetPath = target.canonicalPath
        return targetPath == basePath ||
            targetPath.startsWith(basePath.trimEnd(File.separatorChar) + File.separator)
    }
}
