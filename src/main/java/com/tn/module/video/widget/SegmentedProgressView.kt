/*
 * Lays out one SectionProgressBar per section in a horizontal row, separated by narrow spacers,
 * and drives the active bar from a repeating timer. setCount must come first: it rebuilds the bars
 * and gives each one a callback from createCallback. The timer's nextDelay posts refreshCurrentBar
 * to the main thread and returns speed as the next delay. When a bar reports onComplete, the
 * callback starts the next bar, wrapping to the first, or the previous one while a reverse is
 * pending. The skipped and reversing flags block a second skip or reverse until onComplete clears
 * them.
 */
package com.tn.module.video.widget

import logging.Logger2
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.widget.LinearLayout
import com.tn.module.video.ext.runOnMainThread
import com.tn.module.video.util.TimerTaskUtils

/**
 * @description 自定义分段进度条
 */
class SegmentedProgressView : LinearLayout {

    companion object {
        private val TAG = SegmentedProgressView::class.java.simpleName

        /**
         * Weight 1 with zero width splits the row's width equally among the bars.
         */
        private val BAR_PARAMS = LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f)
        /**
         * Spacers are a fixed 4 pixels wide and are never added after the last bar.
         */
        private val SPACER_PARAMS = LayoutParams(4, LayoutParams.WRAP_CONTENT)

