/*
 * Drives the platform `LocationManager`. `start` checks permission, picks the best enabled
 * provider for the option's criteria, and posts the update registration to a main-thread handler.
 * It also schedules a timeout that, after `timeoutMillis`, falls back to the last known location
 * or a provider-state notice. `LocationListenerImpl` cancels that timeout on any fix or provider
 * enable/disable event and forwards the event. When the option is once-only, a fix ends the
 * session through `stop`. The `started` flag links the two calls: `stop` does nothing unless
 * `start` got past provider selection, and the posted registration is skipped if `stop` ran first.
 */
package com.transsion.location.impl

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.transsion.location.LocationCallback
import com.transsion.location.LocationLogger
import com.transsion.location.LocationOption
import com.transsion.location.LocationStatusListener
import com.transsion.location.LocationUtils

/**
 * 系统定位
 */
class OriginalLocation(context: Context): LocationProvider {

    private val context  = context.applicationContext
    /**
     * Main-looper handler, so registration and the timeout both run on the main thread.
     */
    private val handler  by lazy { Handler(Looper.getMainLooper()) }
    private var option          = LocationOption()
    private var locationCallback: LocationCallback? = null
    private var errorCallback: LocationStatusListener? = null
    private var provider        = ""
    /**
     * Persists across calls. The catch blocks in `start` report whatever was last stored, e.g.
     * 1001 on a first run, or 1003 after an earlier missing-provider failure.
     */
    private var errorCode       = 1001
    private var sourceType      = 0
    private var started         = false
    /**
     * Fetched on first use only.
     */
    private val locationManager by lazy {
        this.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager }
    /**
     * One listener instance, so `removeUpdates` in `stop` matches the registration made in
     * `start`.
     */
    private val locationListener by lazy {
        LocationListenerImpl(this)
    }

    override fun start(sourceType: Int) {
        this.sourceType = sourceType
        try {
            // On a missing permission it returns before `started` is set, leaving a later `stop`
            // as a no-op.
            if (!LocationUtils.hasLocationPermission(context)) {
                "Requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.".also { message ->
                    errorCode = 1002
                    errorCallback?.onLocationStatus(errorCode, message, sourceType)
                    LocationLogger.logInfo(message)
                }
                return
            }
            // `enabledOnly` is true, so when every matching provider is disabled this yields null
            // and the 1003 branch runs.
            val provider = getBestProvider()
            this.provider = "$provider"
            LocationLogger.logInfo("provider: $provider")
            if (provider == null) {
                "Provider is null or doesn't exist.".also { message ->
                    errorCode = 1003
                    errorCallback?.onLocationStatus(errorCode, message, sourceType)
                    LocationLogger.logInfo(message)
                }
                return
            }
            // Set before the posts, so the posted registration sees it from any thread. An
            // exception above leaves it false.
            started = true
            handler.post {
                // Checking `started` when the post runs means a `stop` that lands first prevents
                // the registration.
                if (started && !TextUtils.isEmpty(provider) && option != null && locationListener != null) {
                    // Registered from the main thread without a looper argument, so the listener's
                    // callbacks arrive on the main looper.
                    locationManager.requestLocationUpdates(provider, option.getMinTime(), option.getMinDistance(), locationListener)
                }
            }
            // The runnable is built once and reused; each `start` posts it again with
            // `timeoutMillis`.
            scheduleTimeout()
            timeoutRunnable?.let { handler?.postDelayed(it, timeoutMillis) }
            LocationLogger.logInfo("Start location")
        } catch (e: IllegalArgumentException) {
            // Exceptions without a message are swallowed with no callback or log.
            e.message?.let {
                errorCallback?.onLocationStatus(errorCode, it, sourceType)
                LocationLogger.logError(it)
            }
        } catch (e: java.lang.Exception) {
            e.message?.let {
                errorCallback?.onLocationStatus(errorCode, it, sourceType)
                LocationLogger.logError(it)
            }
        }
    }

    override fun stop() {
        try {
            // `stop` before `start`, or a second `stop`, just logs and returns.
            if (!started) {
                LocationLogger.logInfo("isStarted = $started")
                return
            }
            // If this throws, `started` stays true and the pending timeout is not cancelled.
            locationManager.removeUpdates(locationListener)
            cancelTimeout()
            started = false
            LocationLogger.logInfo("Stop location")
        } catch (e: Exception) {
            // Storing 1001 means a later failure caught in `start` reports this code too.
            errorCode = 1001
            e.message?.let { message ->
                errorCallback?.onLocationStatus(errorCode, message, sourceType)
            }
            e.printStackTrace()
        }
    }

    override fun getProvider(): String = provider

    override fun setErrorCallback(callback: LocationStatusListener?) {
        errorCallback = callback
    }

    override fun setLocationCallback(callback: LocationCallback?) {
        locationCallback = callback
    }

    private fun getBestProvider(): String? = locationManager.getBestProvider(option.getCriteria(), true)

    override fun setOption(option: LocationOption) {
        this.option = option
    }

    private var timeoutRunnable: Runnable? = null

    private fun scheduleTimeout() {
        if (timeoutRunnable == null) {
            timeoutRunnable = Runnable {
                // Runs only if no fix or provider event cancelled it first; it queries the
                // provider chosen in `start`.
                val lastKnown: Location? = getLastKnownLocation()
                if (lastKnown != null) {
                    locationCallback?.onLocationResult(lastKnown, provider, sourceType)
                } else {
                    locationCallback?.onProviderState(provider, sourceType)
                }
                // In once-only mode the fallback also ends the session.
                if (option.isOnce()) stop()
            }
        }
    }

    /**
     * 获取上次的位置
     */
    @SuppressLint("MissingPermission")
    private fun getLastKnownLocation(): Location? {
        LocationLogger.logInfo("Get last known location.")
        return locationManager.getLastKnownLocation(getProvider())
    }

    private fun cancelTimeout() {
        // Removes only the pending timeout; an unrun registration post is instead suppressed
        // through `started`.
        timeoutRunnable?.let { handler?.run { removeCallbacks(it) } }
    }

    private class LocationListenerImpl(private val owner: OriginalLocation):
        LocationListener {

        override fun onLocationChanged(location: Location) {
            // Cancelling before forwarding keeps the timeout fallback from delivering a second
            // answer after a real fix.
            owner.cancelTimeout()
            owner.locationCallback?.onLocationResult(location, owner.provider, owner.sourceType)
            if (owner.option.isOnce()) {
                owner.stop()
            }
        }

        override fun onStatusChanged(provider: String?, status: Int, extras: Bundle?) {
        }

        /**
         * Enable or disable events also cancel the timeout, so no fallback follows them until the
         * next `start`.
         */
        override fun onProviderEnabled(provider: String) {
            owner.cancelTimeout()
            owner.locationCallback?.onProviderEnabled(provider)
        }

        override fun onProviderDisabled(provider: String) {
            owner.cancelTimeout()
            owner.locationCallback?.onProviderDisabled(provider)
        }
    }

    companion object {
        /**
         * 60 × 1000 = 60000 ms, shared by every instance through the companion object.
         */
        private var timeoutMillis = 60 * 1000L
    }
}
