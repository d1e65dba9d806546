/*
 * Measures OkHttp calls and records statistics through the app's StatisticsManager and EventCache.
 * Each callback first stores or reads per-call state in two maps keyed by the call's hashCode: the
 * start time set at callStart and the response code set at responseHeadersEnd. A response code of
 * 400 or more, or a failed call, builds a type 200009 event with host, code, path and elapsed
 * time. Request and response body sizes are added to a per-host type 200007 event on a background
 * executor. uploadStats later marks large accumulated events and triggers a flush.
 */
package com.talriza.chat.data.trace

import android.os.SystemClock
import app.events.EventCache
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.count.Event1Min
import executor.AppExecutors
import java.io.IOException
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.Proxy
import java.util.concurrent.ConcurrentHashMap
import okhttp3.Call
import okhttp3.Connection
import okhttp3.EventListener
import okhttp3.Handshake
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response

/**
 * The constructor is private, so the eagerly created companion instance is the only one, and its
 * maps are shared by every call it observes.
 */
class HttpLogUtil private constructor() : EventListener() {
    /**
     * Response code per call hash, written by addCode, read by upFailed, removed by cleanupCall;
     * ConcurrentHashMap allows callbacks from different threads to touch it at once.
     */
    private val codes by lazy { ConcurrentHashMap<Int, Int>() }
    /**
     * Call start times in SystemClock.elapsedRealtime milliseconds, keyed the same way as codes.
     */
    private val startTimes by lazy { ConcurrentHashMap<Int, Long>() }

    override fun callEnd(call: Call) {
        logEvent(call, "callEnd")
        // Clears whatever state is still stored for the call; if addCode or upFailed already
        // removed it, the removes do nothing.
        cleanupCall(call)
    }

    override fun callFailed(call: Call, ioe: IOException) {
        // Reporting happens before logging, and upFailed removes the call's stored state itself.
        upFailed(call, ioe)
        logEvent(call, "callFailed", ioe.toString())
    }

    override fun callStart(call: Call) {
        addStartTime(call)
        logEvent(call, "callStart")
    }

    override fun connectEnd(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?
    ) {
        logEvent(call, "connectEnd")
    }

    override fun connectFailed(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy,
        protocol: Protocol?,
        ioe: IOException
    ) {
        logEvent(call, "connectFailed", ioe.toString())
    }

    override fun connectStart(
        call: Call,
        inetSocketAddress: InetSocketAddress,
        proxy: Proxy
    ) {
        logEvent(call, "connectStart")
    }

    override fun connectionAcquired(call: Call, connection: Connection) {
        logEvent(call, "connectionAcquired")
    }

    override fun connectionReleased(call: Call, connection: Connection) {
        logEvent(call, "connectionReleased")
    }

    override fun dnsEnd(call: Call, domainName: String, inetAddressList: List<InetAddress>) {
        logEvent(call, "dnsEnd", domainName)
    }

    override fun dnsStart(call: Call, domainName: String) {
        logEvent(call, "dnsStart", domainName)
    }

    override fun requestBodyEnd(call: Call, byteCount: Long) {
        logEvent(call, "requestBodyEnd")
        // Only a positive byte count reaches the per-host totals; addUploadStats drops zero or
        // negative values.
        addUploadStats(call, byteCount)
    }

    override fun requestBodyStart(call: Call) {
        logEvent(call, "requestBodyStart")
    }

    override fun requestHeadersEnd(call: Call, request: Request) {
        logEvent(call, "requestHeadersEnd")
    }

    override fun requestHeadersStart(call: Call) {
        logEvent(call, "requestHeadersStart")
    }

    override fun responseBodyEnd(call: Call, byteCount: Long) {
        logEvent(call, "responseBodyEnd", byteCount.toString())
        addDownloadStats(call, byteCount)
    }

    override fun responseBodyStart(call: Call) {
        logEvent(call, "responseBodyStart")
    }

    override fun responseHeadersEnd(call: Call, response: Response) {
        // Must run before anything reads the code: a 400-or-higher response is reported here, so
        // the code has to be stored first.
        addCode(call, response)
        logEvent(call, "responseHeadersEnd")
    }

    override fun responseHeadersStart(call: Call) {
        logEvent(call, "responseHeadersStart")
    }

    override fun secureConnectEnd(call: Call, handshake: Handshake?) {
        logEvent(call, "secureConnectEnd")
    }

    override fun secureConnectStart(call: Call) {
        logEvent(call, "secureConnectStart")
    }

    fun reset() {
    }



    private fun logEvent(call: Call?, event: String, response: String? = null) {
        // Event tracing output is disabled.
    }

    private fun addStartTime(call: Call?) {
        if (call != null) {
            // Keyed by hashCode, so later lookups only find this entry when OkHttp passes the same
            // Call object.
            getStartTimeMap()[call.hashCode()] = SystemClock.elapsedRealtime()
        }
    }