        private const val LONG_PRESS_MS = 500L
    }

    interface ProgressListener {
        fun onStart()
        fun onNext(index: Int)
        fun onPrevious(index: Int)
    }

    private val bars = mutableListOf<SectionProgressBar>()
    /**
     * A press pauses the timer and a release resumes it. The listener returns true only on a
     * release held longer than LONG_PRESS_MS, so only long presses are reported as consumed.
     */
    private val touchListener = OnTouchListener { v, event ->
        var resetPrevious = false
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                touchDownTime = System.currentTimeMillis()
                onPause()
            }

            MotionEvent.ACTION_UP -> {
                val touchHoldTime = System.currentTimeMillis() - touchDownTime
                onResume()
                if (LONG_PRESS_MS < touchHoldTime) {
                    resetPrevious = true
                }
            }

            MotionEvent.ACTION_CANCEL -> onResume()
        }
        resetPrevious
    }

    private var count: Int = 0
    private var playing = false
    private var touchDownTime: Long = 0
    private var speed = 50L
    /**
     * A value of -1 means no bar has started. onPause, onResume, skip and reverse do nothing until
     * onStart or reset sets it.
     */
    private var currentIndex = -1

    private var taskUtils: TimerTaskUtils? = null

    /**
     * 结束标志
     */
    var isComplete = false

    /**
     * 是否开始
     */
    var isStarted: Boolean
        get() = playing
        set(started) {
            this.playing = started
        }

    private var skipped = false
    private var reversing = false

    /**
     * 是否正在播放进度
     */
    val isPlaying: Boolean
        get() = playing

    /**
     * 回调监听
     */
    private var listener: ProgressListener? = null

    @JvmOverloads
    constructor(context: Context, attrs: AttributeSet? = null) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        orientation = HORIZONTAL
        initSections()
    }

    /**
     * This also runs from the constructors, when count is still 0, so the view starts empty until
     * setCount is called. For count 3 the children are bar, spacer, bar, spacer, bar.
     */
    private fun initSections() {
        playing = false
        bars.clear()
        removeAllViews()

        for (i in 0 until count) {
            bars.add(createBar())
            addView(bars[i])
            if (i + 1 < count) {
                addView(createSpacer())
            }
        }
    }

    private fun createBar(): SectionProgressBar {
        return SectionProgressBar(context).also { it.layoutParams = BAR_PARAMS }
    }

    private fun createSpacer(): View {
        return View(context).also { it.layoutParams = SPACER_PARAMS }
    }

    /**
     * 刷新进度
     */
    private fun postRefresh() {
        // currentIndex may become stale after onDestroy clears the bars or setCount shrinks them,
        // so those cases are skipped here.
        if (bars.isEmpty() || currentIndex >= bars.size) {
            return
        }
        runOnMainThread { refreshCurrentBar() }
    }

    /**
     * 监听触摸功能
     */
    fun addTouchListener(view: View?) {
        view?.setOnTouchListener(touchListener)
    }

    /**
     * 销毁
     */
    fun onDestroy() {
        // taskUtils is set to null, so a later startTimer builds a new timer.
        releaseTimer()
        bars.forEach { it.clear() }
        bars.clear()
        playing = false
    }

    /**
     * 暂停
     */
    fun onPause() {
        Logger2.log(TAG, "onPause")
        if (bars.isEmpty()) {
            return
        }
        if (currentIndex < 0) {
            return
        }
        stopTimer()
        playing = false
    }

    /**
     * 开始
     */
    fun onResume() {
        if (currentIndex < 0) {
            return
        }
        startTimer()
        playing = true
    }

    /**
     * 重置
     */
    fun reset() {
        Logger2.log(TAG, "reset")
        stopTimer()
        currentIndex = 0
        // The "WithoutCallback" setters move a bar's progress without going through its
        // ProgressCallback, so neither onNext nor onPrevious fires.
        bars.forEach { it.setMinWithoutCallback() }
        playing = false
    }

    /**
     * 外部主动回退至上节点数据
     */
    fun reverse() {
        if (skipped || reversing) {
            return
        }
        if (isComplete) {
            return
        }
        if (currentIndex < 0) {
            return
        }
        stopTimer()

        // reversing is what makes onComplete step backwards instead of forwards. The bar is
        // emptied first so it is left at its start.
        val bar = bars[currentIndex]
        reversing = true

        bar.setMinWithoutCallback()
        bar.onFinishProgress()
    }

    /**
     * 设置总个数
     */
    fun setCount(count: Int) {
        this.count = count
        initSections()
        // 5000 ms gives a tick delay of (5000 / 100) * 2 = 100 ms. setDuration must run after
        // initSections, because it attaches callbacks only to the bars that exist at that point.
        setDuration(5000L)
    }

    /**
     * 跳过当前节点，进入下节点
     */
    fun skip() {
        if (skipped || reversing) {
            return
        }
        if (isComplete) {
            return
        }
        if (currentIndex < 0) {
            return
        }

        val bar = bars[currentIndex]
        skipped = true
        bar.setCompleteProgress()
    }

    /**
     * 开始定时执行任务
     */
    fun start() {
        Logger2.log(TAG, "start")
        startFrom(0)
    }

    private fun createCallback(index: Int): SectionProgressBar.ProgressCallback {
        return object : SectionProgressBar.ProgressCallback {
            override fun onStart() {
                // On the forward path, this is the only place where currentIndex moves to the
                // newly started bar.
                currentIndex = index
            }

            override fun onPause() {
                stopTimer()
            }

            override fun onResume() {
                Logger2.log(TAG, "onStartTimer " + Thread.currentThread().id)
                startTimer()
            }

            override fun onComplete() {
                if (reversing) {
                    // Adding bars.size keeps the index non-negative. With 4 bars and currentIndex
                    // 0, this gives (0 - 1 + 4) % 4 = 3.
                    val index = (currentIndex - 1 + bars.size) % bars.size

                    // When stepping back wraps from the first bar to the last, all earlier bars
                    // must look full, so every bar is set to max before the target bar is emptied.
                    if (index == bars.size - 1) {
                        bars.forEach { it.setMaxWithoutCallback() }
                    }

                    listener?.onPrevious(index)

                    val sectionProgressBar = bars[index]
                    sectionProgressBar.setMinWithoutCallback()

                    currentIndex = index
                    bars[index].start()
                    reversing = false
                } else {
                    // With 4 bars and currentIndex 3, this gives (3 + 1) % 4 = 0. Wrapping to the
                    // start empties every bar so the sequence replays from the beginning.
                    val index = (currentIndex + 1) % bars.size

                    if (index == 0) {
                        bars.forEach { it.setMinWithoutCallback() }
                    }

                    bars[index].setMinWithoutCallback()

                    bars[index].start()
                    listener?.onNext(index)
                    skipped = false
                }
            }
        }
    }

    /**
     * Needs at least index + 1 bars, or bars[i] throws. Every bar before index is filled without a
     * callback, then the bar at index is started.
     */
    private fun startFrom(index: Int) {
        var i = 0
        while (i < index) {
            bars[i].setMaxWithoutCallback()
            i++
        }

        val bar = bars[i]
        bar.start()

        listener?.onStart()
        playing = true
    }

    private fun startTimer() {
        Logger2.log(TAG, "startTaskManager " + Thread.currentThread().id)
        // One timer is created lazily and reused across pause and resume. Only releaseTimer
        // discards it.
        if (taskUtils == null) {
            taskUtils = TimerTaskUtils(object : TimerTaskUtils.DelayProvider {
                override fun nextDelay(): Long {
                    postRefresh()
                    return speed
                }
            })
        }
        taskUtils?.start()
    }

    private fun stopTimer() {
        Logger2.log(TAG, "stopTaskManager " + Thread.currentThread().id)
        taskUtils?.stop()
    }

    private fun refreshCurrentBar() {
        // Exceptions from the bar are logged and dropped so that a timer tick cannot crash the
        // main thread.
        try {
            if (bars.isEmpty()) {
                return
            }
            if (currentIndex >= bars.size) {
                return
            }
            bars[currentIndex].refreshProgress()
        } catch (e: Exception) {
            e.message?.let { Logger2.logMessage(it) }
        }

    }

    private fun releaseTimer() {
        Logger2.log(TAG, "releaseTaskManager " + Thread.currentThread().id)
        taskUtils?.release()
        taskUtils = null
    }

    /**
     * 设置总时长
     */
    private fun setDuration(duration: Long) {
        setSpeed(duration)
        for (index in bars.indices) {
            bars[index].setCallback(createCallback(index))
        }
    }

    private fun setSpeed(duration: Long) {
        // Durations of 1000 ms or less leave speed unchanged, 50 ms by default. For 1500 ms the
        // delay is (1500 / 100) * 2 = 30 ms.
        if (duration > 0) {
            if (duration >= 1000) {
                speed = ((duration / 100).toInt() * 2).toLong()
            }
        }
    }

    /**
     * 设置回调
     */
    fun setListener(listener: ProgressListener?) {
        this.listener = listener
    }
}
