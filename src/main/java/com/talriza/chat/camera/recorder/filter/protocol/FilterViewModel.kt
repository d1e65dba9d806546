/*
 * Keeps the camera filter list ready to use and downloads any filters that are missing.
 * loadLocalFilters builds the local list off the main thread, and splitFilters separates usable
 * entries from pending ones. For pending entries, fetchRemoteFilters builds download sources, and
 * selectFilter reorders the download queue so the chosen filter comes first. Each download update
 * goes loadListener → observeDownloadStatus → handleDownloadStatus, which moves finished filters
 * into filterMapData, saves their paths and reports the result. resetDownloader must run first,
 * because it registers the listener that carries these updates.
 */
package com.talriza.chat.camera.recorder.filter.protocol

import android.annotation.SuppressLint
import android.text.TextUtils
import android.util.SparseArray
import androidx.lifecycle.MutableLiveData
import app.cache3.CacheListener
import app.download.source.DownLoadSource
import app.download.source.NetworkConfig
import app.download.source.RequestTiming
import app.download2.SharedHttpClient
import app.hosts.HostUrls
import app.retry.LoopViewModel
import app.storage2.PasterStorage
import effect.EffectItem
import com.google.gson.reflect.TypeToken
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.common.faceunity.FilterEnum
import com.talriza.chat.camera.recorder.common.util.LannetroResourceInstaller
import com.talriza.chat.camera.recorder.filter.bean.FilterSource
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.net.rx.RxBaseResponse
import com.talriza.chat.utils.AppPreferences
import app.util2.NetworkUtils2
import download.DownloadManager2
import json.JsonUtils
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import io.reactivex.rxjava3.core.Observable
import io.reactivex.rxjava3.core.Observer
import io.reactivex.rxjava3.core.SingleObserver
import io.reactivex.rxjava3.disposables.Disposable
import io.reactivex.rxjava3.schedulers.Schedulers
import app.base.page.PageViewConfig
import java.io.File

/**
 * localFilters holds only pending entries with no url, and handleDownloadStatus removes each one
 * once its download finishes.
 */
class FilterViewModel : LoopViewModel() {
    val filterListData = MutableLiveData<List<DownLoadSource>>()
    val selectedFilterData = MutableLiveData<EffectItem>()
    val filterMapData = MutableLiveData<SparseArray<EffectItem>>()
    val localFilters = ArrayList<EffectItem>()
    val localFilterListData = MutableLiveData<List<EffectItem>>()
    var disposable: Disposable? = null

    /**
     * Built once, when the model is constructed. Each downloaded filter is saved here as its name
     * plus ".png".
     */
    val filterDir = PasterStorage.lannetroDir + "filter" + File.separator
    @SuppressLint("CheckResult")
    fun selectFilter(filter: EffectItem?) {
        // 网络状态
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            // Offline, the tapped filter gets status 5 and is published, so observers see the
            // failure without a request being made.
            filter?.run {
                status = 5
                selectedFilterData.setValue(this)
            }
            return
        }

