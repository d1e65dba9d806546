/*
 * Runs a bottom panel where the user holds an effect item to apply an animation effect to the
 * edited video over a span of playback, and releases it to end the span. Each span is drawn on a
 * timeline and kept in effectConfigList, with the most recent entry last. Undo moves entries to
 * effectBackoffList, and redo moves them back. The view is its own LifecycleOwner, so the view
 * model's LiveData reaches it only between attach and detach. setEditorViewModel must be called
 * before playback, effects or progress do anything. openAnim and closeAnim bracket one editing
 * session, and closeAnim either commits or reverts it.
 */
package com.talriza.chat.camera.widget

import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clip.ClipSegment
import com.galviza.filter.VideoFilter
import com.talriza.chat.R
import com.talriza.chat.camera.edit.helper.VideoProgressManager
import com.talriza.chat.camera.edit.widget.ElasticScrollLayout
import com.talriza.chat.camera.recorder.bean.AnimationEffectInfo
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.camera.recorder.widget.timeline.ColorCoverView
import com.talriza.chat.camera.recorder.widget.timeline.TimeLineView
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.exposure.ExposureScrollListener
import com.talriza.chat.utils.AnimUtils
import app.util2.AndroidUtils
import app.video.clip.EditorPlayerViewModel
import app.editor2.EffectInfo
import app.editor2.ItemClickListener
import app.editor2.SpaceItemDecoration
import camera.effects.EffectAdapter
import json.JsonUtils
import camera.edit.TextEditorController
import thumb.ThumbAdapter
import app.view2.ViewSlideAnimations

/**
 * Presses and releases come through EffectAdapter's two listeners, and the undo, redo, play and
 * text buttons come through onClick.
 */
