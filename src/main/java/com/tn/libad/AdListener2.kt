/*
 * Load callbacks from an AdProvider: start, error code and message, or AdInfo2.
 */
package com.tn.libad

interface AdListener2 {
    fun onStart()
    fun onError(code: Int, message: String)
    fun onAdLoaded(info: AdInfo2)
}
