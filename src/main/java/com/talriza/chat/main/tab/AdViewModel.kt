/*
 * Loads the exit-popup ad through AdConfigHelper and publishes the outcome on adLiveData: the
 * first content item when the ad has source type 1 and non-empty content, otherwise null, and null
 * on error as well.
 */
package com.talriza.chat.main.tab

import android.app.Application
import androidx.lifecycle.MutableLiveData
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.impl.pdb.room.PdbAdInfo
import com.talriza.chat.room.ad.AdConfigHelper
import app.retry.AppLoopViewModel

class AdViewModel(application: Application) : AppLoopViewModel(application) {
    val adLiveData = MutableLiveData<PdbAdInfo?>()

    fun loadAd() {
        AdConfigHelper.getInstance().loadExitPopupAd(appContext, object : AdListener2 {
            override fun onAdLoaded(info: AdInfo2) {
                if (info.adSourceType == 1 && info.content.isNotEmpty()) {
                    // The cast expects the first content item to be a PdbAdInfo; any other type
                    // throws here instead of posting null.
                    adLiveData.value = info.content[0] as PdbAdInfo
                } else {
                    adLiveData.value = null
                }
            }

            override fun onStart() {
            }

            override fun onError(errorCode: Int, msg: String) {
                adLiveData.value = null
            }
        })
    }
}
