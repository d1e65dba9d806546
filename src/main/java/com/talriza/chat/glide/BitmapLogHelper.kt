/*
 * Keeps a process-wide record of load state per URL, keyed by the URL's MD5 as 32 lowercase hex
 * digits. The mark methods store 0, 1 or 2, and isLoaded is true only for 2. Every method ignores
 * a null URL, and isLoaded reports it as not loaded.
 */
package com.talriza.chat.glide

import java.math.BigInteger
import java.nio.charset.Charset
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap

object BitmapLogHelper {
    private fun md5(str: String): String {
        val digest = try {
            val digest1 = MessageDigest.getInstance("MD5")
            digest1.update(str.toByteArray(Charset.forName("UTF-8")))
            digest1
        } catch (e: Exception) {
            e.printStackTrace()
            // If MD5 cannot be obtained, the raw URL becomes the key, so marking and lookup still
            // use the same key.
            return str
        }
        var hash = BigInteger(1, digest.digest()).toString(16)
        // left-pad to 32 hex digits
        while (hash.length < 32) {
            hash = "0$hash"
        }
        return hash
    }

    fun isLoaded(url:String?):Boolean{
        url?:return false
        val key = md5(url)
        // A missing key and a stored 0 or 1 both yield false.
        return if(getMap().containsKey(key)){
            getMap()[key]?.let {
                it == 2
            }?:false
        } else {
            false
        }
    }

    private val map = lazy { ConcurrentHashMap<String,Int>() }

    private fun getMap():ConcurrentHashMap<String,Int>{
        return map.value
    }

    fun clear(){
        getMap().clear()
    }

    fun markLoading(url:String?){
        url?:return
        getMap().put(md5(url),1)
    }

    fun markLoaded(url:String?) {
        url?:return
        getMap().put(md5(url),2)
    }

    fun markUnloaded(url: String?) {
        url ?: return
        getMap().put(md5(url), 0)
    }
}
