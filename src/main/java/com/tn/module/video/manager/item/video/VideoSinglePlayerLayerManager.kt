/*
 * Binds one video feed item to a shared player view and drives its playback. updateLayer stores
 * the item, gives it a fresh player id, picks a URL and builds a VideoModel. bindLayer builds the
 * model again off the main thread, then calls startPlay. startPlay moves the fragment-wide
 * TnVideoView into this layer, binds the model, applies any known surface and starts the player.
 * Surface callbacks keep the surface field current. Player callbacks show the layer, forward
 * progress, retry prepare or fall back from H265. updateLayer must run before bindLayer, since
 * startPlay needs layerBinding and getPlayer needs the playerId.
 */
package com.tn.module.video.manager.item.video

import ad.model.FeedItem
import adapter2.LayerBinder
import android.content.Context
import android.text.TextUtils
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ActionViewHolderFactory.ActionViewHolder
import app.adapter.SectionViewHolderFactory.SectionViewHolder
import app.lifecycle.observer.LifecycleObserverCallbacks
import app.ui2.StimulateAdBinding
import app.ui2.VideoItemBinding
import app.ui2.VideoLayerBinding
import app.ui2.VideoListBinding
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.ThreadUtils
import com.snail.sdk.exo.videocache.download.DownloadCounters
import com.snail.sdk.exo.videocache.download.DownloadTaskMap
import com.snail.sdk.exo.videocache.download.SourceInfo2
import com.snail.sdk.player.core.TnPlayerErrorCode
import com.snail.sdk.player.core.config.PlayerConfig
import com.snail.sdk.player.view.TnVideoView
import com.tn.module.video.dot.VideoDotReport
import com.tn.module.video.ext.isState4
import com.tn.module.video.ext.makeInvisible
import com.tn.module.video.ext.runOnMainThread
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.fragment.VideoFragmentInteractManager
import com.tn.module.video.util.VideoAppUtils
import com.tn.module.video.util.VideoSizeUtils
import com.tn.sdk.base.cache.FragmentCache
import com.tn.sdk.base.cache.FragmentLazyValue
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.home.bean.VideoUrlList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import logging.Logger2
import media.callback.SurfaceListener
import media.player.Player3
import player.factory.PlayerManagerFactory
import player2.ExtendedPlayerListener
import player2.PlayerListener
import player2.VideoModel
import events.PlayerEventFilter
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter.ViewHolder
import java.util.UUID

/**
 * 一个视频对应两个 layer [2,7]
 */
