/*
 * Logger that writes to Android logcat, and checks LogConfig.instance.isEnabled() on every call.
 * Only warn, error and verbose actually reach logcat. The warn and error overloads without a tag
 * use the fixed tag "DefaultTag". The shared instance is created lazily.
 */
package com.tn.lib.log.impl

import android.util.Log
import com.google.gson.Gson
import kotlin.LazyThreadSafetyMode
import logging.LogConfig
import logging.Logger

class LogcatLoggerImpl : Logger {
    companion object {
        /**
         * SYNCHRONIZED mode builds exactly one instance, even when several threads read it for the
         * first time at once.
         */
        val instance: LogcatLoggerImpl by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LogcatLoggerImpl() }
    }

    private val gson = Gson()

    override fun warn(msg: String) {
        if (LogConfig.instance.isEnabled()) {
            Log.w("DefaultTag", msg)
        }
    }

    override fun error(msg: String) {
        if (LogConfig.instance.isEnabled()) {
            Log.e("DefaultTag", msg)
        }
    }

    override fun debug(tag: String, vararg msg: String) {
        if (LogConfig.instance.isEnabled()) {
            // the joined message is not written to logcat
            msg.joinToString(" , ")
        }
    }

    override fun info(tag: String, vararg msg: String) {
        if (LogConfig.instance.isEnabled()) {
            // the joined message is not written to logcat
            msg.joinToString(" , ")
        }
    }

    override fun warn(tag: String, vararg msg: String) {
        if (LogConfig.instance.isEnabled()) {
            // Message parts are joined with " , ", so the parts ("a", "b") are logged as "a , b".
            Log.w(tag, msg.joinToString(" , "))
        }
    }

    override fun error(tag: String, vararg msg: String) {
        if (LogConfig.instance.isEnabled()) {
            Log.e(tag, msg.joinToString(" , "))
        }
    }

    override fun verbose(tag: String, vararg msg: String) {
        if (LogConfig.instance.isEnabled()) {
            Log.v(tag, msg.joinToString(" , "))
        }
    }

    override fun debug(msg: String) {
        // only queries the switch, nothing is printed
        LogConfig.instance.isEnabled()
    }
}
