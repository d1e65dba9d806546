package com.transsion.location.impl

import com.transsion.location.LocationCallback
import com.transsion.location.LocationOption
import com.transsion.location.LocationStatusListener

/**
 * 定位接口
 */
interface LocationProvider {

    /**
     * 开始定位
     *
     * @param sourceType 来源
     */
    fun start(sourceType: Int)

    /**
     * 停止定位
     */
    fun stop()

    /**
     * 获取发起定位时选择的位置信息源
     *
     * @return 信息源，如 google_gms, 如果没有选择就会返回 ""
     */
    fun getProvider(): String

    /**
     * 设置可选参数情况
     *
     * @param option LocationOption
     *
     * @see [LocationOption]
     */
    fun setOption(option: LocationOption)

    /**
     * 定位启动出错时回调。主要如果权限不足和 provider 不存在时会返回。
     *
     * @param callback LocationStatusListener
     *
     * @see [LocationStatusListener]
     */
    fun setErrorCallback(callback: LocationStatusListener?)

    /**
     * 设置定位回调
     *
     * @param callback LocationCallback
     *
     * @see [LocationCallback]
     */
    fun setLocationCallback(callback: LocationCallback?)
}
