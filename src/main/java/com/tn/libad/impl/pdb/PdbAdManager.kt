/*
 * Preloads ad configs one at a time: each load, whether it succeeds or fails, starts the next
 * config in a shared mutable queue, and a failed config is also retried alone after a delay. init
 * must run with non-null request data before updateConfigs, because otherwise createProvider
 * returns null and the chain stops without loading anything.
 */
package com.tn.libad.impl.pdb

import android.annotation.SuppressLint
import android.content.Context
import com.tn.libad.AdInfo2
import com.tn.libad.AdListener2
import com.tn.libad.AdManager
import com.tn.libad.AdProvider
import com.tn.libad.config.room.AdConfigData
import com.tn.libad.impl.pdb.bean.req.ReqData
import java.util.Random
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

@SuppressLint("StaticFieldLeak")
object PdbAdManager {

    private lateinit var appContext: Context
    private var adConfigs: List<AdConfigData>? = null
    private var reqData: ReqData? = null

    private fun preloadItem(adConfig: AdConfigData, adConfigs: MutableList<AdConfigData>) {

        val adProvider = createProvider(adConfig)
        val adLoadListener = object : AdListener2 {
            override fun onAdLoaded(adInfo: AdInfo2) {
                preloadFirst(adConfigs)
            }

            override fun onStart() {
            }

            override fun onError(errorCode: Int, errorMessage: String) {
                preloadFirst(adConfigs)
                // Retry this config on its own after a random delay of 1 to 5 minutes
                AdManager.scope.launch {
                    // For example, a draw of 2 waits 3 minutes, which is 180000 ms.
                    delay(((Random().nextInt(5) + 1) * 60 * 1000).toLong())
                    // The empty queue keeps this retry from restarting the rest of the chain.
                    preloadItem(adConfig, mutableListOf<AdConfigData>())
                }
            }
        }
        adProvider?.preloadAd(adLoadListener)
    }

    /**
     * Takes the head of the queue; breaking right after remove stops iteration before the changed
     * list's iterator advances again.
     */
    private fun preloadFirst(adConfigs: MutableList<AdConfigData>) {
        for (adConfig in adConfigs) {
            adConfigs.remove(adConfig)
            preloadItem(adConfig, adConfigs)
            break
        }
    }

    fun init(context: Context, reqData: ReqData?) {
        appContext = context
        this.reqData = reqData

    }


    fun createProvider(configData: AdConfigData?): AdProvider? {
        return if (this::appContext.isInitialized && configData != null && reqData != null)
            PdbAdProvider(appContext, configData, reqData!!)
        else null
    }

    fun updateConfigs(configs: List<AdConfigData>?) {
        adConfigs = configs
        adConfigs?.let {
            // A fresh copy means the removals never touch the stored configs.
            preloadFirst(it.toMutableList())
        }
    }
}
