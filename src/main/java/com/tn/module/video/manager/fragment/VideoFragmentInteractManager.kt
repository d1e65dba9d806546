/*
 * Connects a video list fragment's pager to its playback and list managers. It reacts to
 * visibility, lifecycle, paging, login and push or deeplink requests by finding the player behind
 * a pager position, or by changing the adapter's item list in place and then sending targeted
 * notify calls. Two fragment-scoped managers are fetched lazily through FragmentLazyValue: one
 * handles playback pause, resume and mute, and the other owns the adapter and data loading.
 * currentPosition, written only by onPageSelected, is the shared index that setVisible, lazyInit
 * and playForPush use as their target slot. Network work runs in the fragment's lifecycleScope.
 */
package com.tn.module.video.manager.fragment

import logging.Logger
import android.text.TextUtils
import android.view.SurfaceView
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSONObject
import com.snail.sdk.player.core.config.PlayerConfig
import com.snail.sdk.player.view.TnVideoView
import com.tn.lib.net.flow.ApiResult
import com.tn.lib.net.flow.request
import com.tn.lib.net.manager.RetrofitServiceGenerator
import com.tn.module.syritro.api.ISyriTroProvider
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.adapte.PayloadType
import com.tn.module.video.cache.HolderCache
import com.tn.module.video.cons.InitType
import com.tn.module.video.dot.VideoDotReport
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.isGone
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.item.video.VideoMultiPlayerLayerManager
import com.tn.module.video.manager.item.video.VideoSinglePlayerLayerManager
import com.tn.module.video.util.VideoAppUtils
import com.tn.sdk.base.cache.FragmentLazyValue
import com.tn.sdk.base.cache.tryGetObject
import com.tn.sdk.base.cache.getPageObject
import video.feed.VideoInfoProvider
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import app.video.res.VideoStringRes
import video.feed2.PayloadState
import app.video.player.PlaybackListener
import app.video.player.VideoApi
import app.video.player.VideoListCallback
import ad.model.FeedItem
import app.toast.ToastUtil2
import app.hosts.HostUrls
import app.adapter.ActionViewHolderFactory
import app.adapter.ProgressViewHolderFactory
import app.adapter.SectionViewHolderFactory
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.zip
import kotlinx.coroutines.launch
import callbacks.LoadCallback
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import app.data.KvStoreHolder
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody.Companion.toRequestBody
import app.audio.AudioLayerManager
import player2.ExtendedPlayerListener

/**
 * @description: fragment内部交互
 */
