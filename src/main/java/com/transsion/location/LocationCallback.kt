/*
 * Extends the Android LocationListener with start, result and provider status callbacks;
 * redeclaring the provider enabled and disabled methods without bodies makes every implementer
 * supply them.
 */
package com.transsion.location

import android.location.Location
import android.location.LocationListener

/**
 * @FileName LocationCallback.kt
 *
 */
interface LocationCallback : LocationListener {
    // 提供者启用（系统开启定位）
    override fun onProviderEnabled(provider: String)

    // 提供者禁用（系统关闭定位）
    override fun onProviderDisabled(provider: String)

    /**
     * 定位开始
     */
    fun onLocationStart()

    /**
     * 定位结果
     */
    fun onLocationResult(location: Location?,type:String,resultType:Int)

    /**
     * 提供者状态
     */
    fun onProviderStatus(provider: String?, status: Int)

    fun onProviderState(provider: String?, state: Int)
}
