/*
 * Paints translucent coloured bands over a timeline strip, one for each stored FilterRect, plus
 * one live band for the rect still being recorded. It implements CoverController so that callers
 * can add, undo and clear bands and request redraws. The stored bands sit in a LinkedList, and the
 * synchronized methods guard it with the instance lock. A separate currentRect is drawn as the
 * in-progress band until addRect stores that same object. A band's horizontal edges come from its
 * start and end fractions times the view width, and its vertical extent is forced to the full
 * cached height. Nothing appears until refresh triggers onDraw.
 */
package com.talriza.chat.camera.recorder.widget.timeline

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.RectF
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.dialog3.RoundedOutlineProvider
import java.util.LinkedList
import java.util.NoSuchElementException

class ColorCoverView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): View(context, attrs, defStyleAttr),
    CoverController {
    /**
     * setRadius stores both values, but only radius reaches the outline provider, and drawing
     * reads neither of them.
     */
    private var radius = 0f
    private var radiusY = 0f
    /**
     * Cached by the first onDraw that sees a positive size and not updated afterwards; viewHeight
     * sets the bottom edge of every band.
     */
    private var viewWidth = 0
    private var viewHeight = 0
    private val paint = Paint()
    private val rects = LinkedList<FilterRect>()
    /**
     * The live band starts as an empty FilterRect, becomes null once addRect stores an equal rect,
     * and can be replaced or cleared through updateCurrentRect.
     */
    private var currentRect: FilterRect? = FilterRect()

    init {
        // 255 * 0.6 truncates to 153, which gives bands about 60 percent opacity.
        paint.alpha = (255f * 0.6f).toInt()
        paint.style = Paint.Style.FILL
        paint.isAntiAlias = true
    }

    private fun drawRect(canvas: Canvas, filterRect: FilterRect) {
        filterRect.rectF?.let {
            // filterRect.color is a colour resource id and is resolved against the view's context
            // on every draw.
            paint.color = ContextCompat.getColor(context, filterRect.color)
            // Alpha is set again because setColor replaces alpha with the colour's own alpha
            // channel.
            paint.alpha = (255f * 0.6f).toInt()
            // These writes go into the rect's own RectF, so a drawn band is changed in place to
            // span the full view height.
            it.top = 0f
            it.bottom = viewHeight.toFloat()
            canvas.drawRect(it, paint)
        }
    }

    /**
     * Draws all stored rects, then the current rect unless one of the stored rects already covers it.
     */
    @Synchronized
    private fun drawRects(canvas: Canvas) {
        var existsCurrent = false
        for (filterRect in rects) {
            val rectF = filterRect.rectF ?: continue
            val start = filterRect.start
            // A start of -1, or a start equal to end, leaves the rect's existing left and right as
            // they are; otherwise start 0.25 and end 0.5 on a 400 px view give left 100 and right
            // 200.
            if (start != -1f && start != filterRect.end) {
                rectF.left = width * start
                rectF.right = width * filterRect.end
            }
            if (!existsCurrent && currentRect != null) {
                currentRect?.rectF?.apply {
                    // Bands are matched by equal edge values, not by identity, so a stored band at
                    // the same position also stops the live band from being drawn a second time.
                    if (rectF.left == left && rectF.right == right && rectF.top == top && rectF.bottom == bottom) {
                        existsCurrent = true
                    }
                }
            }
            drawRect(canvas, filterRect)
        }
        if (!existsCurrent && currentRect != null) {
            currentRect?.let { drawRect(canvas, it) }
        }
    }

    @Synchronized
    override fun addRect(rect: FilterRect) {
        rects.add(rect)
        // The comparison uses equals; once the live band is stored, it is drawn only as part of
        // the list.
        if (currentRect == rect) {
            currentRect = null
        }
    }

    @Synchronized
    override fun cancelFilter() {
        // Undo removes only the most recently added band, and an empty list is left as it is.
        if (rects.isNotEmpty()) {
            try {
                rects.removeLast()
            } catch (e: NoSuchElementException) {
            }
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        if (viewWidth <= 0) {
            viewWidth = width
        }
        if (viewHeight <= 0) {
            viewHeight = height
        }
        if (canvas != null) {
            drawRects(canvas)
        }
    }

    override fun refresh() {
        // invalidate may only be called on the main thread, so other threads queue the redraw with
        // postInvalidate instead.
        if (Looper.getMainLooper().thread === Thread.currentThread()) {
            invalidate()
        } else {
            postInvalidate()
        }
    }

    override fun setRadius(radius: Float, radiusY: Float) {
        this.radius = radius
        this.radiusY = radiusY
        // The rounded clip uses radius alone, so it applies to the outline of the whole view and
        // not to each band.
        outlineProvider = RoundedOutlineProvider(radius)
        clipToOutline = true
    }

    @Synchronized
    override fun clearList() {
        rects.clear()
    }

    override fun updateCurrentRect(rect: FilterRect?) {
        // Passing null stops any live band from being drawn on the next redraw.
        currentRect = rect
    }

    companion object
}
