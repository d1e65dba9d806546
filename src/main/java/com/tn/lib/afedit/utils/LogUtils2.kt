package com.tn.lib.afedit.utils

import app.keepalive.KeepAliveConfig
import logging.Logger2

/**
 * The tag-less variants use KeepAliveConfig.TAG, so those logs share one tag.
 */
internal object LogUtils2 {
    fun logInfo(msg: String) {
        logInfoWithTag(KeepAliveConfig.TAG, msg)
    }

    fun logInfoWithTag(tag: String, msg: String) {
        Logger2.info(tag, msg)
    }

    fun logError(msg: String) {
        logErrorWithTag(KeepAliveConfig.TAG, msg)
    }

    fun logErrorWithTag(tag: String, msg: String) {
        Logger2.error(tag, msg)
    }
}
