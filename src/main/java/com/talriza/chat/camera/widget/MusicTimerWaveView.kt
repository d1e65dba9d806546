/*
 * Draws a row of rounded waveform bars and turns horizontal drags into a progress value between 0
 * and maxProgress. Wave heights come from initWaveArray, either as a given list or as the
 * WaveformCache entry for a media item, and onDraw fills in any missing bars. Bars left of the
 * selection start (startIndex) are dimmed. Bars from there up to the playback position (playIndex)
 * are highlighted when real wave data is present, and the rest use the base color. Touches update
 * moveIndex and report it through WaveMoveListener; playback updates report playIndex scaled to
 * maxProgress unless a drag is in progress.
 */
package com.talriza.chat.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.util2.AndroidUtils
import kotlin.math.floor
import com.talriza.chat.camera.music.adapter.WaveformCache
import com.talriza.chat.camera.recorder.common.util.MusicQuery
import com.talriza.chat.net.R
import kotlin.random.Random

class MusicTimerWaveView : View {
    private var contentWidth: Int = 0
    private var contentHeight: Int = 0

    private var durationMs: Float = 0F

    //遮罩-画笔
    private val basePaint: Paint = Paint()

    //遮罩-画笔-已播放
    private val passedPaint: Paint = Paint()

    //高亮-画笔
    private val highlightPaint: Paint = Paint()

    //时长-文字-画笔
    private val textPaint: Paint = Paint()

    //起点-竖条-画笔
    private val accentPaint: Paint = Paint()
    /**
     * Normalised bar heights, where 1 means maxBarHeight and larger values are capped when drawn.
     * onDraw appends filler entries, so after the first draw the list holds at least barCount
     * items.
     */
    private val waveArray: ArrayList<Float> = ArrayList()

    //移动偏移量
    private var moveIndex = 0F

    //左侧时长text距离顶部的高度
    private var textOffset: Int = AndroidUtils.dpToPx(context, 0f)

    //屏幕最高150进度
    private var maxProgress = 150

    //波形点距离对应的高度或宽度
    private val barWidth = AndroidUtils.dpToPx(context, 1.5f).toFloat()
    /**
     * The gap is twice the bar width, so bars repeat every three bar widths (barWidth + barGap).
     */
    private val barGap = barWidth * 2

    //最大高度
    private val maxBarHeight = AndroidUtils.dpToPx(context, 24f).toFloat()
    private val thumbHeight = AndroidUtils.dpToPx(context, 44f).toFloat()
    private val maxWidthPx = AndroidUtils.dpToPx(context, 20f)
    /**
     * Number of bars that fit the content width; it is computed once in initSize and then kept.
     */
    private var barCount = 0

    //按下去时设置moveIndex-刻度不变
    private var touchMoving = false
    /**
     * True when the last initWaveArray call received data. It selects highlightPaint in onDraw and
     * makes getMoveIndex follow playback.
     */
    private var hasWaveData = false

    private var minDurationMs: Long = 0L

    private var moveListener: WaveMoveListener? = null

    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {
        basePaint.isAntiAlias = true
        basePaint.color = ContextCompat.getColor(context, R.color.cl32_80_p)

        passedPaint.isAntiAlias = true
        passedPaint.color = ContextCompat.getColor(context, R.color.cl32_24_p)

        //选中区域
        highlightPaint.isAntiAlias = true
        highlightPaint.color = Color.parseColor("#45C4F1")

        textPaint.isAntiAlias = true
        textPaint.color = ContextCompat.getColor(context, R.color.cl32_80_p)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = resources.getDimensionPixelOffset(R.dimen.sp_10).toFloat()

        accentPaint.isAntiAlias = true
        accentPaint.color = ContextCompat.getColor(context, R.color.cl32_80_p)


    }

