/*
 * Drives an image carousel inside a vertical video feed: the bound item's images fill an inner
 * horizontal ViewPager2, at most 20 of them. Its pages advance through callbacks from a segmented
 * progress bar, not through user swipes. updateLayer sets up the data, pager, buttons and progress
 * bar. The attach callback starts playback and may show a guide, and the detach callback returns
 * the carousel to page 0. Lifecycle and dialog events pause or resume the bar. While the image
 * guide runs, the last image is prepended as a loop item and the looping flag blocks playback and
 * stepping until the guide's dismissal removes it.
 */
package com.tn.module.video.manager.item.image

import logging.Logger2
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2.OnPageChangeCallback
import app.adapter.ProgressViewHolderFactory
import app.lifecycle.observer.LifecycleObserverCallbacks
import app.lifecycle.observer.ListenerCallbacks
import app.ui2.ImageListBinding
import app.ui2.VideoListBinding
import adapter2.LayerBinder
import ad.model.FeedItem
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.adapte.PayloadType
import com.tn.module.video.cons.InitType
import com.tn.module.video.dot.ImageListDotManager
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.ext.hide
import com.tn.module.video.ext.isVisible
import com.tn.module.video.ext.runOnMainThread
import com.tn.module.video.ext.show
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.guide.GuideType
import com.tn.module.video.manager.guide.ImageListGuideManager
import com.tn.module.video.widget.SegmentedProgressView
import com.tn.sdk.base.cache.getGuideObject
import com.tn.sdk.base.cache.putPageObject
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.home.bean.ImageDetail
import video.feed2.PayloadState
import video.feed2.VideoFeedAdapter
import video.feed2.VideoFeedAdapter.ViewHolder

