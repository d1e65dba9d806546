/*
 * Marks a tracking event as ad or normal playback from its video info and, for ads, copies the ad
 * identifier into activity_id; the same event object is changed in place and returned.
 */
package com.tn.module.video.dot

import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

class AdEventDot {
    companion object {
        fun applyAdInfo(event: Event1Min?, afVideoInfo: AfVideoInfo?): Event1Min? {
            if (event != null && afVideoInfo != null) {
                val adStreamInfo = afVideoInfo.adStreamInfo
                // Stream ad info wins over a native web ad; if either argument is null, the event
                // comes back untouched.
                if (adStreamInfo != null) {
                    event.user_status = "Ads"
                    event.activity_id = adStreamInfo?.bidId ?: ""
                } else {
                    val nativeWebAd = afVideoInfo.nativeWebAd
                    if (nativeWebAd != null) {
                        event.user_status = "Ads"
                        event.activity_id = nativeWebAd?.adId ?: ""
                    } else {
                        event.user_status = "normal"
                    }
                }
            }
            return event
        }
    }
}
