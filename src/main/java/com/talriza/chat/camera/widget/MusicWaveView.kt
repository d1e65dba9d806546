/*
 * Draws an audio waveform as rounded bars and lets the user drag to pick where a music selection
 * starts. The start is kept as a fraction of the track (startIndex) and is never placed so late
 * that less than minDurationMs remains. Bars before the start are dimmed, bars from the start to
 * the playback position (playIndex) are highlighted, and the rest use the base color. A thin thumb
 * marks the start, with a seconds label above it. Touches feed updateStartIndex and report through
 * WaveTouchCallback; updates may come from any thread, because redraws go through
 * invalidateSafely.
 */
package com.talriza.chat.camera.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.Rect
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.util2.AndroidUtils
import app.util2.ToastUtils2
import com.talriza.chat.camera.music.adapter.WaveformCache
import com.talriza.chat.camera.recorder.common.util.MusicQuery
import com.talriza.chat.net.R
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random

class MusicWaveView : View {
    private var contentWidth: Int = 0
    private var contentHeight: Int = 0

    private var durationMs: Float = 0F

    //raw波形
    private val basePaint: Paint = Paint()

    //遮罩
    private val passedPaint: Paint = Paint()
    //高亮
    private val highlightPaint: Paint = Paint()

    //文字
    private val textPaint: Paint = Paint()
    //起点竖
    private val accentPaint: Paint = Paint()
    /**
     * onDraw iterates a copy-on-write snapshot, so replacing the data from another thread during a
     * draw does not throw ConcurrentModificationException.
     */
    private val waveArray: CopyOnWriteArrayList<Float> = CopyOnWriteArrayList()

    private val barWidth = AndroidUtils.dpToPx(context, 1.5f).toFloat()
    private val barGap = barWidth * 2
    private val maxBarHeight = AndroidUtils.dpToPx(context, 24f).toFloat()
    private val thumbHeight = AndroidUtils.dpToPx(context, 44f).toFloat()
    private var barCount = 0

    /**
     * Shortest selectable span in milliseconds; updateStartIndex keeps at least this much after
     * the start. Either initWaveArray overwrites it.
     */
    private var minDurationMs = 3000L

    /**
     * Taken from the first label measurement, though drawing measures the label again each time.
     */
    private var textHeight = 0
    private var textOffset = AndroidUtils.dpToPx(context, 0f)
    private val maxWidthPx = AndroidUtils.dpToPx(context, 20f)
    constructor(context: Context) : this(context, null)

    constructor(context: Context, attr: AttributeSet?) : this(context, attr, 0)
    constructor(context: Context, attr: AttributeSet?, defStyle: Int) : super(
        context,
        attr,
        defStyle
    ) {
        basePaint.isAntiAlias = true
        basePaint.color = Color.parseColor("#818181")

        passedPaint.isAntiAlias = true
        passedPaint.color = Color.parseColor("#bbbbbb")

        //选中区域
        highlightPaint.isAntiAlias = true
        highlightPaint.color = ContextCompat.getColor(context, R.color.cl32)

        textPaint.isAntiAlias = true
        textPaint.color = ContextCompat.getColor(context, R.color.cl33)
        textPaint.textAlign = Paint.Align.CENTER
        textPaint.textSize = resources.getDimensionPixelOffset(R.dimen.sp_10).toFloat()

        accentPaint.isAntiAlias = true
        accentPaint.color = ContextCompat.getColor(context, com.tornetra.common.R.color.white)


    }

    private fun initSize() {
        if (contentWidth <= 0) {
            contentWidth = width - paddingStart - paddingEnd
        }
        if (contentHeight <= 0) {
            contentHeight = height - paddingTop - paddingBottom
        }
        if (barCount <= 0 && contentWidth > 0) {
            // Counts whole bars at a pitch of barWidth + barGap: 300px at a 9px pitch gives 33
            // bars.
            barCount = (contentWidth / (barWidth + barGap)).toInt()
        }
    }

    private fun invalidateSafely() {
        if (Looper.getMainLooper().thread == Thread.currentThread()) invalidate()
        else postInvalidate()
    }

    //拖动时选中区域时长Text
    private fun getTxt(): String {
        // Seconds before the selection start, truncated: startIndex 0.5 on a 45000ms track shows
        // "22s".
        val time = startIndex * (durationMs / 1000)
        return "${time.toInt()}s"
    }

