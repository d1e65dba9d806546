/*
 * Static helpers that ask the system about location: whether the GPS provider is switched on, and
 * whether the app holds a location permission.
 */
package com.transsion.location

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import androidx.core.content.ContextCompat

/**
 * @FileName LocationUtils.kt
 *
 */
class LocationUtils  {
    companion object {
        @SuppressLint("ServiceCast")
        fun  isGpsEnabled(context: Context?):Boolean{
            // The state comes from the system LocationManager.
            val lm = context?.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
        }
        fun hasLocationPermission(context: Context?): Boolean {
            // A null context counts as no permission; either fine or coarse alone is enough for
            // true.
            context ?: return false
            return ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.ACCESS_FINE_LOCATION
            ) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(
                        context,
                        Manifest.permission.ACCESS_COARSE_LOCATION
                    ) == PackageManager.PERMISSION_GRANTED
        }
    }
}
