/*
 * Runs a vertical video feed screen: it fetches pages from a VideoDataSource, puts them in a
 * VideoFeedAdapter attached to the fragment's pager, and switches between loading, retry and
 * offline placeholder states. onRetry does the setup. It builds the data source, reads the target
 * video from the arguments, wires pull-to-refresh and picks the first load by source type: cached
 * popular items for home, or a network load for locate and single-page sources. Page callbacks
 * keep selectedPosition current, and onPageFocused uses it to start a load-more when three or
 * fewer items remain. Every load result goes through handleLoadSuccess or handleLoadFailure and is
 * then passed to the LoadCallback entries cached for the fragment, while isLoading keeps two loads
 * from overlapping.
 */
package com.tn.module.video.manager.fragment

import android.text.TextUtils
import android.view.View
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ToastUtils
import com.blankj.utilcode.util.SizeUtils
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.DialogListener
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.ad.IStreamAd
import com.tn.module.video.ad.webad.WebAdManager
import com.tn.module.video.cache.PopularCache
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.isHomeSource
import com.tn.module.video.ext.isLocateSource
import com.tn.module.video.ext.isSinglePageSource
import com.tn.module.video.ext.isStaticSource
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.guide.GuideType
import com.tn.module.video.repository.VideoDataSource
import com.tn.module.video.repository.VideoRepositoryFactory
import com.tn.module.video.util.NetworkSettings
import com.tn.sdk.base.cache.FragmentCache
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import app.ui2.ConnectionRetryBinding
import app.ui2.PopRetryBinding
import data.listen.DataDispatcher
import ad.model.FeedItem
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.launch
import callbacks.LoadCallback
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import logging.Logger2
import app.network.listener.NetworkStatusListener
import player.factory.PlayerManagerFactory
import res.R
import video.feed2.VideoFeedAdapter

/**
 * ViewPager2 多状态 Fragment 页面管理器
 */
