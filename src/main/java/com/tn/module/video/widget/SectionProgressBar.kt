/*
 * Draws a horizontal, fully rounded track with a fill whose length is the progress percentage of
 * the view width, clamped to 0..100. The view runs no timer. Callers advance it with
 * refreshProgress or set it directly, and start, pauseProgress and resumeProgress only forward to
 * a ProgressCallback. Reaching 100 through a callback-enabled setter calls onComplete via
 * onFinishProgress.
 */
package com.tn.module.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class SectionProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {}

    private var progressWidth = 0

    private var progressHeight = 0

    private var callback: ProgressCallback? = null

    private var progress: Int = 0

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG)

    private val trackColor: Int

    private val fillColor: Int

    private val progressPaint: Paint

    init {

        trackColor = 0x8affffff.toInt()

        fillColor = Color.WHITE

        trackPaint.color = trackColor

        // Removes any background, including one given in layout attributes.
        setBackgroundResource(0)

        progressPaint = Paint(Paint.ANTI_ALIAS_FLAG)

        progressPaint.color = fillColor
    }


    interface ProgressCallback {

        fun onComplete()

        fun onPause()

        fun onResume()

        fun onStart()
    }

    /**
     * Clamps to 0..100 and redraws. Every call that lands on 100 with the flag set fires
     * onComplete, including repeated ones.
     */
    private fun updateProgress(progress: Int, isInvokeCallback: Boolean) {

        this.progress = if (progress > 100) 100 else if (progress < 0) 0 else progress

        invalidate()

        if (this.progress >= 100 && isInvokeCallback) {
            onFinishProgress()
        }
    }

    override fun onDraw(canvas: Canvas) {

        super.onDraw(canvas)

        canvas.drawRoundRect(
            RectF(0f, 0f, progressWidth.toFloat(), progressHeight.toFloat()),
            (progressHeight / 2).toFloat(),
            (progressHeight / 2).toFloat(),
            trackPaint
        )

        // Rounds to the nearest pixel: width 300 at 1% gives 3.5, which becomes 3.
        val drawPos = (progressWidth * (progress * 1f / 100) + 0.5).toInt()

        // While the fill is no longer than the bar is high, a circle of diameter drawPos replaces
        // the rounded rect. For example, height 6 at drawPos 3 gives radius 1 (integer halving)
        // centered at x 1.
        if (drawPos <= progressHeight) {
            canvas.drawCircle(
                (drawPos / 2).toFloat(),
                (progressHeight / 2).toFloat(),
                (drawPos / 2).toFloat(),
                progressPaint
            )
        } else {

            canvas.drawRoundRect(
                RectF(0f, 0f, drawPos.toFloat(), (progressHeight).toFloat()),
                (progressHeight / 2).toFloat(),
                (progressHeight / 2).toFloat(),
                progressPaint
            )
        }
    }

    /**
     * onDraw reads these fields rather than getWidth/getHeight; onSizeChanged refreshes them too.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec)

        progressWidth = measuredWidth

        progressHeight = measuredHeight
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {

        super.onSizeChanged(w, h, oldw, oldh)

        progressWidth = w

        progressHeight = h

        invalidate()
    }

    /**
     * Each call adds 2, so 50 calls take 0 to 100. Past that, the value clamps back to 100 and
     * onComplete fires again on each call.
     */
    fun refreshProgress() {
        progress += 2
        updateProgress(this.progress, true)
    }

    /**
     * Calls onStart, then onResume, and leaves progress unchanged.
     */
    fun start() {
        callback?.onStart()
        callback?.onResume()
    }

    /**
     * Goes through the callback path, but a value of 0 never triggers onComplete.
     */
    fun clear() = setProgress(0)

    fun getProgress() = progress

    fun onFinishProgress() {
        callback?.onComplete()
    }

    fun pauseProgress() {
        callback?.onPause()
    }

    fun resumeProgress() {
        callback?.onResume()
    }

    fun setCallback(callback: ProgressCallback) {
        this.callback = callback
    }

    fun setProgress(progress: Int) = updateProgress(progress, true)

    fun setCompleteProgress() = updateProgress(100, true)

    /**
     * Fills the bar fully without calling onComplete; setMinWithoutCallback empties it the same
     * way.
     */
    fun setMaxWithoutCallback() = updateProgress(100, false)

    fun setMinWithoutCallback() = updateProgress(0, false)
}
