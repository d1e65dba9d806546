/*
 * Glide cache key whose identity is only its string: the digest gets the string's bytes, and
 * equals and hashCode compare the string.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import com.bumptech.glide.load.Key
import java.security.MessageDigest

class UrlCacheKey(private val key: String) : Key {
    override fun updateDiskCacheKey(messageDigest: MessageDigest) {

        messageDigest.update(key.toByteArray(Key.CHARSET))
    }

    override fun equals(other: Any?): Boolean {
        // A null value or another Key type yields null, which never equals the non-null key.
        return key == (other as? UrlCacheKey)?.key
    }

    override fun hashCode(): Int {
        return key.hashCode()
    }
}
