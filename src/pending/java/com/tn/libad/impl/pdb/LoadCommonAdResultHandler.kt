/*
 * Reports the outcome of a common-ad load to the provider's preload listener. A null ad means no
 * fill, an ad whose assets did not finish caching gives error -102, and a fully cached ad is
 * published.
 */
package com.tn.libad.impl.pdb

import com.tn.libad.AdInfo2
import com.tn.libad.impl.pdb.room.PdbAdInfo
import adconfig.AdConfigHolder
import org.greenrobot.eventbus.EventBus

class LoadCommonAdResultHandler(
    private val provider: PdbAdProvider
) {

    operator fun invoke(adInfo: PdbAdInfo?) {
        if (adInfo == null) {
            provider.notifyError(
                1,
                "no ad fill",
                provider.preloadListener
            )
        } else {
            if (adInfo.cacheFinish) {
                EventBus.getDefault()
                    .post(AdConfigHolder(provider.adConfig))
                // The ad is stored on the provider before the listener runs, so the listener can
                // read provider.adInfo. It holds exactly one ad, after the config event has been
                // posted.
                provider.adInfo =
                    AdInfo2(
                        provider.adConfig,
                        1,
                        listOf(adInfo)
                    )
                provider.preloadListener?.onAdLoaded(provider.adInfo!!)
            } else {
                provider.notifyError(
                    -102,
                    "load assets fail",
                    provider.preloadListener
                )
            }
        }
    }
}
