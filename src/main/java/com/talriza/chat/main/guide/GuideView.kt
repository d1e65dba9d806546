/*
 * Draws a dim overlay across the whole view and cuts a clear rounded-rectangle hole over one
 * region to highlight it. update stores the hole and its corner radii, then invalidates the view.
 * onDraw paints the overlay into an offscreen ARGB bitmap the size of the view, so the CLEAR paint
 * erases only overlay pixels. It then copies that bitmap onto the view. The bitmap is rebuilt when
 * the size changes and released when the view is detached.
 */
package com.talriza.chat.main.guide

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Rect
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

class GuideView : View {

    private val paint = Paint()
    /**
     * The hole's bounds in this view's coordinates; while it is null, onDraw draws no overlay at
     * all.
     */
    private var highlightRect: Rect? = null
    private var cornerRadiusX: Float = 0f
    private var cornerRadiusY: Float = 0f
    private var bitmap: Bitmap? = null
    /**
     * Always wraps the current bitmap and is dropped together with it.
     */
    private var canvas: Canvas? = null
    private val roundRect: RectF = RectF()

    constructor(context: Context) : this(context, null)
    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {

        paint.color = Color.WHITE
        // CLEAR makes the covered pixels fully transparent, so the colour set above has no visible
        // effect.
        paint.xfermode = PorterDuffXfermode(PorterDuff.Mode.CLEAR)
        paint.flags = Paint.ANTI_ALIAS_FLAG


    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Recycling frees the pixel memory, and clearing both fields makes the next onDraw
        // allocate a fresh bitmap.
        bitmap?.let { bp ->
            if (!bp.isRecycled) {
                try {
                    bp.recycle()
                } catch (e: Exception) {
                }
            }
        }
        bitmap = null
        canvas = null
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        highlightRect?.let { rect ->
            if (null != bitmap && (bitmap!!.width != width || bitmap!!.height != height)) {
                bitmap = null
                this.canvas = null
            }
            if (null == bitmap) {
                // Bitmap.createBitmap rejects zero dimensions, so nothing is drawn until the view
                // has been laid out.
                if (width == 0 || height == 0) {
                    return
                }
                bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
            }
            if (null == this.canvas && null != bitmap) {
                this.canvas = Canvas(bitmap!!)
            }
            if (null != this.canvas && null != bitmap) {
                bitmap?.let { bp ->

                    bp.eraseColor(Color.TRANSPARENT)

                    this.canvas?.let { c ->
                        c.drawColor(Color.parseColor("#B2000000"))

                        // Copies the Int rect into a reused RectF, so no object is allocated on
                        // each frame.
                        roundRect.left = rect.left.toFloat()
                        roundRect.top = rect.top.toFloat()
                        roundRect.right = rect.right.toFloat()
                        roundRect.bottom = rect.bottom.toFloat()

                        c.drawRoundRect(roundRect, cornerRadiusX, cornerRadiusY, paint)

                        // Here canvas is onDraw's parameter, not the offscreen this.canvas.
                        canvas?.let { can ->
                            can.drawBitmap(bp, 0f, 0f, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * Example: update(Rect(100, 200, 300, 260), 16f, 16f) cuts a 200×60 hole with 16px corners.
     * Passing a null rect removes the overlay on the next draw.
     */
    fun update(highlightRect: Rect?, cornerRadiusX: Float, cornerRadiusY: Float) {
        this.highlightRect = highlightRect
        this.cornerRadiusX = cornerRadiusX
        this.cornerRadiusY = cornerRadiusY
        invalidate()
    }
}
