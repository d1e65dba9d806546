/*
 * Sets the launcher badge count inside a coroutine on scope. It tries
 * PushBadgeUtil.sendToTranssion first and falls back to sendBadgeCountBroadcast only when that
 * call returns false.
 */
package com.tn.module.push.cornerbadge

import android.content.Context
import com.tn.module.push.ext.scope
import kotlinx.coroutines.launch

class PushBadgeKtUtil {

    companion object {
        //传音和samsumg的角标设置
        fun sendToTranssionOrSamsumg(context: Context, count: Int) {
            scope.launch {
                var isSamsumg = PushBadgeUtil.sendToTranssion(context, count)
                if (!isSamsumg) {
                    PushBadgeUtil.sendBadgeCountBroadcast(context, count)
                }
            }
        }

    }
}
