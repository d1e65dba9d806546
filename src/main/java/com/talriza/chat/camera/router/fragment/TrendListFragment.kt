/*
 * Shows a two-column staggered feed of trend items that pages in data from a router view model and
 * mixes in stream ads from one StreamAdManager. Page data arrives through LiveData observers
 * registered in initViewModels and goes through onRouterData, appendTrendList and updateTrendList
 * into the adapter. Ads arrive through onAdLoaded, or are parked in pendingAdInfo until
 * updateTrendList runs, and end in insertAdItem. insertAdItem records each inserted ad in
 * adPositionMap so that mergeExposedAds can put it back when a later page rebuilds the list.
 * pageId, pageSizes, adPositionMap and the loading flags are shared state that onRefresh resets.
 * Exposure listeners collect seen items for reportExposedItems and choose one cover to animate,
 * while item clicks open play, detail or recording pages.
 */
package com.talriza.chat.camera.router.fragment

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.appcompat.app.AppCompatDialog
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import app.mv.NewFeatureViewModel
import app.mv.RecorderRouterViewModel
import app.mv.ViewModelOwner
import ad.model.AdDataInfo
import cn.BaseDataAdapter
import com.tornetra.common.bean.TAdNativeInfo
import com.tn.lib.view.TipBar
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.ad.StreamAdManager
import com.talriza.chat.base.app.ComeFrom
import com.talriza.chat.base.net.NetworkTypeUtils
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.base.viewmodel.LoopRetryBean
import com.talriza.chat.camera.common.videoplay.TrendPlayActivity
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity
import com.talriza.chat.camera.router.adapter.TrendAdapter
import com.talriza.chat.camera.router.bean.RecorderRouterBean
import com.talriza.chat.camera.router.bean.RecorderRouterInfo
import com.talriza.chat.camera.widget.TurnPlayPicView
import com.talriza.chat.collect.activity.AggregatePageActivity
import com.talriza.chat.collect.activity.InvestDetailActivity
import com.talriza.chat.collect.activity.MusicCollectActivity
import com.talriza.chat.collect.common.bean.AfMusicColletInfo
import com.talriza.chat.collect.fragment.info.AggInfo
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.exposure.ExposureCallback
import com.talriza.chat.exposure.ExposureScrollListener
import com.talriza.chat.main.tab.MainTabFragment
import com.talriza.chat.ui.activity.home.StaggeredGridItemDecoration
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import com.talriza.chat.utils.CommonUtils
import com.talriza.chat.utils.PresetMvHelper
import app.util2.AndroidUtils
import app.util2.ClickGuard
import app.util2.NetworkUtils2
import app.util2.ToastUtils2
import navigation.PageRouter
import app.base.page.ComeFromTracker
import guide.GuideActionListener
import guide.TabPositionTracker
import logging.Logger2

/**
 * The list itself drives onItemClick, onRefresh and onLoadMore once updateTrendList has called
 * setItemClickListener(this) and setLoadingListener(this) on the first build.
 */