    private fun upFailed(call: Call?, ioe: IOException?) {
        if (call != null) {
            val url = call.request().url
            val host = getHost(call)
            val shouldLog = isReportable(host)
            if (shouldLog) {
                val event = StatisticsManager.getInstance()
                    .createEventForType(200009)
                event.cdn_host = host
                // The value -2 means no code was stored, for example when the call failed before
                // any response headers arrived; -1 means addCode saw a null response.
                event.buffer_count = getResponseCode(call.hashCode())
                val split = url.toString().split(url.host)
                event.extra = split[split.size - 1]
                // With no stored start time, getStartTime returns now plus 1000, and the clock is
                // read again, so counter comes out at about -1000 or lower.
                event.counter = SystemClock.elapsedRealtime() - getStartTime(call.hashCode())
                event.extra_1 = ioe?.message
                StatisticsManager.getInstance().sendOrQueue(event, false)
            }
            // State is cleared whether or not the host was reportable, so a later callFailed for
            // this call sees the -2 and -1000 fallbacks.
            cleanupCall(call)
        }
    }

    private fun isReportable(host: String?): Boolean {
        // Empty or null hosts and a fixed list of four hosts are never reported.
        return !host.isNullOrEmpty() && "vshow.lannetro.tv" != host
                && "lannetro-log.lannetro.tv" != host && "user.lannetro.tv" != host && "lannetro-client-log.lannetro.tv" != host
    }

    private fun cleanupCall(call: Call?) {
        if (call != null) {
            val callId = call.hashCode()
            getCodeMap().remove(callId)
            getStartTimeMap().remove(callId)
        }
    }

    private fun addUploadStats(call: Call, bytes: Long) {
        if (bytes <= 0) {
            return
        }
        val host = getHost(call)
        submitStats(host, bytes, 0)
    }

    private fun addDownloadStats(call: Call, bytes: Long) {
        if (bytes <= 0) {
            return
        }
        val host = getHost(call)
        submitStats(host, 0, bytes)
    }

    private fun addCode(call: Call?, response: Response?) {
        if (call != null) {
            // A null response stores -1 but neither reports nor clears, so the entry stays until
            // callEnd or callFailed.
            getCodeMap()[call.hashCode()] = response?.code ?: -1
            if (response != null) {
                val code = response.code
                // Codes of 400 and above go to upFailed, which reports and clears; lower codes
                // only clear, so a later failure on this call uses fallback values.
                if (code >= 400) {
                    upFailed(call, null)
                } else {
                    cleanupCall(call)
                }
            }
        }
    }

    private fun getCodeMap(): ConcurrentHashMap<Int, Int> = codes

    private fun getStartTimeMap(): ConcurrentHashMap<Int, Long> = startTimes

    private fun getResponseCode(key: Int): Int {
        return getCodeMap()[key] ?: -2
    }

    private fun getHost(call: Call): String {
       // If reading the host throws, the same read is made once more without a catch.
       return getHostFromCall(call) ?: call.request().url.host
    }

    private fun getHostFromCall(call: Call?): String? {
        return try {
            call?.request()?.url?.host
        } catch (_: Exception) {
            null
        }
    }

    private fun getStartTime(key: Int): Long {
        return getStartTimeMap()[key] ?: (SystemClock.elapsedRealtime() + 1000)
    }

    private fun submitStats(host: String, uploadBytes: Long, downloadBytes: Long) {
        // Cache reads and writes run on the shared fixed executor, not on OkHttp's callback
        // thread.
        AppExecutors.getInstance().fixedExecutor.submit {
            updateHostStats(host, uploadBytes, downloadBytes)
        }
    }

    fun uploadStats(isNet: Boolean) {
        // Does nothing unless isNet is true.
        if (!isNet) return

        val events = EventCache.getInstance().queryEvents(
            5,
            200007
        )

        if (events != null && events.isNotEmpty()) {
            var shouldUpdate = false
            for (event in events) {
                // Infix shl binds tighter than >, so the limit is 1 shl 20 = 1,048,576 bytes of
                // accumulated upload or download.
                if (event.buffer_time.toLong() > 1 shl 20 ||
                    event.counter.toLong() > 1 shl 20) {
                    // Events over the limit get uploadState 4 and a client_time copied from
                    // stringDate; smaller events stay as they were.
                    event.uploadState = 4
                    event.client_time = event.stringDate
                    shouldUpdate = true
                }
            }
            if (shouldUpdate) {
                EventCache.getInstance().update(events)
                // The cache write and flush happen only when at least one event crossed the limit.
                StatisticsManager.getInstance().flushAndCheckSession()
            }
        }
    }

    companion object {
        // Accumulates per-host byte counts into a single pending event.
        private fun updateHostStats(
            host: String,
            uploadBytes: Long,
            downloadBytes: Long
        ) {
            val events = EventCache.getInstance().queryEventsByType(
                5,
                200007,
                host
            )
            // With no matching event for the host, a new one starts with the given byte counts as
            // its totals and uploadState 5.
            if (events.isNullOrEmpty()) {
                val event = StatisticsManager.getInstance()
                    .createEventForType(200007)
                event.cdn_host = host
                event.buffer_time = uploadBytes
                event.counter = downloadBytes
                event.video_id = event.client_time
                event.uploadState = 5
                EventCache.getInstance().addEvent(event)
            } else {
                // Only the first matching event is added to and saved, because the loop breaks
                // after one pass.
                for (event in events) {
                    event.buffer_time = event.buffer_time + uploadBytes
                    event.counter = event.counter + downloadBytes
                    EventCache.getInstance().update(listOf(event))
                    break
                }
            }
        }

        /**
         * Created when the companion is first loaded; the private constructor allows no other
         * instance.
         */
        val instance: HttpLogUtil = HttpLogUtil()
    }
}
