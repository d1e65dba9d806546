/*
 * The contract each ad source implements. loadAd and preloadAd report through AdListener2, and
 * bindAdView fills an AdContentView from an AdInfo2 and a ViewBinder2. The default methods do
 * nothing, and isReady returns true.
 */
package com.tn.libad

import com.tn.libad.config.room.AdConfigData
import app.ad.listener.AdDefaultLoadListener

interface AdProvider {
    fun loadAd(listener: AdListener2)
    fun bindAdView(contentView: AdContentView, adInfo: AdInfo2, viewBinder: ViewBinder2) {}
    fun releaseView() {}
    fun updateAdInfo(adInfo: AdInfo2)
    fun preloadAd(listener: AdListener2 = AdDefaultLoadListener)
    fun isReady(): Boolean {
        return true
    }

    fun release() {}

    val adConfig: AdConfigData
    val adInfo: AdInfo2?
}
