/*
 * Receives status codes that providers report through their error callback.
 */
package com.transsion.location

/**
 * @FileName LocationStatusListener.kt
 *
 */
interface LocationStatusListener {
    fun onLocationStatus(status: Int, providerName: String?, type: Int)
}
