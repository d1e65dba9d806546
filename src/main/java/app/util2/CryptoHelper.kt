/*
 * Null-tolerant wrappers: encrypt and decrypt return null for null input and otherwise delegate to
 * AesCipher; randomKey delegates to LannetroKey.
 */
package app.util2

import com.talriza.chat.base.util.LannetroKey

object CryptoHelper {

    fun decrypt(decryptString: String?): String? {
        return decryptString?.let { AesCipher.decrypt(it) }
    }

    fun encrypt(encryptString: String?): String? {
        return encryptString?.let { AesCipher.encrypt(it) }
    }

    fun randomKey(): String? {
        return LannetroKey.getRandomValue()
    }
}
