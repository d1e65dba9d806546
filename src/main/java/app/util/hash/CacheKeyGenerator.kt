/*
 * Turns strings into lowercase hex MD5 digests for use as cache keys. md5, generate and
 * generateKey all go through toHex, which writes two hex digits per byte. md5Padded instead
 * formats the digest through BigInteger and left-pads it to 32 characters.
 */
package app.util.hash

import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest

class CacheKeyGenerator {

    companion object{
        private val HEX_DIGITS = arrayOf(
            "0",
            "1",
            "2",
            "3",
            "4",
            "5",
            "6",
            "7",
            "8",
            "9",
            "a",
            "b",
            "c",
            "d",
            "e",
            "f"
        )

        @JvmStatic
        fun md5(data: String): String { //MD5加密，MD5一般用来加密后验证，不能反解
            var digest: MessageDigest? = null
            // Starts as the input, so that if MD5 cannot be obtained, the input itself is returned
            // unchanged.
            var result: String? = data
            try {
                digest = MessageDigest.getInstance("MD5")
                // Kotlin's toByteArray uses UTF-8 by default, so md5 and md5Padded hash the same
                // bytes.
                result = toHex(digest.digest(data.toByteArray()))
            } catch (e: Exception) {
                e.printStackTrace()
            }

            return result!!
        }

        /** The md5 hex of data, used as a cache key or file name. */
        @JvmStatic
        fun generate(data: String): String = md5(data)

        @JvmStatic
        fun generateKey(data: String): String = md5(data)

        private fun toHex(bytes: ByteArray): String { //bytes数组转换成16进制码
            val result = StringBuffer()
            for (b in bytes) {
                result.append(byteToHex(b))
            }
            return result.toString()
        }

        private fun byteToHex(b: Byte): String {
            // Bytes are signed, so negative values are shifted into 0..255: -1 becomes 255, which
            // gives 'f' and 'f' for the high and low nibbles.
            var num: Int = b.toInt()
            if (num < 0) {
                num += 256
            }
            val highNibble: Int = num / 16
            val lowNibble: Int = num % 16
            return HEX_DIGITS[highNibble]+ HEX_DIGITS[lowNibble]
        }

        fun md5Padded(buf: String): String {
            val md5: MessageDigest
            try {
                md5 = MessageDigest.getInstance("MD5")
                md5.update(buf.toByteArray(charset = Charset.forName("UTF-8")))
            } catch (e: Exception) {
                e.printStackTrace()
                return  buf
            }

            // BigInteger drops leading zero digits: a digest starting with byte 0x0a prints with
            // 31 characters, and the loop below restores the zero.
            var value = BigInteger(1, md5.digest()).toString(16)
            if (value.length < 32) {
                val add = 32 - value.length
                var addStr = ""
                for (i in 0 until add) {
                    addStr = "0$addStr"
                }
                value = "$addStr$value"
            }
            return value
        }
    }


}
