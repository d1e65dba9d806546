/*
 * Fetches one page of category entries for a category id and passes the resulting list to a
 * listener. The request runs on a background thread and delivers its result on the main thread.
 * Every call reuses one lazily built service. On failure, the code and message are only logged,
 * and the listener gets no callback.
 */
package com.talriza.chat.ad

import com.tn.lib.net.bean.BaseDto
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.talriza.chat.discover.common.bean.AfCataGroyInfo
import app.hosts.HostUrls
import logging.Logger2
import app.rx.RxSchedulers
import app.rx.TabConfigCallback

object DoubleListApi {

    fun loadCategories(
        category_id: String,
        page: Int,
        onCategoriesLoadedListener: OnCategoriesLoadedListener
    ) {
        val service = getService()
        service.fetchCategoryList(HostUrls.getBaseUrl(), category_id, page)
            .compose(RxSchedulers.ioToMain())
            .subscribe(CategoryCallback(onCategoriesLoadedListener))
    }

    /**
     * Built on first access and then shared by every later call, so the Retrofit service is
     * created only once.
     */
    private val service by lazy {
        RetrofitServiceGenerator.getInstance().getService(AdCategoryApi::class.java)
    }

    @JvmName("getServiceInstance")
    private fun getService(): AdCategoryApi {
        return service
    }

    class CategoryCallback : TabConfigCallback<ExploreCategoryEntity.ExploreCategoryData> {

        private var callback: OnCategoriesLoadedListener? = null

        constructor(callback: OnCategoriesLoadedListener) : super() {
            this.callback = callback
        }

        override fun onSuccess(data: BaseDto<ExploreCategoryEntity.ExploreCategoryData>?) {
            // A null body, payload or list means the listener is skipped, but an empty list still
            // reaches it.
            data?.data?.list?.let {
                callback?.onSuccess(it)
            }
        }

        override fun onFailure(code: String?, msg: String?) {
            Logger2.logger.log("DoubuleListApi", "onFailure code:$code,msg:$msg")
        }

    }

    interface OnCategoriesLoadedListener{
        fun onSuccess(categories: List<AfCataGroyInfo>)
    }
}
