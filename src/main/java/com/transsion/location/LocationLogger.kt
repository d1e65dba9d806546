/*
 * Sends info and error messages to Logger2, all under the same TNLocation tag.
 */
package com.transsion.location

import logging.Logger2

/**
 * @FileName LocationLogger.kt
 *
 */
class LocationLogger {
    companion object {
        fun logInfo(message: String) {
            Logger2.info("TNLocation", message)
        }

        fun logError(message: String) {
            Logger2.error("TNLocation", message)
        }
    }
}
