/*
 * Reads the install referrer once per install through the Play install referrer client and queues
 * it as an event of type 100290, guarded by the in_referrer_100285 preference flag. Separately,
 * start() and stop() drive a HandlerThread timer. Every 10 seconds the timer adds elapsed realtime
 * to today's cached type-200014 record with state 5, and one is created when no such record exists
 * for today. The handler, its thread and the running flag are shared state: start must come before
 * stop, and stop quits the looper so the next start builds a fresh thread. Event cache work is
 * submitted to executor threads, not run on the handler thread.
 */
package com.talriza.chat.data

import logging.Logger2
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.os.SystemClock
import android.text.TextUtils
import app.events.EventCache
import app.hosts.HostUrls
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.android.installreferrer.api.ReferrerDetails
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.message.UploadRecordHelper
import com.talriza.chat.utils.AppPreferences
import app.util2.AndroidUtils
import executor.AppExecutors
import java.util.Calendar
import java.util.concurrent.atomic.AtomicBoolean
import testing.MonkeyDetector

/**
 * InstallReferrerTracker
 *
 * Reports the install referrer once and, while running, keeps today's
 * duration event (200014) up to date every 10 seconds.
 */
object InstallReferrerTracker {
    /**
     * Created by ensureHandler on its own HandlerThread; null again after stopHandler.
     */
    private var handler: Handler? = null
    /**
     * Only a false-to-true or true-to-false transition runs the timer setup or teardown.
     */
    private val running = AtomicBoolean(false)
    /**
     * Set between startConnection and endReferrerConnection; the listener callbacks read it, and
     * it is reset to null when the connection ends.
     */
    private var referrerClient: InstallReferrerClient? = null

    private fun startBufferTimer() {
        ensureHandler()
        // Resume today's duration event or create a new one
        AppExecutors.getInstance().fixedExecutor.submit {
            // Only the first record from today with a positive buffer_time is resumed: its
            // timestamp is reset to now so time spent while stopped is not counted, and the task
            // returns before a new record is made.
            val events: MutableList<Event1Min>? = EventCache.getInstance().queryEvents(5, 200014)
            events?.forEach {
                if (isToday(it.client_time) && it.buffer_time != null && it.buffer_time > 0) {
                    it.buffer_time = SystemClock.elapsedRealtime()
                    EventCache.getInstance().deleteEvents(it)
                    return@submit
                }
            }
            // Reached when no record for today qualifies, for example on first start or after the
            // day changes in offset time; the new record starts at zero duration with state 5.
            val bufferEvent = StatisticsManager.getInstance().createEventForType(200014)
            bufferEvent.buffer_time = SystemClock.elapsedRealtime()
            bufferEvent.video_duration = 0L
            bufferEvent.uploadState = 5
            EventCache.getInstance().addEvent(bufferEvent)
        }
    }

    private fun ensureHandler() {
        if (handler == null) {
            val ht = HandlerThread("statistics_app_background").apply { start() }
            val h = Handler(ht.looper)
            handler = h
        }
        // Called only from startBufferTimer, so the first update runs 10 s after start rather than
        // at once.
        handler?.postDelayed({
            scheduleBufferUpdate()
        }, 10000L)
    }

    // Updates the duration now and again every 10 seconds
    private fun scheduleBufferUpdate() {
        updateBufferDurationAsync()
        // Rescheduling from inside the callback keeps the loop going until stopHandler removes the
        // pending callbacks.
        handler?.postDelayed({ scheduleBufferUpdate() }, 10000L)
    }

    private fun stopHandler() {
        // Removing callbacks before quitting stops the self-rescheduling loop; nulling the field
        // lets ensureHandler create a new thread on the next start.
        handler?.removeCallbacksAndMessages(null)
        handler?.looper?.quit()
        handler = null
    }

    private fun updateBufferDurationAsync() {
        AppExecutors.getInstance().fixedExecutor.submit {
            val events: MutableList<Event1Min>? = EventCache.getInstance().queryEvents(5, 200014)
            events?.forEach {
                if (isToday(it.client_time) && it.buffer_time != null && it.buffer_time > 0) {
                    // Gaps of 1000 ms or less add nothing, yet buffer_time still moves to now; for
                    // example buffer_time 50000 and now 60000 add 10000 ms, while an 800 ms gap
                    // adds 0.
                    it.video_duration += if (SystemClock.elapsedRealtime() - it.buffer_time > 1000) SystemClock.elapsedRealtime() - it.buffer_time else 0L
                    it.buffer_time = SystemClock.elapsedRealtime()
                    EventCache.getInstance().deleteEvents(it)
                    return@submit
                }
            }
        }
    }