internal class VideoListUiFragmentManager (private val fragment: VideoListFragment) :
    DefaultLifecycleObserver, OnPageChangeListener, Reloadable, NetworkStatusListener  {

    private val TAG = "VideoListUiFragmentManager"
    private var job: Job? = null

    /**
     * Resolved through ARouter on first use; the safe call in onConnectionRetryClick means a
     * missing provider makes that button do nothing.
     */
    private val appProvider: IAppProvider? by lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    /**
     * Assigned only in onRetry; until then loadData's request block returns null instead of
     * calling a source.
     */
    private var dataSource: VideoDataSource? = null//数据源

    // ========== UI 相关 ==========
    var adapter: VideoFeedAdapter? = null
    /**
     * Holds whichever retry stub was inflated first; once it is set, neither show method inflates
     * a stub again, and setLoadingVisible hides it whenever the spinner changes.
     */
    private var retryView: View? = null
    private var popRetryBinding: PopRetryBinding? = null
    private var connectionRetryBinding: ConnectionRetryBinding? = null

    // ========== 状态管理 ==========
    private var isLoading = false
    private var isScrolling = false
    /**
     * Written on every page selection, accepted or not.
     */
    private var lastEventTime = 0L
    /**
     * Time of the last swipe that passed the 600 ms gate in shouldAcceptSwipe.
     */
    private var lastAcceptedTime = 0L
    /**
     * Video to jump to after the first full load of a locate source; read from the arguments in
     * onRetry and cleared once looked up, so a later refresh does not jump again.
     */
    private var resourceVideo: AfVideoInfo? = null
    private var lastPosition = -1
    /**
     * Starts at -1, so before any selection the preload check computes remaining items as listSize
     * + 1.
     */
    private var selectedPosition = -1 // 当前选中 position


    /**
     * Creates and attaches the adapter only once, but handleLoadSuccess swaps in a new adapter on
     * every full load, so a returned instance can go stale.
     */
    fun getOrCreateAdapter(): VideoFeedAdapter? {
        if (adapter == null) {
            adapter = VideoFeedAdapter(fragment)
            fragment.binding.pager.adapter = adapter
        }
        return adapter
    }

    /**
     * 查找视频在 items 中的位置，未找到时为 -1，items 为空引用时为 null
     */
    private fun findVideoPosition(video: AfVideoInfo, items: List<FeedItem>?): Int? {
        // Every matching item gets this argument as its exposure tag, so the located video carries
        // the tag passed in by the caller.
        val videoExposureTag = fragment.arguments?.getString("video_exposure_tag")
        // indexOfFirst stops at the first match, so only that item is tagged; e.g. vids [A, B, B]
        // searched for B give 1.
        return items?.indexOfFirst { feedItem ->
            val videoInfo = when (feedItem) {
                is FeedItem.VideoItem -> feedItem.videoItem
                is FeedItem.ImageListItem -> feedItem.videoItem
                else -> null
            }
            if (videoInfo?.vid == video.vid) {
                videoInfo?.exposure_tag = videoExposureTag
                true
            } else {
                false
            }
        }
    }

     /**
      * isLoadMore picks between appending the source's next page and replacing the whole list; the
      * work runs in the fragment's lifecycle scope.
      */
     fun loadData(isLoadMore: Boolean) {
        Logger2.debug(TAG, "loadData isLoadMore:$isLoadMore")
         // The run block exists so that the busy check can leave with return@run without ending
         // the launch.
         fragment.lifecycleScope.launch{
             run {
                 // Skips a second load while one is running; the flag is raised before the request
                 // starts and cleared on both the success and the failure paths.
                 if (isLoading) {
                     Logger2.debug(TAG, "request in progress")
                     return@run
                 }
                 isLoading = true
                 // The request block picks the data source call, so the choice between a first
                 // page and a next page is made inside the wrapped request.
                 val result = request {
                     when (val source = dataSource) {
                         null -> null
                         else -> {
                             if (isLoadMore) {
                                 source.loadMoreData()
                             } else {
                                 source.loadData()
                             }
                         }
                     }
                 }
                 when (result) {
                     is ApiResult.Success -> {
                         val items = result.data
                         Logger2.debug(TAG, "doSuccess")
                         // The adapter is updated before the LoadCallback entries hear about the
                         // result.
                         handleLoadSuccess(isLoadMore, items)
                         // 非加载更多，重置广告
                         if (isLoadMore.not()) {
                             getStreamAd()?.reset()
                         }
                         // handleData accepts only LoadCallback entries, and addListener hands
                         // each of them the same items and isLoadMore flag.
                         FragmentCache.dispatchFragmentEntries(fragment, object : DataDispatcher<LoadCallback<Any>> {
                             override fun handleData(data: Any): Boolean {
                                 return data is LoadCallback<*>
                             }

                             override fun addListener(listener: LoadCallback<Any>) {
                                 // 在这里处理找到的 LoadCallback 数据
                                 listener.onResult(isLoadMore, items)
                             }
                         })
                         // Cleared only after the listeners are told, so a listener that calls
                         // loadData at once is turned away as busy.
                         isLoading = false
                     }
                     is ApiResult.Fail -> {
                         val code = result.code
                         val message = result.msg
                         Logger2.warn(TAG, "loadMoreData error code:$code,msg:$message")
                         // Here the flag drops before the retry UI and the listeners run, so a
                         // retry started from either can begin a new load.
                         isLoading = false
                         handleLoadFailure()
                         FragmentCache.dispatchFragmentEntries(fragment, object : DataDispatcher<LoadCallback<Any>> {
                             override fun handleData(data: Any): Boolean {
                                 return data is LoadCallback<*>
                             }

                             override fun addListener(listener: LoadCallback<Any>) {
                                 // 在这里处理找到的 LoadCallback 数据
                                 listener.onError(code, message)
                             }
                         })
                     }
                 }
             }
         }
    }

    /**
     * 处理加载成功
     */
    private fun handleLoadSuccess(isLoadMore: Boolean, items: List<FeedItem>?) {
        // An empty or null page counts as a failure. For a load-more this only stops the spinners,
        // because the adapter still has items, while an empty first load shows a retry page.
        if (items.isNullOrEmpty()) {
            Logger2.debug(TAG, "handleSuccess but videoItems is null")
            handleLoadFailure()
            return
        }

        setVideoFrom(items)
        // The offline placeholder is dropped before new items arrive, so it never ends up in the
        // middle of the list.
        removeNoNetItem()

        Logger2.debug(TAG, "handleSuccess isLoadMore:$isLoadMore")
        if (isLoadMore) {
            appendItems(items)
        } else {
            // A full load releases every player and attaches a fresh adapter instead of reusing
            // the old one, so nothing from the previous list keeps playing.
            releasePlayers()
            adapter = VideoFeedAdapter(fragment)
            fragment.binding.pager.adapter = adapter
            submitItems(items)
            // 处理定位指定视频的情况
            if (fragment.isLocateSource()) {
                val resourceInfo = resourceVideo
                if (resourceInfo != null) {
                    // When the video is absent the index is -1: the check below then skips the
                    // jump, but -1 still goes to setPendingCount and resourceVideo is cleared.
                    val targetIndex = findVideoPosition(resourceInfo, items)
                    if (targetIndex != null) {
                        // Index 0 is the first page already, so only a later position that differs
                        // from the current page is passed to selectPage, e.g. target 4 while on
                        // page 0.
                        if (targetIndex != fragment.binding.pager.currentItem && targetIndex > 0) {
                            fragment.selectPage(targetIndex, false, 300L)
                        }
                        getStreamAd()?.let { it.setPendingCount(targetIndex) }
                        resourceVideo = null
                    }
                }

            }
        }

        fragment.binding.swipeLayout.isRefreshing = false
        setLoadingVisible(false)
    }

    /**
     * 处理加载失败
     */
    private fun handleLoadFailure() {
        // View access on this path is wrapped, so any exception here is logged and not thrown to
        // the coroutine.
        try {
            Logger2.warn(TAG, "handleException")
            fragment.binding.swipeLayout.isRefreshing = false
            fragment.binding.popLoading.cancelAnimation()

            // The retry page appears only when nothing is shown; with items present, a failed
            // load-more leaves the current list as it is.
            val currentItems = adapter?.itemCount ?: 0
            if (currentItems == 0) {
                // 没有数据时显示重试页面
                val args = fragment.arguments
                // The nearby source gets its own retry layout with record and wireless settings
                // actions; every other source gets the plain retry page.
                val isNearbyState = TextUtils.equals(
                    args?.getString("source_for_videos"),
                    "nearby_video_source"
                )
                if (isNearbyState) {
                    showNearbyRetry()
                } else {
                    showRetry()
                }
            }
        } catch (e: Exception) {
            Logger2.warn(TAG, "handleException $e")
        }
    }

    /**
     * 提交数据到Adapter
     */
    private fun submitItems(items: List<FeedItem>) {
        // A full replacement refreshes web ads for the whole new list, while appendItems only
        // collects from the added items.
        adapter?.setItems(items)
        WebAdManager.refreshAds(items)
    }

    /**
     * 追加数据到Adapter
     */
    private fun appendItems(items: List<FeedItem>) {
        adapter?.appendItems(items)
        WebAdManager.collectWebAds(items)
    }

    /**
     * 预加载处理
     */
    private fun preloadIfNeeded() {
        // Static sources never page, and without an adapter or a connection there is nothing to
        // extend.
        if (fragment.isStaticSource()) return

        val adapterInstance = adapter ?: return
        if (NetworkUtils.isConnected().not()) return

        val listSize = adapterInstance.getSize()
        Logger2.debug(TAG, "preloadListItem listSize:$listSize,currentSelectedPosition=$selectedPosition")

        // Worked example: 10 items with page 7 selected leaves 3, so a load starts; with page 6
        // selected, 4 remain and nothing happens.
        val remainingItems = listSize - selectedPosition
        if ( remainingItems > 3 || listSize == 0 || fragment.isSinglePageSource()) {
            // 剩余项目太多时，不需要预加载
            return
        }
        // When the offline placeholder is the only item, a full load replaces it instead of
        // appending after it.
        if (containsNoNetItem() && listSize == 1) {
            loadData(false)
        } else {
            loadData(true)
        }
    }

    /**
     * 预加载结果处理
     */
    private fun handlePreloadResult(items: List<FeedItem.VideoItem>?) {
        // Offline with cached items, the placeholder goes at the end of the list, so the user
        // reaches it after the cached videos.
        if (!NetworkUtils.isConnected()) {
            // 无网络状态预加载
            if (!items.isNullOrEmpty()) {
                Logger2.debug(TAG, "无网，预加载有数据")
                val fullList = mutableListOf<FeedItem>().apply {
                    addAll(items)
                    add(FeedItem.NoNetItem(true))
                }
                submitItems(fullList)
            } else {
                Logger2.debug(TAG, "无网，预加载无数据")
                addNoNetItem()
            }
        } else {
            // 有网络状态预加载
            if (!items.isNullOrEmpty()) {
                Logger2.debug(TAG, "有网，预加载有数据")
                submitItems(items)
            } else {
                Logger2.debug(TAG, "有网，预加载无数据")
                // Online with an empty cache, it falls back to a network load and shows the
                // spinner.
                setLoadingVisible(true)
                loadData(false)
            }
        }
    }

    /**
     * 添加无网络项目
     */
    private fun addNoNetItem() {
        // Only home sources show the placeholder, and only while disconnected.
        if (NetworkUtils.isConnected() || fragment.isHomeSource().not()) return

        val noNetItem = FeedItem.NoNetItem(true)
        // The adapter's list is edited in place and the insert is then reported, so that list
        // object must be mutable.
        val currentItems = adapter?.items as MutableList<FeedItem>?

        if (currentItems?.any { it is FeedItem.NoNetItem && it.isNonePage } == true) return
        // The placeholder is added at the end: with 5 items it goes to position 5 and that single
        // position is reported.
        val startPos = currentItems?.size ?: 0

        currentItems?.add(noNetItem)
        adapter?.notifyItemRangeInserted(startPos, 1)
    }

    /**
     * 移除无网络项目
     */
    private fun removeNoNetItem() {
        val currentItems = adapter?.items as MutableList<FeedItem>
        val noNetIndex = currentItems.indexOfFirst { it is FeedItem.NoNetItem && it.isNonePage }
        if (noNetIndex == -1) return

        currentItems.removeAt(noNetIndex)
        adapter?.notifyItemRemoved(noNetIndex)

        // If the removed placeholder was the selected last page, the selection now points one past
        // the end. E.g. with 6 items and the placeholder at 5 selected, the size drops to 5, which
        // equals selectedPosition, so page 4 is selected.
        if (selectedPosition == currentItems.size) {
            fragment.selectPage(noNetIndex -1, false, 300L)
        }
    }

    /**
     * 检查是否包含无网络项目
     */
    private fun containsNoNetItem(): Boolean {
        // Same test as removeNoNetItem; preloadIfNeeded uses it to choose between a full load and
        // an append.
        return (adapter?.items as MutableList<FeedItem>).any { it is FeedItem.NoNetItem && it.isNonePage }
    }

    /**
     * 释放播放器
     */
    private fun releasePlayers() {
        // The context check avoids requireContext throwing when the fragment is detached.
        if (fragment.context != null) {
            PlayerManagerFactory.releaseAll(fragment.requireContext())
        }
    }

    /**
     * 显示无视频对话框
     */
    private fun showNoVideoDialog(isNext: Boolean, position: Int) {
        val msg = fragment.getString(R.string.video_video_no_found)
        val ok = fragment.getString(R.string.video_ok)

        val listener = object : DialogListener {
            override fun onConfirm() {
                // Confirm moves one more page in the swipe direction, e.g. a forward swipe onto
                // page 3 goes on to page 4 with smooth scrolling.
                val targetPosition = if (isNext) position + 1 else position - 1
                fragment.binding.pager.setCurrentItem(targetPosition, true)
            }

            override fun onCancel() {
            }
        }

        val dialogBuilder = AlertDialogBuilder.Builder()
            .setMessage(msg)
            .setPositiveText(ok)
            .setCancelableOnTouchOutside(false)
            .setListener(listener)

        val dialog = dialogBuilder.build()
        // Outside taps and cancel are both disabled, so the positive button is the way to close
        // the dialog.
        dialog.setCancelable(false)

        if (fragment.context != null) {
            dialog.showSafely(fragment.requireContext(), "del_dialog")
        }
    }

    /**
     * 设置视频来源
     */
    private fun setVideoFrom(items: List<FeedItem>) {
        // Home is checked first, so the nearby value applies only to non-home fragments; other
        // sources and other item types keep their videoFrom as it was.
        items.forEach { item ->
            when (item) {
                is FeedItem.VideoItem -> {
                    if (fragment.isHomeSource()) {
                        item.videoItem.videoFrom = "0"
                    } else if (fragment.source == "nearby_video_source") {
                        item.videoItem.videoFrom = "8"
                    }
                }
                is FeedItem.ImageListItem -> {
                    if (fragment.isHomeSource()) {
                        item.videoItem.videoFrom = "0"
                    } else if (fragment.source == "nearby_video_source") {
                        item.videoItem.videoFrom = "8"
                    }
                }
                else -> {}
            }
        }
    }

    /**
     * 设置加载状态可见性
     */
    private fun setLoadingVisible(visible: Boolean) {
        if (visible) {
            fragment.binding.popLoading.show()
            fragment.binding.popLoading.playAnimation()
        } else {
            fragment.binding.popLoading.hide()
            fragment.binding.popLoading.cancelAnimation()
        }

        // The retry page is hidden whether the spinner is shown or hidden.
        retryView?.hide()
    }

    /**
     * 显示附近视频重试页面
     */
    private fun showNearbyRetry() {
        if (retryView == null) {
            // The listener is set before inflating, because ViewStub.inflate calls it before
            // returning; that is where the binding and click handlers get attached.
            fragment.binding.retryMakeVideosStub.setOnInflateListener { stub, inflated ->
                val binding = ConnectionRetryBinding.bind(inflated)
                connectionRetryBinding = binding

                binding.retryButton.setOnClickListener {
                    onConnectionRetryClick(it)
                }

                binding.retryText.setOnClickListener {
                    onWirelessSettingsClick(it)
                }

                binding.root.show()
            }

            // Inflating replaces the stub, so this runs once; later calls only show the binding
            // root again.
            retryView = fragment.binding.retryMakeVideosStub.inflate()
        }

        connectionRetryBinding?.root?.show()
    }

    /**
     * 连接重试点击
     */
    private fun onConnectionRetryClick(view: View) {
        // Opens the record screen through the app provider.
        appProvider?.openRecord(fragment.requireContext())
    }

    /**
     * 无线设置点击
     */
    private fun onWirelessSettingsClick(view: View) {
        NetworkSettings.openWirelessSettings(fragment.requireContext())
    }

    /**
     * 显示重试页面
     */
    private fun showRetry() {
        if (retryView == null) {
            fragment.binding.retryStub.setOnInflateListener { stub, inflated ->
                val binding = PopRetryBinding.bind(inflated)
                popRetryBinding = binding
                binding.retryButton.setOnClickListener {
                    onPopRetryClick(it)
                }

                binding.root.show()
            }

            // As with the nearby stub, the listener has already filled popRetryBinding by the time
            // inflate returns.
            retryView = fragment.binding.retryStub.inflate()
        }

        (popRetryBinding?.root)?.show()
    }

    /**
     * 弹窗重试点击
     */
    private fun onPopRetryClick(view: View) {
        // A tap while offline only shows a toast, so no load starts that would fail straight away.
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShort(fragment.getString(R.string.video_network_unavailable))
            return
        }

        setLoadingVisible(true)
        loadData(false)
    }

    private fun shouldAcceptSwipe(): Boolean {
        val now = System.currentTimeMillis()
        lastEventTime = now
        val diffTime = now - lastAcceptedTime //和上一次点击的时长
        // E.g. accepted at 1000 ms, a swipe at 1400 ms gives 400 and is rejected with
        // lastAcceptedTime left at 1000; a swipe at 1700 ms gives 700 and is accepted.
        if (diffTime < 600) {
            Logger2.warn(TAG, "快速滑动 diffTime=$diffTime")
            isScrolling = true
            return false
        }
        isScrolling = false
        lastAcceptedTime = now
        return true
    }

    /**
     * 将当前选中的视频保存到预加载缓存
     */
    private fun checkPreloadCache() {
        fragment.lifecycleScope.launch {
            val items = adapter?.items ?: return@launch
            // Guards the index because the list can change between selection and this coroutine;
            // only video items are saved to the cache.
            if (selectedPosition < 0 || selectedPosition >= items.size) return@launch

            val feedItem = items[selectedPosition] as? FeedItem.VideoItem ?: return@launch
            PopularCache.saveCacheForPre( feedItem.videoItem,true)
        }
    }

    // ========== OnPageChangeListener 实现 ==========
    override fun onPageSelected(position: Int) {
        shouldAcceptSwipe()
        // Compared with the old selection before it is overwritten below, so it gives the swipe
        // direction.
        val isNext = position > selectedPosition
        val adapterInstance = adapter
        // A null adapter or item list gives null here, which matches neither check below.
        val firstComment = adapterInstance?.items?.get(position)
        // Ad items with invalid data get the same skip dialog as unavailable videos.
        if (firstComment is FeedItem.TornetraItem) {
            if (firstComment.adDataInfo.isInvalid()) {
                showNoVideoDialog(isNext, position)
            }
        }
        if (firstComment is FeedItem.VideoItem
            && firstComment.videoItem.video_status == 3
            ) {
            //删除 重定向
            showNoVideoDialog(isNext, position)
        }
        // Written after the direction check and before onPageFocused, which reads it for
        // preloading and caching.
        selectedPosition = position
        if (lastPosition != position) {
            lastPosition = position
        }
    }

    /**
     * Runs the preload check first, then caches the focused video, then asks for the double-like
     * guide.
     */
    override fun onPageFocused(position: Int) {
        preloadIfNeeded()
        checkPreloadCache()
        fragment.lifecycleScope.launch {
            GuideManager.showGuide(GuideType.DOUBLE_LIKE)
        }
    }

    override fun onPageScrollStateChanged(state: Int) {
        // Any nonzero state counts as scrolling.
        isScrolling = state != 0
    }

    // ========== Reloadable 实现 ==========
    override fun onRetry() {
        // The setup entry: each call builds a new data source and reads the target video again,
        // then chooses the first load by source type.
        dataSource = VideoRepositoryFactory.createRepository(fragment)
        val args = fragment.arguments
        resourceVideo = args?.getSerializable("resourecebvideo") as AfVideoInfo?
        fragment.binding.swipeLayout.setProgressViewEndTarget(true, SizeUtils.dp2px(120f))
        fragment.binding.swipeLayout.setOnRefreshListener {
            loadData(false)
        }
        if (adapter == null) {
            adapter = VideoFeedAdapter(fragment)
            fragment.binding.pager.adapter = adapter
        }

        when {
            fragment.isHomeSource() -> {
                // Home loads from the popular cache only when no target video id is passed;
                // otherwise no load starts here.
                val requestType = args?.getString("resourecebvideoid") ?: ""

                if (TextUtils.isEmpty(requestType)) {
                    getStreamAd()?.reset()
                    loadPopularData()
                }
            }
            fragment.isLocateSource() || fragment.isSinglePageSource() -> {
                val requestType = args?.getString("resourecebvideoid") ?: ""
                // Locate and single-page sources load from the network unless a target id is given
                // or the source is that ad source; both have swipe refresh disabled.
                if (TextUtils.isEmpty(requestType) && fragment.source != "trending_video_ad_doubule_ad_source") {
                    loadData(false)
                }
                fragment.binding.swipeLayout.isEnabled = false
            }
            fragment.isStaticSource() -> {
                // Static sources load nothing here and have refresh disabled.
                fragment.binding.swipeLayout.isEnabled = false
            }
        }
    }

    /**
     * 网络状态变化回调
     */
    override fun onNetworkTypeChanged(type: NetworkUtils.NetworkType?) {
        // Reacts only while the fragment is visible, so background tabs do not start loads.
        if (fragment.isVisible) {
            preloadIfNeeded()
        }
    }

    /**
     * 网络断开回调
     */
    override fun onDisconnected() {
        // Adds the offline placeholder for home sources when the connection drops.
        addNoNetItem()
    }


    // ========== 公共方法 ==========
    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        job?.cancel()
    }

    /**
     * 加载Popular数据
     */
    private fun loadPopularData() {
        fragment.lifecycleScope.launch{
            flow {
                // Reads the popular cache on the IO dispatcher; a null cache emits null, which is
                // handled the same as an empty one.
                val items = PopularCache.getPopularPreCache()?.map{
                    FeedItem.VideoItem(it)
                }

                emit(items)
            }
                .flowOn(Dispatchers.IO)
                .catch {
                    // A failed cache read is handled as an empty cache, so the same fallback
                    // applies.
                    handlePreloadResult(null)
                }
                .collect {
                    handlePreloadResult(it)
                }
        }
    }

    private fun getStreamAd(): IStreamAd? {
        // Null when no TornetraFragmentManager is cached for this fragment; callers skip the ad
        // work then.
        return FragmentCache.tryGetObject(fragment, TornetraFragmentManager::class.java)?.streamAd
    }
}
