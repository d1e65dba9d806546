/*
 * Checks the paired ad and video responses of a stream-ad load and reports to the listener either
 * error code 1 or a loaded result. The checks run in order: ad code, ad data, video code, then
 * video data.
 */
package com.tn.libad.impl.pdb

import com.tn.lib.net.bean.BaseDto
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.impl.pdb.bean.AdmBean
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import kotlin.Pair

class LoadStreamAdResultHandler(
    private val provider: PdbAdProvider,
    private val listener: AdListener2
) {
    operator fun invoke(it: Pair<BaseDto<AdmBean>, BaseDto<AfVideoInfo>?>) {
        // Only the code "0" counts as success. Any other code forwards the server's own message.
        if (it.first.code != "0") {
            provider.notifyError(
                1,
                it.first.msg,
                listener
            )
        } else {
            if (it.first.data == null) {
                provider.notifyError(
                    1,
                    "no ad fill",
                    listener
                )
            } else {
                // A missing video response gives a null code, which is not "0", so it is reported
                // here with the fallback message.
                if (it.second?.code != "0") {
                    provider.notifyError(
                        1,
                        it.second?.msg ?: "no ad fill",
                        listener
                    )
                } else {
                    val videoDataList = it.second?.data?.let { data -> listOf(data) }
                    if (videoDataList == null) {
                        provider.notifyError(
                            1,
                            "no ad fill",
                            listener
                        )
                    } else {
                        // Only the video data goes into the result, while the ad data is checked
                        // just for presence.
                        provider.adInfo = AdInfo2(provider.adConfig, 1, videoDataList)
                        listener.onAdLoaded(provider.adInfo!!)
                    }
                }
            }
        }
    }
}