    fun init(context: Context) {
        // Exceptions from building or connecting the client are printed here and do not reach the
        // caller.
        try {
            requestInstallReferrer(context)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun requestInstallReferrer(context: Context) {
        // Skips the connection entirely once a previous save has set the flag.
        if (isReferrerSaved()) return
        referrerClient = InstallReferrerClient.newBuilder(context).build()
        referrerClient?.startConnection(ReferrerStateListener())
    }

    private fun markReferrerSaved() {
        AppPreferences.getInstance().putBoolean("in_referrer_100285", true)
    }

    private fun isToday(startTime: String?): Boolean {
        if (startTime != null) {
            val timeZone = AppPreferences.getInstance().getTimeOffset()
            // Current time shifted by the stored offset
            val today = System.currentTimeMillis() + timeZone
            val calendar = Calendar.getInstance()
            calendar.timeInMillis = today
            val year = calendar.get(Calendar.YEAR)
            val month = calendar.get(Calendar.MONTH) + 1
            val day = calendar.get(Calendar.DAY_OF_MONTH)
            val fmt_m = if (month < 10) "0$month" else month.toString()
            val fmt_d = if (day < 10) "0$day" else day.toString()
            // Compares the first ten characters of startTime with a zero-padded year-month-day
            // string, so month 3 and day 7 give "-03-07"; the stored offset is applied before the
            // calendar fields are read.
            return TextUtils.equals(startTime.subSequence(0, 10), "$year-$fmt_m-$fmt_d")
        }
        return false
    }

    private fun clearReferrerFlags() {
        // until excludes 100285, so the 100 keys in_referrer_100185 to in_referrer_100284 are
        // removed and the current flag stays.
        for (version in 100185 until 100285) {
            AppPreferences.getInstance().removeKey("in_referrer_$version")
        }
    }

    private fun fetchReferrerOnMain() {
        try {
            // On the main thread the referrer is read directly; on any other thread the same read
            // is posted to the main looper through readReferrer.
            if (Looper.getMainLooper().thread == Thread.currentThread()) {
                val details: ReferrerDetails? = referrerClient?.installReferrer
                reportReferrer(details?.installReferrer)
                endReferrerConnection()
            } else {
                Handler(Looper.getMainLooper()).post { readReferrer() }
            }
        } catch (e: Exception) {
            // A failed read still ends the connection so the client is released.
            endReferrerConnection()
        }
    }

    private fun readReferrer() {
        val details: ReferrerDetails? = referrerClient?.installReferrer
        reportReferrer(details?.installReferrer)
        endReferrerConnection()
    }

    private fun reportReferrer(referrer: String?) {
        Logger2.instance.log("referrer", "cls: ${InstallReferrerTracker::class.java.simpleName}, method:reportReferrer, referrer = $referrer")
        // A null referrer is only logged: nothing is saved and the flag stays unset, so the next
        // init tries again.
        if (referrer != null) {
            AppExecutors.getInstance().defaultExecutor.submit {
                saveReferrerEvent(referrer)
            }
        }
    }

    private fun saveReferrerEvent(referrer: String) {
        // Already reported, don't save it again.
        if (isReferrerSaved()) {
            return
        }
        val event = StatisticsManager.getInstance().createEventForType(100290)
        // get the google play referrer
        event.item_type = referrer
        // last version code
        event.item_id = AppPreferences.getInstance().lastVersionCode.toString()
        // installer package of the app
        event.extra_1 = AndroidUtils.getInstallerPackage(VshowApplication.getInstance())
        // The flag is written only after sendOrQueue returns, so an exception thrown before this
        // point leaves the flag unset and a later init retries.
        StatisticsManager.getInstance().sendOrQueue(event, true)

        markReferrerSaved()
        clearReferrerFlags()
    }

    private fun isReferrerSaved(): Boolean =
        AppPreferences.getInstance().getBoolean("in_referrer_100285", false)

    fun start() {
        // Repeated start calls do nothing; when MonkeyDetector reports a monkey user, running is
        // still set but no timer starts.
        if (running.compareAndSet(false, true)) {
            if (!MonkeyDetector.isUserMonkey()) {
                startBufferTimer()
            }
        }
    }

    fun stop() {
        if (running.compareAndSet(true, false)) {
            // Adds the last interval before the handler is torn down; that update runs on the
            // executor and may finish after stop returns.
            stopTracking()
        }
    }

    private fun resetUploadState() {
        UploadRecordHelper.abortStaleUploads()
        EventCache.getInstance().queryEvents(5, 200014)?.forEach {
            if (!isToday(it.client_time)) {
                it.uploadState = 0
                // Records from earlier days get state 0, and a buffer_time of 0 fails the > 0
                // check, so the timer does not resume them.
                it.buffer_time = 0L
                // Past-day records under 100ms are dropped, the rest are kept.
                if (it.video_duration < 100) {
                    EventCache.getInstance().removeEvent(it)
                } else {
                    EventCache.getInstance().deleteEvents(it)
                }
            }
        }
    }

    private fun reportAppHost() {
        // Uri.host is null when the stats URL has no host part, and that value is passed to
        // markSent as is.
        val host = Uri.parse(HostUrls.getStatsUrl()).host
        EventCache.getInstance().markSent(200009, host)
    }

    private fun endReferrerConnection() {
        try {
            // Errors from endConnection are ignored; finally clears the client so later reads see
            // null.
            referrerClient?.endConnection()
        } catch (e: Exception) {
        } finally {
            referrerClient = null
        }
    }

    private fun stopTracking() {
        updateBufferDurationAsync()
        stopHandler()
    }

    fun resetUploadStateAsync() {
        AppExecutors.getInstance().defaultExecutor.submit { resetUploadState() }
    }

    fun reportAppHostAsync() {
        AppExecutors.getInstance().defaultExecutor.submit { reportAppHost() }
    }

    class ReferrerStateListener internal constructor() : InstallReferrerStateListener {
        override fun onInstallReferrerServiceDisconnected() {
            // Only logs; no reconnect is attempted, so the referrer stays unread until a later
            // init builds a new client.
            Logger2.instance.log("referrer", "cls: ${ReferrerStateListener::class.java.simpleName}, method:onInstallReferrerServiceDisconnected\u3002")
        }

        override fun onInstallReferrerSetupFinished(responseCode: Int) {
            Logger2.instance.log("referrer", "cls: ${ReferrerStateListener::class.java.simpleName}, method:onInstallReferrerSetupFinished, responseCode = $responseCode")
            // 0 is InstallReferrerResponse.OK; any other code ends the connection.
            if (responseCode == 0) {
                fetchReferrerOnMain()
            } else {
                endReferrerConnection()
            }
        }
    }

}
