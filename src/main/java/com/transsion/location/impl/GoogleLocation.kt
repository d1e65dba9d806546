/*
 * Wraps the Google Play services fused location client. `start` first registers `gmsCallback` for
 * high-accuracy updates on the main looper. It then hangs listeners on the client's last-location
 * task so a cached fix, or a provider-state notice, reaches `locationCallback`. Live fixes arrive
 * through `gmsCallback`, and any exception thrown while forwarding is logged and reported through
 * `errorCallback` with code 1003. `setOption` and both callbacks should be set before `start`,
 * because the request and the listeners read them at that point. `stop` only removes the
 * `gmsCallback` registration.
 */
package com.transsion.location.impl

import android.annotation.SuppressLint
import android.content.Context
import android.os.Looper
import android.text.TextUtils
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.transsion.location.LocationCallback
import com.transsion.location.LocationLogger
import com.transsion.location.LocationOption
import com.transsion.location.LocationStatusListener
import com.transsion.location.Permissions

class GoogleLocation(context: Context): LocationProvider {

    private var locationCallback: LocationCallback? = null
    private var errorCallback: LocationStatusListener? = null
    private val context      = context.applicationContext
    private var option       = LocationOption()
    /**
     * Starts at 1001 and is overwritten with 1003 when forwarding a result throws; the failure
     * listener sends 1002 directly and never stores it here.
     */
    private var errorCode    = 1001
    /**
     * Caller-supplied tag, replaced on each `start` and echoed back in every callback.
     */
    private var sourceType   = 0
    private val provider     = "google_gms"

    /**
     * Created on the first `requestLocationUpdates`, so `stop` before any `start` does nothing.
     */
    private var fusedClient: FusedLocationProviderClient? = null

    /**
     * A single instance is kept so `removeLocationUpdates` in `requestLocationUpdates` and in
     * `stop` matches the same registration.
     */
    private val gmsCallback = object : com.google.android.gms.location.LocationCallback() {
        override fun onLocationResult(locationResult: LocationResult) {
            // A result without a last location is dropped with no callback.
            if (locationResult.lastLocation == null) return
            try {
                LocationLogger.logInfo("onLocationResult ${locationResult.lastLocation}")
                locationCallback?.onLocationChanged(locationResult.lastLocation!!)
            } catch (e: Exception) {
                "${e.message}".also { message ->
                    LocationLogger.logInfo(message)
                    // `"${e.message}"` turns a null message into the text "null", so
                    // `errorCallback` always receives a non-null string.
                    errorCode = 1003
                    errorCallback?.onLocationStatus(errorCode, message, sourceType)
                }
            }
        }
    }

    /**
     * Takes effect only on the next `start`, since `createLocationRequest` reads it when
     * registering.
     */
    override fun setOption(option: LocationOption) {
        this.option = option
    }

    private fun createLocationRequest(): LocationRequest =
        LocationRequest.create().apply {
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
            // Interval and fastest interval both equal the option's minimum time. For example,
            // 5000 asks for updates every 5 s and accepts none faster.
            interval = option.getMinTime()
            fastestInterval = option.getMinTime()
        }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates() {
        if (fusedClient == null) fusedClient = LocationServices.getFusedLocationProviderClient(context)
        // Removing first means a repeated `start` re-registers with the current option instead of
        // keeping the earlier request.
        fusedClient?.removeLocationUpdates(gmsCallback)
        fusedClient?.requestLocationUpdates(createLocationRequest(), gmsCallback, Looper.getMainLooper())
    }

    @SuppressLint("MissingPermission")
    override fun start(sourceType: Int) {
        this.sourceType = sourceType
        requestLocationUpdates()
        // The cached fix gives a quick first answer while live updates spin up; a null cached
        // location is reported as provider state rather than as a result.
        fusedClient?.lastLocation?.addOnSuccessListener { location ->
            try {
                if (location == null) {
                    locationCallback?.onProviderState(provider, sourceType)
                    return@addOnSuccessListener
                }
                LocationLogger.logInfo("addOnSuccessListener $location")
                locationCallback?.onLocationResult(location, provider, sourceType)
            } catch (e: Exception) {
                "${e.message}".also { message ->
                    LocationLogger.logInfo(message)
                    errorCode = 1003
                    errorCallback?.onLocationStatus(errorCode, message, sourceType)
                }
            }
        }
        fusedClient?.lastLocation?.addOnCanceledListener {
            locationCallback?.onProviderStatus(provider, sourceType)
        }
        // Every branch reports provider state; only a message naming the coarse or fine permission
        // also sends 1002 to `errorCallback`.
        fusedClient?.lastLocation?.addOnFailureListener { e: Exception ->
            if (TextUtils.isEmpty(e.localizedMessage)) {
                locationCallback?.onProviderState(provider, sourceType)
            } else if(e.localizedMessage.contains(Permissions.coarsePermission)
                || e.localizedMessage.contains(Permissions.finePermission)
            ) {
                locationCallback?.onProviderState(provider, sourceType)
                errorCallback?.onLocationStatus(1002, e.localizedMessage, sourceType)
            } else locationCallback?.onProviderState(provider, sourceType)
        }
        // Complete listeners run after success, failure or cancel alike, so `onLocationStart`
        // fires once the cached-location lookup ends either way.
        fusedClient?.lastLocation?.addOnCompleteListener {
            locationCallback?.onLocationStart()
        }
    }

    override fun getProvider(): String = provider

    override fun setErrorCallback(callback: LocationStatusListener?) {
        errorCallback = callback
    }

    override fun setLocationCallback(callback: LocationCallback?) {
        locationCallback = callback
    }

    override fun stop() {
        fusedClient?.removeLocationUpdates(gmsCallback)
    }
}