    /**
     * Each size is computed only while it is still unset, so the first positive measurement stays
     * in use even if the view is resized later. The last bar needs no trailing gap: with
     * contentWidth 300px and barWidth 3px (a 9px pitch), floor(297 / 9) + 1 = 34 bars, and the
     * last one ends exactly at 300.
     */
    private fun initSize() {
        if (contentWidth <= 0) {
            contentWidth = width - paddingStart - paddingEnd
        }
        if (contentHeight <= 0) {
            contentHeight = height - paddingTop - paddingBottom
        }
        if (barCount <= 0 && contentWidth > 0) {
            barCount = floor((contentWidth - barWidth) / (barWidth + barGap)).toInt() + 1
        }
    }

    /**
     * Lets the update methods be called from any thread: it invalidates directly on the main
     * thread and otherwise uses postInvalidate to schedule the redraw there.
     */
    private fun invalidateSafely() {
        if (Looper.getMainLooper().thread == Thread.currentThread()) invalidate()
        else postInvalidate()
    }

    //时长Text
    private fun getTxt(): String {
        // Converts the start fraction to whole seconds of the track, truncated: startIndex 0.25
        // with durationMs 30000 gives 7.5, shown as "7s".
        val time = startIndex * (durationMs / 1000)
        return "${time.toInt()}s"
    }

    /**
     * While a finger is down, the touch position wins. Otherwise, with wave data, the value
     * follows playback (playIndex 0.4 with maxProgress 150 gives 60); without wave data, the last
     * touch value is returned.
     */
    fun getMoveIndex(): Float {
        return when {
            touchMoving -> moveIndex
            hasWaveData -> playIndex * maxProgress
            else -> moveIndex
        }
    }

    fun initWaveArray(
        list: ArrayList<Float>?, durationMs: Float, minDurationMs: Long,
        listener: WaveMoveListener?
    ) {
        this.moveListener = listener
        this.minDurationMs = minDurationMs
        this.durationMs = durationMs
        // A null list keeps the previous bars in waveArray but still clears hasWaveData. No redraw
        // is requested here.
        hasWaveData = list != null
        if (list != null) {
            waveArray.clear()
            waveArray.addAll(list)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        // Sizes are known only after layout, so they are resolved lazily on the first draw.
        initSize()
        //无波形数据时以固定高度填充
        if (waveArray.isEmpty()) {
            for (i in 0 until barCount) {
                waveArray.add(0.8f)
            }
        } else if (waveArray.size < barCount) {
            for (i in waveArray.size - 1 until barCount) {
                waveArray.add(Random.nextFloat())
            }
        }

        val rect = RectF()
        val path = Path()
        // Pixel offset of the selection start, pulled back by one bar width at startIndex 1; with
        // contentWidth 300 and startIndex 0.2 it is 60px.
        val selectWidth = if (startIndex >= 1) contentWidth - barWidth else startIndex * contentWidth
        val leftLeftIndex = paddingStart + selectWidth
        // The play position is measured from the content start, not from the selection start. With
        // playIndex 0.5 it is 150px, so bars whose left edge lies 60 to 150px past the padding are
        // highlighted; if the play position is before the start, nothing is highlighted.
        val rightLeftIndex = paddingStart + playIndex * contentWidth
        //绘制波形点
        for (i in 0 until barCount) {
            val wave = waveArray.get(i)
            // Caps heights at 1 so no bar exceeds maxBarHeight.
            val waveNew = if (wave <= 1f) wave else 1f
            val barHeight = maxBarHeight * waveNew
            val left = paddingStart + i.toFloat() * (barGap + barWidth)
            val top = (paddingTop + centerY.toFloat()) - (barHeight / 2)
            val right = barWidth + left
            val bottom = (paddingTop + centerY.toFloat()) + barHeight / 2
            rect.set(left, top, right, bottom)
            path.reset()
            path.addRoundRect(rect, barWidth / 2, barWidth / 2, Path.Direction.CCW)
            path.close()
            // The color is chosen from the bar's left edge alone.
            if (left < leftLeftIndex) {
                canvas?.drawPath(path, passedPaint)
            } else if (left in leftLeftIndex..(rightLeftIndex)) {
                canvas?.drawPath(path, if (hasWaveData) highlightPaint else basePaint)
            } else {
                canvas?.drawPath(path, basePaint)
            }
        }

    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Stops the parent from intercepting, so a scrolling container cannot take over the drag.
        parent.requestDisallowInterceptTouchEvent(true)
        val action = event.action and MotionEvent.ACTION_MASK
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                // Maps raw x to the progress scale: x 150 in a 300px content width with
                // maxProgress 150 gives 75. Padding is not subtracted, and contentWidth must
                // already be set by initSize; updateMoveIndex clamps the result.
                updateMoveIndex(event.x * maxProgress / contentWidth)
                touchMoving = true
                moveListener?.onTouchDown(moveIndex)
            }

            MotionEvent.ACTION_MOVE -> {
                updateMoveIndex(event.x * maxProgress / contentWidth)
                touchMoving = true
                // Snaps near the ends before reporting: with maxProgress 150, 149.3 reports 150
                // and 0.6 reports 0. moveIndex keeps the unsnapped value, which is what onTouchUp
                // receives.
                if(moveIndex >= maxProgress - 0.8f){
                    moveListener?.onMove(maxProgress.toFloat())
                }else  if(moveIndex < 1f){
                    moveListener?.onMove(0f)
                }else{
                    moveListener?.onMove(moveIndex)
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                touchMoving = false
                moveListener?.onTouchUp(moveIndex)
            }
        }
        return true
    }

