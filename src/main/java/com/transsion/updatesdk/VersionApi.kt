/*
 * Fetches the upgrade config on an IO thread and handles it on the main thread. It stores the
 * config in VersionManager.config and resets the local popup counters when a newer target version
 * arrives. Outside the settings flow, it then starts whichever dialog trigger the config asks for.
 * All of these side effects run only once something subscribes to the returned Observable.
 */
package com.transsion.updatesdk

import app.hosts.HostUrls
import logging.Logger2
import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.RetrofitServiceGenerator
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.schedulers.Schedulers
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers

object VersionApi {
    /**
     * The Retrofit service is built on first use rather than when the object loads.
     */
    private val service: UpdateApi by lazy {
        RetrofitServiceGenerator.getInstance().getService(UpdateApi::class.java)
    }

    fun getUpdateConfig(isSetting: Boolean): Observable<BaseDto<UpdateConfigBean?>> {
        return service.fetchUpdateConfig(HostUrls.getImHost())
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .doOnNext {
                Logger2.log("VersionApi", "get update config success")
                // Assigned even when data is null, so a response without data clears the cached
                // config.
                VersionManager.config = it.data
                it.data?.let { bean ->
                    if (UpdateSpStore.targetVersionCode < bean.targetVersionCode) {
                        //新版本发布，重置弹窗次数
                        UpdateSpStore.popupCount = bean.popupCount
                        UpdateSpStore.popupIntervalTime = bean.popupIntervalTime
                        // Only a strictly larger target resets the limits and counters. Refetching
                        // the same version keeps showCount and showTime.
                        UpdateSpStore.targetVersionCode = bean.targetVersionCode
                        UpdateSpStore.showTime = 0L
                        UpdateSpStore.showCount = 0
                    }
                    // Trigger 3 shows the dialog at once and trigger 2 goes through the delay
                    // timer. Other values, such as the action-count trigger 1, are left to
                    // onActionTriggered.
                    if (!isSetting) {
                        when (bean.upgradeTrigger) {
                            3 -> VersionManager.showDialog(bean, isSetting)
                            2 -> VersionManager.showDialogByDelayTime()
                        }
                    }
                }
            }
            .doOnError {
                Logger2.log("VersionApi", "get update config failure")
            }
    }
}
