/*
 * Runs location updates through an ordered list of providers, GoogleLocation first and
 * OriginalLocation second, moving along it when switchToNextProvider is called. setContext must
 * come before start, since both the permission check and provider creation need the context.
 * Providers are built once, on the first start, and dropped only by release. Listeners are stored
 * and pushed to existing providers, and configureProvider hands them to providers built later.
 * currentIndex marks the one provider that start, switchToNextProvider and getCurrentProviderName
 * address.
 */
package com.transsion.location

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.location.Criteria
import android.net.Uri
import android.provider.Settings
import androidx.core.app.ActivityCompat
import com.transsion.location.impl.GoogleLocation
import com.transsion.location.impl.LocationProvider
import com.transsion.location.impl.OriginalLocation

/**
 * @FileName LocationEngine.kt
 *
 * 定位接口引擎,多优先级定位
 *
 */
class LocationEngine private constructor() {
    private var providers: MutableList<LocationProvider> = mutableListOf()
    private var context: Context?  = null

    private var currentIndex = 0

    private var locationListener: LocationCallback? = null
    private var statusListener: LocationStatusListener? = null

    companion object {
        /** 获取单例 */
        val INSTANCE: LocationEngine by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { LocationEngine() }
    }

    /**
     * Every provider gets the same request: fine accuracy at low power, continuous rather than
     * once, at most one update per hour (3600 * 1000 = 3,600,000 ms). Because
     * shouldUseFastInterval returns false, the minimum distance is 5000 m rather than 1 m.
     */
    private fun createOption(providerTag: String): LocationOption {
        return LocationOption()
            .setProvider(providerTag)
            .setAccuracy2(Criteria.ACCURACY_FINE).setPowerRequirement2(Criteria.POWER_LOW)
            .setMinTime(3600 * 1000L).setMinDistance(if (shouldUseFastInterval()) 1 else 5000)
            .setOnce(false)
            .setLastKnownLocation(true)
    }

    private fun configureProvider(provider: LocationProvider?, optionTag: String) {
        provider?.setOption(createOption(optionTag))
        provider?.setLocationCallback(locationListener)
        provider?.setErrorCallback(statusListener)
    }

    private fun createGoogleProvider(context: Context?): LocationProvider? {
        return context?.let {
            GoogleLocation(it).apply {
                configureProvider(this, "googleLocation")
            }
        }
    }

    private fun createOriginalProvider(context: Context?): LocationProvider? {
        return context?.let {
            OriginalLocation(it).apply {
                configureProvider(this, "originalLocation")
            }
        }
    }

    /**
     * With no context nothing is built, and the isNotEmpty check stops repeated starts from adding
     * a second pair; list order sets fallback order.
     */
    private fun initProviders() {
        context ?: return
        if (providers.isNotEmpty()) return

        createGoogleProvider(context!!)?.let { providers.add(it) }
        createOriginalProvider(context!!)?.let { providers.add(it) }
    }

    /**
     * Callbacks are detached before the list is cleared so dropped providers stop reporting.
     * Listener fields are nulled, so rebuilt providers get no callbacks until the setters run
     * again. The current provider is stopped and currentIndex returns to 0.
     */
    fun release() {
        locationListener = null
        statusListener = null
        providers.getOrNull(currentIndex)?.stop()
        currentIndex = 0
        providers.forEach {
            it.setErrorCallback(null)
            it.setLocationCallback(null)
        }
        providers.clear()
    }

    fun requestLocationPermissions(activity: Activity?) {
        activity ?: return
        // Request code 1 is the only code onRequestPermissionsResult accepts, so the two must
        // match.
        ActivityCompat.requestPermissions(
            activity,
            arrayOf(
                Permissions.finePermission,
                Permissions.coarsePermission
            ),
            1
        )
    }

    fun setStatusListener(listener: LocationStatusListener?) {
        // Stored as well as applied, so providers built later still receive it through
        // configureProvider.
        statusListener = listener
        providers.forEach { it.setErrorCallback(listener) }
    }

    fun setLocationListener(listener: LocationCallback?) {
        locationListener = listener
        providers.forEach { it.setLocationCallback(listener) }
    }
    /**
     * 启动系统定位设置界面
     */
    fun openLocationSettings(context: Context) {
        val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    /**
     * 启动系统应用设置界面
     */
    fun openAppSettings(context: Context) {
        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
        intent.setData(Uri.parse("package:${context.getPackageName()}"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    fun start(locationType: Int) {
        // Without a context from setContext this check is false, so start only logs and builds no
        // provider.
        if (!hasLocationPermission()){
            LocationLogger.logInfo("Requires ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION permission.")
            return
        }
        startProvider(locationType)
    }

    private fun startProvider(locationType: Int) {
        initProviders()
        providers[currentIndex].start(locationType)
    }

    fun switchToNextProvider(locationType: Int) {
        providers[currentIndex].stop()
        // At the last index there is nothing to fall back to, so the same provider restarts; with
        // two providers, index 0 moves to 1, and later calls keep restarting index 1.
        if (currentIndex >= providers.size - 1) {
            providers[currentIndex].start(locationType)
        } else {
            providers[++currentIndex].start(locationType)
        }
    }

    fun shouldShowPermissionRationale(activity: Activity): Boolean {
        val show_fine = ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Permissions.finePermission
        )
        val show_coarse = ActivityCompat.shouldShowRequestPermissionRationale(
            activity,
            Permissions.coarsePermission
        )
        // True only when the rationale applies to both permissions; one alone gives false.
        return show_fine && show_coarse
    }

    private fun shouldUseFastInterval(): Boolean {
        return false
    }
    private fun allGranted(grantResults: IntArray):Boolean{
        for (r in grantResults) {
            if (r != PackageManager.PERMISSION_GRANTED) return false
        }
        return true
    }

    fun hasLocationPermission():Boolean{
        return LocationUtils.hasLocationPermission(context)
    }
    fun getCurrentProviderName(): String? {
        return providers[currentIndex].getProvider()
    }
    fun setContext(context: Context){
        this.context = context
    }
    fun onRequestPermissionsResult(requestCode: Int, grantResults: IntArray) : Boolean{
        // True for request code 1 when every result is granted, and also when grantResults is
        // empty, because allGranted finds nothing to reject.
        return requestCode == 1
                && allGranted(grantResults)
    }
}
