/*
 * File helpers built on okio: an MD5 digest streamed from the file, and a whole-file UTF-8 read
 * parsed as JSON into a given class.
 */
package app.file

import json.JsonUtils
import okio.HashingSink
import okio.blackholeSink
import okio.buffer
import okio.source
import java.io.File
import java.io.IOException
import java.security.NoSuchAlgorithmException

object FileUtils2 {

    @Throws(IOException::class, NoSuchAlgorithmException::class)
    fun File.md5(): String? {
        // Bytes pass through the hashing wrapper into a sink that discards them, so only the
        // digest is kept; hex() gives lowercase hex.
        val sink = HashingSink.md5(blackholeSink())
        try {
            source().buffer().use {
                it.readAll(sink)
            }
            return sink.hash.hex()
        } finally {
            sink.close()
        }
    }

    fun <T> File.readJsonFile(clz: Class<T>): T? {
        // Any exception from reading or parsing is printed and turned into null.
        return try {
            val jsonData = source().buffer().use {
                it.readUtf8()
            }
            JsonUtils.fromJson(jsonData, clz)
        } catch (ex: Exception) {
            ex.printStackTrace()
            null
        }
    }
}
