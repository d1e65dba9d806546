/*
 * Receives the final config from IncentivesManager.processConfigJson, persists its fields to
 * IncentivesMmkv, publishes it on the config LiveData and then starts banner preloading. On error
 * the LiveData is set to null.
 */
package com.tn.incentives

import com.tn.incentives.bean.IncentivesConfig
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.disposables.Disposable
import logging.Logger2

class ConfigObserver : Observer<IncentivesConfig> {
    override fun onSubscribe(d: Disposable) {}
    override fun onNext(config: IncentivesConfig) {
        Logger2.d("IncentivesManager", "提取配置成功--")
        IncentivesMmkv.setIncentivesUrl(config.htmlUrl)
        IncentivesMmkv.setIncentivesType(config.type)
        IncentivesMmkv.setIncentivesMd5(config.zipMd5)
        IncentivesMmkv.setIncentivesZip(config.zipUrl)
        IncentivesMmkv.setIncentivesZipVersion(config.zipVersion)
        // The type is stored before preloadBanners runs because loadBannerList reads the stored
        // type. setValue here requires delivery on the main thread.
        IncentivesManager.getConfigMutable().value = config
        IncentivesManager.preloadBanners()
    }

    override fun onError(e: Throwable) {
        Logger2.d("IncentivesManager", "提取配置失败${e.message}")
        IncentivesManager.getConfigMutable().value = null
    }

    override fun onComplete() {}
}
