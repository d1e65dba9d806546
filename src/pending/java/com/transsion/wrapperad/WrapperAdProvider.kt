/*
 * Exposes the wrapper ad module as a routed IWrapperAdApi that sets up ad SDKs on request. init
 * only logs. initAd registers KtxAppLifeObserver on the main thread, then on IO runs two
 * concurrent jobs: one chains config loading into MbAdManager init, the other inits
 * HiSavanaAdManager.
 */
package com.transsion.wrapperad

import android.content.Context
import com.alibaba.android.arouter.facade.annotation.Route
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils
import androidx.lifecycle.ProcessLifecycleOwner
import com.transsion.wrapperad.hi.HiSavanaAdManager
import com.transsion.wrapperad.non.MbAdManager
import com.transsion.wrapperad.scene.SceneConfig
import com.transsion.wrapperadapi.IWrapperAdApi
import com.transsion.wrapperad.util.KtxAppLifeObserver
import com.transsion.wrapperad.util.LogUtil
import com.transsion.wrapperad.util.MccUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext

/**
 * ARouter resolves this implementation by this path, so callers must request exactly this string.
 */
@Route(path = "/wrapperAd/WrapperAdProvider")
class WrapperAdProvider : IWrapperAdApi {

    override fun init(context: Context) {
        LogUtil.log("WrapperAdProvider --> init() --> 千里之行，始于足下。")
    }

    /**
     * Unlike initAd, this skips scene and MCC config loading and lifecycle registration.
     */
    override suspend fun initNonAd() {
        MbAdManager.init()
    }

    /**
     * 初始化非标广告与HiSavana广告
     */
    override suspend fun initAd() {
        LogUtil.log("WrapperAdManager --> initAd() --> 当前包名 = ${AppUtils.getAppPackageName()} --> MB广告SDK开始初始化")
        // ProcessLifecycleOwner observers must be added on the main thread, and this finishes
        // before any SDK init starts.
        withContext(Dispatchers.Main) {
            //在主线程注册应用生命周期监听
            ProcessLifecycleOwner.get().lifecycle.addObserver(KtxAppLifeObserver)
        }
        //在子线程中并行初始化各广告SDK
        withContext(Dispatchers.IO) {
            // Steps in this block run in order, so MbAdManager.init starts only after
            // SceneConfig.load and MccUtil.fetch return, while TorneTra init runs alongside it.
            val async1 = async {
                //加载场景
                SceneConfig.load()
                //加载MCC动态配置
                MccUtil.fetch(Utils.getApp())
                MbAdManager.init()
                "非标广告初始化完成"
            }

            val async2 = async {
                //初始化HiSavana广告 SDK
                HiSavanaAdManager.init()
                "HiSavana广告SDK初始化完成"
            }

            // Awaiting both keeps initAd suspended until each job ends; an exception from either
            // propagates out and skips the final log.
            val result1 = async1.await()
            val result2 = async2.await()
            LogUtil.log("WrapperAdProvider --> initAd() --> 广告初始化 --> $result1 -- $result2 --> 广告模块初始化完成")
        }
    }
}