class ImageListLayerManager(
    private val fragment: Fragment,
    private val holder: ViewHolder
) : LayerBinder<ImageListBinding>, LifecycleObserverCallbacks, SegmentedProgressView.ProgressListener,
    ListenerCallbacks {

    override fun getLayerIds(): List<Int> = listOf(3)

    private var adapter: VideoFeedAdapter? = null
    private var binding: ImageListBinding? = null
    /**
     * Outer feed adapter position of the item this manager last bound; stays -1 until updateLayer
     * sees an image-list item.
     */
    private var boundPosition = -1
    /**
     * Page index inside the inner image pager, kept current by innerPageCallback and by the
     * progress bar's onNext and onPrevious.
     */
    private var currentPosition = 0

    /**
     * True only when the fragment is a VideoListFragment, a binding is set, and boundPosition
     * equals the first or last visible position of the RecyclerView that is the feed pager's first
     * child. With visible range 4..5, an item bound at 5 counts, one at 6 does not.
     */
    private val isCurrentVisible: Boolean
        get() = fragment is VideoListFragment && binding != null &&
            (fragment.binding as VideoListBinding).pager.getChildAt(0).run {
                val lm = (this as RecyclerView).layoutManager as LinearLayoutManager
                val firstVisiblePosition = lm.findFirstVisibleItemPosition()
                val lastVisiblePosition = lm.findLastVisibleItemPosition()

                Logger2.log(
                    TAG,
                    "isVisible position=$boundPosition,firstVisiblePosition=$firstVisiblePosition,lastVisiblePosition=$lastVisiblePosition"
                )
                return@run boundPosition == firstVisiblePosition
                    || boundPosition == lastVisiblePosition
            }

    /**
     * The guide manager is fetched from the fragment's guide cache on first access.
     */
    private val guideManagerLazy = lazy {
        getGuideObject(fragment, ImageListGuideManager::class.java)
    }

    /**
     * True while the guide's prepended loop item sits in the list; startPlay, skipItem,
     * reverseProgress and onResume all return early while it is set.
     */
    private var looping = false
    /**
     * Lets removeGuideItem drop index 0 only once per prepend.
     */
    private var hasPrependedItem = false
    /**
     * Set when the last page is selected or a render frame has been reported, after which
     * onVideoUrlReady returns early; cleared on detach.
     */
    private var reachedEnd = false
    /**
     * Set when the guide is bound so showImageGuideIfVisible does not request it again; cleared on
     * detach and on pause.
     */
    private var guideActive = false

    private val dotManagerLazy = HolderDelegate(ImageListDotManager::class.java, holder)

    private var currentVideoInfo: AfVideoInfo? = null

    /**
     * The list last handed to the adapter, including the loop item while looping; its size drives
     * the progress count and the skip bounds.
     */
    private var items: MutableList<FeedItem> = mutableListOf()

    /**
     * IAppProvider is resolved through ARouter's service lookup on first use.
     */
    private val appProviderLazy = lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    private val getGuideManager: ImageListGuideManager?
        get() = guideManagerLazy.value

    private val dotManager: ImageListDotManager?
        get() = dotManagerLazy.value


    private val appProvider: IAppProvider?
        get() = appProviderLazy.value


    fun getCurrentPage(): Int {
        return binding?.viewPager?.currentItem ?: 0
    }

    /**
     * setCurrentItem receives the negation of smooth, so smooth = true jumps without animation and
     * the default animates. Any fake drag is ended first, since ViewPager2 rejects setCurrentItem
     * while fake dragging.
     */
    private fun scrollToPosition(position: Int, smooth: Boolean = false) {
        runOnMainThread {
            endFakeDrag()
            binding?.viewPager?.setCurrentItem(position, !smooth)
        }
    }

    private fun saveSelectedPosition(position: Int) {
        // Stores the position in the fragment's page cache under a fixed key; callers pass outer
        // feed positions.
        putPageObject(fragment, "key_current_selected_position", position)
    }

    private fun notifyDots(ps: String) {
        dotManager?.setPlayDuration(ps)
    }

    private fun showGuide() {
        // Skipped when the guide manager says it is not showable or there is a single image. Its
        // onBeforeShow prepends the loop item, and its onDismiss hands control to finishGuide.
        if (getGuideManager?.isShowable() == false) {
            return
        }
        if (items.size == 1) {
            return
        }
        getGuideManager?.setLayerManager(this)
        getGuideManager?.bind(binding?.viewPager, object : ImageListGuideManager.GuideCallback {
            override fun onBeforeShow() {
                prependLoopItem()
            }

            override fun onDismiss() {
                finishGuide()
            }
        })
        guideActive = true
        GuideManager.showGuide(GuideType.IMAGE_LIST)
    }

    private fun checkLastPosition(position: Int) {
        // Returns when no adapter exists; with size 4, selecting position 3 sets reachedEnd.
        val size = adapter?.getSize() ?: return
        if ((position == size - 1)) {
            reachedEnd = true
        }
    }

    //显示滑动引导
    private fun showSwipeGuide() {
        // The swipe guide is requested only for the first feed item.
        if (boundPosition == 0) {
            GuideManager.showGuide(GuideType.SWIPE)
        }
    }

    /**
     * Runs on detach: clears the guide flag and returns to page 0. A prepended loop item stays
     * marked, so the guide's dismissal removes it in finishGuide. Play finish is reported only if
     * the item still counts as visible.
     */
    private fun resetState() {
        unregisterPageCallback()
        reachedEnd = false
        guideActive = false
        currentPosition = 0
        binding?.progressView?.reset()
        // Passing true here jumps back to page 0 without animating across every page.
        scrollToPosition(currentPosition, true)
        getGuideManager?.dismiss(false)
        // Checked after the reset, so the play-finish report goes out only while the item still
        // counts as visible.
        if (isCurrentVisible) {
            dotManager?.onResume()
            dotManager?.reportPlayFinish()
        }
    }

    /**
     * With [C, A, B, C], this drops the leading C, hands [A, B, C] to the adapter and shows page
     * 0; exceptions are only logged.
     */
    private fun removeGuideItem() {
        try {
            looping = false
            if (hasPrependedItem) {
                hasPrependedItem = false
                items.removeAt(0)
                adapter?.setItems(items)
                binding?.viewPager?.setCurrentItem(0, false)
            }
        } catch (e: Exception) {
            e.message?.let { Logger2.log(TAG, it) }
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onStart() {}

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Logger2.log(TAG, "onPause $boundPosition,$this")
        // Uses the default dialog type 0, so pausing also reports play finish.
        resumeWithDialogType()
        getGuideManager?.cancelShowRunnable()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        binding?.progressView?.onDestroy()
    }

    private fun updateDotManager(info: AfVideoInfo?) {
        dotManager?.setInitInfo(InitType.OTHER, boundPosition)

        if (fragment is VideoListFragment && info != null) {
            dotManager?.setVideoInfo(info, fragment.getFromType())
        }
    }

    private fun setImageData(imageList: List<ImageDetail>?) {
        // The adapter is created once per manager and reused on later binds.
        if (adapter == null) {
            adapter = VideoFeedAdapter(fragment)
        }

        val list = mutableListOf<FeedItem>()

        // Entries whose play is null are skipped, and once 20 are collected the rest are ignored,
        // so 25 images yield 20 pages.
        imageList?.forEachIndexed { _, item ->
            if (isListFull(list.size)) {
                return@forEachIndexed
            }

            item.play?.let { list.add(FeedItem.ImageItem(it)) }
        }

        items = list
        adapter?.setItems(list)
    }

    private fun setClickListeners() {
        binding?.preButton?.setOnClickListener { reverseProgress() }
        binding?.nextButton?.setOnClickListener { skipItem() }
    }

    private fun setupProgress() {
        if (!hasItems()) {
            binding?.progressView?.hide()
            return
        }
        // The loop item is not counted: 5 images plus the prepended copy give 6 items and a count
        // of 5.
        val count = if (looping) (items.size - 1) else items.size

        binding?.progressView?.apply {
            reset()
            setCount(count)
            // Registers this manager, so the bar's onNext and onPrevious move the pager.
            setListener(this@ImageListLayerManager)
        }
        // The dot manager receives the same count as the bar.
        dotManager?.setPlayTotal(count)
    }

    private fun setupPager() {
        val layoutManager = LinearLayoutManager(fragment.requireContext()).apply {
            orientation = LinearLayoutManager.HORIZONTAL
        }
        binding?.viewPager?.adapter = adapter
        // User swiping is off; pages change only through scrollToPosition.
        binding?.viewPager?.isUserInputEnabled = false
        binding?.viewPager?.offscreenPageLimit = 1
        // Unregistering first keeps repeated binds from stacking duplicate callbacks.
        binding?.viewPager?.unregisterOnPageChangeCallback(innerPageCallback)
        binding?.viewPager?.registerOnPageChangeCallback(innerPageCallback)
    }

    /**
     * Tracks the inner pager's selected page and flags when the last page is reached.
     */
    private val innerPageCallback = object : OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            super.onPageSelected(position)
            currentPosition = position
            checkLastPosition(currentPosition)
        }
    }

    private fun hasItems(): Boolean = items.isNotEmpty()

    /**
     * 手动切换下一条数据
     */
    private fun skipItem() {
        if (looping) {
            return
        }
        // Asks the bar to skip only when a next page exists; with 3 items at page 2 nothing
        // happens.
        if (currentPosition + 1 < items.size && (!looping || currentPosition + 1 < items.size - 1)) {
            binding?.progressView?.skip()
        }
    }

    /**
     * 手动切换上一条数据
     */
    private fun reverseProgress() {
        if (looping) {
            return
        }
        if (currentPosition == 0) {
            return
        }
        binding?.progressView?.reverse()
    }

    private fun registerPageCallback() {
        // Removed first so repeated binds leave a single listener on the outer feed pager.
        unregisterPageCallback()
        if (fragment is VideoListFragment) {
            (fragment.binding as VideoListBinding).pager.registerOnPageChangeCallback(pageChangeListener)
        }
    }

    private fun startPlay(isAttachedView: Boolean = false) {
        // Nothing starts while the guide loops. The attach path also resets the app provider and
        // restarts the bar from zero; an empty list leaves the bar as it is.
        if (looping) {
            Logger2.log(TAG, "startPlay isGuidePlaying $boundPosition")
            return
        }
        if (isAttachedView) {
            appProvider?.reset()
        }
        if (items.isEmpty()) {
            return
        }
        binding?.progressView?.let { bind ->
            if (!bind.isVisible()) {
                bind.show()
            }
        }
        Logger2.log(TAG, "startPlay $boundPosition isAttachedView:$isAttachedView")
        if (isAttachedView) {
            binding?.progressView?.reset()
        }
        binding?.progressView?.start()
    }

    private fun finishGuide() {
        // When not looping, no loop item was prepended and playback simply starts; otherwise the
        // loop item is removed and paused playback resumes.
        if (!looping) {
            looping = false
            startPlay()
        } else {
            removeGuideItem()
            resumePlayback()
        }
    }

    private fun unregisterPageCallback() {
        if (fragment is VideoListFragment) {
            (fragment.binding as VideoListBinding).pager.unregisterOnPageChangeCallback(pageChangeListener)
        }
    }

    /**
     * Acts only on page 0: [A, B, C] becomes [C, A, B, C] and the pager jumps to page 1, so A
     * stays on screen with C to its left. Needs the adapter that setImageData creates during
     * binding.
     */
    private fun prependLoopItem() {
        looping = true
        val newList = mutableListOf<FeedItem>()
        val original = adapter!!.items

        val index = original.size - 1
        if (index < 0) {
            return
        }
        try {
            if ((currentPosition == 0) && (index < original.size)) {
                newList.add(original[index])
                newList.addAll(original)
                items = newList
                adapter?.setItems(newList)
                hasPrependedItem = true
                if (looping && newList.size > 0) {
                    binding?.viewPager?.setCurrentItem(1, false)
                }
            }
        } catch (e: Exception) {
            e.message?.let { Logger2.log(TAG, it) }
        }
    }

    private fun endFakeDrag() {
        if (binding?.viewPager?.isFakeDragging == true) {
            binding?.viewPager?.endFakeDrag()
        }
    }

    /**
     * Callback on the outer feed pager; each selected feed position is saved to the page cache.
     */
    private val pageChangeListener = object : OnPageChangeCallback() {
        override fun onPageSelected(position: Int) {
            Logger2.log("process-ab", "position$position")
            saveSelectedPosition(position)
        }
    }

    override fun createLayerBinding(holder: ViewHolder): ImageListBinding? {
        // A layer binding exists only for a ProgressViewHolder whose binding is an
        // ImageListBinding; any other holder gets null.
        return when (holder) {
            is ProgressViewHolderFactory.ProgressViewHolder -> {
                val binding = holder.binding
                if (binding is ImageListBinding) binding else null
            }

            else -> null
        }
    }

    override fun updateLayer(
        context: Context,
        holder: ViewHolder,
        layerBinding: ImageListBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // Share and comment payloads return before any state changes, so those partial updates
        // leave the carousel, pager and progress bar untouched.
        if (payload != null && (payload.type == PayloadType.SHARE || payload.type == PayloadType.COMMENT)) {
            return
        }
        binding = layerBinding
        if (multiItem is FeedItem.ImageListItem) {
            Logger2.log(TAG, "onBindViewHolder: position=$position , item=$multiItem")
            boundPosition = position
            currentVideoInfo = multiItem.videoItem

            setImageData(currentVideoInfo?.imageUrlList)

            // 配置 ViewPager 与适配器
            setupPager()

            // 初始化点击事件 + 绑定进度播放状态
            setClickListeners()
            setupProgress()
            registerPageCallback()
            updateDotManager(currentVideoInfo)
            showSwipeGuide()
        }
    }

    override fun notifyListenerWithData(holder: ViewHolder?, multiItem: FeedItem) {
        // Runs on attach: the init report and the saved position come first, then the guide check,
        // then playback from a fresh bar.
        Logger2.log(TAG, "onViewAttachedToWindow: position=$boundPosition")
        dotManager?.reportInitPlayer()
        saveSelectedPosition(boundPosition)
        showGuide()
        notifyDots("AttachedToWindow")
        startPlay(true)
    }

    override fun notifyListener(holder: ViewHolder?) {
        Logger2.log(TAG, "onViewDetachedFromWindow: position=$boundPosition")
        resetState()
    }

    fun onVideoUrlReady(url: String, position: Int) {
        // Reports a render frame at most once per attach: only for the visible bound position,
        // after which reachedEnd makes later calls return.
        if (isCurrentVisible && boundPosition == position) {
            if (reachedEnd) {
                return
            }
            dotManager?.reportRenderFrame(url)
            reachedEnd = true
        }
    }

    override fun bindLayer(
        context: Context,
        holder: ViewHolder,
        layerBinding: ImageListBinding?,
        position: Int,
        multiItem: FeedItem,
        payload: PayloadState?
    ) {
        // A play update restarts the bar from zero for image-list items.
        if (multiItem is FeedItem.ImageListItem) {
            Logger2.log(TAG, "onPlayUpdate: position=$position , item=$multiItem")
            startPlay(isAttachedView = true)
        }
    }

    fun onDialogLifecycle(owner: Int) {
        // The destroy code resumes playback; the resume code pauses the bar without a play-finish
        // report.
        when (owner) {
            LIFECYCLE_STATE_DESTROY -> {
                Logger2.log(TAG, "dialogObserve LIFECYCLE_STATE_DESTROY $boundPosition")
                resumePlayback()
            }

            LIFECYCLE_STATE_RESUME -> {
                Logger2.log(TAG, "dialogObserve LIFECYCLE_STATE_RESUME $boundPosition")
                resumeWithDialogType(1)
            }
        }
    }

    fun resumeWithDialogType(dialogType: Int? = 0) {
        // Pauses the bar on the main thread, but only for a visible item with images. Dialog type
        // 1 skips the play-finish report, while other types send it.
        if (!isCurrentVisible) {
            return
        }
        if (items.isEmpty()) {
            return
        }
        guideActive = false
        if (dialogType != 1) {
            dotManager?.reportPlayFinish()
        }
        runOnMainThread {
            Logger2.log(TAG, "pause $boundPosition")
            binding?.progressView?.onPause()
        }
    }

    override fun onNext(index: Int) {
        // True when playback wraps from the last page back to 0. With 4 items, currentPosition 3
        // and index = 0, the wrap jumps straight to page 0 instead of animating back across every
        // page.
        val lastComplete = (currentPosition + 1 >= items.size && index == 0)
        currentPosition = index
        if (!isCurrentVisible) {
            return
        }
        scrollToPosition(currentPosition, lastComplete)
        dotManager?.setSourceType(index)
        // 视频结束，上报数据
        if (index == 0) {
            dotManager?.addPlayComplete()
        }
    }

    override fun onPrevious(index: Int) {
        // Uses the default flag, so stepping back animates to the previous page.
        currentPosition = index
        scrollToPosition(currentPosition)
    }


    fun resumePlayback() {
        // For a visible item with images, resumes the bar, may request the image guide and records
        // the play duration.
        if (!isCurrentVisible) {
            return
        }
        if (items.isEmpty()) {
            return
        }
        Logger2.log(TAG, "resume $boundPosition")
        binding?.progressView?.onResume()
        showImageGuideIfVisible()
        dotManager?.setPlayDuration("resume")
    }

    private fun showImageGuideIfVisible() {
        // The guide is requested only when visible, not looping, non-empty, showable, holding more
        // than one image and not already active.
        if (!isCurrentVisible) {
            return
        }
        if (looping) {
            return
        }
        if (items.isEmpty()) {
            return
        }
        if (getGuideManager?.isShowable() == false) {
            return
        }
        if (items.size == 1) {
            return
        }
        if (guideActive) {
            Logger2.log(TAG, "guideIng return $boundPosition")
            return
        }
        GuideManager.showGuide(GuideType.IMAGE_LIST)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
        // Skipped while looping, because the guide's dismissal resumes playback through
        // finishGuide.
        if (!looping) {
            Logger2.log(TAG, "onResume $boundPosition")
            resumePlayback()
        }
    }

    override fun onHolderRecycled(holder: ViewHolder) {}

    /**
     * Caps each carousel at 20 images.
     */
    private fun isListFull(imageListSize: Int): Boolean = imageListSize >= 20

    companion object {
        private const val TAG = "ImageListLayerManager"
        private const val LIFECYCLE_STATE_DESTROY = 2
        private const val LIFECYCLE_STATE_RESUME = 1
    }
}
