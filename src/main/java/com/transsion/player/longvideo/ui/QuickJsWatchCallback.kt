/*
 * Logs the outcome of a QuickJs watch call: success at debug level, and failure with its message
 * through Logger.log. The result and the code are ignored.
 */
package com.transsion.player.longvideo.ui

import com.transsion.quickjs.JsCallback
import logging.Logger

internal class QuickJsWatchCallback : JsCallback {
    override fun onSuccess(result: Any?) {
        Logger.debug("LongVodPlayerView", "quickjs onWatch success")
    }

    override fun onFail(message: String?, code: Int) {
        Logger.log("LongVodPlayerView", "quickjs onWatch failed: $message", true)
    }
}
