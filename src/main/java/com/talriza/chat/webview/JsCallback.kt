/*
 * Callback contract that reports, per callback string, either a result string or a cancellation.
 */
package com.talriza.chat.webview

interface JsCallback {
    fun onResult(callback: String, result: String)

    fun onCancel(callback: String)
}