    fun initWaveArray(
        list: ArrayList<Float>?,
        durationMs: Float,
        minDurationMs: Long,
        callback: WaveTouchCallback?
    ) {
        this.callback = callback
        this.minDurationMs = minDurationMs
        this.durationMs = durationMs
        // A null list keeps the current bars, and no redraw is requested.
        if (list != null) {
            waveArray.clear()
            waveArray.addAll(list)
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        initSize()
        // Without data, the row is filled with random heights so that bars are still drawn. The
        // filler stays for later draws.
        if (waveArray.isEmpty()) {
            for (i in 0 until barCount) {
                waveArray.add(Random.nextFloat())
            }
        } else if (waveArray.size < barCount) {
            // A short list is padded with random heights up to exactly barCount.
            for (i in waveArray.size until barCount) {
                waveArray.add(Random.nextFloat())
            }
        }
        val rect = RectF()
        val path = Path()
        // Start offset in pixels; at startIndex 1 it moves back one bar width so the thumb stays
        // inside the content.
        val selectWidth = if (startIndex >= 1) contentWidth - barWidth else startIndex * contentWidth
        val leftLeftIndex = paddingStart + selectWidth
        // Measured from the content start: with startIndex 0.2 and playIndex 0.5 in 300px, bars
        // whose left edge lies 60 to 150px past the padding are highlighted.
        val rightLeftIndex = paddingStart + playIndex * contentWidth
        //绘制波形点
        waveArray.forEachIndexed { index, wave ->
            val waveNew = if (wave <= 1f) wave else 1f
            val barHeight = maxBarHeight * waveNew
            // Bars are placed by their index at a fixed pitch from the start padding.
            val left = paddingStart + index.toFloat() * (barGap + barWidth)
            val top = (paddingTop + centerY.toFloat()) - (barHeight / 2)
            val right = barWidth + left
            val bottom = (paddingTop + centerY.toFloat()) + barHeight / 2
            rect.set(left, top, right, bottom)
            path.reset()
            path.addRoundRect(rect, barWidth / 2, barWidth / 2, Path.Direction.CCW)
            path.close()
            if (left < leftLeftIndex) {
                canvas?.drawPath(path, passedPaint)
            } else if (left in leftLeftIndex..(rightLeftIndex)) {
                canvas?.drawPath(path, highlightPaint)
            } else {
                canvas?.drawPath(path, basePaint)
            }
        }
        //绘制拖动块
        var start = paddingStart + selectWidth
        // The thumb is one bar wide and thumbHeight tall, centred on the same line as the bars.
        rect.set(start, paddingTop + centerY - thumbHeight / 2, start + barWidth, paddingTop + centerY + thumbHeight / 2)
        path.reset()
        path.addRoundRect(rect, barWidth / 2, barWidth / 2, Path.Direction.CCW)
        path.close()
        canvas?.drawPath(path, highlightPaint)
        //绘制时长Text
        val txt = getTxt()
        val rectText = Rect()
        textPaint.getTextBounds(txt, 0, txt.length, rectText) //获取Rect
        // From startIndex 0.95 the label is right-aligned so it ends at the thumb; everywhere else
        // it is centred on the thumb.
        textPaint.textAlign = if (startIndex >= 0.05f && startIndex < 0.9f) {
            Paint.Align.CENTER
        } else if (startIndex >= 0.95f) {
            Paint.Align.RIGHT
        } else {
            Paint.Align.CENTER
        }
        if (textHeight == 0) {
            textHeight = rectText.height()
        }
        // The baseline sits above the thumb's top by the label height plus textOffset.
        canvas?.drawText(txt, start,
        (paddingTop + centerY) - thumbHeight / 2 - rectText.height() - textOffset,
            textPaint)
    }

    private var callback: WaveTouchCallback? = null
    override fun onTouchEvent(event: MotionEvent): Boolean {
        // Stops the parent from intercepting, so a scrolling container cannot take over the drag.
        parent.requestDisallowInterceptTouchEvent(true)
        val action = event.action
        when (action) {
            MotionEvent.ACTION_DOWN -> {
                callback?.onStart()
                // x past the start padding, divided by width, gives the start fraction.
                // updateStartIndex enforces the limits.
                updateStartIndex((event.x - paddingStart) / contentWidth)
            }
            MotionEvent.ACTION_MOVE -> {
                updateStartIndex((event.x - paddingStart) / contentWidth)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // Reports the start fraction after the limits applied by updateStartIndex.
                callback?.onTouchUp(startIndex)
            }
        }
        return true
    }

    //音乐实时播放进度
    private var playIndex: Float = 0F
    /**
     * Snaps values above 0.99 to 1 and below 0 to 0, then redraws; no callback is notified.
     */
    fun updatePlayIndex(playIndex: Float) {
        this.playIndex = when {
            playIndex > 0.99f -> 1f
            playIndex < 0f -> 0f
            else -> playIndex
        }
        invalidateSafely()
    }

    //拖动后选中区域的起点
    private var startIndex: Float = 0F
    fun updateStartIndex(startIndex: Float) {
        val old = this.startIndex
        // Enforces the minimum span: with durationMs 30000 and minDurationMs 3000, a request for
        // 0.95 leaves 1500ms, so the start becomes 0.9. Requests above 1 also land here, since
        // their remainder is negative.
        if ((1- startIndex)* durationMs < minDurationMs) {
            // Floored at 0 when the track is shorter than the minimum: 2000ms against 3000ms gives
            // -0.5, stored as 0. With durationMs 0 the division gives negative infinity, which is
            // also stored as 0.
            this.startIndex = (1f - minDurationMs / durationMs.toFloat()).coerceAtLeast(0f)
            // Play progress resets only when the start actually moves, so repeated touches at the
            // limit keep it.
            if (old != this.startIndex) this.playIndex = 0f
            // Skips the toast while durationMs is still 0, its value before initWaveArray runs.
            if(durationMs > 0){
                ToastUtils2.getInstance().show(context, context.getString(R.string.select_music_min_3_seconds))
            }
            invalidateSafely()
            return
        }
        this.startIndex = when {
            startIndex > 1f -> 1f
            startIndex < 0f -> 0f
            else -> startIndex
        }
        // Play progress resets only when the clamped start differs from the old one.
        if (old != this.startIndex) this.playIndex = 0f
        invalidateSafely()
    }

    fun initWaveArray(
        data: MusicQuery.MediaEntity,
        durationMs: Float,
        minDurationMs: Long,
        callback: WaveTouchCallback?,
        selected: Boolean,
    ) {
        invalidateSafely()
        this.callback = callback
        this.minDurationMs = minDurationMs
        this.durationMs = durationMs
        initSize()

        // selected is passed through to the cache lookup; a null result keeps the current bars.
        val list: List<Float>? = WaveformCache.getWaveform(data, selected)
        if (list != null) {
            waveArray.clear()
            waveArray.addAll(list)
        }
    }


    /**
     * Half the content height; drawing adds paddingTop to get the centre line of the bars and
     * thumb.
     */
    private val centerY: Int
        get() = contentHeight / 2

    companion object
}