    /**
     * Clamps to [0, maxProgress]. It does not redraw.
     */
    fun updateMoveIndex(moveIndex: Float) {
        this.moveIndex = when {
            moveIndex > maxProgress -> maxProgress.toFloat()
            moveIndex < 0 -> 0f
            else -> moveIndex
        }
    }

    //音乐实时播放进度
    private var playIndex: Float = 0F
    /**
     * Values above 0.99 snap to 1 (0.995 becomes 1). Reporting is skipped during a drag so that
     * playback does not override the finger's position.
     */
    fun updatePlayIndex(playIndex: Float) {
        this.playIndex = when {
            playIndex > 0.99f -> 1f
            playIndex < 0f -> 0f
            else -> playIndex
        }
        if (!touchMoving) {
            moveListener?.onMove(this.playIndex * maxProgress)
        }
        invalidateSafely()
    }

    //拖动后选中区域的起点
    private var startIndex: Float = 0F
    /**
     * Clamps to [0, 1] and resets the played range to 0, so the highlight restarts from the new
     * start.
     */
    fun updateStartIndex(startIndex: Float) {
        this.startIndex = when {
            startIndex > 1f -> 1f
            startIndex < 0f -> 0f
            else -> startIndex
        }
        this.playIndex = 0f
        invalidateSafely()
    }

    fun initWaveArray(
        data: MusicQuery.MediaEntity, durationMs: Float,
        minDurationMs: Long, callback: WaveMoveListener?,
    ) {
        // invalidate only schedules a draw, so on the main thread that draw runs after the values
        // below are stored.
        invalidateSafely()
        moveListener = callback
        this.minDurationMs = minDurationMs
        this.durationMs = durationMs
        // Resolves sizes now if the view is already laid out, so barCount is known before the
        // first draw.
        initSize()

        // A null cache result keeps the old bars but marks the view as having no wave data.
        val list: List<Float>? = WaveformCache.getWaveform(data, true)
        hasWaveData = list != null
        if (list != null) {
            waveArray.clear()
            waveArray.addAll(list)
        }
    }


    /**
     * Half the content height; drawing adds paddingTop to get the centre line of the bars.
     */
    private val centerY: Int
        get() = contentHeight / 2

    /**
     * Changes the scale used for touch mapping, getMoveIndex and onMove values; the stored
     * moveIndex is not rescaled.
     */
    fun setMaxProgress(maxProgress: Int) {
        this.maxProgress = maxProgress
    }

    companion object
}
