/*
 * Keeps a video feed list in step with events from the share and comment helpers and from a shared
 * like-status bus. It updates counts inside the list's items, repaints rows with typed payloads,
 * removes deleted items, moves to the next page and passes image page numbers to the current row.
 * onRetry must run first: it creates the helpers lazily through ARouter, stores them in
 * FragmentCache and observes their LiveData with the fragment as owner. onPageSelected records
 * currentPosition, which several handlers use as a first guess for the affected row; the adapter
 * and player list manager are looked up in FragmentCache on each use.
 */
package com.tn.module.video.manager.fragment

import ad.model.FeedItem
import logging.Logger2
import app.adapter.ActionViewHolderFactory.ActionViewHolder
import app.adapter.ProgressViewHolderFactory.ProgressViewHolder
import app.audio.AudioLayerManager
import app.ui2.VideoListBinding
import app.video.res.VideoStateBus
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import callback2.ReadyCallback
import callbacks.OnPageChangeListener
import callbacks.Reloadable
import com.alibaba.android.arouter.launcher.ARouter
import com.blankj.utilcode.util.ThreadUtils
import com.snail.sdk.player.core.config.PlayerConfig
import com.tn.module.main.api.comment.ICommentProvider
import com.tn.module.main.api.share.IShareProvider
import com.tn.module.video.adapte.PayloadType
import com.tn.module.video.cache.HolderCache
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.isState1
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.item.image.ImageListLayerManager
import com.tn.module.video.manager.item.video.VideoMultiPlayerLayerManager
import com.tn.module.video.manager.item.video.VideoSinglePlayerLayerManager
import com.tn.sdk.base.cache.FragmentCache
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import video.feed.VideoInfoProvider
import common.objectinfo.ObjectInfo
import player2.ExtendedPlayerListener
import android.content.Intent
import app.video.feed.VideoFeedContract
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter

/**
 * Most list work needs a VideoListFragment; with any other fragment the view holder lookups return
 * null and page selection is skipped, although adapter items are still changed.
 */
