/*
 * Shows nearby videos in a two-column staggered grid, fetching pages from NearbyViewModel with the
 * address LocationManager last stored, and falling back to a cached list when offline. Setup runs
 * in markLazyInitDone: it requests location, binds views, registers network and location
 * listeners, builds the page and installs exposure tracking, so bindViews must come before
 * initPage and initExposure. Each value the view model emits goes through handleResult, which
 * replaces or appends adapter data and drives the load-more footer. The `loading` flag is set once
 * the list end is marked and cleared on every refresh. Items seen on screen collect in
 * exposureItems until the fragment pauses or is hidden, then are reported and cleared.
 */
package com.talriza.chat.discover.nearby

import android.location.Location
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.tn.lib.view.LoadingAnimView
import com.tn.module.video.cache.PopularCache
import com.tn.module.video.ext.show
import com.talriza.chat.R
import com.talriza.chat.base.log.PvLogParams
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.discover.nearby.bean.NearbyValues
import com.talriza.chat.discover.nearby.viewmodel.NearbyViewModel
import com.talriza.chat.discover.nearby.widget.NetworkErrorView
import com.talriza.chat.discover.tab.TabHomeManager
import com.talriza.chat.exposure.ExposureCallback
import com.talriza.chat.exposure.ExposureScrollListener
import com.talriza.chat.location.LocationManager
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import app.feed.adapter.FeedAdapter
import address.AddressInfo
import app.util2.AndroidUtils
import app.util2.ToastUtils2
import layout.SpaceItemDecoration
import logging.Logger2
import com.tn.incentives.hide
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch

