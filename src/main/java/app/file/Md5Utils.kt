/*
 * Hashes a string's UTF-8 bytes with MD5 and returns the digest as lowercase hex.
 */
package app.file

import okio.ByteString.Companion.encodeUtf8

object Md5Utils {

    fun String.md5Hex(): String {
        return encodeUtf8().md5().hex()
    }
}
