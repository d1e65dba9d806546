/*
 * Animates a row of rounded vertical bars, like a music equalizer. Each bar's height is a fraction
 * of the content height. Every frame moves each bar between its start fraction and its end
 * fraction by a shared progress value. onDraw paints the bars and then calls scheduleFrame. That
 * posts the next progress update, which invalidates the view and leads to another onDraw, so the
 * loop continues only while running is set. resume and pause toggle that flag, and reset also
 * returns the bars to their start heights. The three height lists are read together by index and
 * are kept the same size.
 */
package com.talriza.chat.collect.common.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.tornetra.common.R
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.math.abs
import app.util2.AndroidUtils

class MusicPlayView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * When false, onDraw still paints but schedules no further frame, so the animation stops after
     * at most one pending update.
     */
    private var running: AtomicBoolean = AtomicBoolean(false)
    private var waveMaxHeight = 0f

    /**
     * Current bar heights as fractions; values above 1 are clamped when drawn. Copy-on-write lists
     * let iteration in onDraw use a snapshot even if the lists are changed meanwhile.
     */
    private val waveHeights: CopyOnWriteArrayList<Float> = CopyOnWriteArrayList<Float>()
    private val startHeights: CopyOnWriteArrayList<Float> = CopyOnWriteArrayList<Float>()
    private val endHeights: CopyOnWriteArrayList<Float> = CopyOnWriteArrayList<Float>()
    private val paint = Paint()
    private var contentHeight = 0
    private var progress = 0f
    private var step = 0.1f // 每次增加的百分比 0 - 1
    private var frameDelayMs: Long = 60 // 每帧的间隔时间
    /**
     * Prevents repeated draws from posting more than one update per frame interval.
     */
    private var framePending = false

    // 宽度
    private val barWidth: Float = 1.5f * context.resources.displayMetrics.density

    // 间隔
    private val barSpacing: Float = barWidth * 2

    private fun resetWaves() {
        progress = 0f
        // Makes the progress grow again from 0 even if it was falling when reset.
        step = abs(step)
        startHeights.forEachIndexed { index, height ->
            waveHeights[index] = height
        }
        invalidate()
    }

    private fun measureContent() {
        // Computed once from the first nonzero height; later size changes do not update it.
        if (contentHeight <= 0) contentHeight = height - paddingTop - paddingBottom
        if (waveMaxHeight <= 0) waveMaxHeight = contentHeight.toFloat()
    }

    private val centerY: Int get() = contentHeight / 2

    init {
        startHeights.apply {
            add(0.1f)
            add(0.5f)
            add(1f)
            add(0.5f)
            add(0.1f)
        }
        endHeights.apply {
            add(1f)
            add(0.2f)
            add(0.2f)
            add(0.2f)
            add(1f)
        }
        // These values differ slightly from startHeights, so the first frame before any update is
        // not exactly the start shape.
        waveHeights.apply {
            add(0.2f)
            add(0.5f)
            add(1f)
            add(0.5f)
            add(0.2f)
        }

        paint.run {
            isAntiAlias = true
            color = ContextCompat.getColor(context, R.color.white)
            strokeWidth = 0f
            style = Paint.Style.FILL_AND_STROKE
            strokeCap = Paint.Cap.ROUND
            setShadowLayer(2f, 1f, 1f, Color.parseColor("#4C333333"))
        }
    }

    fun initParams(
        arrayStart: CopyOnWriteArrayList<Float>,
        arrayEnd: CopyOnWriteArrayList<Float>,
        step: Float,
        frameDelayMs: Long
    ) {
        // Mismatched sizes are ignored completely, so step and delay also stay unchanged.
        if (arrayStart.size != arrayEnd.size) return
        this.step = step
        this.frameDelayMs = frameDelayMs
        // Leaves the animation stopped with bars at their start heights; resume must be called to
        // animate.
        pause()
        waveHeights.clear()
        startHeights.clear()
        endHeights.clear()
        for (i in arrayStart.indices) {
            startHeights.add(arrayStart[i])
            endHeights.add(arrayEnd[i])
            waveHeights.add(startHeights[i])
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        measureContent()

        val rect = RectF()
        val path = Path()

        var index = 0
        waveHeights.forEach { height ->
            val height = if (height > 1f) 1f else height
            val curWaveHeight = height * waveMaxHeight
            val rect1 = paddingStart + index * (barSpacing + barWidth)
            rect.set(
                rect1,
                (paddingTop + centerY) - curWaveHeight / 2,
                rect1 + barWidth,
                (paddingTop + centerY) + curWaveHeight / 2
            )
            path.reset()
            // A corner radius of half the width gives each bar fully rounded ends.
            path.addRoundRect(rect, barWidth / 2, barWidth / 2, Path.Direction.CCW)
            path.close()
            canvas?.drawPath(path, paint)
            index++
        }

        // Each draw requests the next frame, which is what keeps the animation going.
        scheduleFrame()
    }

    private fun scheduleFrame() {
        if (!running.get() || framePending) return // 暂停就不再触发下一帧
        framePending = true

        postDelayed({
            framePending = false
            // Progress rises by step until past 0.5, then falls back to 0.
            progress = progress.also {
                if (it > .5f) step = -abs(step)
                else if (it <= 0f) step = abs(step)
            } + step
            for (i in startHeights.indices) {
                // At progress 0.5 a bar reaches its end height. For example, a bar going from 0.1
                // to 1 at progress 0.25 is 0.1 + 0.5 × 0.9 = 0.55.
                waveHeights[i] = startHeights[i] + 2 * (progress) * (endHeights[i] - startHeights[i])
            }
            invalidate()
        }, frameDelayMs)
    }

    fun resume() {
        running.compareAndSet(false, true)
        // The redraw calls scheduleFrame, which restarts the frame loop.
        invalidate()
    }

    fun pause() {
        running.compareAndSet(true, false)
        invalidate()
    }

    fun reset() {
        pause()
        // Posted to the view's queue, so the reset runs after pause takes effect and after work
        // already queued before it.
        post { resetWaves() }
    }

}