class NearbyFragment : BaseFragment(),
    AfRecyclerView.LoadingListener, NetworkUtils.OnNetworkStatusChangedListener, LocationManager.LocationUpdateListener {

    private val eventIdPageShow: Int = 100014
    private val eventIdExposure: Int = 100336
    private val eventIdClick: Int = 100337

    private var rootView: View? = null
    private var recyclerView: RecyclerView? = null
    private var refreshLayout: SwipeRefreshLayout? = null
    private var viewModel: NearbyViewModel? = null
    private var adapter: FeedAdapter? = null
    private var location: AddressInfo? = null
    private var layoutManager: StaggeredGridLayoutManager? = null
    private var loadingView: LoadingAnimView? = null
    private var networkErrorView: NetworkErrorView? = null
    /**
     * True after showLoadEnd has appended its end marker; it blocks further load-more calls and
     * the offline end item until loadData(true) resets it.
     */
    private var loading = false
    /**
     * Set while a guide overlay is visible; resumeLocationRequest turns it into one deferred
     * requestLocation call.
     */
    private var pendingLocationRequest = false
    private var exposureHelper: ExposureScrollListener? = null
    private var placeholderView: View? = null
    /**
     * Items counted as seen since the last report; contains() keeps each entry once, so the same
     * object is reported at most once per batch.
     */
    private var exposureItems: MutableList<AfVideoInfo> = ArrayList()

    companion object {
        fun newInstance(): NearbyFragment {
            return NearbyFragment()
        }
    }

    /**
     * The Location argument is not read; the address is re-read from LocationManager, then a full
     * reload runs on the main thread only when online.
     */
    override fun onLocationUpdated(location: Location) {
        refreshLocation()
        if (!NetworkUtils.isConnected()) return
        runOnMainThread {
            loadData(true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        return inflater.inflate(R.layout.fragment_nearby, container, false).also { rootView = it }
    }

    override fun onDisconnected() {
    }

    /**
     * bindViews must run before initPage and initExposure, because both use the RecyclerView it
     * looks up.
     */
    override fun markLazyInitDone() {
        super.markLazyInitDone()
        requestLocation()
        bindViews(rootView)
        registerListeners()
        initPage()
        initExposure()
    }

    fun emptyHook() {
    }

    private fun bindViews(view: View?) {
        AndroidUtils.addStatusBarPadding(view as ViewGroup?)
        refreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.refreshLayout)
        recyclerView = view?.findViewById<RecyclerView>(R.id.rv_list)
        loadingView = view?.findViewById<LoadingAnimView>(R.id.loading_view)
        networkErrorView = view?.findViewById<NetworkErrorView>(R.id.network_view)
        placeholderView = view?.findViewById<View>(R.id.placeholder_view)
    }

    /**
     * Online, the first page loads with the loading animation; offline, the cached list is shown
     * instead.
     */
    private fun initPage() {
        TabHomeManager.getInstance().recordNearbyOpenDate()
        initLayoutManager()
        initRefresh()
        initRecyclerView()
        initViewModel()

        refreshLocation()
        if (!NetworkUtils.isConnected()) {
            checkCache()
        } else {
            loadData(true)
        }
    }

    private fun initExposure() {
        // An item counts as exposed at the 0.6 visibility threshold; only the batch callback
        // onExposed is used, and the per-item callback does nothing.
        exposureHelper = ExposureScrollListener(
            0.6f,
            object : ExposureCallback {
                override fun onItemExposed(position: Int, view: View) {
                }

                override fun onExposed(positions: List<Int>, views: List<View>) {
                    handleVisibleItems(positions, views)
                }
            },
            true
        )

        recyclerView?.addOnScrollListener(exposureHelper!!)
    }

    private fun registerListeners() {
        NetworkUtils.registerNetworkStatusChangedListener(this)
        LocationManager.getInstance().addListener(this)
    }

    private fun initRefresh() {
        // Pull-to-refresh offline shows a toast and stops the spinner so the indicator does not
        // hang.
        refreshLayout?.setOnRefreshListener {
            if (!NetworkUtils.isConnected()) {
                ToastUtils2.getInstance().show(
                    activity, (com.talriza.chat.net.R.string.base_network_unavailable)
                )
                if (refreshLayout?.isRefreshing == true) {
                    refreshLayout?.isRefreshing = false
                }
                return@setOnRefreshListener
            }
            // Pull-to-refresh shows its own indicator, so no loading animation here
            loadData(true, false)
        }
    }

    private fun initViewModel() {
        viewModel = NearbyViewModel()
        // The observer is bound to the view lifecycle; each emission first stops the loading
        // animation, then goes through handleResult.
        viewModel?.getResult()?.observe(viewLifecycleOwner) {
            loadingView?.cancelAnimation()
            handleResult(it)
        }
    }

    private fun initRecyclerView() {
        recyclerView?.itemAnimator = null
        recyclerView?.layoutManager = layoutManager
        context?.let {
            val decoration = SpaceItemDecoration(it, AndroidUtils.dpToPxInt(it, 8))
            recyclerView?.addItemDecoration(decoration)
        }
    }


    /**
     * The adapter is created lazily on the first result and kept afterwards. preLoadNumber 3 lets
     * the library ask for the next page while three items remain below the bottom.
     */
    private fun initAdapter() {
        if (adapter == null) {
            val context = requireContext()
            adapter = FeedAdapter(context)
            adapter?.loadMoreModule?.preLoadNumber = 3
            // Load-more requests go through onRetryClick into onLoadMore, which handles offline
            // and end-of-list states.
            adapter?.loadMoreModule?.setOnLoadMoreListener { onRetryClick() }
            adapter?.addChildClickViewIds(R.id.iv_state, R.id.image)

            adapter?.setOnItemChildClickListener { adapter, view, position ->
                onItemChildClick(adapter,view,position)
            }

            recyclerView?.adapter = adapter
        }
    }

    private fun onItemChildClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        when (view.id) {
            R.id.iv_state, R.id.image -> openVideo(position)
        }
    }

    private fun onRetryClick() {
        onLoadMore()
    }

    /**
     * The whole current list is passed to the player as a vid list, together with `loading` as its
     * load-more argument; after launch a click event is reported with cover name, page name, video
     * type, distance and vid.
     */
    private fun openVideo(position: Int) {
        val dataList = adapter?.data
        if (dataList?.isEmpty() == true) return

        val videoInfo = dataList?.get(position)
        val vidList = ArrayList<String>()
        dataList?.forEach { data ->
            vidList.add(data.vid)
        }

        videoInfo?.videoFrom = "8"
        Logger2.debug(tag, "skipVideoPlayer data:vid:" + videoInfo?.vid + ",image:" + videoInfo?.popular_picture_url)
        Logger2.debug(tag, "skipVideoPlayer video:vid:" + videoInfo?.url)
        Logger2.debug(tag, "skipVideoPlayer ids:$vidList")

        NewPlayVideoListActivity.startWithLoadMore(
            requireContext(),
            videoInfo,
            vidList,
            "nearby_video_source",
            loading
        )

        val cover = resolveCover(videoInfo)
        val lengthLevel = videoInfo?.videoType
        val distance = resolveDistance(videoInfo)

        reportEvent(eventIdClick, resolveCoverName(cover), getPageName(), lengthLevel.toString(), distance, videoInfo?.vid?:"")
    }



    /**
     * A refresh clears `loading`, so a new end marker can be added later; withLoading false is
     * used by pull-to-refresh, which has its own indicator. The empty string is passed as is.
     */
    private fun loadData(refresh: Boolean, withLoading: Boolean = true, top: Boolean = false) {
        if (refresh) {
            loading = false
            if (withLoading) loadingView?.playAnimation()
        }
        viewModel?.loadNearbyList(
            refresh,
            location?.longitude,
            location?.latitude,
            location?.country,
            location?.city,
            "",
            top
        )
    }


    /**
     * The refresh spinner and error view are always cleared first, and the adapter is made to
     * exist before any branch reads it.
     */
    private fun handleResult(result: NearbyValues?) {
        if (refreshLayout?.isRefreshing == true) {
            refreshLayout?.isRefreshing = false
        }

        if (networkErrorView?.visibility == View.VISIBLE) {
            networkErrorView?.hide()
        }

        initAdapter()

        // A null result with an empty list shows the error view; with items already shown it only
        // marks the list end, and only once, while `loading` is false.
        if (result == null) {
            if (adapter?.isListEmpty() != false) {
                onNoData()
                showNetworkError()
                postFinishLoadMore()
            } else {
                if (!loading) {
                    showLoadEnd()
                }
            }
            return
        }

        val items = result.data
        // An empty page on a non-empty list marks the end; on an empty list nothing is shown, as
        // the error view was just hidden.
        if (items == null || items.isEmpty()) {
            if (adapter?.isListEmpty() == false) {
                if (!loading) {
                    showLoadEnd()
                }

            }
            return
        }

        // On refresh the data replaces the list and the adapter is reattached; the first four
        // items are counted as exposed at once, and scrolling to top happens only when the result
        // asks for it.
        if (result.refresh) {
            adapter?.clearUrlMap()
            adapter?.setList(items)
            cacheVideos(items)
            recyclerView?.adapter = adapter
            collectExposureItems(adapter?.data)
            if (result.top) {
                recyclerView?.scrollToPosition(0)
            }
        } else {
            adapter?.addData(items)
            cacheVideos(items)
        }

        // Ending here runs even after a refresh, so a one-page result both fills the list and
        // stops load-more.
        if (!result.hasNext) {
            showLoadEnd()
        }

        postFinishLoadMore()
    }



    private fun onNoData() {
    }

    private fun initLayoutManager() {
        layoutManager =
            StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL)
    }

    /**
     * Reload from the AfRecyclerView loading callback; offline it only shows a toast and completes
     * the footer.
     */
    override fun onRefresh() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils2.getInstance().show(
                activity, (com.talriza.chat.net.R.string.base_network_unavailable)
            )
            postFinishLoadMore()
            return
        }
        loadData(true)
    }

    /**
     * Offline, a single end item is appended and load-more is switched off until onConnected turns
     * it back on. While `loading` is set, the footer is just completed, so no request is made
     * after the list end.
     */
    override fun onLoadMore() {
        if (!NetworkUtils.isConnected()) {
            addEndItem()
            adapter?.loadMoreModule?.isEnableLoadMore = false
            postFinishLoadMore()
            return
        }

        if (loading) {
            postFinishLoadMore()
            return
        } else {
            loadData(false)
        }
    }

    private fun refreshLocation() {
        location = LocationManager.getInstance().addressInfo
    }

    override fun trackPageView() {
        super.reportPageView(createStatInfo())
    }

    private fun createStatInfo(): PvLogParams {
        return PvLogParams().apply {
            code = getPageId()
            extra = getPageName()
        }
    }

    /**
     * Listener removal mirrors registerListeners, so no network or location callback reaches a
     * fragment without a view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        LocationManager.getInstance().removeListener(this)
        NetworkUtils.unregisterNetworkStatusChangedListener(this)
    }

    /**
     * Shown again means a resumed location request and, when online, a fresh reload; hidden
     * flushes the exposure batch.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            resumeLocationRequest()
            if (NetworkUtils.isConnected()) {
                refreshLocation()
                loadData(true)
            }
        } else {
            reportExposureLog()
        }
    }

    override fun onResume() {
        super.onResume()
        refreshLocation()
        resumeLocationRequest()
        postStatusBarUpdate()
    }

    /**
     * Becoming visible in a pager resumes a deferred location request; leaving it flushes
     * exposures as on hide.
     */
    override fun setUserVisibleHint(isInViewPager: Boolean) {
        super.setUserVisibleHint(isInViewPager)
        if (isInViewPager) {
            resumeLocationRequest()
        } else {
            reportExposureLog()
        }
    }

    override fun onPause() {
        super.onPause()
        reportExposureLog()
    }

    override fun getClsName(): String = getPageName()

    /**
     * Load-more is re-enabled only when neither the library nor `loading` marks a load in
     * progress. The offline end item is removed, and an empty list triggers a full reload.
     */
    override fun onConnected(networkType: NetworkUtils.NetworkType?) {
        adapter?.loadMoreModule?.apply {
            if (!this.isLoading && !loading) {
                this.isEnableLoadMore = true
            }
        }
        removePlaceholderItem()
        if (adapter?.isListEmpty() != false) {
            networkErrorView?.hide()
            loadData(true)
        }
    }

    /**
     * Finds the last item of type 2 and removes that one; addEndItem keeps at most one, so one
     * removal is enough.
     */
    private fun removePlaceholderItem() {
        var index = -1
        val dataList = adapter?.data
        dataList?.forEachIndexed { i, data ->
            if (data.multiItemType == 2) {
                index = i
            }
        }
        if (index != -1) {
            adapter?.data?.removeAt(index)
            adapter?.notifyItemRemoved(index)
        }
    }

    /**
     * Runs requestLocation at most once per time the guide flag is set, clearing the flag first.
     */
    private fun resumeLocationRequest() {
        if (!pendingLocationRequest) return
        pendingLocationRequest = false
        requestLocation()
    }

    override fun getPageId(): Int = 134

    override fun onGuideVisibilityChanged(isVisible: Boolean) {
        pendingLocationRequest = isVisible
    }

    /**
     * Requests only while attached and with a host activity; the fragment is passed as the page
     * for the request.
     */
    private fun requestLocation() {
        val needLocation = isAdded()
        if (needLocation) {
            activity?.let {
                LocationManager.getInstance()
                    .attach(it)
                    .requestLocationPage(this)
            }
        }
    }

    private fun disableLoadMore() {
        adapter?.loadMoreModule?.loadMoreEnd()
        adapter?.loadMoreModule?.isEnableLoadMore = false
    }

    /**
     * Appends a single item of type 1 and sets `loading`, so repeated end calls add nothing more.
     */
    private fun addLoadingItem() {
        if (loading) return
        loading = true

        val items = ArrayList<AfVideoInfo>().apply {
            val info = AfVideoInfo().apply {
                multiItemType = 1
            }
            add(info)
        }
        adapter?.addData(items)
    }

    /**
     * Appends one item of type 2 unless one is already present; skipped while `loading` is set.
     */
    private fun addEndItem() {
        if (loading) return

        var exist = false
        adapter?.data?.forEach { data ->
            if (data.multiItemType == 2) {
                exist = true
            }
        }
        if (!exist) {
            val items = ArrayList<AfVideoInfo>().apply {
                val info = AfVideoInfo().apply {
                    multiItemType = 2
                }
                add(info)
            }
            adapter?.addData(items)
        }
    }

    /**
     * Marks the list end: the type-1 item is appended once, then the library footer shows end and
     * load-more is disabled.
     */
    private fun showLoadEnd() {
        addLoadingItem()
        disableLoadMore()
    }


    /**
     * Copies the page into a new list before handing it to CacheManager; a null page caches an
     * empty list.
     */
    private fun cacheVideos(dataList: List<AfVideoInfo>?) {
        val cacheList: MutableList<AfVideoInfo> = ArrayList()
        dataList?.let { cacheList.addAll(it) }
        CacheManager.getInstance().cacheVideos(cacheList)
    }

    /**
     * The cache read runs on the IO dispatcher; errors in the read reach catch, errors while
     * handling reach the try block, and both show the error view. A non-null cache is wrapped as
     * NearbyValues with a toast and handled like a network result.
     */
    private fun checkCache() {
        lifecycleScope.launch {
            flow {
                emit(PopularCache.getNearByCache())
            }.flowOn(Dispatchers.IO).catch { e ->
                showNetworkError()
                e.message?.let {
                    Logger2.error(it)
                }
            }.collect {
                try {
                    if (it == null) {
                        Logger2.debug(tag, "Empty data")
                        showNetworkError()
                        return@collect
                    }
                    Logger2.debug(tag, "cache:$it")
                    val values = NearbyValues( true, it as MutableList<AfVideoInfo>?, false, false)
                    ToastUtils.showShort(R.string.base_network_unavailable)
                    handleResult(values)
                } catch (e: Exception) {
                    showNetworkError()
                    e.message?.let {
                        Logger2.error(it)
                    }
                }

            }
        }

    }

    private fun showNetworkError() {
        networkErrorView?.show()
    }

    /**
     * Completion is posted to the main thread, as callers include network and location callbacks.
     */
    private fun postFinishLoadMore() {
        runOnMainThread {
            adapter?.loadMoreModule?.loadMoreComplete()
        }
    }

    /**
     * The status-bar change waits 500 ms after resume and acts only if the host is a
     * MainTabActivity that is not destroyed.
     */
    private fun postStatusBarUpdate() {
        try {
            recyclerView?.postDelayed({
                updateStatusTranslucentImpl()
            }, 500)
        } catch (e: Exception) {
            e.message?.let {
                Logger2.error(it)
            }
        }
    }

    private fun updateStatusTranslucentImpl() {
        activity?.let {
            if (it.isDestroyed) return
            if (activity is MainTabActivity) {
                val tabActivity = activity as MainTabActivity
                tabActivity.setTranslucentStatus(true, true)
            }
        }
    }

    /**
     * Adds the items at positions 0 to 3, for example the first four of a 20-item refresh, without
     * duplicates.
     */
    private fun collectExposureItems(index: List<AfVideoInfo>?) {
        index?.forEachIndexed { i, afVideoInfo ->
            if (i < 4 && !exposureItems.contains(afVideoInfo)) {
                exposureItems.add(afVideoInfo)
            }
        }
    }

    /**
     * Positions beyond the current data size are skipped, and only type-0 items count, so the
     * type-1 and type-2 marker items are never reported.
     */
    private fun handleVisibleItems(index: List<Int>?, views: List<View>?) {
        if (adapter != null && index != null && views != null) {
            val size = index.size
            val items = ArrayList<AfVideoInfo>()
            for (i in 0 until size) {
                val position = index[i]
                if (position < adapter!!.data.size) {
                    val afVideoInfo = adapter!!.data[position]
                    if (afVideoInfo?.multiItemType == 0) {
                        if (!items.contains(afVideoInfo)) {
                            items.add(afVideoInfo)
                        }
                    }
                }
            }
            items.forEach {
                if (!exposureItems.contains(it)) {
                    exposureItems.add(it)
                }
            }
        }
    }

    /**
     * Each queued item sends one exposure event, then the queue is cleared, so a later pause or
     * hide does not send it again.
     */
    private fun reportExposureLog() {
        Logger2.debug(tag, "reportExposureLog")

        if (exposureItems.isEmpty()) return

        Logger2.debug(tag, "reportExposureLog: ${exposureItems.size}")
        exposureItems.forEach { item ->
            val distance = resolveDistance(item)
            val resolveCover = resolveCover(item)
            reportEvent(eventIdExposure, resolveCoverName(resolveCover), getPageName(), item.videoType.toString(), distance, item.vid)
        }
        exposureItems.clear()
    }

    private fun reportEvent(addDot: Int, itemType: String, itemId: String, extra1: String, extra2: String, videoId: String) {
        Logger2.debug(tag, "addDot:${addDot},itemType:${itemType},itemId:${itemId},extra_1:${extra1},extra_2:${extra2},videoId:${videoId}")
        StatisticsManager.reportItemDetail(addDot, itemType, itemId, extra1, extra2, videoId, getPageId())
    }

    /**
     * The nearby cover URL wins when non-empty; otherwise popular_picture_url is used, and a null
     * item gives "".
     */
    private fun resolveCover(item: AfVideoInfo?): String {
        if (item == null) return ""
        val nearbyInfo = item.nearbyInfo
        val cover = if (TextUtils.isEmpty(nearbyInfo?.coverUrl)) {
            item.popular_picture_url
        } else {
            nearbyInfo?.coverUrl ?: item.popular_picture_url
        }
        return cover
    }

    /**
     * Returns "cover.jpg" when the adapter has marked this URL, and the other literal in every
     * other case, including a null adapter.
     */
    private fun resolveCoverName(cover: String): String {
        val defImgUrl = adapter?.isUrlMarked(cover)
        return if (defImgUrl == true) {
            "cover.jpg"
        } else {
            "dufault.jpg"
        }
    }

    /**
     * An empty, missing or "0" distance becomes "-1"; for example "0" gives "-1", while "1.2" is
     * returned unchanged.
     */
    private fun resolveDistance(item: AfVideoInfo?): String {
        val distanceStr = item?.nearbyInfo?.distance
        val distance = if (TextUtils.isEmpty(distanceStr) || item == null) "" else item.nearbyInfo?.distance ?: ""
        return if (distance == "0" || distance == "") {
            "-1"
        } else {
            distance
        }
    }

    private fun getPageName(): String {
        return "Nearby"
    }

}