class VideoSinglePlayerLayerManager(
    private val fragment: Fragment,
    private val holder: ViewHolder
) : LayerBinder<VideoLayerBinding>,
    PlayerListener,
    SurfaceListener,
    LifecycleObserverCallbacks ,
    PlayerEventFilter{

    /**
     * Adapter position from the last updateLayer, -1 before it; isCurrentHolderVisible compares it
     * with the visible range.
     */
    private var position = -1
    private var multiItem: FeedItem? = null
    /**
     * Set by initVideoModel, by the stimulate branch of updateLayer, or by the bindLayer
     * coroutine; startPlay returns early while it is null.
     */
    private var videoModel: VideoModel? = null
    /**
     * Last surface reported by the TnVideoView callbacks, null after onSurfaceDestroyed; startPlay
     * and playH264 reapply it only while isValid is true.
     */
    var surface: Surface? = null
    private var interactManager: VideoFragmentInteractManager? = null
    private var layerBinding: VideoLayerBinding? = null
    private var videoInfo: AfVideoInfo? = null
    /**
     * Counts prepare retries after status 3003; reset on every full (payload-free) updateLayer and
     * capped at 3 in onStatusChanged.
     */
    private var retryCount = 0
    /**
     * The JVM accessor names are renamed so the generated getter does not clash with the
     * getPlayer() function declared below.
     */
    @get:JvmName("getPlayerValue") @set:JvmName("setPlayerValue")
    var player: ExtendedPlayerListener? = null

    /**
     * True only when position equals the first or the last visible item position of the first
     * child of the pager. For example, with first=4 and last=5, position 5 is visible and position
     * 6 is not. Any fragment other than VideoListFragment always gives false. The casts throw if
     * that child is not a RecyclerView with a LinearLayoutManager.
     */
    private val isCurrentHolderVisible: Boolean
        get() {
            if (fragment is VideoListFragment) {
                val recyclerView = (fragment.binding as VideoListBinding).pager.getChildAt(0) as RecyclerView
                val manager = recyclerView.layoutManager as LinearLayoutManager
                val findFirstVisibleItemPosition = manager.findFirstVisibleItemPosition()
                val findLastVisibleItemPosition = manager.findLastVisibleItemPosition()
                Logger2.debug(
                    TAG,
                    "currentHolderIsVisible position=$position,firstVisiblePosition=$findFirstVisibleItemPosition,lastVisiblePosition=$findLastVisibleItemPosition"
                )
                if (position == findFirstVisibleItemPosition ||
                    position == findLastVisibleItemPosition
                ) {
                    return true
                }
            }
            return false
        }

    /**
     * Resolves the interact manager on first access and caches it; a null result is looked up
     * again on the next access.
     */
    private val lazyInteractManager: VideoFragmentInteractManager?
        get() {
            if (interactManager == null) {
                interactManager = FragmentLazyValue(
                    VideoFragmentInteractManager::class.java,
                    fragment
                ).value
            }
            return interactManager
        }

    /**
     * Returns the first entry of type 5, otherwise the first of type 4, otherwise null; a null
     * list also gives null. For types [4, 5, 4], the second entry wins.
     */
    private fun pickVideoUrl(videoUrlList: List<VideoUrlList>?): VideoUrlList? {
        var urlInfo: VideoUrlList? = null
        //优先取 type 5，没有时再取 type 4
        if (videoUrlList != null) {
            for (info in videoUrlList) {
                if (info.type == 5) {
                    urlInfo = info
                    break
                }
            }
        }
        if (urlInfo == null) {
            if (videoUrlList != null) {
                for (info in videoUrlList) {
                    if (info.type == 4) {
                        urlInfo = info
                        break
                    }
                }
            }
        }
        return urlInfo
    }

    /**
     * Decoder-error fallback. The listener is the PlayerEventFilter while the model is rebound and
     * the PlayerListener at the end, the same order startPlay uses. Playback starts only if this
     * holder is on screen.
     */
    private fun playH264() {
        Logger2.debug(TAG, "playH264: position=$position , mVideoModel=$videoModel")
        if (fragment.activity != null) {
            PlayerManagerFactory.detachCallbacks(fragment.requireContext())
        }
        getPlayer()?.setPlayerListener(holder as PlayerEventFilter)

        if (videoModel == null) {
            return
        }

        if (multiItem is FeedItem.VideoItem) {
            val url = (multiItem as FeedItem.VideoItem).videoItem.url
            // Only URLs containing "_h265" are rewritten, for example "a_h265.mp4" becomes
            // "a.mp4"; any other URL only gets its surface reapplied and a conditional start.
            if (url != null && url.contains("_h265")) {
                val realPlayUrl = url.replace("_h265", "")
                (multiItem as FeedItem.VideoItem).videoItem.url =
                    realPlayUrl
                // The new model is built from videoInfo.url, not from the rewritten item URL, and
                // is kept only when videoInfo.url is non-null.
                if (videoInfo?.url != null) {
                    videoModel =
                        VideoModel(videoInfo?.url!!, true, afVideoInfo = videoInfo)
                }
                getPlayer()?.bindVideoModel(videoModel!!)
            }
        }
        if (surface != null && surface!!.isValid) {
            setDisplay(surface)
        }
        if (isCurrentHolderVisible) {
            getPlayer()?.start()
        }
        getPlayer()?.setPlayerListener(holder as PlayerListener)
    }

    /**
     * Item URLs that isNonHttpUrl accepts, or fragments in isState4, play the item URL directly.
     * All other items use videoInfo.url, and the model is null when that is absent. An empty item
     * URL returns early and leaves the previous videoModel in place.
     */
    private fun initVideoModel(item: FeedItem.VideoItem) {
        if (TextUtils.isEmpty(item.videoItem.url)) {
            Logger2.error(TAG, "play url is null !!!!")
            return
        }
        val isLocalMode = fragment is VideoListFragment && (fragment as VideoListFragment).isState4()
        videoModel = if (VideoAppUtils.isNonHttpUrl(item.videoItem.url) || isLocalMode) {
            VideoModel(item.videoItem.url, true, afVideoInfo = videoInfo)
        } else if (VideoAppUtils.isPlainUrl(
                videoInfo?.url
            )
        ) {
            VideoModel(videoInfo?.url!!, true, afVideoInfo = videoInfo)
        } else {
            if (videoInfo?.url != null) {
                VideoModel(videoInfo?.url!!, true, afVideoInfo = videoInfo)
            } else {
                null
            }
        }
        Logger2.debug(TAG, "init viewModel success !!!")
    }


    /**
     * 选出播放地址，登记下载信息，并回写到 videoInfo 的播放地址
     */
    private fun cacheVideoUrl() {
        // The picked URL is written back to videoInfo.url, which is why updateLayer calls this
        // before initVideoModel.
        val preViewInfo = videoInfo
        val videoUrl = pickVideoUrl(preViewInfo?.videoUrlList)
        if (videoUrl != null) {

            if(videoUrl.url != null){
                // The source is registered under its URL with "video/mp4" as its type; an unknown
                // file size becomes 0.
                val sourceInfo = SourceInfo2(
                    videoUrl.url!!, videoUrl.fileSize ?: 0L,
                    "video/mp4")
                DownloadTaskMap.tasks.put(videoUrl.url!!, sourceInfo)
            }
            // An entry with an empty URL leaves the current url as it is, unless that is empty
            // too, in which case rawlVideoUrl is used. If no entry is picked at all, url is not
            // touched.
            if (!TextUtils.isEmpty(videoUrl.url)) {
                preViewInfo?.url = videoUrl.url ?: ""
            } else if (TextUtils.isEmpty(preViewInfo?.url)) {
                preViewInfo?.url = preViewInfo?.rawlVideoUrl ?: ""
            }
        }
    }

    /**
     * Only VideoListFragment reports, tagging the error with its fromType; other fragments drop
     * it.
     */
    private fun reportError(code: Int) {
        if (fragment is VideoListFragment) {
            val from = fragment.fromType
            VideoDotReport.reportError(code, from, videoInfo)
        }
    }

    private fun setDisplay(surface: Surface?) {
        Logger2.debug(TAG, "setDisplay: surface=$surface , position=$position")
        getPlayer()?.setSurface(surface)
    }

    /**
     * Only an ActionViewHolder with VideoItemBinding or a SectionViewHolder with
     * StimulateAdBinding has a video layer; every other holder gets null.
     */
    override fun createLayerBinding(holder: ViewHolder): VideoLayerBinding? {
        if (holder is ActionViewHolder && holder.binding is VideoItemBinding) {
            return (holder.binding as VideoItemBinding).layerVideo
        } else if (holder is SectionViewHolder && holder.binding is StimulateAdBinding) {
            return (holder.binding as StimulateAdBinding).layerVideo
        }
        return null
    }

    /**
     * Creates the player lazily from videoInfo.playerId while the fragment is attached. It stays
     * null until both exist, and once created the same instance is returned from then on.
     */
    fun getPlayer(): ExtendedPlayerListener? {
        if (player == null) {
            if (videoInfo?.playerId != null && fragment.activity != null) {
                player =
                    PlayerManagerFactory.getPlayerManager(videoInfo?.playerId!!, fragment.requireContext())
            }
        }
        return player
    }

    override fun updateLayer(
        context: Context,
        holder: ViewHolder,
        layerBinding: VideoLayerBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // These fields are stored before the payload check, so partial updates still refresh the
        // position and binding that startPlay and the visibility check use.
        this.layerBinding = layerBinding
        this.multiItem = multiItem
        this.position = position

        // A payload update stops here: there is no retry reset, no new playerId and no new model.
        if (payload != null) {
            return
        }
        retryCount = 0
        if (multiItem is FeedItem.VideoItem) {
            Logger2.debug(TAG, "onBindViewHolder: position=" + position + " , url=" + multiItem.videoItem.url)
            videoInfo = multiItem.videoItem
            if (videoInfo != null) {
                // Every full bind gets a fresh random playerId, which getPlayer uses only if no
                // player exists yet.
                videoInfo!!.playerId = UUID.randomUUID().toString()
            }
            cacheVideoUrl()
            initVideoModel(multiItem)
        } else if (multiItem is FeedItem.StimulateItem) {
            val stimulate = multiItem.stimulate
            videoInfo = stimulate
            var urlInfo: VideoUrlList? =null
            // Stimulate items look only for type 4 and fall back to stimulate.url when that URL is
            // empty. Their model is bound to the player right away, while VideoItem models are
            // bound later in startPlay.
            for (item: VideoUrlList in stimulate.videoUrlList)  {
                if (item.type == 4){
                    urlInfo = item
                    break
                }
            }

            val url = urlInfo?.url
            val videoUrl = if (TextUtils.isEmpty(url)) stimulate.url else url
            if (videoUrl != null) {
                videoModel = VideoModel(videoUrl, true, afVideoInfo = videoInfo)
            }
            videoModel?.let { getPlayer()?.bindVideoModel(it) }
        }
    }

    override fun bindLayer(
        context: Context,
        holder: ViewHolder,
        layerBinding: VideoLayerBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        Logger2.debug(TAG, "dispatchPlayerEvent------>")
        if (multiItem is FeedItem.VideoItem) {
            videoInfo = multiItem.videoItem
            val info = videoInfo
            // The model is built on the IO dispatcher; info holds the item current at launch time.
            fragment.lifecycleScope.launch (Dispatchers.IO){
                if (TextUtils.isEmpty(multiItem.videoItem.url)) {
                    return@launch
                }
                val model = if (VideoAppUtils.isPlainUrl(info?.url)) {
                    VideoModel(info?.url!!, true, afVideoInfo = info)
                } else {
                    if (info?.url != null) {
                        VideoModel(info.url!!, true, afVideoInfo = info)
                    } else {
                        null
                    }
                }

                ThreadUtils.runOnUiThread {
                    // The identity check drops the result if another bind has replaced videoInfo
                    // in the meantime. For example, a quick rebind from item A to item B makes A's
                    // coroutine skip startPlay.
                    if (videoInfo === info) {
                        videoModel = model
                        startPlay()
                    }
                }
            }
        }
    }

    /**
     * Needs layerBinding from updateLayer and a non-null videoModel. One TnVideoView per fragment
     * is kept in FragmentCache and created only while the activity is alive. startPlay moves that
     * view into this layer, binds the model and starts playback only when the interact manager
     * reports it is resumed.
     */
    fun startPlay() {
        Logger2.debug(TAG, "startPlay: position=$position , mVideoModel=$videoModel")
        if (layerBinding == null) {
            Logger2.error(TAG, "startPlay: layerBinding is null !!!")
            return
        }
        if (videoModel == null) {
            Logger2.error(
                TAG,
                "mVideoModel is null !!! please setVideoModel first before play , position=$position"
            )
            return
        }

        if (fragment.activity != null) {
            PlayerManagerFactory.detachCallbacks(fragment.requireContext())
        }
        getPlayer()?.setPlayerListener(holder as PlayerEventFilter)

        var tnVideoView = FragmentCache.tryGetObject(fragment, TnVideoView::class.java) as TnVideoView?
        if (tnVideoView == null) {
            Logger2.debug(TAG, "startPlay: new first tnVideoView and add to this , position=$position")
            if (!VideoAppUtils.isActivityGone(fragment.activity)) {
                tnVideoView = TnVideoView(fragment.requireContext())
                FragmentCache.putObject(fragment, tnVideoView)
            }
        } else if (tnVideoView.parent is ViewGroup) {
            Logger2.debug(TAG, "startPlay: tnVideoView detach from parent")
            val viewGroup = tnVideoView.parent as ViewGroup
            // removeAllViews clears every child of the old parent, not just the video view, before
            // the view is re-added here.
            viewGroup.removeAllViews()
            Logger2.debug(TAG, "startPlay: tnVideoView attach to this , position=$position")
        }

        // The view is sized from the item's width and heigh through VideoSizeUtils.
        if (multiItem is FeedItem.VideoItem) {
            val item = multiItem as FeedItem.VideoItem
            Logger2.debug(TAG, "startPlay url:" + (multiItem as FeedItem.VideoItem).videoItem.url)
            tnVideoView?.layoutParams = VideoSizeUtils.getVideoLayoutParams(
                fragment.requireActivity(),
                item.videoItem.width, item.videoItem.heigh
            )
        } else if (multiItem is FeedItem.StimulateItem) {
            val item = multiItem as FeedItem.StimulateItem
            Logger2.debug(TAG, "startPlay url:" + (multiItem as FeedItem.StimulateItem).stimulate.url)
            tnVideoView?.layoutParams = VideoSizeUtils.getVideoLayoutParams(
                fragment.requireActivity(),
                item.stimulate.width,
                item.stimulate.heigh
            )
        }

        // Registers this manager for surface callbacks, so onSurfaceAvailable and
        // onSurfaceDestroyed update this layer's surface.
        tnVideoView?.singleSurfaceListener = this
        if (tnVideoView != null) {
            layerBinding?.root?.addView(tnVideoView)
        }
        tnVideoView?.initRenderContainer()
        // The layer stays invisible until onRenderedFirstFrame, or until onPrepared when the
        // render type is TEXTURE_VIEW.
        layerBinding?.root?.makeInvisible()
        getPlayer()?.bindVideoModel(videoModel!!)
        //surface 已可用时直接设置
        if (surface != null && surface!!.isValid) {
            setDisplay(surface)
        }
        // If the interact manager is missing or not resumed, the model stays bound but the player
        // is not started.
        if (lazyInteractManager != null && lazyInteractManager!!.isResumed) {
            getPlayer()?.start()
        }
        // The PlayerListener is attached last, so player callbacks reach the holder only after
        // setup has finished.
        getPlayer()?.setPlayerListener(holder as PlayerListener)
    }

    fun getCurrentSurface(): Surface? {
        return surface
    }

    override fun getLayerIds(): List<Int> {
        return listOf(2,7)
    }

    /**
     * Forwards playback progress to the list fragment's progress view; other fragments ignore it.
     */
    override fun onTimeUpdate(currentTime: Long, bufferedTime: Long, duration: Long) {
        if (fragment is VideoListFragment) {
            fragment.videoProgress?.onProgress(currentTime,duration);
        }
    }

    override fun onPrepared(mp: Player3) {
        super.onPrepared(mp)
        // fixTextureLayout touches views, so it is posted to the main thread.
        runOnMainThread(::fixTextureLayout)
    }


    override fun onRenderedFirstFrame(mp: Player3) {
        Logger2.debug(
            TAG,
            "onRenderedFirstFrame: mp=$mp , position=$position"
        )
        // The first decoded frame reveals the layer hidden in startPlay and ends the progress
        // indicator.
        layerBinding?.root?.visibility = View.VISIBLE
        if (fragment is VideoListFragment) {
            fragment.videoProgress?.onEnd();
        }
    }

    override fun onError(mp: Player3, code: TnPlayerErrorCode, msg: String) {
        Logger2.error(TAG, "onError code=" + code + ",msg:" + msg + ",url=" + videoInfo?.url)
        // An IO error re-prepares only while a network is connected, and a decoder error switches
        // to the H264 fallback. Any other error code is only logged.
        if (code == TnPlayerErrorCode.ERROR_IO) {//网络异常
            if (NetworkUtils.isConnected()) {
                getPlayer()?.prepare()
            }
        } else if (code == TnPlayerErrorCode.ERROR_DECODER) {
            playH264()
        }
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super<LifecycleObserverCallbacks>.onDestroy(owner)
        Logger2.debug(TAG, "===========onDestroy===========")
        // Both listener types are cleared, since startPlay and playH264 set each of them.
        getPlayer()?.setPlayerListener(null as PlayerListener?)
        getPlayer()?.setPlayerListener(null as PlayerEventFilter?)
    }

    override fun onSurfaceAvailable(surface: Surface) {
        this.surface = surface
        Logger2.debug(
            TAG,
            "onSurfaceAvailable: surface=" + surface + " , position=" + position
        )
        // The new surface is stored first, so a later startPlay can reapply it, and then it is
        // handed to the player.
        setDisplay(surface)
    }

    override fun onSurfaceDestroyed(surface: Surface) {
        Logger2.debug(
            TAG,
            "onSurfaceDestroyed: surface=" + surface + " , position=" + position
        )
        this.surface = null
        // Passing null detaches the destroyed surface from the player.
        setDisplay(null)
    }

    override fun onSurfaceUpdated(surface: Surface) {}
    /**
     * Only records a surface that differs from the current one; setDisplay is not called here.
     */
    override fun onSurfaceSizeChanged(surface: Surface, width: Int, height: Int) {
        if (this.surface != surface) {
            Logger2.debug(
                TAG,
                "onSurfaceSizeChanged: surface=" + surface + " , position=" + position
            )
            this.surface = surface
        }
    }

    override fun onPause2(mp: Player3) {
        if (fragment is VideoListFragment) {
            fragment.videoProgress?.onStart();
        }
    }

    override fun onStatusChanged(mp: Player3, status: Int, message: String?) {
        // Nothing happens while offline. Status 3001 re-prepares, status 3003 may retry, and every
        // other status is reported.
        if (NetworkUtils.isConnected()) {
            when (status) {
                3001 -> {
                    getPlayer()?.prepare()
                }
                3003 -> {
                    //40040 时不重试，其余最多重试 3 次
                    val code = DownloadCounters.counts[videoInfo?.url]
                    // && binds tighter than ||, so this reports when the download counter for the
                    // URL is 40040 or when three retries are used up. Starting from retryCount 0,
                    // three 3003 events retry and the fourth reports.
                    if (code != null && code == 40040 || retryCount >= 3) {
                        reportError(status)
                    } else {
                        Logger2.debug(TAG, "3003,retry prepare")
                        retryCount++
                        getPlayer()?.prepare()
                    }
                }
                else -> {
                    reportError(status)
                }
            }
        }
    }

    private fun fixTextureLayout() {
        // Only the TEXTURE_VIEW render type shows the layer at prepare time; other render types
        // wait for the first frame.
        if (PlayerConfig.renderType === PlayerConfig.Render.TEXTURE_VIEW) {
            layerBinding?.root?.show()
        }
    }

    override fun onHolderRecycled(holder: ViewHolder) {
        Logger2.debug(TAG, "onViewRecycled: position=$position")
    }

    override fun onStart(mp: Player3) {
        Logger2.debug(TAG, "onPlayerStart: mp=$mp , position=$position")
    }

    override fun onCreate(owner: LifecycleOwner) {
        super<LifecycleObserverCallbacks>.onCreate(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super<LifecycleObserverCallbacks>.onStart(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super<LifecycleObserverCallbacks>.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super<LifecycleObserverCallbacks>.onResume(owner)
    }

    companion object {
        private const val TAG = "VideoSinglePlayerLayerManager"
    }

}
