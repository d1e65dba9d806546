/*
 * Pairs an ad with its optional config in one mutable, Serializable holder that @Keep protects
 * from code shrinking.
 */
package com.talriza.chat.ad

import ad.model.AdDataInfo
import androidx.annotation.Keep
import com.tn.libad.AdInfo2
import java.io.Serializable

@Keep
class LoadAdData(adInfo2: AdInfo2, configInfo: AdDataInfo?): Serializable{
    var adInfo: AdInfo2 = adInfo2
    var adConfigDataInfo: AdDataInfo? = configInfo
}