        // 在Loading状态，拦截点击事件
        if (filter?.run {
                TextUtils.isEmpty(url)
            } == false && downloaderLazy.value.hasActiveTasks()) {
            return
        }
        var result = filterListData.getValue()
        if (result?.isNotEmpty() == true) {
            // 找素材对应的download源
            var filterIndex = result.indexOfLast { fls ->
                fls.id == filter?.id
            }

            val requests = ArrayList<DownLoadSource>()
            // With no matching source, all tasks are cancelled and the whole list is queued again
            // in its current order.
            if (filterIndex == -1) {
                // 取消所有任务
                downloaderLazy.value.cancelAll()
                requests.addAll(result)
            } else {
                val items: List<DownLoadSource> =
                    downloaderLazy.value.findRelated(result[filterIndex])
                // For sources [A,B,C] with B tapped and no related task, the queue becomes
                // [B,A,C]. If B already has a related task, the queue is just [A,C].
                if (items.isEmpty()) {
                    // 请求添加到当前待处理列表,
                    requests.add(result[filterIndex])
                }
                // 放到队尾
                for (item in result) {
                    if (item.id != filter?.id) {
                        requests.add(item)
                    }
                }

            }
            downloaderLazy.value.setItems(requests)
            downloaderLazy.value.clear()
        } else {
            // An empty or null list means the remote sources have not arrived yet, so it asks for
            // them instead.
            fetchRemoteFilters()
        }
    }

    fun splitFilters() {
        // 检查本地资源
        val items = localFilterListData.getValue()
        localFilters.clear()
        //可用的元素列表
        val disponibles = SparseArray<EffectItem>()
        // An entry with no path gets the path saved under "filter_" plus its name, but only if
        // that file still exists on disk.
        items?.forEach {
            if (TextUtils.isEmpty(it.localPath)) {
                AppPreferences.getInstance().getString(
                    "filter_" + it.name,
                    null
                )?.let { path ->
                    if (File(path).exists())
                        it.localPath = path
                }
            }

            // The url decides the group: an empty url means the entry waits for a remote download,
            // and any other url makes it usable at once, keyed by id.
            if (TextUtils.isEmpty(it.url)) {
                // 无url的条目，待从远程获取
                localFilters.add(it)
            } else {
                disponibles.put(it.id, it)
            }
        }

        filterMapData.setValue(disponibles)
    }

    @SuppressLint("CheckResult")
    fun fetchRemoteFilters() {
        // A request still in flight blocks a second one. Both callbacks dispose the handle, so a
        // later call can try again.
        if(disposable?.isDisposed == false) {
            return
        }
        // 网络状态
        if (!NetworkUtils2.isNetworkAvailable(VshowApplication.getInstance())) {
            return
        }

        // 远程素材
        val url = "${HostUrls.testApiHostLegacy}lannetro/video/filter/getlist?version=1"

        HttpUtils.getInstance().get(url, 0)
            .map {
                JsonUtils.fromJson<RxBaseResponse<List<FilterSource>>>(
                    it,
                    object :
                        TypeToken<RxBaseResponse<List<FilterSource>>>() {}.type
                )
            }.flatMap {
                // A response with any code other than 0 produces no items, and onSuccess then
                // publishes an empty list.
                if (it.code == 0) Observable.fromIterable(it.data) else Observable.empty()
            }.filter {
                // Only remote filters whose id matches a pending local entry are kept for
                // download.
                localFilters.any { local -> local.id == it.id }
            }.map {
                // A null remote url becomes an empty string. Each source retries 10 times and is
                // checked against the server md5.
                DownLoadSource(it.url ?: "").also { ds ->
                    ds.id = it.id
                    ds.localPath = filterDir + it.name + ".png"
                    ds.reTryCount = 10
                    ds.needCheckMd5 = true
                    ds.md5 = it.md5
                }
            }.toList()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : SingleObserver<List<DownLoadSource>> {
                override fun onSuccess(t: List<DownLoadSource>) {
                    filterListData.setValue(t)
                    disposable?.let { dis ->
                        if (!dis.isDisposed)
                            dis.dispose()
                    }
                }

                override fun onSubscribe(d: Disposable) {
                    disposable = d
                }

                override fun onError(e: Throwable) {
                    // 获取远程素材错误，不做处理
                    disposable?.let { dis ->
                        if (!dis.isDisposed)
                            dis.dispose()
                    }
                }
            })
    }

    val downloaderLazy: Lazy<DownloadManager2> = lazy {
        DownloadManager2(NetworkConfig(SharedHttpClient.getClient(), 1, "filter")).also {
            it.unregister(
                loadListener
            )
        }
    }

    fun loadLocalFilters() {
        Observable.just(0)
            .map {
                // Paths, directories and unpacked resources are prepared on the io thread before
                // the filter list is built.
                PasterStorage.initPaths(appContext)
                LannetroResourceInstaller.setupDirs(appContext)
                LannetroResourceInstaller.unzipAll(appContext)
                FilterEnum.getFiltersByFilterType(
                    0,
                    0.8f
                )
            }
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(object : Observer<List<EffectItem>> {
                override fun onNext(t: List<EffectItem>) {
                    localFilterListData.setValue(t)
                    // Splitting runs after the list is published, because splitFilters reads it
                    // back from localFilterListData.
                    splitFilters()
                    if (localFilters.isNotEmpty()) {
                        // 获取远程素材
                        fetchRemoteFilters()
                    }
                }

                override fun onSubscribe(d: Disposable) {}
                // Errors are ignored, so localFilterListData keeps its previous value.
                override fun onError(e: Throwable) {

                }

                override fun onComplete() {}
            })
    }

    private fun observeDownloadStatus(dMsg: RequestTiming) {
        // subscribeOn with the main-thread scheduler makes the handler run on the main thread,
        // which the LiveData setValue calls need.
        Observable.just(dMsg)
            .subscribeOn(AndroidSchedulers.mainThread())
            .subscribe { hMsg ->
                handleDownloadStatus(dMsg, hMsg)
            }
    }

    private fun handleDownloadStatus(src: RequestTiming, dst: RequestTiming) {
        val indexOfFirst = localFilters.indexOfLast { item -> item.id == dst.request.id }
        if (indexOfFirst < 0) return
        val item = localFilters[indexOfFirst]
        // The entry takes the raw stage as its status, so observers of selectedFilterData can
        // follow progress.
        item.status = src.stage

        // Stage 3 removes the source from the pending list and moves the entry into the usable
        // map. The map is set again so observers are notified.
        if (dst.stage == 3) {
            filterListData.getValue()?.let {
                (it as MutableList).remove(dst.request)
            }
            item.localPath = dst.request.localPath
            // 更新后，自动替换可用资源列表
            val map = filterMapData.getValue()
            map?.put(item.id, item)
            map?.let {
                filterMapData.setValue(it)
            }
            localFilters.removeAt(indexOfFirst)
            // The saved path is what splitFilters restores on the next load.
            AppPreferences.getInstance().putString("filter_" + item.name, dst.request.localPath)
        }

        // 上报下载才成功or失败
        when (dst.stage) {
            3 -> {
                reportDownloadEvent(dst, item.id, "0")
            }
            4 -> {
                reportDownloadEvent(dst, item.id, "3")
            }
            5 -> {
                reportDownloadEvent(dst, item.id, "2")
            }
            6 -> {
                reportDownloadEvent(dst, item.id, "1")
            }
        }

        // Every update for a known entry is published, including the stages that send no report.
        selectedFilterData.setValue(item)
    }

    private val loadListener = CacheListener { dst ->
        observeDownloadStatus(dst)
    }

    /**
     * Written once by setPageInfo and cleared by resetDownloader.
     */
    private var pageInfo : PageViewConfig?=null


    /**
     * Clears the page info, stops any remote fetch, empties the queue, then registers loadListener
     * so download updates reach handleDownloadStatus.
     */
    fun resetDownloader() {
        pageInfo = null
        if (disposable?.isDisposed == false) {
            disposable?.dispose()
        }
        downloaderLazy.value.cancelAll()
        downloaderLazy.value.register(loadListener)
    }

    fun setPageInfo(page2 : PageViewConfig?){
        // Only the first non-null page is kept; later pages are ignored until resetDownloader
        // clears it.
        if (page2!=null&&pageInfo==null){
            //禁止被后续的page 覆盖
            pageInfo=page2
        }
    }

    fun cancelDownloads() {
        downloaderLazy.value.cancelAll()
    }

    private fun reportDownloadEvent(dst: RequestTiming, effectId: Int, result: String) {
        val min = StatisticsManager.getInstance().createEventWithPlayerDetail(100256,pageInfo)
        min.item_type = "" + result
        // 素材id
        min.item_id = "" + effectId
        // 错误码
        min.extra_1 = "" + dst.errorCode
        // 错误信息
        var msg: String? = dst.message
        // A message longer than 256 characters is cut to its first 256 (a 300-character message
        // loses the last 44). A null message leaves extra_2 unset.
        msg?.let {
            if (it.length > 256) { msg = it.substring(0, 256) }
            min.extra_2 = msg
        }
        min.delay_time = dst.elapsedTime

        StatisticsManager.getInstance().sendOrQueue(min, false)
    }
}
