/*
 * Holds one lazily created background HandlerThread, shared by the process, to which Runnables can
 * be posted. getOrCreate builds the instance under a class lock with double-checked locking on the
 * volatile field, and post queues work on that thread, returning false if no handler is available
 * or the post is refused.
 */
package com.tn.module.push.firebase

import android.os.Handler
import android.os.HandlerThread
import android.os.Looper

/**
 * 守护Handle
 */
class DaemonHandler {
    private val mainHandler = Handler(Looper.getMainLooper())
    private val daemonHandler: Handler

    init {
        val daemonHandlerThread = HandlerThread("daemon-handler-thread")
        daemonHandlerThread.start()
        // The thread is started before its looper is read, so the handler is bound to a running
        // looper.
        daemonHandler = Handler(daemonHandlerThread.looper)
    }

    fun getDaemonHandler(): Handler {
        return daemonHandler!!
    }

    companion object {
        @Volatile
        private var instance: DaemonHandler? = null
        fun getInstance(): DaemonHandler? {
            return instance
        }

        fun setInstance(daemonHandler: DaemonHandler?) {
            instance = daemonHandler
        }

        fun getOrCreate(): DaemonHandler? {
            if (getInstance() == null) {
                synchronized(DaemonHandler::class.java) {
                    if (getInstance() == null) {
                        setInstance(DaemonHandler())
                    }
                }
            }
            return getInstance()
        }

        fun post(runnable: Runnable): Boolean {
            return getOrCreate()?.getDaemonHandler()?.post(runnable) ?: false
        }
    }
}
