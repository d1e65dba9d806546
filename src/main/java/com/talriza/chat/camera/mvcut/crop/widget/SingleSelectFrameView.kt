/*
 * Draws a video's frame strip scaled to the view width, dims what lies outside a selection window
 * as long as the segment, and slides that window with a horizontal drag. initFrames must run
 * first: it stores the segment, duration and listener and asks VideoFrameHelper for every slot's
 * frame, whose callback redraws the view. Times are kept in ms and mapped to pixels through width
 * / totalDuration on every draw and touch.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import kotlin.math.ceil

/**
 * Frame strip of a whole video with one fixed-length selection window (the crop range of the
 * MV cut video crop page). The window is dragged along the strip; the listener gets the window's
 * start as a time in ms. changeProgress moves the play line inside the window.
 */
class SingleSelectFrameView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    interface FrameListener {
        fun onDragStart()

        /** The window start, in ms of the source video, while dragging. */
        fun onSeek(pixel: Int)

        /** The window start, in ms of the source video, when the drag ends. */
        fun onDragEnd(pixel: Int)
    }

    private val config = CropViewConfig()
    private var frameHelper: VideoFrameHelper? = null
    private var segment: ClipSource? = null
    private var listener: FrameListener? = null
    private var totalDuration = 0L
    private var frameCount = 0

    /** Window start in ms. */
    private var windowStart = 0L
    /**
     * Play line position as a fraction of the window width; a drag that moves the window sets it
     * back to 0.
     */
    private var progress = 0f
    private var dragging = false
    /**
     * Touch x of the previous event; each move turns only the change since then into a time shift.
     */
    private var lastX = 0f

    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val maskPaint = Paint().apply { color = Color.argb(153, 0, 0, 0) }
    private val borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 2 * resources.displayMetrics.density
    }
    private val frameRect = RectF()
    private val srcRect = Rect()

    fun initFrames(segment: ClipSource, totalDuration: Long, listener: FrameListener) {
        frameHelper?.release()
        this.segment = segment
        this.totalDuration = totalDuration
        this.listener = listener
        windowStart = segment.sourceStartTime
        // Each slot spans config.maxValue ms of video, and a partial slot at the end counts as a
        // whole one: 10500 ms with 1000 ms slots gives 11 slots.
        frameCount = if (totalDuration > 0) ceil(totalDuration / config.maxValue.toDouble()).toInt() else 0
        val helper = VideoFrameHelper(context, segment.source, config) { postInvalidate() }
        frameHelper = helper
        if (frameCount > 0) {
            helper.requestFrames(0, frameCount - 1)
        }
        invalidate()
    }

    /** Moves the window so that it starts at fraction of the whole video (0..1). */
    fun moveTo(fraction: Float) {
        windowStart = clampStart((fraction * totalDuration).toLong())
        invalidate()
    }

    /** Play position inside the window, as a fraction of the window (0..1). */
    fun changeProgress(fraction: Float) {
        progress = fraction.coerceIn(0f, 1f)
        invalidate()
    }

    private fun clampStart(start: Long): Long {
        // Latest start at which the whole window still fits: 10000 ms of video with a 3000 ms
        // segment allows starts from 0 to 7000.
        val max = (totalDuration - (segment?.duration ?: 0L)).coerceAtLeast(0L)
        return start.coerceIn(0L, max)
    }

    /**
     * Pixels per ms of the whole video, e.g. 1080 px for 10000 ms gives 0.108; it is 0 before
     * layout or without a duration, which stops drawing and dragging.
     */
    private fun pxPerMs(): Float = if (totalDuration > 0) width.toFloat() / totalDuration else 0f

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val helper = frameHelper ?: return
        val path = segment?.source ?: return
        val scale = pxPerMs()
        if (scale <= 0f) return
        // At 0.108 px/ms a 1000 ms slot is 108 px wide; the last slot is cut at the right edge.
        for (i in 0 until frameCount) {
            val left = i * config.maxValue * scale
            val right = minOf((i + 1) * config.maxValue * scale, width.toFloat())
            // Frames not decoded yet are skipped, leaving their slot empty until the helper's
            // callback redraws.
            val bitmap = helper.findFrame(i, path) ?: continue
            // Center-crop the frame into its slot.
            val slotRatio = (right - left) / height.coerceAtLeast(1)
            val bw = bitmap.width
            val bh = bitmap.height
            // The bitmap's width or height is cut to the slot's aspect ratio: a 720x1280 frame in
            // a 108x60 slot (ratio 1.8) keeps all 720 columns and rows 440 to 840.
            if (bw.toFloat() / bh > slotRatio) {
                val w = (bh * slotRatio).toInt()
                srcRect.set((bw - w) / 2, 0, (bw + w) / 2, bh)
            } else {
                val h = (bw / slotRatio).toInt()
                srcRect.set(0, (bh - h) / 2, bw, (bh + h) / 2)
            }
            frameRect.set(left, 0f, right, height.toFloat())
            canvas.drawBitmap(bitmap, srcRect, frameRect, bitmapPaint)
        }
        val windowLeft = windowStart * scale
        val windowRight = minOf(windowLeft + (segment?.duration ?: 0L) * scale, width.toFloat())
        canvas.drawRect(0f, 0f, windowLeft, height.toFloat(), maskPaint)
        canvas.drawRect(windowRight, 0f, width.toFloat(), height.toFloat(), maskPaint)
        // The border is inset by half the stroke so its full width stays inside the window and the
        // view.
        val half = borderPaint.strokeWidth / 2
        canvas.drawRect(windowLeft + half, half, windowRight - half, height - half, borderPaint)
        val x = windowLeft + (windowRight - windowLeft) * progress
        canvas.drawLine(x, 0f, x, height.toFloat(), progressPaint)
    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (segment == null || totalDuration <= 0) return false
        val scale = pxPerMs()
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                dragging = true
                lastX = event.x
                parent?.requestDisallowInterceptTouchEvent(true)
                listener?.onDragStart()
            }
            MotionEvent.ACTION_MOVE -> {
                if (!dragging || scale <= 0f) return true
                // The finger's movement in pixels becomes a shift in ms: 54 px at 0.108 px/ms
                // moves the window 500 ms, clamped to the allowed range.
                val start = clampStart(windowStart + ((event.x - lastX) / scale).toLong())
                lastX = event.x
                // A move that leaves the start unchanged, such as one pushing against either end,
                // triggers no seek.
                if (start != windowStart) {
                    windowStart = start
                    progress = 0f
                    invalidate()
                    listener?.onSeek(windowStart.toInt())
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                if (dragging) {
                    dragging = false
                    listener?.onDragEnd(windowStart.toInt())
                }
            }
        }
        return true
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        frameHelper?.release()
    }
}