class VideoStatusFragmentManager(val fragment: Fragment) : DefaultLifecycleObserver,
    OnPageChangeListener, Reloadable {
    /**
     * Last index reported by onPageSelected; it starts at 0 and is not checked against the adapter
     * size until a handler reads it.
     */
    private var currentPosition = 0
    /**
     * Created on the first getShareService call, which onRetry makes; the value is null when
     * ARouter finds no IShareProvider.
     */
    private val shareService = lazy {
        ARouter.getInstance().navigation(IShareProvider::class.java)?.createShareHelper(fragment)
    }
    private val commentService = lazy {
        ARouter.getInstance().navigation(ICommentProvider::class.java)
            ?.createCommentHelper(fragment)
    }
    private val logTag = "VideoStatusFragmentManager"
    /**
     * Removes the deleted item from the adapter and refreshes the pager; with one item or none the
     * activity is finished instead, so the pager is never left empty.
     */
    private fun deleteVideo(response: ObjectInfo?) {
        Logger2.log(logTag, "deleteVideo:${response?.vid}")
        if (response == null) return
        val adapterFit = getListAdapter()
        // Counted before removal, so the index checks below compare against the old size.
        val itemCounts = adapterFit?.itemCount ?: 0
        if (itemCounts <= 1) {
            fragment.activity?.finish()
            return
        }

        // The stored position is trusted only if it is in range and still holds the same vid;
        // otherwise the list is searched by vid, so position 7 in a list of 5 falls back to the
        // search.
        val viewFit = getListAdapter()
        viewFit?.also { adapter ->
            var position: Int =
                if (response.position in 0 until adapter.itemCount && isSameVideo(
                        response.vid,
                        adapter.items[response.position]
                    )
                ) {
                    response.position
                } else {
                    adapter.items.indexOfFirst {
                        isSameVideo(response.vid, it)
                    }
                }
            // vid not found in the list: nothing is removed or refreshed.
            if (position < 0) return
            val adapterItemCounts = adapter.itemCount
            (adapter.items as MutableList<FeedItem>).removeAt(position)
            val payloadState = PayloadState().apply {
                type = PayloadType.LIST_OPERATION
            }
            // Single player with four or more items: a middle row is repainted with a
            // LIST_OPERATION payload rather than removed, while the last row is removed and the
            // pager steps back one page after 500 ms, e.g. with 5 items deleting index 4 selects
            // page 3.
            if (PlayerConfig.isSinglePlayer()) {
                if (adapterItemCounts >= 4) {
                    if (position == itemCounts - 1) {
                        adapter.notifyItemRangeRemoved(position, 1)
                        if (fragment is VideoListFragment) {
                            ThreadUtils.runOnUiThreadDelayed({ fragment.apply { selectPage(position - 1, false) } }, 500)
                        }
                    } else {
                        adapter.notifyItemRangeChanged(position, 1, payloadState)
                    }
                } else {
                    // Short lists remove the row; at index 0 the player list manager is told
                    // directly that page 0 is selected, otherwise the pager selects the item that
                    // has moved into the removed index.
                    adapter.notifyItemRangeRemoved(position, 1)
                    if (fragment is VideoListFragment) {
                        if (position == 0) {
                            ThreadUtils.runOnUiThreadDelayed({ getPlayerListManager()?.onPageSelected(position) }, 500)
                        } else {
                            ThreadUtils.runOnUiThreadDelayed({ fragment.apply { selectPage(position, false) } }, 500)
                        }
                    }
                }
            } else {
                if (adapterItemCounts >= 4) {
                    Logger2.log(logTag, "deleteVideo:position=$position,itemCounts=$adapterItemCounts")
                    if (fragment is VideoListFragment) {
                        // Deleting the second-to-last item releases its player, rebinds the whole
                        // list and selects position + 1 after 500 ms.
                        if (position == itemCounts - 2) {
                            // Runs before any notify call, so the holder found at this index is
                            // still the one bound to the removed item.
                            getPlayerAt(position)?.pause()
                            getPlayerAt(position)?.release()
                            adapter.notifyDataSetChanged()
                            fragment.selectPage(position + 1, false, 500L)
                        } else if (position == itemCounts - 1) {
                            getPlayerAt(position)?.pause()
                            getPlayerAt(position)?.release()
                            adapter.notifyDataSetChanged()
                            fragment.selectPage(position - 1, false, 500L)
                        } else {
                            getPlayerAt(position)?.pause()
                            getPlayerAt(position)?.release()
                            // Middle items: four rows from the removed index are repainted with a
                            // replace payload so the shifted rows rebind in place instead of being
                            // removed.
                            adapter.notifyItemRangeChanged(
                                position, 4, payloadState.apply { payload = "replace" })
                            // position is at least 1 here; a progress holder in the next row gets
                            // its audio started after 500 ms, and the pager reselects this index
                            // when its own holder is also a progress holder.
                            if (position in 1 until itemCounts) {
                                val nextHolder = findViewHolder(position + 1)
                                if (nextHolder is ProgressViewHolder) {
                                    ThreadUtils.runOnUiThreadDelayed(
                                        {
                                            val audioLayerManager by HolderDelegate(
                                                AudioLayerManager::class.java,
                                                nextHolder as VideoFeedAdapter.ViewHolder
                                            )
                                            audioLayerManager?.startPlayback()
                                        }, 500
                                    )
                                }
                                if (findViewHolder(position) is ProgressViewHolder) {
                                    fragment.selectPage(position, false, 500L)
                                }
                            }
                        }
                    }
                } else {
                    // Short lists in multi-player mode release the player without pausing it
                    // first, then remove the row and reselect the same way as the single-player
                    // branch.
                    getPlayerAt(position)?.release()
                    adapter.notifyItemRangeRemoved(position, 1)
                    if (fragment is VideoListFragment) {
                        if (position == 0) {
                            ThreadUtils.runOnUiThreadDelayed({ getPlayerListManager()?.onPageSelected(position) }, 500)
                        } else {
                            fragment.selectPage(position, false, 500L)
                        }
                    }
                }

            }

        }

    }

    /**
     * Moves the pager one page past the item with this vid, checking currentPosition first and
     * then searching. Nothing happens when the item is last or not found; index 1 is only selected
     * when it holds a video item, after 300 ms, while other indexes are selected at once.
     */
    private fun handleScrollToNext(vid: String?) {
        if (vid == null) return
        val viewFit = getListAdapter()
        viewFit?.also { adapter ->
            val index: Int = if (currentPosition in 0 until adapter.itemCount && isSameVideo(
                    vid,
                    adapter.items[currentPosition]
                )
            ) {
                currentPosition
            } else {
                adapter.items.indexOfFirst {
                    isSameVideo(vid, it)
                }
            }
            if (index >= 0 && index + 1 < adapter.itemCount && fragment is VideoListFragment) {
                if (index + 1 == 1) {
                    if (adapter.items.getOrNull(index + 1) is FeedItem.VideoItem) {
                        fragment.selectPage(index + 1, true, 300L)
                    }
                } else {
                    fragment.selectPage(index + 1, true)
                }
            }
        }
    }

    /**
     * Returns the stored position if it still holds vid, otherwise the first index whose item
     * matches found by a scan that the labeled run stops early, otherwise -1; a null adapter also
     * gives -1.
     */
    private fun indexOfVideo(adapter: VideoFeedAdapter?, statusObjectInfo: ObjectInfo): Int {
        adapter ?: return -1
        val items = adapter.items
        val vid = statusObjectInfo.vid
        val position = statusObjectInfo.position
        var val2Return = -1
        val checkPositionVid =
            position >= 0 && position < items.size && isSameVideoItem(items[position], vid)
        if (checkPositionVid) return position
        else {
            run block@{
                items.forEachIndexed { index, item ->
                    if (isSameVideoItem(item, vid)) {
                        val2Return = index
                        return@block
                    }
                }
            }
        }
        return val2Return
    }

    /**
     * The pair holds a vid and the new like state. The count changes only when the state differs,
     * so repeated events do not count twice: not liked with 10 likes and true gives liked with 11.
     * The row is repainted with a LIKE payload either way, and exceptions are swallowed.
     */
    private val likeStatusObserver = Observer<Pair<String, Boolean>> {
        it ?: return@Observer
        // 查找列表数据
        val adapterFit = getListAdapter()
        adapterFit?.also { adapter ->
            val index = adapter.items.indexOfFirst { item -> isSameVideoItem(item, it.first) }
            if (index < 0) return@Observer
            val videoInfo: AfVideoInfo? = when (val item = adapter.items[index]) {
                is FeedItem.VideoItem -> item.videoItem
                is FeedItem.ImageListItem -> item.videoItem
                else -> null
            }
            videoInfo ?: return@Observer
            try {
                if (videoInfo.like_status != it.second) {
                    videoInfo.like_status = it.second
                    videoInfo.likecount = if (it.second) videoInfo.likecount + 1 else videoInfo.likecount - 1
                }
                val payloadState = PayloadState().apply {
                    type = PayloadType.LIKE
                    payload = ""
                }
                adapter.notifyItemChanged(index, payloadState)
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Finds the player by holder type: action holders use the single or multi player layer manager
     * as PlayerConfig chooses, progress holders use the audio layer, and any other holder or no
     * holder gives null.
     */
    private fun getPlayerAt(position: Int): ExtendedPlayerListener? {
        return when (val viewHolder = findViewHolder(position)) {
            is ActionViewHolder -> {
                if (PlayerConfig.isSinglePlayer()) {
                    val singlePlayerManager by HolderDelegate(
                        VideoSinglePlayerLayerManager::class.java,
                        viewHolder as VideoFeedAdapter.ViewHolder
                    )
                    singlePlayerManager?.getPlayer()
                } else {
                    val multiPlayerManager by HolderDelegate(
                        VideoMultiPlayerLayerManager::class.java,
                        viewHolder as VideoFeedAdapter.ViewHolder
                    )
                    multiPlayerManager?.playerIns
                }
            }
            is ProgressViewHolder -> {
                val audioLayerManager by HolderDelegate(
                    AudioLayerManager::class.java,
                    viewHolder as VideoFeedAdapter.ViewHolder
                )
                audioLayerManager?.obtainPlayer()
            }
            else -> null
        }
    }

    /**
     * Takes the pager's first child as its RecyclerView; if no holder is attached for the
     * position, HolderCache is asked instead. Other fragment types give null.
     */
    private fun findViewHolder(position: Int): RecyclerView.ViewHolder? {
        if (fragment is VideoListFragment) {
            val viewHolder = (fragment.binding as VideoListBinding).pager.let {
                (it.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position)
                    ?: HolderCache.getHolder(
                        fragment.context,
                        position
                    )
            }
            return viewHolder
        }
        return null
    }

    /**
     * The callback gets the item's video, null for other item types, plus the index and item
     * count; with no adapter it gets null and count 0. An out-of-range currentPosition throws in
     * get, and since exceptions are swallowed the callback is then skipped.
     */
    fun withCurrentVideo(callback: (video: AfVideoInfo?, position: Int, count: Int) -> Unit) {
        try {
            val adapter = getListAdapter()
            val items = adapter?.items
            val currentVideoItem = items?.get(currentPosition)
            val video = when (currentVideoItem) {
                is FeedItem.VideoItem -> currentVideoItem.videoItem
                is FeedItem.ImageListItem -> currentVideoItem.videoItem
                else -> null
            }
            callback.invoke(video, currentPosition, items?.size ?: 0)
        } catch (e: Exception) {
        }
    }

    private fun isSameVideoItem(item: FeedItem?, vid: String?): Boolean {
        return when (item) {
            is FeedItem.VideoItem -> item.videoItem.vid == vid
            is FeedItem.ImageListItem -> item.videoItem.vid == vid
            else -> false
        }

    }

    /**
     * Needs a non-empty vid and a matching item; the row is repainted with a COMMENT payload after
     * the count is set.
     */
    private fun onCommentCountChanged(response: ObjectInfo?) {
        response ?: return
        val vid = response.vid
        if (vid.isNullOrEmpty()) return
        // 查找列表数据
        val adapterFit = getListAdapter()
        adapterFit ?: return
        val index = indexOfVideo(adapterFit, response)
        if (index < 0) return

        val videoInfo: AfVideoInfo? = when (val item = adapterFit.items[index]) {
            is FeedItem.VideoItem -> item.videoItem
            is FeedItem.ImageListItem -> item.videoItem
            else -> null
        }
        videoInfo ?: return

        try {
            // Only a String count in data is applied. Any other type keeps the old count. A string
            // that is not a number throws in toLong, which skips the refresh.
            val toLong = (response.data as? String)?.toLong()
            videoInfo.comment_count = toLong ?: videoInfo.comment_count
            val payloadState = PayloadState().apply {
                type = PayloadType.COMMENT
                payload = ""
            }
            adapterFit.notifyItemChanged(index, payloadState)
        } catch (e: Exception) {
        }
    }

    private fun onShareCountChanged(response: ObjectInfo?) {
        response ?: return
        val vid = response.vid
        if (vid.isNullOrEmpty()) return
        // 查找列表数据
        val adapterFit = getListAdapter()
        adapterFit ?: return
        val index = indexOfVideo(adapterFit, response)
        if (index < 0) return
        val videoInfo: AfVideoInfo? = when (val item = adapterFit.items[index]) {
            is FeedItem.VideoItem -> item.videoItem
            is FeedItem.ImageListItem -> item.videoItem
            else -> null
        }

        videoInfo ?: return
        // Adds shareCount, or 1 when shareCount is 0: 5 shares plus 0 gives 6, plus 3 gives 8.
        videoInfo.sharecount = videoInfo.sharecount + (response.shareCount.takeIf { it != 0 } ?: 1)
        val payloadState = PayloadState().apply {
            type = PayloadType.SHARE
            payload = ""
        }
        getListAdapter()?.run {
            notifyItemChanged(index, payloadState)
        }
    }

    /**
     * pageNo 0 is ignored. Otherwise the page number goes to the image list layer of the attached
     * holder at currentPosition, only when that holder is a progress holder; unlike
     * findViewHolder, HolderCache is not consulted.
     */
    private fun onImageChanged(response: ObjectInfo?) {
        response ?: return
        if (response.pageNo == 0) return
        if (fragment is VideoListFragment) {
            val childAt = (fragment.binding as VideoListBinding).pager.getChildAt(0) as RecyclerView
            val viewHolderForAdapterPosition =
                childAt.findViewHolderForAdapterPosition(currentPosition)
            if (viewHolderForAdapterPosition is ProgressViewHolder) {
                val where by HolderDelegate(
                    ImageListLayerManager::class.java,
                    viewHolderForAdapterPosition as VideoFeedAdapter.ViewHolder
                )
                where?.onDialogLifecycle(response.pageNo)
            }
        }
    }

    /**
     * Passes results to the share helper with the current index; if onRetry has not run yet, this
     * call creates the helper through the lazy.
     */
    fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?) {
        getShareService()?.onActivityResultHandled(requestCode, resultCode, data, currentPosition)
    }

    /**
     * Null when no VideoListUiFragmentManager is stored for this fragment, in which case every
     * handler returns without change.
     */
    private fun getListAdapter(): VideoFeedAdapter? {
        val videoListFragmentManager = FragmentCache.tryGetObject(
            fragment,
            VideoListUiFragmentManager::class.java
        )
        return videoListFragmentManager?.adapter
    }


    /**
     * Each call adds another set of fragment-owned observers and another lifecycle observer, so
     * handlers run once per call.
     */
    override fun onRetry() {
        getShareService()?.apply {
            FragmentCache.putPageObject(fragment, "IShare", this)
            getEvents().observe(fragment) { onShareCountChanged(it) }
            getLoadState().observe(fragment) { onShareCountChanged(it) }
            getPlayState().observe(fragment) { onImageChanged(it) }
            getRefreshState().observe(fragment) { deleteVideo(it) }
            getErrorMessage().observe(fragment) { handleScrollToNext(it) }
        }
        getCommentService()?.apply {
            FragmentCache.putPageObject(fragment, "IComment", this)
            getFollowState().observe(fragment) { onCommentCountChanged(it) }
            getDownloadState().observe(fragment) { onImageChanged(it) }
        }
        fragment.run {
            lifecycle.addObserver(object : DefaultLifecycleObserver {
                override fun onResume(owner: LifecycleOwner) {
                    super.onResume(owner)
                    onResumed()
                }

                override fun onDestroy(owner: LifecycleOwner) {
                    super.onDestroy(owner)
                    // Pairs with observeForever below; without this removal the bus would keep
                    // calling this manager after the fragment is destroyed.
                    VideoStateBus.stateLiveData.removeObserver(likeStatusObserver)
                }
            })
        }
        VideoStateBus.stateLiveData.observeForever(likeStatusObserver)
    }

    fun onResumed() {
    }

    private fun getPlayerListManager() = FragmentCache.tryGetObject(
        fragment,
        PlayerListFragmentManager::class.java
    )

    /**
     * Only records the index; the handlers above read it as their first guess for the current row.
     */
    override fun onPageSelected(position: Int) {
        currentPosition = position
    }

    private fun getCommentService(): VideoInfoProvider? {
        return commentService.value
    }

    private fun getShareService(): VideoFeedContract? {
        return shareService.value
    }

    /**
     * The parent is told it is ready only when this fragment is a VideoListFragment for which
     * isState1 holds and the parent implements ReadyCallback.
     */
    override fun onPageFocused(position: Int) {
        dispatchFragmentVisible(fragment)
    }

    private fun dispatchFragmentVisible(fragment: Fragment) {
        if (isVideoListVisible())
            (fragment.parentFragment as? ReadyCallback)?.onReady()
    }

    private fun isVideoListVisible() = fragment is VideoListFragment && (fragment as VideoListFragment).isState1()

    /**
     * Same test as isSameVideoItem with the arguments swapped; items other than video and image
     * list items never match.
     */
    private fun isSameVideo(vid: String?, multiItem: FeedItem?): Boolean {
        return when (multiItem) {
            is FeedItem.VideoItem -> multiItem.videoItem.vid == vid
            is FeedItem.ImageListItem -> multiItem.videoItem.vid == vid
            else -> false
        }
    }

}
