/*
 * Receives push data maps: executeCms stores one in a coroutine through CmsDataCache, and
 * handleDeepMessage schedules PullManager.refreshPull after a random delay.
 */
package com.tn.module.push.cache

import logging.Logger2
import android.text.TextUtils
import com.tn.module.push.ext.getScope
import com.tn.module.push.pull.PullManager
import java.util.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

object PushDataTransfer {

    private const val TAG = "PushDataTransfer"

    private fun scheduleRandomDelayPull(map: Map<String, String>) {
        val delayTime = map["awake_delay_time"]
        var maxDelayedTime = try {
            if (!TextUtils.isEmpty(delayTime) && delayTime != null) {
                delayTime.toInt()
            } else {
                10
            }
        } catch (e: Exception) {
            10
        }
        // Random.nextInt needs a positive bound, so zero or negative values fall back to 10. For
        // example, "5" gives a wait of 1 to 5 seconds, while a missing or non-numeric value gives
        // 1 to 10 seconds.
        if (maxDelayedTime <= 0) {
            maxDelayedTime = 10
        }
        val randomDelayTime = (Random().nextInt(maxDelayedTime) + 1) * 1_000
        Logger2.log(TAG, " delayTime = $delayTime, randomDelayTime = $randomDelayTime")
        getScope().launch {
            delay(randomDelayTime.toLong())
            PullManager.refreshPull()
        }
    }

    fun executeCms(data: Map<String, String>) {
        getScope().launch {
            CmsDataCache.cacheCmsData(data);
        }
    }

    fun handleDeepMessage(data: Map<String, String>) {
        scheduleRandomDelayPull(data);
    }



}