class VideoFragmentInteractManager(val fragment: VideoListFragment) : VideoListCallback,
    Reloadable, OnPageChangeListener, LoadCallback<Any>, DefaultLifecycleObserver {

    private val TAG = this::class.java.simpleName
    /**
     * Both managers come from FragmentLazyValue bound to this fragment and may resolve to null, so
     * every getter caller uses safe calls.
     */
    private val playerListManagerHolder = FragmentLazyValue(PlayerListFragmentManager::class.java, fragment)
    private val videoListUiManagerHolder = FragmentLazyValue(VideoListUiFragmentManager::class.java, fragment)
    /**
     * ARouter lookups may return null, so each use of these providers goes through ?.
     */
    private val appProvider by lazy { ARouter.getInstance().navigation(IAppProvider::class.java) }
    private val api by lazy { RetrofitServiceGenerator.getInstance().getService(VideoApi::class.java) }

    /**
     * Starts true and is written by onResume, onPause, onRefreshRequested and onPauseRequested.
     * onResult reads it to decide whether to close the activity.
     */
    var isResumed: Boolean = true // 页面处于显示状态
        private set
    /**
     * Starts at 0, so before any page is selected, setVisible, lazyInit and playForPush all target
     * the first item.
     */
    private var currentPosition = 0

    private val goldProvider by lazy { ARouter.getInstance().navigation(ISyriTroProvider::class.java) }

    override fun setVisible(isVisible: Boolean) {
        val position = currentPosition
        // Starts or pauses the player behind the selected page. If no holder can be found for that
        // position, getLayerManager returns null and nothing happens.
        getLayerManager(position)?.run { if (isVisible) start() else pause() }
    }

    override fun setLoadingState(isLoading: Boolean) {
        // Whatever isLoading is, the refresh indicator is switched on and a first-page reload is
        // posted on the pager 200 ms later. isLoading only chooses which init type VideoDotReport
        // records: LOSS when true, REFRESH when false.
        fragment.binding.swipeLayout.isRefreshing = true

        fragment.binding.pager.postDelayed({
            getVideoListUiManager()?.loadData(false)
        }, 200)
        if (isLoading) {
            VideoDotReport.setInitType(InitType.LOSS)
        } else {
            VideoDotReport.setInitType(InitType.REFRESH)
        }
    }

    override fun onError(code: Int?, msg: String?) {

    }

    override fun setPlaybackListener(listener: PlaybackListener) {
        fragment.videoProgress = listener
    }

    override fun onRefreshRequested() {
        // Marks the page as shown and asks the player list manager to resume playback that was
        // paused by lifecycle. onPauseRequested is the matching pause path.
        isResumed = true
        val manager = getPlayerListManager()
        manager?.resumePlayByLife()
    }

    fun onPauseRequested() {
        isResumed = false
        val manager = getPlayerListManager()
        manager?.pausePlayByLife()
    }

    override fun onLoadMoreRequested() {
        // Hides the SurfaceView render target when that render type is in use. onResume shows it
        // again.
        updateSurfaceViewVisibility(false)
    }

    override fun onSwipeStarted() {
        // Starting a swipe reloads the first page, because loadData(false) is not a load-more.
        getVideoListUiManager()?.loadData(false)
    }

    /**
     * 更新SurfaceView的显示状态
     */
    private fun updateSurfaceViewVisibility(isShow: Boolean) {
        // Only the SURFACE_VIEW render type is handled; other render types leave the view
        // untouched. The render view is toggled only when the TnVideoView registered for the
        // fragment really renders through a SurfaceView.
        if (PlayerConfig.renderType == PlayerConfig.Render.SURFACE_VIEW) {
            val tnVideoView = tryGetObject(fragment, TnVideoView::class.java)
            val surface = tnVideoView?.mRenderProxy?.getRenderView()
            if(surface is SurfaceView){
                Logger.log(TAG, "showPopularSurfaceView isShow=$isShow")
                if (isShow == true) {
                    surface.show()
                } else {
                    surface.hide()
                }
            }
        }
    }

    override fun lazyInit() {
        // Arguments are read at once, but the request below waits until the fragment is STARTED. A
        // missing video id becomes an empty string, which ends the coroutine before any request.
        val vid = fragment.arguments?.getString("resourecebvideoid") ?: ""
        val referrer = fragment.arguments?.getString("referrer")
        // The launch algorithm and the recommend id both come from the same referrer argument, and
        // each falls back to an empty string when absent.
        val alg = VideoAppUtils.getLaunchPkg(referrer) ?: ""
        val recommendId = VideoAppUtils.removeLaunchParam(referrer) ?: ""
        Logger.log(
            TAG,
            "lazyInit vid:" + vid + ",referrer:" + referrer

        )
        fragment.lifecycleScope.launchWhenStarted {
            if (TextUtils.isEmpty(vid)) {
                Logger.log(TAG, " open deeplink but vid is null!!! ")
                return@launchWhenStarted
            }
            // request wraps the call in an ApiResult. A Success whose payload or inner data is
            // null returns quietly.
            val result = request { api.getVideoDetail(HostUrls.testApiHostLegacy, vid, "1") }
            when (result) {
                is ApiResult.Success -> {
                    Logger.log(TAG, "getVideoDetail doSuccess")
                    val info = result.data?.data ?: return@launchWhenStarted
                    // An algorithm already set by the server is kept; the referrer value only
                    // fills in an empty one.
                    if (TextUtils.isEmpty(info.recommendAlgorithm)) {
                        info.recommendAlgorithm = alg
                    }
                    Logger.log(TAG, "deeplink for url:" + info.url)
                    info.msgId = recommendId
                    info.recommendId = recommendId
                    info.videoFrom = "7"
                    val manager = getVideoListUiManager()
                    val adapter = manager?.adapter
                    val itemInfos = mutableListOf<FeedItem>()
                    // The fetched item is inserted at the selected page and pushes the old item
                    // down. Example: with page 3 selected and 10 items, the new item goes to index
                    // 3, the old item 3 moves to 4, and rows 3..3 are notified as inserted.
                    val targetIndex = currentPosition
                    if (targetIndex >= 0) {
                        // A videoType other than 0 or 1 adds nothing. The insert and notify then
                        // cover zero items, but the comment sheet and reload steps below still
                        // run.
                        when (info.videoType) {
                            0 ->
                                itemInfos.add(FeedItem.VideoItem(info))

                            1 ->
                                itemInfos.add(FeedItem.ImageListItem(info))

                        }
                        // An index equal to the list size is accepted and appends at the end. A
                        // null list or a larger index falls back to appendItems, which does
                        // nothing when the adapter itself is missing.
                        val list = adapter?.items as MutableList<FeedItem>?
                        if (list != null && targetIndex <= list.size) {
                            list.addAll(targetIndex, itemInfos)
                            adapter?.notifyItemRangeInserted(targetIndex, itemInfos.size)
                        } else {
                            adapter?.appendItems(itemInfos)
                        }
                        // A comment notice opens the comment sheet on its comment.
                        val sticky = fragment.arguments?.getString("sticky_comment_id") ?: ""
                        // Either a sticky comment id or the show_comment flag opens the sheet.
                        // When only the flag is set, an empty sticky id is passed along with the
                        // inserted index.
                        if (sticky.isNotEmpty() || fragment.arguments?.getBoolean("show_comment") == true) {
                            (fragment.getPageObject("IComment") as VideoInfoProvider?)?.onShare(info, targetIndex, sticky, "")
                        }
                        // For this page source, a load-more is also triggered after the insert.
                        if (fragment.getPageFrom() == "catagroy_video_ad_doubule_ad_source") {
                            getVideoListUiManager()?.loadData(true)
                        }
                    }
                }

                is ApiResult.Fail -> {
                    Logger.log(TAG, "getVideoDetail doFail")
                    // A failed detail request only shows the generic error toast. Any result that
                    // is neither Success nor Fail is ignored.
                    ToastUtil2.showMessage(fragment.getString(VideoStringRes.video_error_tip))
                }
            }
        }
    }

    override fun onPageSelected(position: Int) {
        // This is the only writer of currentPosition, which the other handlers read as the active
        // slot.
        currentPosition = position
    }

    override fun setMuted(mute: Boolean) {
        getPlayerListManager()?.onMuteChanged(mute)
    }

    override fun onResult(isLoadMore: Boolean, data: Any?) {
        // Acts only on a first-page result (not a load-more), while the fragment is still attached
        // to an activity and is gone.
        if (isLoadMore) return
        if (fragment.activity == null) return
        if (!fragment.isGone()) return
        // requireActivity cannot throw here because of the activity null check above. The activity
        // is closed only while the page counts as resumed; the update check and the gold
        // provider's fragment-destroy hook run either way.
        if (isResumed) {
            appProvider?.closeActivity(fragment.requireActivity())
        }
        appProvider?.checkUpdate(fragment.requireActivity())
        goldProvider?.onFragmentDestroy(fragment)
    }

    override fun updateVideoStatus(videoId: String, favoriteStatus: Int) = updateFollowState(videoId, favoriteStatus)

    fun updateFollowState(userId: String, reqType: Int) {
        // The work is deferred until the fragment is RESUMED. Every video or image-list item whose
        // author equals the given id gets the new follow state.
        fragment.lifecycleScope.launchWhenResumed {

            val adapter = getVideoListUiManager()?.adapter
            // reqType 1 means follow; any other value is treated as unfollow.
            val isFollow = reqType == 1
            val currentList = adapter?.items as MutableList<FeedItem>
            val items = currentList.mapNotNull {
                val itemBean = when (it) {
                    is FeedItem.VideoItem -> it.videoItemBean
                    is FeedItem.ImageListItem -> it.videoItemBean
                    else -> null
                }
                // Only video and image-list items carry a bean; other feed items are skipped. Each
                // match is kept as an item paired with its bean.
                if (itemBean != null && itemBean.userId == userId) it to itemBean else null
            }
            // With no matching item, the coroutine ends without any notification.
            items.takeIf { it.isEmpty() }?.let { return@launchWhenResumed }
            items.forEach { (itemInfo, itemBean) ->
                val index = currentList.indexOf(itemInfo)
                // All three follow fields and the user info are set together, and relationTag is
                // reset to 0 on every matched item.
                itemBean.follow_status = isFollow
                itemBean.myFollowing = isFollow
                itemBean.relationTag = 0
                itemBean.mUserinfo.setFollowStatus(isFollow)
                val payload = PayloadState().apply {
                    type = PayloadType.FOLLOW
                }
                // The FOLLOW payload lets the holder rebind only its follow UI instead of a full
                // bind. indexOf finds the first equal entry in the list.
                adapter?.notifyItemChanged(index, payload)
            }
        }
    }

    override fun onLogin() {
        // After login, the follow and like state of every loaded item is synced with the server.
        // Two requests are built from the current list and processed together.
        fragment.lifecycleScope.launch {

            // The item list is read once; both request bodies and the result loop use this same
            // list.
            val itemList = getVideoListUiManager()?.adapter?.items

            val token = KvStoreHolder.userToken
            val myId = KvStoreHolder.myUserId

            val flow1 = flow {
                val jsonObject = JSONObject()
                // One author id is added per video or image item, and duplicates are kept.
                // Example: [video by u1, ad, image by u1] gives ["u1", "u1"].
                val userIds = mutableListOf<String>()
                itemList?.forEach {
                    if (it is FeedItem.VideoItem) {
                        userIds.add(it.videoItemBean.userId)
                    }

                    if (it is FeedItem.ImageListItem) {
                        userIds.add(it.videoItemBean.userId)
                    }
                }
                jsonObject.put("userIds", userIds)
                val body = jsonObject.toString().toRequestBody("application/json".toMediaTypeOrNull())
                // Token and user id are read from KvStoreHolder when the coroutine starts, not
                // when the flow is collected.
                emit(api.checkFollow(token, myId, body))
            }

            val flow2 = flow {
                val likeJson = JSONObject()
                // Video ids are collected the same way, one per video or image item.
                val videoIds = mutableListOf<String>()
                itemList?.forEach {
                    if (it is FeedItem.VideoItem) {
                        videoIds.add(it.videoItemBean.vid)
                    }

                    if (it is FeedItem.ImageListItem) {
                        videoIds.add(it.videoItemBean.vid)
                    }
                }
                likeJson.put("videoIds", videoIds)
                val body = likeJson.toString().toRequestBody("application/json".toMediaTypeOrNull())
                emit(api.checkLike(token, myId, body))
            }

            // Both requests run on IO, and zip pairs their single emissions. The block updates
            // beans in place, so collect only triggers the repaint. An exception from either
            // request or from the block is swallowed by catch, which ends the flow with no UI
            // refresh.
            flow1.flowOn(Dispatchers.IO).zip(flow2.flowOn(Dispatchers.IO)) { followResult, likeResult ->
                Logger.log(
                    TAG, "followResult=" + followResult + ",likeResult=" + likeResult
                )
                // Each response applies only when its code is "0" and applies independently, so a
                // failed follow check still lets likes update. An author missing from followeds,
                // or a null followeds, becomes not followed.
                if ("0" == followResult.code && itemList != null) {
                    val followeds = followResult.data?.followeds
                    for (itemInfo in itemList) {
                        if (itemInfo is FeedItem.VideoItem) {
                            val itemBean = itemInfo.videoItemBean
                            val isFollowed = isFollowed(followeds, itemBean.userId)
                            itemBean.follow_status = isFollowed
                            itemBean.myFollowing = isFollowed
                            itemBean.mUserinfo.setFollowStatus(isFollowed)
                        }

                        if (itemInfo is FeedItem.ImageListItem) {
                            val itemBean = itemInfo.videoItemBean
                            val isFollowed = isFollowed(followeds, itemBean.userId)
                            itemBean.follow_status = isFollowed
                            itemBean.myFollowing = isFollowed
                            itemBean.mUserinfo.setFollowStatus(isFollowed)
                        }
                    }
                }

                // An item counts as liked only if its vid appears in likes. A null likes list
                // marks every item not liked.
                if ("0" == likeResult.code && itemList != null) {
                    val likes = likeResult.data?.likes
                    for (itemInfo in itemList) {
                        if (itemInfo is FeedItem.VideoItem) {
                            val itemBean = itemInfo.videoItemBean
                            val isLiked = isLiked(likes, itemBean.vid)
                            itemBean.like_status = isLiked
                        }

                        if (itemInfo is FeedItem.ImageListItem) {
                            val itemBean = itemInfo.videoItemBean
                            val isLiked = isLiked(likes, itemBean.vid)
                            itemBean.like_status = isLiked
                        }
                    }

                }
            }
                .catch { }
                .collect {
                    // Every row is rebound with the LOGIN_UPDATE payload. When the adapter is
                    // missing, the count is 0 and the range is empty.
                    val count = getVideoListUiManager()?.adapter?.getSize() ?: 0

                    val payload = PayloadState().apply {
                        type = PayloadType.LOGIN_UPDATE
                    }
                    getVideoListUiManager()?.adapter?.notifyItemRangeChanged(0, count, payload)
                }
        }

    }

    override fun reportVideoEvent(eventType: String, videoId: String, videoUrl: String, videoTitle: String) =
        playForPush(eventType, videoId, videoUrl, videoTitle)

    override fun onPageSelected2() {
        // The second page-selected callback is handled as a refresh request: the page is marked
        // shown and playback resumes.
        onRefreshRequested()
    }

    /**
     * If an item with this vid is already listed, it is moved to the end and scrolled to.
     * Otherwise its details are fetched and the item at the selected page is replaced.
     */
    fun playForPush(vid: String, form: String, recommendAlgorithm: String?, recommendId: String?) {
        val adapter = getVideoListUiManager()?.adapter ?: return
        var mCurrentItemInfo: FeedItem? = null
        val currentList = adapter.items
        val multiItemList = currentList as MutableList<FeedItem>
        for (itemInfo in multiItemList) {
            // Only video items get the new recommend data; image-list items are just matched. The
            // loop does not break, so the last match in the list wins.
            if (itemInfo is FeedItem.VideoItem && itemInfo.videoItemBean.vid == vid) {
                itemInfo.videoItemBean.recommendId = recommendId
                itemInfo.videoItemBean.recommendAlgorithm = recommendAlgorithm
                mCurrentItemInfo = itemInfo
            }


            if (itemInfo is FeedItem.ImageListItem && itemInfo.videoItemBean.vid == vid) {
                mCurrentItemInfo = itemInfo
            }
        }

        if (mCurrentItemInfo != null) { // 播放已有视频
            Logger.log(
                TAG, "playForPush  play history vid:" + vid + ",form:" + form + ",alg:" + recommendAlgorithm + ",recId:" + recommendId
            )

            val targetIndex = multiItemList.indexOf(mCurrentItemInfo)
            // If the matching item is already the selected page, nothing changes.
            if (targetIndex == currentPosition) {
                Logger.log(TAG, "deeplink 播放同一个视频，不做处理")
                return
            } // 不是当前视频 则需要切换

            if (targetIndex in multiItemList.indices) {
                // Moving the item to the end shifts every later position, so all rows are rebound.
                // Example: [A,B,C,D] with B at 1 becomes [A,C,D,B], and the pager scrolls to index
                // 3.
                multiItemList.add(multiItemList.removeAt(targetIndex))
                adapter.notifyItemRangeChanged(0, adapter.itemCount)

                // 滚动到最新位置
                val newPosition = adapter.items.size - 1
                fragment.scrollToPosition(newPosition, false, 300)
            }
        } else { // 播放新视频
            Logger.log(TAG, "playForPush  new video  vid:" + vid + ",form:" + form + ",alg:" + recommendAlgorithm + ",recId:" + recommendId)
            fragment.lifecycleScope.launch {
                val result = request { api.getVideoDetail(HostUrls.testApiHostLegacy, vid, "1") }

                when (result) {
                    is ApiResult.Success -> {
                        val dto = result.data
                        // Only a response with code "0" and non-null data is applied; anything
                        // else ends without a toast.
                        if (dto != null && dto.code == "0" && dto.data != null) {
                            val info = dto.data ?: return@launch
                            info.videoFrom = form
                            info.recommendId = recommendId
                            info.recommendAlgorithm = recommendAlgorithm
                            // toMultiItem maps videoType 1 to an image-list item and every other
                            // value to a video item.
                            val newItem = info.toMultiItem()

                            // 执行替换策略
                            val targetIndex = currentPosition

                            val oldItem = adapter.getItem(targetIndex)
                            // An out-of-range selected index skips the replacement. If the current
                            // item is neither a video nor an image list, no branch matches and the
                            // fetched item is dropped.
                            if (targetIndex in multiItemList.indices) {
                                // 准备更新
                                when {
                                    // 类型一致的直接替换
                                    (newItem is FeedItem.VideoItem && oldItem is FeedItem.VideoItem) -> {
                                        // When the types match, the item is swapped in place with
                                        // a "replace" LIST_OPERATION payload, so the existing
                                        // holder can rebind partially.
                                        multiItemList[targetIndex] = newItem
                                        val payload = PayloadState().apply {
                                            type = PayloadType.LIST_OPERATION
                                            payload = "replace"
                                        }

                                        adapter.notifyItemRangeChanged(
                                            targetIndex,
                                            1,
                                            payload
                                        )
                                    }

                                    (newItem is FeedItem.ImageListItem && oldItem is FeedItem.ImageListItem) -> {
                                        // Same in-place swap and payload for image-list items.
                                        multiItemList[targetIndex] = newItem
                                        val payload = PayloadState().apply {
                                            type = PayloadType.LIST_OPERATION
                                            payload = "replace"
                                        }

                                        adapter.notifyItemRangeChanged(
                                            targetIndex,
                                            1,
                                            payload
                                        )
                                    }
                                    // 类型不一致的更新并定位
                                    (newItem is FeedItem.VideoItem && oldItem is FeedItem.ImageListItem) ||
                                            (newItem is FeedItem.ImageListItem && oldItem is FeedItem.VideoItem) -> {

                                        // 释放旧资源
                                        getLayerManager(targetIndex)?.pause()
                                        // A type change means a different holder layout, so the
                                        // old player is paused and released before the swap. A
                                        // full rebind without a payload follows, then the fragment
                                        // retargets playback at the same index.
                                        getLayerManager(targetIndex)?.release()

                                        multiItemList[targetIndex] = newItem

                                        // 强制刷新 刷新新位置
                                        adapter.notifyItemRangeChanged(targetIndex, 1)
                                        fragment.refreshPlayPosition(targetIndex, 300)
                                    }
                                }
                            }
                        }
                    }

                    is ApiResult.Fail -> {
                        // A failed fetch only shows the error toast; other results fall through
                        // without action.
                        ToastUtil2.showMessage(fragment.getString(VideoStringRes.video_error_tip))
                    }

                    else -> {}
                }
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        // These lifecycle callbacks keep isResumed in step with the owner's state.
        isResumed = false
    }

    override fun onResume(owner: LifecycleOwner) {
        isResumed = true
        // Shows the SurfaceView again after onLoadMoreRequested hid it.
        updateSurfaceViewVisibility(true)
    }

    /**
     * 根据position 获取关联播放器
     */
    fun getLayerManager(position: Int): ExtendedPlayerListener? {
        // The holder comes from the RecyclerView inside the pager, or from HolderCache when the
        // recycler has none bound for that position. No holder, or an unknown holder type, returns
        // null.
        val viewHolder = findViewHolder(position)

        if (viewHolder is ActionViewHolderFactory.ActionViewHolder) {
            // With the global muted flag set, the single-player manager supplies the player;
            // otherwise the multi-player manager's instance is used.
            if (PlayerConfig.Companion.muted) {
                val singlePlayerManager by HolderDelegate(
                    VideoSinglePlayerLayerManager::class.java,
                    viewHolder
                )
                return singlePlayerManager?.getPlayer()
            } else {
                val multiPlayerManager by HolderDelegate(
                    VideoMultiPlayerLayerManager::class.java,
                    viewHolder
                )
                return multiPlayerManager?.playerIns
            }
        } else if (viewHolder is SectionViewHolderFactory.SectionViewHolder) {
            // Section holders pick their player the same way as action holders.
            if (PlayerConfig.Companion.muted) {
                val singlePlayerManager by HolderDelegate(
                    VideoSinglePlayerLayerManager::class.java,
                    viewHolder
                )
                return singlePlayerManager?.getPlayer()
            } else {
                val multiPlayerManager by HolderDelegate(
                    VideoMultiPlayerLayerManager::class.java,
                    viewHolder
                )
                return multiPlayerManager?.playerIns
            }
        } else if (viewHolder is ProgressViewHolderFactory.ProgressViewHolder) {
            // Progress holders ignore the muted flag and always take the player from
            // AudioLayerManager.
            val detailLayerManager by HolderDelegate(AudioLayerManager::class.java, viewHolder)
            return detailLayerManager?.obtainPlayer()
        }
        return null
    }

    /**
     * 根据position 获取holder
     */
    private fun findViewHolder(position: Int): RecyclerView.ViewHolder? =
        (fragment.binding.pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)
            ?: HolderCache.getHolder(fragment.context, position)

    /**
     * 获取 PlayerListFragmentManager
     */
    private fun getPlayerListManager(): PlayerListFragmentManager? = playerListManagerHolder.value

    /**
     * 获取 VideoListUiFragmentManager
     */
    private fun getVideoListUiManager(): VideoListUiFragmentManager? = videoListUiManagerHolder.value

    private fun isFollowed(followeds: List<String>?, videoUserId: String): Boolean {
        // A null followeds list means no author is followed.
        return followeds != null && followeds.contains(videoUserId)
    }

    private fun isLiked(likes: List<String>?, vid: String): Boolean {
        // A null likes list means no video is liked.
        return likes != null && likes.contains(vid)
    }

    /**
     * Unknown videoType values fall back to a video item, unlike lazyInit, which adds nothing for
     * them.
     */
    private fun AfVideoInfo.toMultiItem(): FeedItem {
        return when (videoType) {
            0 -> {
                FeedItem.VideoItem(this)
            }

            1 -> {
                FeedItem.ImageListItem(this)
            }

            else -> {
                FeedItem.VideoItem(this)
            }
        }

    }
}
