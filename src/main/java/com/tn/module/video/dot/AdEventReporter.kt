package com.tn.module.video.dot

import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

/**
 * Marks a play event as an ad or a normal item before it is sent: an item carrying a stream ad
 * gets user_status "Ads" and the ad's bid id as activity_id (as VideoDotReport does for videos),
 * any other item "normal".
 */
object AdEventReporter {

    fun reportAdEvent(event: Event1Min?, videoInfo: AfVideoInfo?) {
        val adStreamInfo = videoInfo?.adStreamInfo
        if (adStreamInfo != null) {
            event?.user_status = "Ads"
            event?.activity_id = adStreamInfo.getBidId() ?: ""
        } else {
            event?.user_status = "normal"
        }
    }
}
