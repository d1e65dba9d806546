/*
 * Forwards playback side effects: a play state of 1 triggers reportDot on a provider found through
 * ARouter, and reportViews posts the event as a JSON body from a coroutine, only logging the
 * outcome.
 */
package com.tn.module.video.dot

import app.video.player.VideoApi
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.lib.net.flow.doFail
import com.tn.lib.net.flow.doSuccess
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.syritro.api.ISyriTroProvider
import com.talriza.chat.data.count.Event1Min
import app.data.JsonRequestBodies
import app.hosts.HostUrls
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import logging.Logger2

object VideoExtBusiness {

    private const val TAG = "VideoExtBusiness"

    /**
     * The service and the provider are each created lazily on first use.
     */
    private val api by lazy {
        RetrofitServiceGenerator.getInstance().getPlainService(VideoApi::class.java)
    }

    private val goldProvider by lazy {
        ARouter.getInstance().navigation(ISyriTroProvider::class.java)
    }

    fun handlePlayState(state: Int) {
        if (state == 1) {
            goldProvider.reportDot()
        }
    }

    fun reportViews(event: Event1Min?) {
        GlobalScope.launch {
            request({
                Logger2.d(TAG, "reportViews--->")
                // A null event throws at this point, inside the request block.
                api.recordView(HostUrls.testApiHostLegacy, JsonRequestBodies.toRequestBody(event!!))
            }).doSuccess {
                Logger2.d(TAG, "doSuccess $it")
            }.doFail { code, msg ->
                Logger2.e(TAG, "doFail code=$code,msg=$msg")
            }
        }
    }

}
