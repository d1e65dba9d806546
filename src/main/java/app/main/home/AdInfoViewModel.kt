/*
 * Requests an ad through AdConfigHelper.loadIndexFloatAd and keeps the accepted result in a
 * LiveData that callers read through getPdbAdInfo. The start and error callbacks do nothing, so a
 * failed or rejected load leaves the previous value in place.
 */
package app.main.home

import android.app.Application
import androidx.lifecycle.MutableLiveData
import app.retry.AppLoopViewModel
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.impl.pdb.room.PdbAdInfo
import com.talriza.chat.room.ad.AdConfigHelper

class AdInfoViewModel(application: Application) : AppLoopViewModel(application) {
    private val pdbAdInfo = MutableLiveData<PdbAdInfo>()

    fun loadAd() {
        AdConfigHelper.getInstance().loadIndexFloatAd(appContext, object : AdListener2 {
            override fun onStart() {

            }

            override fun onAdLoaded(adInfo: AdInfo2) {
                // Only results with adSourceType 1 are published, and only their first content item.
                // That item is cast to PdbAdInfo.
                if (adInfo.adSourceType == 1) {
                    if (adInfo.content.isNotEmpty()) {
                        // Assigning value is only allowed on the main thread, so this relies on
                        // onAdLoaded being called there.
                        pdbAdInfo.value = adInfo.content[0] as PdbAdInfo
                    }
                }
            }

            override fun onError(businessId: Int, errorMessage: String) {

            }
        })
    }

    /**
     * The mutable LiveData itself is returned, so callers can also write to it.
     */
    fun getPdbAdInfo(): MutableLiveData<PdbAdInfo> {
        return pdbAdInfo
    }
}
