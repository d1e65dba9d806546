/*
 * Runnable that loops with no exit condition, sleeping about one second per pass. Each pass logs
 * the given OkHttp pool's total and idle connection counts, VideoDownConnectionPool's running
 * counter and the origin host, then calls HttpLogUtil reset.
 */
package com.talriza.chat.media

import android.util.Log
import com.talriza.chat.data.trace.HttpLogUtil
import okhttp3.ConnectionPool

class AutoIntervalLogTask(private val connectionPool: ConnectionPool,
                          private val originHost: String) : Runnable {
    override fun run() {
        while (true) {
            try {
                // An interrupt during the sleep is printed and the loop carries on.
                Thread.sleep(1000)
            } catch (e: InterruptedException) {
                e.printStackTrace()
            }
            Log.v("VideoDownConnectionPool", "cls:" + AutoIntervalLogTask::class.java.simpleName +
                    ", threadId:" + Thread.currentThread().id +
                    ", method:Test Video Down" +
                    ":count:" + connectionPool.connectionCount() +
                    ", idle count:" + connectionPool.idleConnectionCount() +
                    ", creating idle:" + VideoDownConnectionPool.getRunningCount().get() +
                    ", originHost is " + originHost)
            HttpLogUtil.instance.reset()
        }
    }

}