class TrendListFragment : BaseFragment(), BaseDataAdapter.OnItemClickListener,
    AfRecyclerView.LoadingListener {

    /**
     * Set in initRecyclerView before initViewModels runs. Many methods return early while it is
     * null, including the feed and ad observer registration.
     */
    private var recyclerView: AfRecyclerView? = null
    /**
     * Created only by the first-build branch of updateTrendList. Every other method reaches it
     * with null-safe calls.
     */
    private var adapter: TrendAdapter? = null
    /**
     * Lazy, so the guard is bound to this fragment's lifecycle the first time a click is checked.
     */
    private val clickGuard by lazy { ClickGuard(lifecycle) }
    /**
     * Adapter index of the last item opened from a click. It is passed to TrendPlayActivity, and
     * while it is still 0 onPageVisible defers its refresh by 300 ms.
     */
    private var clickPosition = 0
    /**
     * Full-visibility listener (threshold 1f) that feeds addExposureItem. It is installed once by
     * setupExposure.
     */
    private var exposureHelper: ExposureScrollListener? = null
    /**
     * True between showRefreshing and finishLoading. Together with hasLoaded it keeps
     * onPageVisible from starting a second initial load.
     */
    private var isLoading = false
    /**
     * Set once any page has been appended, so an empty server result does not trigger another
     * automatic initial load.
     */
    private var hasLoaded = false
    private var fromSource: String? = null
    /**
     * Not scoped to this fragment: it is obtained from RecorderRouterViewModel.getInstance, while
     * retryViewModel comes from this fragment's ViewModelProvider.
     */
    private var feedViewModel: RecorderRouterViewModel? = null
    private var retryViewModel: NewFeatureViewModel? = null
    private var tipBar: TipBar? = null
    private var rootView: View? = null
    /**
     * One-shot latch so that showGuideIfNeeded starts the tip/guide sequence at most once per
     * fragment instance.
     */
    private var hasPrefetched = false

    private var dialog: AppCompatDialog? = null
    /**
     * Created lazily by showTipDialog; onDestroyView removes its pending callbacks.
     */
    private var handler: Handler? = null
    /**
     * Half-visibility listener that picks which cover plays the TURN_PLAY animation; created once
     * in updateTrendList.
     */
    private var feedExposureHelper: ExposureScrollListener? = null
    /**
     * Next page to request. onRouterData sets it to the response's page_id + 1 and onRefresh
     * resets it to 0.
     */
    private var pageId = 0
    /**
     * When true, the next visible-page check runs a full onRefresh, including the ad reset,
     * instead of a plain refreshData.
     */
    private var pendingRefresh = false

    /**
     * Counts turn-play state changes. Once it exceeds 1, the exposure callback calls
     * notifyDataSetChanged.
     */
    private var turnPlayCount = 0

    // 广告信息
    private var pendingAdInfo: AdDataInfo? = null

    /**
     * Set by fetchStreamAd when an ad becomes available while a page request is in flight.
     * onRouterData then replays the cached ad after the page lands.
     */
    private var adPending = false

    /**
     * True from handleRefresh or onLoadMore until onRouterData. Unlike isLoading, it also covers
     * load-more requests.
     */
    private var isLoadingMore = false

    // 跳过首次刷新
    private var skipNextRefresh = false

    // 广告缓存数据
    private var pendingAdRouterInfo: RecorderRouterInfo? = null

    // 曝光数据
    private val exposureList: ArrayList<RecorderRouterInfo> by lazy { ArrayList() }

    /**
     * One lazily created manager serves every ad operation in this fragment through getAdManager.
     */
    private val doubleListAdManager: StreamAdManager by lazy {
        StreamAdManager()
    }

    /**
     * Keys are the list indices an ad was inserted at. mergeExposedAds replays them in insertion
     * order, because mutableMapOf keeps that order.
     */
    private val adPositionMap = mutableMapOf<Int, RecorderRouterInfo>()

    /**
     * One entry per received page, holding that page's item count (0 for a missing list).
     * calcAdPosition reads it.
     */
    private val pageSizes = mutableListOf<Int>()

    companion object {
        // The "from" key is written only when from is non-null, so readFromArgument then yields
        // null for fromSource. The ComeFrom value is always added through ComeFromTracker.
        fun newInstance(from: String?, comeFrom: ComeFrom) =
            TrendListFragment().apply {
                arguments = Bundle().apply {
                    if (null != from) {
                        putString("from", from)
                    }
                    ComeFromTracker.addComeFromToBundle(this, comeFrom)
                }
            }
    }

    private fun getAdManager(): StreamAdManager = doubleListAdManager

    /**
     * Despite its name, delay is a remaining-retry counter; the 500 ms spacing comes from
     * postExposureCheck. Starting from postExposureCheck(10), checks run at counters 10 down to 0
     * while nothing has been exposed yet, which is at most 11 checks about 5.5 s apart. The call
     * with -1 posts nothing.
     */
    private fun checkExposure(delay: Int) {
        if (isAdded) {
            val helper = exposureHelper
            val view = recyclerView
            if (helper != null && view != null) {
                // Both listeners are checked by hand because they normally only react to
                // scrolling, and items visible on first layout would otherwise go unreported.
                helper.checkExposure(view)
                feedExposureHelper?.checkExposure(view)

                // 还没有曝光数据时继续延迟检查
                if (exposureList.isEmpty()) {
                    postExposureCheck(delay - 1)
                }
            }
        }
    }

    /**
     * 处理刷新逻辑，统一处理网络状态检查和刷新加载判断
     */
    private fun handleRefresh(isRefresh: Boolean) {
        // Marks a request in flight so that fetchStreamAd defers ad handling until onRouterData
        // clears the flag.
        isLoadingMore = true
        if (isRefresh) {
            // 如果跳过刷新，则重置标志
            if (skipNextRefresh) {
                // initViewModels sets this flag right after it calls fetchAd, so the first
                // pull-to-refresh does not request a second ad.
                skipNextRefresh = false
            } else {
                // 刷新广告数据
                getAdManager().fetchAd()
            }
        }
        // The page is requested whatever the network result. The check only selects between the
        // offline tip and the refreshing indicator.
        val networkStatus = NetworkUtils2.isNetworkAvailableWithTimeout(context, 0L)
        if (!networkStatus) {
            feedViewModel?.requestRouterPage(pageId)
            checkNetworkOnLoad()
            showRightActionTip()
        } else {
            feedViewModel?.requestRouterPage(pageId)
            showRefreshing()
        }
    }

    /**
     * Only ads arriving through adDataLiveData reach this method. The slot is computed from the
     * configured interval relative to the last page, and the ad is parked in pendingAdInfo when
     * the list is empty or too short. updateTrendList then retries the parked ad through
     * insertAdIfNeeded after the next data arrives.
     */
    private fun onAdLoaded(dataInfo: AdDataInfo?) {
        if (dataInfo == null) return
        if (adapter == null) return
        if (adapter?.getData() == null || adapter?.getData()?.isEmpty() == true) {
            pendingAdInfo = dataInfo
        }

        val listConfig = getAdManager().getAdConfig()

        val startPosition: Int? = listConfig?.infoStreamAdvertInterval

        // The adapter's itemCount is used as the list size, so calcAdPosition places the ad
        // relative to the start of the most recent page.
        val initPosition = calcAdPosition(startPosition, adapter?.itemCount ?: 0)
        if (initPosition < 0) return
        //检查是否有足够的数据插入广告
        val listSize = adapter?.getData()?.size!!
        if (listSize < initPosition) {
            //如果初始插入的位置大于列表大小，则不进行插入广告
            pendingAdInfo = dataInfo
            return
        }
        // 创建广告数据项
        val adIteminfo = createAdRouterInfo(dataInfo) ?: return

        // The insert is posted through runOnMainThread, so the map and pending fields update after
        // this method returns.
        insertAdPosition(adIteminfo, initPosition, true)
    }

    /**
     * 创建广告数据项
     */
    private fun createAdRouterInfo(dataInfo: AdDataInfo?): RecorderRouterInfo? {
        // A config with an advertPriority other than 1 or 2 yields null, and every caller then
        // returns without inserting anything.
        if (dataInfo == null) return null

        // 判断广告类型
        val config = dataInfo.provider.adConfig
        return when (config.advertPriority) {
            1 -> {
                // 视频流
                buildAdInfoFromVideo(dataInfo)
            }

            2 -> {
                // 原生流
                buildAdInfoFromNative(dataInfo)
            }

            else -> null
        }
    }

    /**
     * 插入广告数据到指定位置
     */
    private fun insertAdItem(adItem: RecorderRouterInfo?, position: Int) {
        // Notifies the insert at the index. With no item inserted, notifies at most 4 items from
        // the index, or itemCount when there are 4 or fewer.
        // The map entry and the pending fields are cleared only when itemCount is known. adPending
        // is reset even when nothing was inserted.
        adItem?.adStreamPosition = position
        val list = adapter?.getData()
        if (adItem != null && list != null) {
            list.add(position, adItem)
        }

        // 通知 adapter 数据变化
        val itemCount = adapter?.itemCount
        if (itemCount != null) {
            if (adItem != null && list != null) {
                // + 1: AfRecyclerView, which hears this adapter directly, shows its header row
                // first.
                adapter?.notifyItemInserted(position + 1)
            } else if (itemCount > 4) {
                adapter?.notifyItemRangeChanged(position, 4)
            } else {
                adapter?.notifyItemRangeChanged(position, itemCount)
            }
            if (adItem != null) {
                adPositionMap[position] = adItem
            }
            pendingAdRouterInfo = null
            pendingAdInfo = null
        }
        adPending = false
    }

    /**
     * 在主线程插入广告数据到指定位置
     */
    private fun insertAdPosition(adItem: RecorderRouterInfo?, position: Int, isAd: Boolean) {
        // The isAd argument does not change what is done; the item and position are handed to
        // insertAdItem as given.
        runOnMainThread { insertAdItem(adItem, position) }
        Logger2.logger.debug("TestDouble", "adStreamPosition:$position")
    }

    /**
     * 检查广告数据是否需要插入
     */
    private fun insertAdIfNeeded(dataInfo: AdDataInfo?, isRefresh: Boolean) {
        if (dataInfo == null) return
        val adConfig = dataInfo.provider?.adConfig ?: return
        val initPosition = adConfig.infoStreamAdvertInterval
        if (initPosition < 0) return

        //检查是否有足够的数据插入广告
        val listSize = adapter?.getData()?.size!!
        if (listSize < initPosition) {
            return
        }
        // 创建广告数据项
        val adIteminfo = createAdRouterInfo(dataInfo) ?: return
        insertAdPosition(adIteminfo, initPosition, isRefresh)
    }

    /**
     * 收到数据之后把之前插入的广告放回原来的位置
     */
    private fun mergeExposedAds(
        trendList: List<RecorderRouterInfo>
    ): List<RecorderRouterInfo> {
        Logger2.logger.debug(
            "TestDouble",
            "checkAdList:trendList:${trendList.size},adList:${adPositionMap.size}"
        )
        var result = trendList

        if (adPositionMap.isNotEmpty()) {
            val list = trendList as ArrayList<RecorderRouterInfo>
            result = list
            // Exceptions thrown while walking the map are logged and swallowed, and the partly
            // merged list is still returned.
            try {
                // 遍历之前保存的广告映射
                for ((oldIndex, oldRouterInfo) in adPositionMap) {
                    // 检查旧位置是否仍在有效范围内
                    if (oldIndex < list.size) {
                        val item: RecorderRouterInfo? = list[oldIndex]
                        // 该位置不是这条广告时，恢复广告项
                        if (item != null && !TextUtils.equals(item.mode_id, oldRouterInfo.mode_id)) {
                            list.add(oldIndex, oldRouterInfo)
                        }
                    }
                }
            } catch (e: Exception) {
                e.message?.let { Logger2.logger.warn("TrendListFragment", it) }
            }
        }
        return result
    }

    /**
     * 请求视频列表后刷新当前广告数据
     */
    private fun onRouterData(response: RecorderRouterBean?) {
        isLoadingMore = false
        // Clears isLoading and re-enables pull-to-refresh before the list changes, so a failed or
        // empty page does not leave the spinner showing.
        finishLoading()

        // 更新列表
        response?.let { res ->
            val hasMore = res.hasNext
            val data = res.data
            // The last argument is true only when page_id >= 0 and more pages exist. In that case
            // updateTrendList takes the load-more branch, which merges saved ads back in.
            appendTrendList(hasMore, data?.list, res.page_id >= 0 && res.hasNext)
            // pageId is still the requested page here, so only the first page starts the delayed
            // exposure checks.
            if (pageId == 0) postExposureCheck(10)
            pageId = res.page_id + 1
        }

        // 处理加载期间收到的广告数据
        if (adPending) {
            Logger2.logger.debug("TestDouble", "initCataGroydata handlerAdDataInfo")
            // The ad that fetchStreamAd deferred is taken back from the manager's cache rather
            // than from a field here. adPending itself is only cleared once insertAdItem runs.
            val dataInfo = getAdManager().getCachedAd()
            if (dataInfo != null) {
                getAdManager().handleAdDataInfo(dataInfo)
            }
        }
        val size = response?.data?.list?.size ?: 0
        Logger2.logger.debug("TestDouble", "updateTrendList----size:$size")
    }

    private fun appendTrendList(hasMore: Boolean, list: List<RecorderRouterInfo>?, isLoadMore: Boolean) {
        // Loading more stays enabled only when the server reports more pages and this page was
        // non-empty, so an empty page ends paging even if hasNext is true.
        val canLoadMore = hasMore && (list?.size ?: 0) > 0
        hasLoaded = true
        // Recorded before updateTrendList so that calcAdPosition sees this page when an ad arrives
        // later.
        pageSizes.add(list?.size ?: 0)
        updateTrendList(list, isLoadMore)
        recyclerView?.completeLoadMore()
        recyclerView?.setNoMoreConent(!canLoadMore)
        recyclerView?.setNoMore(!canLoadMore)
        recyclerView?.setLoadMoreEnabled(canLoadMore)
        // Called after the list is filled because showGuideIfNeeded needs more than two items.
        showGuideIfNeeded()
    }

    /**
     * 构建视频流广告数据
     */
    private fun buildAdInfoFromVideo(dataInfo: AdDataInfo): RecorderRouterInfo? {
        val adIteminfo = RecorderRouterInfo()

        // 视频类型
        adIteminfo.adType = 1
        adIteminfo.adId = dataInfo.adId
        adIteminfo.adDataInfo = dataInfo

        // 使用唯一标识避免去重问题
        adIteminfo.setMode_id(System.currentTimeMillis().toString())
        adIteminfo.setMode_type("")

        var adNativeList: List<Any?>? = dataInfo.provider.adInfo?.content
        if (adNativeList.isNullOrEmpty()) {
            adNativeList = getAdNativeList(dataInfo.adId)
            if (adNativeList.isNullOrEmpty()) return adIteminfo
        }
        if (adNativeList[0] is AfVideoInfo) {
            val afVideo = adNativeList[0] as AfVideoInfo
            adIteminfo.videoInfo = afVideo
            afVideo.videoFrom = "0"
            val title = afVideo.adStreamInfo.name
            // A literal "none" title from the ad source is shown as an empty title.
            adIteminfo.setMode_title(if (TextUtils.equals(title, "none")) "" else title)
            val images = ArrayList<String>()
            // The ad's avatar is used as the cover when present; otherwise the video's
            // popular_picture_url is used, so image_url always gets exactly one entry.
            if (!TextUtils.isEmpty(afVideo.adStreamInfo.getAvatar_url())) {
                images.add(afVideo.adStreamInfo.getAvatar_url())
            } else {
                images.add(adIteminfo.videoInfo.popular_picture_url)
            }
            adIteminfo.image_url = images
            if (!TextUtils.isEmpty(afVideo.adStreamInfo.getAdActivityButton())) {
                adIteminfo.setActivity_view_num(
                    afVideo.adStreamInfo.getAdActivityButton().toLong()
                )
            }
        }

        return adIteminfo
    }


    /**
     * Deduplicated by equality, so scrolling back over an item adds it once per reporting cycle.
     * reportExposedItems empties the list again.
     */
    private fun addExposureItem(position: Int) {
        val recorderInfo = adapter?.getRecorderInfo(position) ?: return
        if (!exposureList.contains(recorderInfo)) {
            exposureList.add(recorderInfo)
        }
    }

    /**
     * Only "from" is read here; a null bundle leaves fromSource unchanged.
     */
    private fun readFromArgument(arg: Bundle?) {
        arg?.let {
            fromSource = it.getString("from")
        }
    }

    private fun initRecyclerView(view: View) {
        val recyclerView = view.findViewById<AfRecyclerView>(R.id.recylerview)
        this.recyclerView = recyclerView
        recyclerView?.setLoadingViewEnable(true)
    }

    /**
     * Called on both success and error paths, so the refresh spinner is always stopped and refresh
     * is re-enabled.
     */
    private fun finishLoading() {
        isLoading = false
        recyclerView?.setLoadingViewEnable(false)
        recyclerView?.completeRefresh()
        recyclerView?.setRefreshEnabled(true)
    }

    /**
     * The error string is only shown as a toast, and an empty one is replaced with the
     * application's default message. The list content is left untouched.
     */
    private fun fetchTrendByTag(tag: String?) {
        finishLoading()
        val finalTag = if (TextUtils.isEmpty(tag)) VshowApplication.getInstance()
            .getDefaultMessage() else tag
        ToastUtils2.getInstance().showToast(
            lifecycle,
            context,
            finalTag
        )
    }

    /**
     * Must run after the adapter is attached because of the !! on recyclerView, and it kicks off
     * the same 11-step delayed check as the first page.
     */
    private fun setupExposure() {
        exposureHelper = ExposureScrollListener(
            1f
        ) { position, _ ->
            addExposureItem(
                position
            )
        }
        recyclerView!!.addOnScrollListener(exposureHelper!!)
        postExposureCheck(10)
    }

    private fun refreshIfNeeded() {
        // The condition is true either on a first load that has not yet produced data, or when a
        // refresh was explicitly queued. onPageVisible evaluates the same test before posting this
        // method, and it is checked again here after the 300 ms delay.
        if ((!isLoading && adapter?.itemCount == 0 && !hasLoaded) || pendingRefresh) {
            if (pendingRefresh) {
                // onRefresh runs before the flag is cleared, but it has no path that reads
                // pendingRefresh, so the order does not change the outcome.
                onRefresh()
                pendingRefresh = false
            } else {
                refreshData()
            }
        }
    }

    /**
     * Loads the current pageId without resetting paging and without fetching a new ad, unlike
     * onRefresh.
     */
    private fun refreshData() {
        handleRefresh(false)
    }

    /**
     * 从广告位获取广告数据
     */
    private fun fetchStreamAd(position: String) {
        Logger2.logger.debug("TestDouble", "adFetchStreamAd")
        val dataInfo = adapter?.let {
            val lastPosition = it.getLastPosition()
            getAdManager().checkShowStreamAd(
                requireContext(), lastPosition, adapter?.itemCount ?: 0
            )
        }

        if (dataInfo != null) {
            // While a page request is in flight the ad is only flagged; onRouterData later fetches
            // it from the manager's cache. This keeps the ad from being placed against the list
            // that is about to be replaced.
            if (isLoadingMore) {
                Logger2.logger.debug("TestDouble", "isLoadingFlag isAdInfo = true")
                //标记广告信息待插入
                adPending = true
            } else if (adapter != null && adapter?.getData()?.isEmpty() != true) {
                Logger2.logger.debug("TestDouble", "adFetchStreamAd handlerAdDataInfo")
                // 处理广告数据
                getAdManager().handleAdDataInfo(dataInfo)
            }
        } else {
            Logger2.logger.debug("TestDouble", "adFetchStreamAd null")
        }
    }

    /**
     * 是否当前Tab
     */
    private fun isCurrentTab(): Boolean {
        // Walks at most four ancestor fragments looking for an InspFragment. It returns true only
        // when that fragment's current tab is 0, and false when none is found within four levels.
        var parent = parentFragment
        for (i in 0 until 4) {
            if (parent is InspFragment) {
                return parent.getCurrentTab() == 0
            }
            parent = parent?.parentFragment
        }
        return false
    }

    /**
     * posi records which view was clicked: onItemClick passes 0 for the cover, 1 for the title and
     * 2 for the live icon. Items of an unlisted mode_type with an empty chartlet id return before
     * any event is sent.
     */
    private fun reportClickEvent(aInfo: RecorderRouterInfo?, posi: Int) {
        aInfo?.also { info ->
            val event1Min =
                StatisticsManager.getInstance().createEventForType(100286)

            event1Min.item_id = info.mode_id
            event1Min.extra_2 = posi.toString()
            event1Min.curvid = info.cover_type.toString()
            event1Min.rec_id = info.rec_id
            event1Min.alg = info.alg

            when (info.mode_type) {
                "MV" -> {
                    event1Min.item_type = "1"
                    event1Min.extra_1 = info.getMode_type_id()
                }

                "DUET" -> {
                    event1Min.item_type = "4"
                    event1Min.extra_1 = info.getMode_type_id()
                }

                "MAKEUP" -> {
                    event1Min.item_type = "3"
                    event1Min.extra_1 = info.getMakeup_id().toString()
                }

                "VIDEO_MV" -> {
                    event1Min.item_type = "5"
                    event1Min.extra_1 = info.getMode_type_id()
                }

                else -> {
                    if (TextUtils.isEmpty(info.getChartlet_id())) return
                    event1Min.item_type = "2"
                    event1Min.extra_1 = info.getChartlet_id()
                }
            }

            StatisticsManager.getInstance()
                .sendOrQueue(
                    event1Min,
                    true
                )
        }
    }

    /**
     * On the first call, the tip bar is looked up and configured and its listener attached. Later
     * calls only make the cached bar visible again, so the texts are set once per fragment.
     */
    private fun showRightActionTip() {
        val root = rootView ?: return
        if (tipBar == null) {
            val bar = root.findViewById<TipBar>(R.id.tip_bar)
            this.tipBar = bar
            bar?.visibility = View.VISIBLE
            tipBar?.setTip(resources.getString(R.string.launch_duet_prompt))
            tipBar?.setRightActionText(resources.getString(R.string.popular_trunon))
            tipBar?.setRightActionListener { _ ->
                val context = context
                val networkType = NetworkTypeUtils.getNetworkType(context)
                // 无网络时打开网络设置
                if (TextUtils.equals(networkType, "none")) {
                    StatisticsManager.reportEvent(100081)
                    CommonUtils.showNetworkSettings(context)
                }
                tipBar?.visibility = View.GONE
            }
        } else {
            tipBar?.visibility = View.VISIBLE
        }
    }

    /**
     * Sets isLoading, which keeps refreshIfNeeded and onPageVisible from starting another initial
     * load until finishLoading runs.
     */
    private fun showRefreshing() {
        isLoading = true
        recyclerView?.setRefreshEnabled(true)
        recyclerView?.clearDefaultView()
        recyclerView?.showRefreshingView()
    }

    private fun hideTipBar() {
        tipBar?.visibility = View.GONE
    }

    /**
     * Must run after initRecyclerView: without a list view it registers only the guide observers
     * and returns before the feed and ad observers or the first ad fetch. All observers are bound
     * to viewLifecycleOwner, so they are removed with the view and registered again on each
     * onCreateView.
     */
    private fun initViewModels() {
        if (feedViewModel == null) {
            feedViewModel = RecorderRouterViewModel.getInstance(
                ViewModelOwner.getInstance()
            )
        }

        if (retryViewModel == null) {
            retryViewModel = ViewModelProvider(this)[NewFeatureViewModel::class.java]
        }
        retryViewModel?.let { vm ->
            vm.getFirstTipLive().observe(viewLifecycleOwner) { loginState ->
                showTipDialog(loginState)
            }
            vm.getCoverGuideLive().observe(viewLifecycleOwner) { duetState ->
                showFirstTabGuide(duetState)
            }
            vm.getHashtagGuideLive().observe(viewLifecycleOwner) { recordState ->
                showSecondTabGuide(recordState)
            }
        }

        if (recyclerView == null) return

        feedViewModel?.let { vm ->
            vm.routerPageLive.observe(viewLifecycleOwner) { response ->
                onRouterData(response)
            }
            vm.errorMessageLive.observe(viewLifecycleOwner) { tag ->
                fetchTrendByTag(tag)
            }
            vm.getLoopRetryData().observe(viewLifecycleOwner) { retry ->
                retryOrQueue(retry)
            }
        }

        getAdManager().adDataLiveData.observe(viewLifecycleOwner) { dataInfo ->
            onAdLoaded(dataInfo)
        }
        getAdManager().getAdIdLiveData().observe(viewLifecycleOwner) { adId ->
            fetchStreamAd(adId ?: "")
        }

        // Set together with the fetchAd below, so the next refresh skips its own ad request.
        skipNextRefresh = true
        getAdManager().adStreamType = "TRENDING_COVER"
        getAdManager().fetchAd()
    }

    /**
     * Has three paths. The first call builds the adapter, layout and listeners. A load-more call
     * replaces the adapter's data with the incoming list, merging saved ads back in when pageId >
     * 0. Any other call replaces the data outright. When nextDatas is null, the adapter's current
     * list is used in its place.
     */
    private fun updateTrendList(nextDatas: List<RecorderRouterInfo>?, isLoadingMore: Boolean) {
        if (recyclerView == null) {
            return
        }
        // 没有新数据时沿用当前列表
        var actualNextDatas: List<RecorderRouterInfo> = nextDatas ?: ArrayList()
        if (nextDatas == null && adapter != null) {
            val size = adapter?.getData()?.size!!
            if (size > 0) {
                actualNextDatas = adapter?.getData()!!
            }
        }
        var isInitInflated = false
        // Runs once per adapter: while both the field and the list's adapter are set, later calls
        // take one of the update branches.
        if (adapter == null || recyclerView?.adapter == null) {
            // 初始化适配器
            adapter = TrendAdapter(context)
            adapter?.setData(actualNextDatas)
            adapter?.setItemClickListener(this)
            // Stable ids let the grid keep item views across the full refreshes that follow.
            adapter?.setHasStableIds(true)
            val layoutManger = StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
            recyclerView?.let { view ->
                view.addItemDecoration(
                    StaggeredGridItemDecoration(
                        view.context, 5
                    )
                )
                // Animations are disabled; notifyItemInserted and notifyDataSetChanged are used on
                // this list.
                view.itemAnimator = null
                view.layoutManager = layoutManger
                view.setLoadingListener(this)
                // Two spans, matching the StaggeredGridLayoutManager above.
                view.addOnScrollListener(StaggeredScrollListener(2, layoutManger))
                // 曝光监听，随机选一个可见的封面播放 TURN_PLAY 动画
                if (feedExposureHelper == null) {
                    // Picks one exposed cover to run the TURN_PLAY animation and keeps it while it
                    // stays exposed. Example: exposed positions 0 to 3, all with cover_type > 0
                    // and none playing, give count 4. A random one, say 2, gets turn_play_state 1
                    // and turnPlayCount becomes 1; temp is then set to 2. No notifyDataSetChanged
                    // follows unless pageId > 1 or the pick is 8 or higher.
                    feedExposureHelper =
                        ExposureScrollListener(0.5f, object : ExposureCallback {
                            override fun onExposed(positions: List<Int>, views: List<View>) {
                                // Holds the candidate positions from one callback.
                                val tempPositions = IntArray(positions.size)
                                // 当前正在播放的位置
                                var temp = -1
                                for (exposureWiner in adapter?.getData()!!) {
                                    if (exposureWiner.turn_play_state == 1) {
                                        temp = adapter?.getData()!!.indexOf(exposureWiner)
                                        break
                                    }
                                }
                                var count = 0
                                var shouldBreak = false
                                for (posi in positions) {
                                    if (posi < 0) continue
                                    if (posi >= adapter?.getData()?.size!!) continue
                                    val coverType = adapter?.getData()?.get(posi)?.cover_type!!
                                    // Items with cover_type 0 or below cannot be picked.
                                    if (coverType <= 0) continue
                                    if (posi == temp) {
                                        count = 0
                                        // The item already playing is still exposed, so it keeps
                                        // playing and nothing is reset or redrawn.
                                        shouldBreak = true
                                        break
                                    }
                                    tempPositions[count] = posi
                                    count++
                                }
                                var selected: Int
                                if (count > 1) {
                                    val randomIndex = (0 until count).random()
                                    adapter?.getData()?.get(tempPositions[randomIndex])?.turn_play_state = 1
                                    selected = tempPositions[randomIndex]
                                    turnPlayCount++
                                } else if (count == 1) {
                                    adapter?.getData()?.get(tempPositions[0])?.turn_play_state = 1
                                    selected = tempPositions[0]
                                    turnPlayCount++
                                } else {
                                    // With no candidate, no state is changed; selected is 0 only
                                    // so that temp has a value below.
                                    selected = 0
                                }
                                if (!shouldBreak) {
                                    val data = adapter?.getData()!!
                                    if (data.size > 0) {
                                        // 先将上一个位置的turn_play状态重置
                                        if (temp >= 0 && temp < adapter?.getData()!!.size) {
                                            adapter?.getData()!![temp].turn_play_state = 0
                                            turnPlayCount++
                                        } else {
                                            temp = selected
                                        }
                                        if (turnPlayCount > 1 || pageId > 1 || temp >= 8) {
                                            adapter?.notifyDataSetChanged()
                                        }
                                    }
                                }
                            }

                            override fun onItemExposed(
                                position: Int, view: View
                            ) {
                            }
                        }, true)
                }
                view.addOnScrollListener(feedExposureHelper!!)

                // 初始化空视图状态
                if (actualNextDatas.isEmpty()) {
                    view.setRefreshEnabled(true)
                    view.setEmptyViewEnabled(false)
                } else {
                    view.setRefreshEnabled(false)
                    view.setEmptyViewEnabled(false)
                }
                view.adapter = adapter
                setupExposure()
            }
            isInitInflated = true
        } else if (isLoadingMore) {
            adapter?.also { adapt ->
                adapt.getData()?.clear()
                if (pageId > 0) {
                    // 合并前面的广告数据，保持广告显示
                    val mergedList = mergeExposedAds(actualNextDatas)
                    adapt.getData()?.addAll(mergedList)
                } else {
                    adapt.getData()?.addAll(actualNextDatas)
                }
                adapt.refresh()
            }
        } else {
            adapter?.apply {
                getData()?.clear()
                getData()?.addAll(actualNextDatas)
                refresh()
            }
            // 列表为空时显示空视图
            if (actualNextDatas.isEmpty()) {
                recyclerView?.setRefreshEnabled(true)
                recyclerView?.setEmptyViewEnabled(true)
            }
        }

        // Set after every update. The parked ad, if any, is retried against the new list with the
        // configured interval as its index.
        adapter?.setAdReporter(getAdManager())
        insertAdIfNeeded(pendingAdInfo, isInitInflated)
    }

    /**
     * 上报当前页曝光
     */
    fun reportExposedItems() {
        synchronized(this) {
            if (exposureList.size > 0) {
                for (info in exposureList) {
                    val event1Min =
                        StatisticsManager
                            .getInstance().createEventForType(100140)
                    event1Min.item_id = info.mode_id
                    event1Min.curvid = info.cover_type.toString()
                    event1Min.rec_id = info.rec_id
                    event1Min.alg = info.alg
                    when (info.mode_type) {
                        "MV" -> {
                            event1Min.item_type = "1"
                            event1Min.extra_1 = info.getMode_type_id()
                        }

                        "DUET" -> {
                            event1Min.item_type = "4"
                            event1Min.extra_1 = info.getMode_type_id()
                        }

                        "MAKEUP" -> {
                            event1Min.item_type = "3"
                            event1Min.extra_1 = info.getMakeup_id().toString()
                        }

                        "VIDEO_MV" -> {
                            event1Min.item_type = "5"
                            event1Min.extra_1 = info.getMode_type_id()
                        }

                        else -> {
                            if (TextUtils.isEmpty(info.getChartlet_id())) continue
                            event1Min.item_type = "2"
                            event1Min.extra_1 = info.getChartlet_id()
                        }
                    }
                    StatisticsManager.getInstance().sendOrQueue(event1Min, true)
                }
                exposureList.clear()
            }
        }
    }

    /**
     * 获取信息流广告列表数据
     */
    private fun getAdNativeList(advertId: String?): List<Any?>? {
        // Returns null when there is no id or the manager has no loaded ad for it. The !! throws
        // if a found entry has no adInfo.
        val data = getAdManager().findLoadedAd(advertId ?: return null) ?: return null
        return data.adInfo!!.content
    }

    /**
     * 计算广告插入位置
     */
    private fun calcAdPosition(startPosition: Int?, listSize: Int): Int {
        if (startPosition == null) {
            return -1
        }
        // 如果没有分页信息，直接使用配置的位置
        if (pageSizes.isEmpty()) {
            return startPosition
        }

        // 最后一页的数据量
        val lastPageSize = if (pageSizes.size == 1) {
            pageSizes[0]
        } else {
            pageSizes[pageSizes.size - 1] - pageSizes[pageSizes.size - 2]
        }


        val adStreamPosition = listSize - lastPageSize + startPosition - 1
        Logger2.logger.debug(
            "TestDouble", "startPosition:$startPosition,listSize:$listSize,lastPageSize:$lastPageSize,adStreamPosition:$adStreamPosition"
        )
        return if (adStreamPosition < 0) 0 else adStreamPosition
    }

    /**
     * 构建信息流广告数据
     */
    private fun buildAdInfoFromNative(dataInfo: AdDataInfo): RecorderRouterInfo? {
        val adIteminfo = RecorderRouterInfo()

        // adType 2 items ignore clicks in onItemClick and never open the play page.
        adIteminfo.adType = 2
        adIteminfo.adId = dataInfo.adId
        adIteminfo.adDataInfo = dataInfo

        // 使用唯一标识避免去重问题
        adIteminfo.setMode_id(System.currentTimeMillis().toString())
        adIteminfo.setMode_type("")

        var adNativeList: List<Any?>? = dataInfo.provider.adInfo?.content
        if (adNativeList.isNullOrEmpty()) {
            adNativeList = getAdNativeList(dataInfo.adId)
            if (adNativeList.isNullOrEmpty()) return adIteminfo
        }
        // The first content element is cast unconditionally, unlike the instanceof check in the
        // video builder.
        val tAdNativeInfo = adNativeList[0] as TAdNativeInfo
        adIteminfo.setMode_title(tAdNativeInfo.getTitle())
        if (!TextUtils.isEmpty(tAdNativeInfo.display)) {
            adIteminfo.setActivity_view_num(
                tAdNativeInfo.display.toString().toLong()
            )
        }

        return adIteminfo
    }

    /**
     * 曝光检查
     */
    fun postExposureCheck(delay: Int) {
        recyclerView?.run {
            if (delay >= 0) {
                postDelayed({ checkExposure(delay) }, 500)
            }
        }
    }

    /**
     * Shown only when the emitted value is true, page views may be reported, and this is the first
     * tab. Any previous dialog is dismissed first, so at most one dialog is tracked in the dialog
     * field.
     */
    private fun showTipDialog(isLogin: Boolean) {
        if (!isLogin) return
        if (!canReportPv()) return
        if (!isCurrentTab()) return
        val activity = context ?: return
        dismissDialog()
        val tipDialog = AppCompatDialog(activity)
        dialog = tipDialog
        tipDialog.setContentView(R.layout.transmit_tip_layout)
        val tv = tipDialog.findViewById<Button>(R.id.tv_transmit_like_tip)
        tv?.setOnClickListener { tipDialog.dismiss() }

        tipDialog.setCanceledOnTouchOutside(true)
        val window = tipDialog.window
        window?.setDimAmount(0.7f)
        // Closing the tip clears tab position 0 in the tab position tracker.
        tipDialog.setOnDismissListener { _ ->
            TabPositionTracker.getOrCreate().clearPosition(0)
        }
        tipDialog.show()
        // Marked as shown right after show, whether or not the user interacts with the dialog.
        retryViewModel?.markSearchTipShownAsync()
        // The handler is created on the first dialog only, and its 6-second auto-dismiss is posted
        // together with it. dismissDialog acts on whichever dialog the field holds when the timer
        // fires.
        if (handler == null) {
            handler = Handler(Looper.getMainLooper())
            handler?.postDelayed({
                dismissDialog()
            }, 6000)
        }
    }

    fun dismissDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
    }

    /**
     * Searches up to four ancestors for MainTabFragment to host guide type 0. The target is the
     * list's child view at getTabOffset, meaning an attached child index rather than an adapter
     * position, narrowed to its cover view when it is a ConstraintLayout.
     */
    private fun showFirstTabGuide(dutTab: Boolean) {
        if (!dutTab) return
        if (!canReportPv()) return
        if (!isCurrentTab()) return
        var parent = parentFragment
        var tabIndex = 0
        while (tabIndex < 4) {
            if (parent is MainTabFragment) {
                var targetView = recyclerView?.getChildAt(getTabOffset()) ?: return
                if (targetView is ConstraintLayout) {
                    targetView = targetView.getViewById(R.id.res_pose) ?: return
                }
                val guideShown = parent.showGuide(
                    targetView,
                    0,
                    object : GuideActionListener {
                        override fun onGuideResult(type: Int, confirmed: Boolean) {
                            if (type != 0) return
                            if (confirmed) {
                                val aInfo = adapter?.getRecorderInfo(getTabOffset())
                                if (aInfo != null) {
                                    openTrendPlay(aInfo)
                                }
                            }
                            // Scheduled on every result of type 0, confirmed or not, so the next
                            // guide follows 3 seconds later.
                            retryViewModel?.scheduleGuide(3_000L)
                        }
                    })
                // When the host declines to show the guide, the first tip is requested again after
                // 500 ms instead of marking the guide as shown.
                if (!guideShown) {
                    postRefresh(false)
                } else {
                    retryViewModel?.markCoverGuideShownAsync()
                }
                return
            }
            parent = parent?.parentFragment
            tabIndex++
        }
    }

    /**
     * Mirrors showFirstTabGuide for guide type 1 on the title view. A confirmation opens the
     * detail page, and no follow-up guide is scheduled from the result.
     */
    private fun showSecondTabGuide(dutTab: Boolean) {
        if (!dutTab) return
        if (!canReportPv()) return
        if (!isCurrentTab()) return
        var parent = parentFragment
        var tabIndex = 0
        while (tabIndex < 4) {
            if (parent is MainTabFragment) {
                var targetView = recyclerView?.getChildAt(getTabOffset()) ?: return
                if (targetView is ConstraintLayout) {
                    targetView = targetView.getViewById(R.id.num_name) ?: return
                }
                val guideShown = parent.showGuide(
                    targetView,
                    1,
                    object : GuideActionListener {
                        override fun onGuideResult(type: Int, confirmed: Boolean) {
                            if (type == 1 && confirmed) {
                                val aInfo = adapter?.getRecorderInfo(getTabOffset())
                                if (aInfo != null) {
                                    openRouterDetail(aInfo)
                                }
                            }
                        }
                    })
                if (!guideShown) {
                    postRefresh(true)
                } else {
                    retryViewModel?.markHashtagGuideShownAsync()
                }
                return
            }
            parent = parent?.parentFragment
            tabIndex++
        }
    }

    /**
     * After 500 ms, true schedules the next guide with no delay value and false asks for the first
     * tip. Nothing runs if the list view is already gone.
     */
    private fun postRefresh(duetTab: Boolean) {
        recyclerView?.run {
            postDelayed({
                val vm = retryViewModel
                if (duetTab) {
                    vm?.scheduleGuide(null)
                } else {
                    vm?.showFirstTipAsync()
                }
            }, 500)
        }
    }

    private fun showGuideIfNeeded() {
        // Requires more than two items so that the guide targets exist. hasPrefetched makes this
        // fire once, even though both appendTrendList and onPageVisible call it.
        if ((adapter?.itemCount ?: 0) > 2 && !hasPrefetched && isCurrentTab()) {
            hasPrefetched = true
            postRefresh(false)
        }
    }

    /**
     * 1 when tab offset is enabled, otherwise 0. Both the guide anchor and the item opened from a
     * guide use it.
     */
    private fun getTabOffset(): Int {
        return if (AndroidUtils.isTabOffsetEnabled()) 1 else 0
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // When the network is up at creation, the first visible-page check runs a full onRefresh
        // rather than a plain load.
        if (NetworkUtils2.isNetworkAvailableWithTimeout(context, 0L)) {
            pendingRefresh = true
        }
        readFromArgument(arguments)
    }

    /**
     * On each scroll-state change, reads the first visible position of every column. Only when
     * scrolling has stopped and some column starts at position 1 does it force the staggered
     * layout to reassign spans, so the gaps that staggered grids leave near the top get closed.
     */
    private inner class StaggeredScrollListener(
        private val spanCount: Int,
        private val layoutManger: StaggeredGridLayoutManager
    ) : RecyclerView.OnScrollListener() {
        override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
            super.onScrollStateChanged(recyclerView, newState)
            // 停止滑动且某一列首个可见项为 1 时重新计算分列
            val lastPositions = IntArray(spanCount)
            layoutManger.findFirstVisibleItemPositions(lastPositions)
            if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                for (i in 0 until spanCount) {
                    if (lastPositions[i] == 1) {
                        layoutManger.invalidateSpanAssignments()
                        return
                    }
                }
            }
        }
    }

    /**
     * Acts only when page views may be reported. While no item has been clicked (clickPosition 0),
     * the load is deferred 300 ms and re-checked in refreshIfNeeded; otherwise it runs at once.
     */
    override fun onPageVisible() {
        super.onPageVisible()
        if (canReportPv()) {
            if ((!isLoading && adapter?.itemCount == 0 && !hasLoaded) || pendingRefresh) {
                val view = recyclerView
                if (clickPosition == 0 && view != null) {
                    view.postDelayed({ refreshIfNeeded() }, 300)
                } else if (pendingRefresh) {
                    onRefresh()
                    pendingRefresh = false
                } else {
                    refreshData()
                }
            }
            showGuideIfNeeded()
        }
    }

    /**
     * Paging and saved ad slots are reset before the network check, so even an offline refresh
     * restarts paging from page 0. The current items stay on screen.
     */
    override fun onRefresh() {
        adPositionMap.clear()
        pageSizes.clear()
        pageId = 0

        // 检查网络状态
        val isNetworkAvailable = NetworkUtils2.isNetworkAvailableWithTimeout(context, 0L)
        if (!isNetworkAvailable) {
            // 网络不可用时，只重置加载状态，不清空数据
            recyclerView?.completeRefresh()
            ToastUtils2.getInstance().showResToast(requireContext(), R.string.error_unknown_network)
        } else {
            handleRefresh(true)
        }
    }

    /**
     * Does not touch isLoading or the refreshing view. The getLastPosition and itemCount checks
     * only decide whether a new ad fetch is started before the next page is requested.
     */
    override fun onLoadMore() {
        // 标记正在加载
        isLoadingMore = true

        val adPosition = adapter
        if (adPosition != null) {
            val startPosition = adPosition.getLastPosition()
            val listSize = adPosition.itemCount
            if (startPosition != null && listSize != null) {
                // 开始预加载广告数据
                Logger2.logger.debug("TestDouble", "onLoadMore fetchStreamAd")
                getAdManager().fetchAd()
            }
        }

        // 加载更多视频流数据
        feedViewModel?.requestRouterPage(pageId)
    }

    /**
     * Fast clicks are dropped and out-of-range positions ignored. Native ads (adType 2) ignore
     * clicks, and video ads (adType 1) forward clicks on their five known views to the ad manager.
     * Feed items are routed by the clicked view: cover, title or live icon.
     */
    override fun onItemClick(v: View?, pos: Int) {
        // 防止快速点击引起多次加载
        if (clickGuard.isFastClick(v)) {
            return
        }

        // 检查参数合法性
        val dataList = adapter?.getData() ?: return
        if (pos >= dataList.size) return

        val aInfo = dataList[pos]

        // 原生广告点击无效
        if (aInfo.adType == 2) return

        // 如果是视频广告，则处理广告点击
        if (aInfo.adType == 1) {
            val id = v?.id
            if (id == R.id.res_pose || id == R.id.iv_auto_turn || id == R.id.tv_num_title || id == R.id.num_name || id == R.id.iv_live
            ) {
                activity?.let {
                    getAdManager().onAdClick(it, aInfo)
                }
            }
            return
        }
        // 检查是否点击了有效的播放视图
        val viewId = v?.id
        if (viewId == R.id.res_pose || viewId == R.id.iv_auto_turn) {
            retryViewModel?.markCoverGuideShownAsync()
            clickPosition = pos
            // 清除点击跳转标记
            dataList.forEach { recorderInfo ->
                if (recorderInfo.click_jump_type == 1) {
                    recorderInfo.click_jump_type = 0
                }
            }
            // 打开趋势播放页面
            openTrendPlay(aInfo)
            reportClickEvent(aInfo, 0)
        } else if (viewId == R.id.tv_num_title || viewId == R.id.num_name) {
            retryViewModel?.markHashtagGuideShownAsync()
            openRouterDetail(aInfo)
            reportClickEvent(aInfo, 1)
        } else if (viewId == R.id.iv_live) {
            reportClickEvent(aInfo, 2)
            dataList.forEach { recorderInfo ->
                if (recorderInfo.click_jump_type == 1) {
                    recorderInfo.click_jump_type = 0
                }
            }
            // For the live icon, mode_type picks the destination. DUET with a video URL goes
            // straight to duet recording and falls back to the play page without one. MAKEUP and
            // RECORD go through PageRouter and leave clickPosition unchanged.
            when (aInfo.mode_type) {
                "MV" -> {
                    clickPosition = pos
                    aInfo.click_jump_type = 1
                    openTrendPlay(aInfo)
                }

                "DUET" -> {
                    clickPosition = pos
                    if (!TextUtils.isEmpty(aInfo.duet_video_url)) {
                        RecordDuetVideoActivity.startDuetVideoDefaultDuration(
                            lifecycle,
                            context,
                            aInfo.duet_video_url,
                            aInfo.getMode_type_id(),
                            null,
                            null,
                            "duet_collection",
                            4,
                            aInfo.getDuet_camera_type(),
                            ComeFrom.TRENDING_COVER
                        )
                    } else {
                        openTrendPlay(aInfo)
                    }
                }

                "DUET_AGG" -> {
                    clickPosition = pos
                    openTrendPlay(aInfo)
                }

                "MAKEUP" -> {
                    PageRouter().openRouter(this, aInfo, ComeFrom.TRENDING_COVER)
                }

                "RECORD" -> {
                    // 判断是否是预制Mv数据
                    if (TextUtils.equals(
                            aInfo.getMode_id(), PresetMvHelper.getPresetRecordModeId()
                        )
                    ) {
                        val info = AfUploadVideoInfo().apply {
                            logT_modeId = aInfo.getMode_id()
                        }
                        PageRouter().openRouterWithId(
                            this, "RecordRouterActivity", aInfo.getChartlet_id(), info, ComeFrom.TRENDING_COVER
                        )
                        // A preset record item is opened by chartlet id with only its mode id
                        // attached, and the generic record route below is skipped.
                        return
                    }
                    val info = AfUploadVideoInfo().apply {
                        music_id = aInfo.getMusic_id()
                        tag = aInfo.getActivity_id()
                        logT_modeId = aInfo.getMode_id()
                    }
                    PageRouter().openRouterOf(
                        requireActivity(),
                        "RecordRouterActivity",
                        aInfo.getChartlet_id(),
                        info,
                        ComeFrom.TRENDING_COVER
                    )
                }

                else -> {
                    clickPosition = pos
                    openTrendPlay(aInfo)
                }
            }
        }
    }

    /**
     * 打开趋势播放页面
     */
    private fun openTrendPlay(aInfo: RecorderRouterInfo?) {
        try {
            // 广告项不打开播放页
            if (aInfo?.adType != 1 && aInfo?.adType != 2 && aInfo?.adDataInfo == null) {
                if (aInfo?.adDataInfo != null) {
                    aInfo.adDataInfo = null
                }
                TrendPlayActivity.start(requireActivity(), aInfo, clickPosition)
            }
        } catch (e: Exception) {
            e.message?.let { Logger2.logger.error(it) }
        }
    }

    /**
     * 打开路由详情
     */
    private fun openRouterDetail(aInfo: RecorderRouterInfo?) {
        aInfo ?: return
        // 活动ID，跳转挑战赛落地页
        if (!TextUtils.isEmpty(aInfo.getActivity_id())) {
            val invest = AfInvestInfo()
            invest.invest_id = aInfo.getActivity_id()
            InvestDetailActivity.openInvestDetail(context, invest)
            return
        }
        // activity_id 为空时根据 mode_type 决定

        when (aInfo.mode_type) {
            "MUSIC_AGG" -> {
                val collectInfo = AfMusicColletInfo()
                collectInfo.music_id = aInfo.getMode_type_id()
                collectInfo.userInfo = AfUserInfo()
                MusicCollectActivity.launch(context, collectInfo)
            }

            "DUET_AGG", "DUET" -> {
                val duetInfo = AfDuetInfo()
                duetInfo.duetVideoid = aInfo.getMode_type_id()
                InvestDetailActivity.openDuetDetail(context, duetInfo)
            }

            "MV" -> {
                AggregatePageActivity.LAUNCHER.launch(
                    this,
                    AggInfo(6, aInfo.getMode_type_id()),
                    null,
                    null
                )
            }

            "VIDEO_MV" -> {
                AggregatePageActivity.LAUNCHER.launch(
                    this,
                    AggInfo(7, aInfo.getMode_type_id()),
                    null,
                    null
                )
            }

            "RECORD" -> {
                aInfo.getChartlet_id()?.let {
                    AggregatePageActivity.LAUNCHER.launch(
                        this, AggInfo(5, it), null, null
                    )
                }
            }

            "TOPIC_AGG" -> {
                val invest = AfInvestInfo()
                invest.invest_id = aInfo.getMode_type_id()
                InvestDetailActivity.openInvestDetail(context, invest)
            }

            else -> {}
        }
    }


    /**
     * Reloads the current page only when the retry flag is set.
     */
    override fun retryRequest(msg: LoopRetryBean?) {
        if (msg?.retry == true) {
            refreshData()
        }
    }

    /**
     * The view is inflated without a parent. The order matters: the list view must exist before
     * initViewModels, and updateTrendList(null, false) then builds the adapter with an empty list
     * because no adapter exists yet.
     */
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        rootView = View.inflate(context, R.layout.fragment_trend_list, null)
        rootView?.let { initRecyclerView(it) }
        initViewModels()
        updateTrendList(null, false)
        return rootView
    }

    /**
     * Clears adapter and ad caches and cancels the pending dialog timeout. The adapter and list
     * fields are kept, but updateTrendList rebuilds because the new list view has no adapter.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adapter?.clearCache()
        handler?.removeCallbacksAndMessages(null)
        dismissDialog()
        getAdManager().clearCache()
    }

    /**
     * Stops drawing on the first item marked as playing. Its view is looked up at i + 1 for the
     * list's header row, and nothing happens if that view is not laid out.
     */
    override fun onPause() {
        super.onPause()
        val data = adapter?.getData()
        if (data != null && data.size > 0) {
            val layoutManager = recyclerView?.layoutManager ?: return
            // 找到正在播放 TURN_PLAY 动画的位置
            val size = adapter?.getData()!!.size
            for (i in 0 until size) {
                if (adapter?.getRecorderInfo(i)?.turn_play_state == 1) {
                    val it = layoutManager.findViewByPosition(i + 1)
                    if (it != null) {
                        val imageView = it.findViewById<TurnPlayPicView>(R.id.iv_auto_turn)
                        imageView?.stopDraw()
                    }
                    return
                }
            }
        }
    }

    /**
     * Restarts the playing cover's animation, using the same i + 1 lookup and single-match stop as
     * onPause.
     */
    override fun onResume() {
        super.onResume()
        val data = adapter?.getData()
        if (data != null && data.size > 0) {
            val layoutManager = recyclerView?.layoutManager ?: return
            // 找到正在播放 TURN_PLAY 动画的位置
            val size = adapter?.getData()!!.size
            for (i in 0 until size) {
                if (adapter?.getRecorderInfo(i)?.turn_play_state == 1) {
                    val it = layoutManager.findViewByPosition(i + 1)
                    if (it != null) {
                        val imageView = it.findViewById<TurnPlayPicView>(R.id.iv_auto_turn)
                        imageView?.startDraw(0)
                    }
                    return
                }
            }
        }
    }

    /**
     * Each time the fragment becomes visible, it hides the offline tip and reloads the current
     * page without resetting paging or fetching an ad.
     */
    override fun onVisible() {
        super.onVisible()
        hideTipBar()
        refreshData()
    }

    /**
     * Only messages of type 110 with retry set are passed to the base class. Every other type, and
     * type 110 without retry, is ignored.
     */
    override fun retryOrQueue(msg: LoopRetryBean?) {
        if (null == msg) {
            return
        }

        when (msg.type) {
            110 -> {
                if (msg.retry) super.retryOrQueue(msg)
            }

            else -> {
            }
        }
    }

    /**
     * Turns off the base class's automatic page-view tracking for this fragment.
     */
    override fun shouldTrackPv(): Boolean = false

    /**
     * Reports the fixed name "TrendDetailListFragment", which differs from this class's own name.
     */
    override fun getClsName(): String = "TrendDetailListFragment"

    override fun onDestroy() {
        super.onDestroy()
    }

    /**
     * Queues a full refresh, which runs on the next onPageVisible that passes canReportPv.
     */
    fun markPendingRefresh() {
        pendingRefresh = true
    }
}
