/*
 * Maps a URL to a file in an "adres" subdirectory of a cache directory, and copies files.
 * getFileForUrl uses the last path segment of the URL as the file name, or the MD5 hex of the URL
 * plus ".webp" when that segment is empty, and creates the directory on demand. getCacheDir uses
 * external storage only when the caller asks for it, the storage is mounted and write permission
 * is granted; otherwise it uses the internal cache. copyFile streams bytes in 1 KB chunks.
 */
package app.storage

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Environment
import android.text.TextUtils
import android.util.Log

import com.transsion.core.utils.StorageDirUtils

import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest

object WebpFileCache {
    fun getFileForUrl(context: Context, url: String): File {
        val file = File(url)
        val cacheDir = getCacheDir(context, false)
        var name = file.name
        val dir = File(cacheDir, "adres")
        if (!dir.exists()) {
            dir.mkdirs()
        }
        if (TextUtils.isEmpty(name)) {
            name = md5(url) + ".webp"
        }
        return File(dir, name)
    }

    /**
     * Returns false when the source is missing, not a file or unreadable, or when copying throws.
     * With rewrite false an existing target is still overwritten, because FileOutputStream
     * truncates it.
     */
    fun copyFile(fromFile: File, toFile: File, rewrite: Boolean): Boolean {
        if (fromFile.exists() && fromFile.isFile && fromFile.canRead()) {
            if (!toFile.parentFile.exists()) {
                toFile.parentFile.mkdirs()
            }
            if (toFile.exists() && rewrite) {
                toFile.delete()
            }
            var fi: FileInputStream? = null
            var out: FileOutputStream? = null
            try {
                fi = FileInputStream(fromFile)
                out = FileOutputStream(toFile)
                val buf = ByteArray(1024)
                var i: Int
                // read returns -1 at end of stream, which ends the loop.
                while ((fi.read(buf).also { i = it }) > 0) {
                    out.write(buf, 0, i)
                }
                return true
            } catch (e: Exception) {
                Log.e("readfile", e.message!!)
            } finally {
                try {
                    fi?.close()
                    out?.close()
                } catch (e: Exception) {
                    Log.e("readfile", e.message!!)
                }
            }
        }
        return false
    }

    fun getCacheDir(context: Context, preferExternal: Boolean): File {
        var dir: File? = null
        if (preferExternal && Environment.MEDIA_MOUNTED == Environment.getExternalStorageState()
            && hasStoragePermission(context)
        ) {
            dir = StorageDirUtils.getExternalDir(context)
        }
        // Falls back to the app's internal cache directory
        return dir ?: context.cacheDir ?: File("/data/data/" + context.packageName + "/cache/")
    }

    fun md5(buf: String): String {
        try {
            val md = MessageDigest.getInstance("MD5")
            md.update(buf.toByteArray(Charset.forName("UTF-8")))
            // BigInteger drops leading zero digits. A digest whose first byte is 0x0a yields 31
            // hex characters, so one "0" is added below.
            var digest = BigInteger(1, md.digest()).toString(16)
            // Left-pad with zeros to the full hex length
            if (digest.length < MD5_DIGEST_LENGTH) {
                var prefix = StringBuilder()
                var i = 0
                while (i < MD5_DIGEST_LENGTH - digest.length) {
                    prefix.append("0")
                    i++
                }
                prefix.append(digest)
                digest = prefix.toString()
            }
            return digest
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // If hashing fails, the input string is returned unchanged.
        return buf
    }

    private fun hasStoragePermission(c: Context): Boolean {
        return c.checkCallingOrSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
    }

    private const val MD5_DIGEST_LENGTH = 32
}