class CameraEditEffectView @JvmOverloads constructor(
    mContext: Context, attr: AttributeSet? = null, defStyle: Int = 0
) : FrameLayout(mContext, attr, defStyle), View.OnClickListener, LifecycleOwner,
    ItemClickListener, EffectAdapter.OnItemTapUpListener {

    /**
     * Effects applied in this session, in the order they were added. finishEffect closes only the
     * last entry, and undo pops only the last entry, so the order matters.
     */
    private val effectConfigList = ArrayList<AnimationEffectInfo>()
    /**
     * Stack of undone effects that redo pops from its end. closeAnim clears it, so redo never
     * reaches across sessions.
     */
    private val effectBackoffList = ArrayList<AnimationEffectInfo>()

    private var editorViewModel: EditorPlayerViewModel? = null

    private var scrollLinearLayoutManager: ScrollEnableLinearLayoutManager? = null

    /**
     * Wall-clock time at which an effect last finished. setCurrentPosition drops timeline updates
     * for 100 ms after it, and addEffect resets it to 0 so updates resume at once.
     */
    private var lastPlayTime: Long = 0L

    private val thumbnailLayout: FrameLayout
    private val elasticScrollLayout: ElasticScrollLayout
    private val thumbnailRv: RecyclerView
    private val backView: View
    private val forwardView: View
    private val playPauseView: View
    private val timeLineView: TimeLineView

    private val effectItemRv: RecyclerView

    private var isSelecting: Boolean = false

    private lateinit var lifecycleRegistry: LifecycleRegistry

    private var textEditorInputControl: TextEditorController? = null
    private var thumbnailAdapter: ThumbAdapter? = null
    private var effectAdapter: EffectAdapter? = null

    private var exposureHelper: ExposureScrollListener? = null

    /**
     * Distinct effect items seen since the last report. It stays null until the first one is
     * recorded.
     */
    private var exposedEffects: ArrayList<CameraEffectTypeId>? = null

    init {
        inflate(context, R.layout.view_camera_effect_editor, this)
        thumbnailLayout = findViewById(R.id.camera_edit_thumbnail_layout)
        elasticScrollLayout = findViewById(R.id.elastic_scroll_layout)
        thumbnailRv = findViewById(R.id.rv_thumbnail)
        timeLineView = findViewById(R.id.video_timeline)
        timeLineView.setFilterView(findViewById<ColorCoverView>(R.id.cameraFilterView))
        effectItemRv = findViewById(R.id.camera_edit_effect_item_list)
        backView = findViewById(R.id.camera_edit_back_off)
        forwardView = findViewById(R.id.camera_edit_forward)
        backView.isEnabled = false
        forwardView.isEnabled = false
        backView.setOnClickListener(this)
        forwardView.setOnClickListener(this)

        playPauseView = findViewById(R.id.camera_edit_play_pause)
        playPauseView.setOnClickListener(this)

        val editorView = findViewById<View>(R.id.edit)
        editorView.setOnClickListener(this)

        // Starting at CREATED keeps the observers added in setEditorViewModel inactive, because
        // LiveData delivers only from STARTED upward. onAttachedToWindow then raises the state to
        // RESUMED.
        lifecycleRegistry = LifecycleRegistry(this)
        lifecycleRegistry.currentState = Lifecycle.State.CREATED

        // This runs last because it uses the views looked up above.
        initEffectList()
    }

    /**
     * Wires the view model's streams into this view: the track list feeds the thumbnails,
     * transition feeds the play button, scale feeds the timeline position, and filter feeds
     * onPlayEnd. Playback is then paused. With a null model nothing is observed, and later calls
     * that use it do nothing.
     */
    fun setEditorViewModel(viewModel: EditorPlayerViewModel?) {
        editorViewModel = viewModel
        VideoProgressManager.getInstance().refreshProgress()
        editorViewModel?.run {
            getTrackLive().observe(this@CameraEditEffectView, { setVideoList(it) })
            getTransitionLive().observe(this@CameraEditEffectView, { updatePlayState(it) })
            getScaleLive().observe(this@CameraEditEffectView, { updateProgress(it) })
            getFilterLive().observe(this@CameraEditEffectView, { onPlayEnd(it) })
            pause()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        lifecycleRegistry.currentState = Lifecycle.State.RESUMED
        // The call is posted so the height is read after the first layout pass, not while it is
        // still 0.
        post { updateViewHeight() }
    }

    override fun onClick(v: View?) {
        if (v == null) {
            return
        }
        // Clicks on the same view within 600 ms are dropped.
        if (AndroidUtils.isRepeatedClick(v, 600)) {
            return
        }
        // All buttons are ignored while the timeline reports an effect span as still being drawn.
        if (timeLineView.isStarting) {
            return
        }
        when (v.id) {
            R.id.edit -> {
                // Each action runs when the click animation's callback fires, not at the moment of
                // the tap.
                AnimUtils.playClickAnim(v) { _, _ -> showTextEditor() }
            }
            R.id.camera_edit_back_off -> {
                AnimUtils.playClickAnim(v) { _, _ -> undo() }
            }
            R.id.camera_edit_forward -> {
                AnimUtils.playClickAnim(v) { _, _ -> redo() }
            }
            R.id.camera_edit_play_pause -> {
                AnimUtils.playClickAnim(v) { _, _ -> togglePlayState(v) }
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // DESTROYED makes LiveData remove every observer registered with this owner.
        lifecycleRegistry.currentState = Lifecycle.State.DESTROYED
        thumbnailAdapter?.release()
    }

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    private fun initEffectList() {
        val rvHeight = context.resources
            .getDimensionPixelOffset(R.dimen.camera_edit_effect_item_content_height)
        // The row is split into 9 equal thumbnail slots. For example, with a 1080 px screen, a 120
        // px content width and a 42 px margin, the result is 918 / 9 = 102 px. The padding is then
        // (1080 - 918) / 2 = 81 px on each side, which also absorbs any remainder from the integer
        // division.
        val thumbNailWidth = (AndroidUtils.getScreenWidth(context)
                - context.resources
            .getDimensionPixelOffset(R.dimen.camera_edit_effect_item_content_width)
                - context.resources.getDimensionPixelOffset(R.dimen.camera_edit_effect_item_margin)) / 9
        val thumbnailLayoutPadding =
            (AndroidUtils.getScreenWidth(context) - 9 * thumbNailWidth) / 2

        val layoutParams = thumbnailLayout.layoutParams
        if (layoutParams is ConstraintLayout.LayoutParams) {
            layoutParams.marginStart = thumbnailLayoutPadding
            layoutParams.marginEnd = thumbnailLayoutPadding
            thumbnailLayout.layoutParams = layoutParams
        }

        thumbnailAdapter = ThumbAdapter(
            context,
            ArrayList(),
            9,
            thumbNailWidth,
            rvHeight,
            thumbnailRv
        )
        thumbnailRv.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        thumbnailRv.adapter = thumbnailAdapter

        scrollLinearLayoutManager = ScrollEnableLinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        effectItemRv.layoutManager = scrollLinearLayoutManager
        effectItemRv.setHasFixedSize(true)

        // Grow the item width until 5 or 6 items overflow the row by more than half an item
        var divideOk = true
        val checkDivideWidth = AndroidUtils.getScreenWidth(context) - AndroidUtils.dpToPxInt(context, 16)
        val space = AndroidUtils.dpToPxInt(context, 8)
        var itemWidth = AndroidUtils.dpToPxInt(context, 50)

        // A worked case at density 1, where checkDivideWidth is 344 and space is 8. At width 54,
        // six items take 364, an overflow of 20, which is not more than 27. At width 56, six items
        // take 376, an overflow of 32, which is more than 28, so the loop stops at 56. The loop
        // ends because the overflow grows faster than the half-width does.
        while (divideOk) {
            for (i in 5..6) {
                val width = i * itemWidth + (i - 1) * space
                if (width > checkDivideWidth && (width - checkDivideWidth) > itemWidth / 2) {
                    divideOk = false
                    break
                }
            }
            if (divideOk) {
                itemWidth += AndroidUtils.dpToPxInt(context, 2)
            }
        }

        val startPadding = context.resources.getDimensionPixelSize(R.dimen.camera_effect_edit_margin_l)
        val endPadding = context.resources.getDimensionPixelSize(R.dimen.home_top_category_item_margin_12)
        val spaceS = context.resources.getDimensionPixelSize(R.dimen.home_top_category_item_margin_12)

        effectItemRv.addItemDecoration(SpaceItemDecoration(startPadding, endPadding, spaceS))
        effectAdapter = EffectAdapter(context, itemWidth)
        effectAdapter!!.setClickListener(this)
        effectAdapter!!.setTapUpListener(this)
        effectItemRv.adapter = effectAdapter!!
        // lastPlayTime is still 0 here, so this call is never throttled.
        setCurrentPosition(0f)
        timeLineView.setPositionChangeListener(object : TimeLineView.PositionListener {
            override fun onPositionChanged(percent: Float) {
                pausePlayback()
                editorViewModel?.run {
                    // A drag at 0.98 or more snaps to the very end. With a total of 10000 ms, a
                    // percent of 0.985 gives 10000 and 0.5 gives 5000.
                    val position =
                        ((if (percent >= 0.98f) 1f else percent) * getTotalDuration()).toLong()
                    seekTo(position, 0)
                    // Only setPlayPosition is clamped at 0. seekTo receives the raw value.
                    if (position < 0) {
                        setPlayPosition(0)
                    } else {
                        setPlayPosition(position)
                    }
                }
            }

            override fun onPositionReleased(percent: Float) {}
        })
    }

    /**
     * The exposure listener is built once. Removing it before adding it back means repeated
     * openAnim calls never attach it twice. The 100 passed on is the number of retries, not a
     * delay.
     */
    private fun showEffectList() {
        if (exposureHelper == null) {
            exposureHelper = ExposureScrollListener(1.0f) { position, view -> recordExposure(position, view) }
            exposureHelper!!.setExposureMode(1)
        }

        exposureHelper?.run {
            effectItemRv.removeOnScrollListener(this)
            effectItemRv.addOnScrollListener(this)
        }
        postExposureCheck(100)
    }

    /**
     * Updates that arrive within 100 ms of lastPlayTime are dropped, so the timeline holds still
     * for a moment after an effect finishes.
     */
    private fun setCurrentPosition(position: Float) {
        if (System.currentTimeMillis() - lastPlayTime < 100) {
            return
        }
        timeLineView.play(position)
    }

    /**
     * Appends an entry for the pressed item at currentPosition, with no end yet, which
     * finishEffect later looks for. It also starts colouring the timeline with viewIndex.
     */
    private fun addEffect(filter: VideoFilter?, item: EffectInfo, currentPosition: Float, viewIndex: Int) {
        effectConfigList.add(AnimationEffectInfo(item.id, item.effect.description(), true,
            currentPosition, null, viewIndex, filter, false))
        lastPlayTime = 0L
        timeLineView.startFilter(viewIndex)
    }

    /**
     * Closes only the last entry, and only if it is still open and its color equals viewIndex. A
     * zero-length span is removed. For example, a start of 0.2 released at 0.45 gets an end of
     * 0.45, while a release at 0.2 deletes the entry. The last entry is returned even when it did
     * not match or was removed. An empty list returns null without stopping the timeline.
     */
    private fun finishEffect(currentPosition: Float, viewIndex: Int): AnimationEffectInfo? {
        if (effectConfigList.size < 1) {
            return null
        }
        val lastIndex = effectConfigList.size - 1
        val info = effectConfigList[lastIndex]
        if (info.endPercent == null && info.color == viewIndex) {
            if (info.startPercent == currentPosition) {
                effectConfigList.remove(info)
            } else {
                info.endPercent = currentPosition
                effectConfigList[lastIndex] = info
            }
        }
        timeLineView.stopFilter()
        lastPlayTime = System.currentTimeMillis()
        backView.isEnabled = effectConfigList.size > 0
        return info
    }

    /**
     * On save, every entry becomes permanent and is handed to the view model. On cancel, try
     * entries have their filters removed, permanent entries are kept, and undone permanent entries
     * are put back into the editor.
     */
    fun closeAnim(isSave: Boolean) {
        reportExposure()
        ViewSlideAnimations.slideOutToBottom(this, 500, DecelerateInterpolator())
        if (isSave) {
            for (info in effectConfigList) {
                info.isTry = false
            }
            editorViewModel?.setAnimationEffects(effectConfigList)
        } else {
            val tempResults = ArrayList<AnimationEffectInfo>()
            for (info in effectConfigList) {
                if (info.isTry) {
                    editorViewModel?.getEditor()?.removeFilter(info.id, info.videoFilter)
                } else {
                    tempResults.add(info)
                }
            }
            // Each restored entry is inserted at the same index, so later ones land before earlier
            // ones. For example, kept [A] with undone [B, C] gives [A, B] and then [A, C, B]. A
            // result of -1 skips the entry, while a null result from a missing view model still
            // inserts it.
            val originSize = tempResults.size
            for (info in effectBackoffList) {
                if (!info.isTry) {
                    val result = addFilterToEditor(info)
                    if (result == -1) {
                       continue
                    }
                    tempResults.add(originSize, info)
                }
            }
            editorViewModel?.setAnimationEffects(tempResults)
        }
        editorViewModel?.setMuted(true)
        // This resets the flag that openAnim set to true.
        editorViewModel?.getEditor()?.updateFlag(false)
        effectBackoffList.clear()
        forwardView.isEnabled = false
    }

    fun openAnim() {
        // Paired with updateFlag(false) in closeAnim.
        editorViewModel?.getEditor()?.setMaxPlayDuration(0)
        editorViewModel?.getEditor()?.updateFlag(true)
        showEffectList()
        ViewSlideAnimations.slideInFromBottom(this, 500, DecelerateInterpolator())
    }

    /**
     * Loads previously saved spans. Entries with no end, or with a start at or after their end,
     * are skipped. The list is not cleared first, so a second call appends to it.
     */
    fun setEffectInfo(videoFilters: List<AnimationEffectInfo>?) {
        videoFilters?.takeIf { it.isNotEmpty() }
            ?.forEach {
                if (it.endPercent == null || it.startPercent >= it.endPercent!!) {
                    return@forEach
                }
                timeLineView.addFilter(it.color, it.startPercent, it.endPercent ?: 0f)
                effectConfigList.add(it)
            }
        timeLineView.invalidate()
        backView.isEnabled = effectConfigList.size > 0
    }

    /**
     * Fed by the filter stream. Only true acts, jumping the timeline to its end, and null or false
     * is ignored.
     */
    private fun onPlayEnd(end: Boolean?) {
        end ?: return
        if (end) {
            updateProgress(1f)
        }
    }

    private fun updateProgress(progress: Float?) {
        // A context that is not an Activity maps to true, so the timeline is moved only inside an
        // Activity that is not finishing.
        val isFinishing = if (context is Activity) {
            (context as Activity?)?.isFinishing
        } else {
            true
        }
        if (isFinishing != false) {
            return
        }
        setCurrentPosition(progress ?: 0f)
    }

    private fun updatePlayState(isPlaying: Boolean?) {
        // The button shows the reported state. A null value shows it as paused and leaves the
        // progress manager untouched.
        playPauseView.isSelected = isPlaying ?: false
        isPlaying ?: return
        if (isPlaying) {
            VideoProgressManager.getInstance().resumeProgress()
        } else {
            VideoProgressManager.getInstance().pauseProgress()
        }
    }

    private fun setVideoList(list: List<ClipSegment>?) {
        thumbnailAdapter?.setData(list)
    }

    private fun updateViewHeight() {
        editorViewModel?.setPanelHeight(height)
    }

    private fun pausePlayback() {
        editorViewModel?.pause()
    }

    private fun startPlayback() {
        editorViewModel?.play()
    }

    private fun togglePlayState(v: View) {
        // The button state is flipped here ahead of the view model, and the transition stream may
        // later set it again.
        v.isSelected = !v.isSelected
        if (v.isSelected) {
            startPlayback()
        } else {
            pausePlayback()
        }
    }

    private fun showTextEditor() {
        textEditorInputControl?.run {
            setLocked(true)
        }
    }

    private fun undo() {
        removeLastEffect()
    }

    private fun redo() {
        reAddEffect()
    }

    /**
     * Moves the last effect to the undo stack, removes its filter from the editor and seeks to
     * where it started. The timeline cancels just that span while others remain, and clears
     * everything once none are left.
     */
    private fun removeLastEffect() {
        if (effectConfigList.size <= 0) {
            backView.isEnabled = false
            return
        }

        val info = effectConfigList.removeAt(effectConfigList.size - 1)
        backView.isEnabled = effectConfigList.size > 0

        if (backView.isEnabled) {
            timeLineView.cancelFilter()
        } else {
            timeLineView.clearFilter()
        }

        effectBackoffList.add(info)

        forwardView.isEnabled = effectBackoffList.size > 0

        val effectInfo = EffectInfo()
        effectInfo.id = info.id

        var startTime = info.startPercent
        if (effectConfigList.size - 1 >= 0) {
            val lastInfo = effectConfigList[effectConfigList.size - 1]
            var endTime = lastInfo.endPercent
            if (endTime == null) {
                endTime = 0f
            }

            // A start within 0.01 after the previous effect's end snaps to that end. For example,
            // a previous end of 0.40 and a removed start of 0.405 seek to 0.40. If the previous
            // entry has no end it counts as 0, so only a start below 0.01 snaps.
            if (startTime > endTime && (startTime - endTime) < 0.01f) {
                startTime = endTime
            }
        }
        editorViewModel?.run {
            getEditor()?.removeFilter(info.id, info.videoFilter)
            setProgressPercent(startTime)
            seekToPercent(startTime, 0)
        }
    }

    private fun reAddEffect() {
        if (effectBackoffList.size <= 0) {
            forwardView.isEnabled = false
            return
        }

        // The entry has already been popped, so a -1 from the editor drops it from both lists and
        // leaves the forward button unchanged.
        val info = effectBackoffList.removeAt(effectBackoffList.size - 1)
        val result = addFilterToEditor(info)

        if (result == -1) {
             return
        }

        forwardView.isEnabled = effectBackoffList.size > 0

        effectConfigList.add(info)
        backView.isEnabled = effectConfigList.size > 0
        timeLineView.addFilter(info.color, info.startPercent, info.endPercent ?: 0f)
        timeLineView.invalidate()
        // After a successful redo, playback seeks to the end of the restored span.
        info.endPercent?.toFloat()?.let {
            editorViewModel?.run {
                setProgressPercent(it)
                seekToPercent(it,0)
            }
        }
    }

    /**
     * Adds an effect's filter to the editor again, its percents turned into times of the whole
     * video. The result is null without a view model or editor.
     */
    private fun addFilterToEditor(info: AnimationEffectInfo) = editorViewModel?.let { vm ->
        vm.getEditor()?.addVideoFilterAtTime(info.videoFilter, (info.startPercent * vm.getTotalDuration()).toLong(), ((info.endPercent ?: 0f) * vm.getTotalDuration()).toLong())
    }

    fun setTextEditorInputControl(cls: TextEditorController?) {
        this.textEditorInputControl = cls
    }

    /**
     * Sums the speed-adjusted durations of the clips before currentIndex, adds the current
     * position divided by the speed of the editor's current window, and divides the total by the
     * whole duration. A speed of 0 or less counts as 1. For example, with clips of 4000 ms at 1x
     * and 6000 ms at 2x, a total of 7000 ms, index 1 and a position of 2000 ms, the result is
     * (4000 + 1000) / 7000 ≈ 0.714. It returns 0 when there is no editor or clip list, or when the
     * window index is out of range.
     */
    private fun calculateProgress(currentPosition: Long, currentIndex: Int): Float {
        editorViewModel?.getEditor() ?: return 0f
        val clipList = editorViewModel!!.getClips()
        val windowIndex = editorViewModel!!.getEditor().currentWindowIndex
        if (clipList == null || windowIndex < 0 || windowIndex >= clipList.size) {
            return 0f
        }
        var totalDuration = 0L
        for (i in 0 until currentIndex) {
            val duration = clipList[i].duration
            var segmentSpeed = 1f
            val playSpeed = clipList[i].playSpeed
            if (playSpeed > 0) {
                segmentSpeed = clipList[i].playSpeed
            }
            totalDuration += (duration / segmentSpeed).toLong()
        }
        val playSpeed = clipList[windowIndex].playSpeed
        var localSpeed = 1f
        if (playSpeed > 0) {
            localSpeed = clipList[windowIndex].playSpeed
        }
        val playedDuration = (totalDuration + currentPosition / localSpeed) * 1.0f

        var progress = playedDuration / editorViewModel!!.getTotalDuration()
        // Values above 0.998 snap to 1 so that a span can reach the very end.
        if (progress > 0.998f) {
            progress = 1f
        }
        return progress
    }

    /**
     * Restarts exposure checks and stops the timeline if it is still in the started state.
     */
    fun onResume() {
        postExposureCheck(100)
        if (timeLineView.isStarting) {
            timeLineView.stopFilter()
        }
    }

    /**
     * Press handler. Scrolling of both the list and the elastic layout is locked before the null
     * check, so that even a null item locks it until onItemTapUp unlocks it. It then opens an
     * effect at the current percent, reports statistic 100214 and starts effect playback.
     */
    override fun onItemClick(item: EffectInfo?, viewIndex: Int): Boolean {
        scrollLinearLayoutManager?.setHorizontalScrollEnabled(false)
        elasticScrollLayout.isEnabled = false

        item ?: return false
        val clipIndex = editorViewModel?.getEditor()?.currentWindowIndex ?: 0
        val position = editorViewModel?.getEditor()?.currentPlayPosition ?: 0L
        val filter = editorViewModel?.getEditor()?.selectAnimationFilter (item.id)
        addEffect(filter, item, calculateProgress(position, clipIndex), item.ratioIndex)
        isSelecting = true

        StatisticsManager.reportSimpleItem(100214, item.effect?.description(), item.effect?.order.toString())

        editorViewModel?.startEffectPlay()

        return false
    }

    /**
     * Release handler. It unlocks scrolling, pauses playback, closes the open span at the current
     * percent, stops that filter in the editor and moves the timeline and progress there. A null
     * item only clears isSelecting.
     */
    override fun onItemTapUp(item: EffectInfo?, viewIndex: Int) {
        scrollLinearLayoutManager?.setHorizontalScrollEnabled(true)
        elasticScrollLayout.isEnabled = true

        item ?: run {
            isSelecting = false
            return
        }
        editorViewModel?.pause()
        val clipIndex = editorViewModel?.getEditor()?.currentWindowIndex ?: 0
        val position = editorViewModel?.getEditor()?.currentPlayPosition ?: 0L
        val currentPos = calculateProgress(position, clipIndex)
        val endEffect = finishEffect(currentPos, item.ratioIndex)
        editorViewModel?.getEditor()?.stopAnimationFilter(endEffect?.videoFilter)
        isSelecting = false
        setCurrentPosition(currentPos)
        editorViewModel?.setProgressPercent(currentPos)
    }

    fun onPause() {
        reportExposure()
    }

    /**
     * Runs one last check on the visible items, then sends a single event holding the recorded ids
     * as JSON. Nothing is sent if none were recorded.
     */
    private fun reportExposure() {
        exposureHelper?.run {
            checkExposure(effectItemRv)
        }
        exposedEffects?.run {
            val event: Event1Min = StatisticsManager.getInstance()
                .createEventForType(100213)
            event.extra = JsonUtils.toJson(this)
            StatisticsManager.getInstance().sendOrQueue(event,false)
            clear()
            exposedEffects = null
        }
    }

    /**
     * Records an effect item once per report. Duplicates are detected by matching both item_id and
     * item_type in a linear scan.
     */
    private fun recordExposure(position: Int, view: View) {
        val effectInfo = effectAdapter?.getEffect(position) ?: return
        val id = CameraEffectTypeId()
        id.item_id = effectInfo.order.toString()
        id.item_type = effectInfo.description()

        if (exposedEffects == null) {
            exposedEffects = ArrayList()
        }
        val iterator = exposedEffects!!.iterator()
        while (iterator.hasNext()) {
            val data = iterator.next()
            if (TextUtils.equals(data.item_id, id.item_id)
                && TextUtils.equals(data.item_type, id.item_type)) {
                return
            }
        }
        exposedEffects?.add(id)
    }

    private fun postExposureCheck(delay: Int) {
        if (delay <= 0) {
            return
        }
        // The wait is always 50 ms, and delay is really a retry count. Starting at 100 allows up
        // to 100 checks, about 5 seconds in all.
        effectItemRv.postDelayed({ checkExposure(delay) }, 50L)
    }

    // Retries while nothing has been recorded yet, counting down the remaining attempts
    private fun checkExposure(retryCount: Int) {
        // No retry is scheduled while the view is hidden, and retries also stop once any item has
        // been recorded or the count reaches 0.
        if (visibility == View.VISIBLE) {
            exposureHelper?.let {
                it.checkExposure(effectItemRv)
                if (exposedEffects.isNullOrEmpty()) {
                    postExposureCheck(retryCount - 1)
                }
            }
        }
    }

    companion object
}
