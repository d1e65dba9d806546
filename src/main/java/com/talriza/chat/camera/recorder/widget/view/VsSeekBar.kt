/*
 * Draws a custom horizontal slider: a rounded track, a filled progress segment and a circular
 * thumb, plus a halo while it is pressed. Progress is held as a fraction from 0 to 1. Touches map
 * an x position inside the padded track to that fraction, and setProgress maps a 0–100 integer to
 * it. Each change reports the thumb's x, a fixed y of 0, the whole percentage and the pressed
 * state to an optional SeekChangeListener. Track width and height are measured lazily on the first
 * draw, so any x reported before then is computed with a track width of 0.
 */
package com.talriza.chat.camera.recorder.widget.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.core.content.ContextCompat
import app.util2.AndroidUtils
import com.talriza.chat.net.R

class VsSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : View(context, attrs, defStyle) {

    private var seekListener: SeekChangeListener? = null
    /**
     * Both stay 0 until onDraw runs. updateTrackSize then computes them once from the view size
     * minus padding, and a later resize keeps the old values.
     */
    private var trackWidth = 0
    private var trackHeight = 0
    private var progressDrawable: Drawable? = null
    private val trackPaint: Paint = Paint()
    private val progressPaint: Paint = Paint()
    private val thumbPaint: Paint = Paint()
    private val pressedThumbPaint: Paint = Paint()
    /**
     * When no attribute is given, the defaults are a 2 dp bar, an 8 dp thumb in both states and a
     * 16 dp halo.
     */
    private var barHeight = 0f
    private var thumbRadius = 0f
    private var pressedThumbRadius = 0f
    private var haloRadius = 0f
    /**
     * A fraction from 0 to 1; for the listener it is multiplied by 100 and truncated, so 0.456 is
     * reported as 45.
     */
    private var progress = 0f
    private var pressed = false
    private var shadowEnabled = false

    /**
     * Seekbar change listener
     */
    interface SeekChangeListener {
        /**
         * on seek change.
         *
         * @param positionX position of thumb's X axis.
         * @param positionY position of thumb's Y axis.
         * @param value value of seek.
         * @param isPressed is pressed.
         */
        fun onSeekChange(
            positionX: Float,
            positionY: Float,
            value: Int,
            isPressed: Boolean
        )
    }

    init {
        trackPaint.isAntiAlias = true
        progressPaint.isAntiAlias = true
        thumbPaint.isAntiAlias = true
        pressedThumbPaint.isAntiAlias = true

        if (attrs != null) {
           // Attributes are read by index into the VsSeekBar styleable, so each index must match
           // the position of its attribute in that styleable's declared order.
           val array = context.obtainStyledAttributes(attrs, com.talriza.chat.R.styleable.VsSeekBar)
            try {
                trackPaint.color = array.getColor(1, ContextCompat.getColor(context, R.color.cl38_30_p))
                progressPaint.color = array.getColor(8, ContextCompat.getColor(context, R.color.cl38))
                thumbPaint.color = array.getColor(9, ContextCompat.getColor(context, R.color.cl38))
                pressedThumbPaint.color = array.getColor(10, ContextCompat.getColor(context, R.color.cl38))

                barHeight = array.getDimension(0, AndroidUtils.dpToPxInt(context, 2).toFloat())
                thumbRadius = array.getDimension(2, AndroidUtils.dpToPxInt(context, 8).toFloat())
                pressedThumbRadius = array.getDimension(3, AndroidUtils.dpToPxInt(context, 8).toFloat())
                haloRadius = array.getDimension(4, AndroidUtils.dpToPxInt(context, 16).toFloat())

                pressed = array.getBoolean(5, false)
                shadowEnabled = array.getBoolean(6, false)
                progress = array.getFloat(7, 0.0f)

                if (shadowEnabled) {
                    // Shadows are applied only when the attribute enables them: a faint 0.1 px
                    // blur on the track and a 2 px blur on the thumb.
                    trackPaint.setShadowLayer(0.1f, 0f, 0f, ContextCompat.getColor(context, R.color.black_30_p))
                    thumbPaint.setShadowLayer(2.0f, 0.0f, 0.0f, ContextCompat.getColor(context, R.color.color_80000000))
                }
            } finally {
              // Recycling in finally releases the TypedArray even if one of the reads throws.
              array.recycle()
            }
        }
    }

    private fun updateProgressFromX(touchX: Float) {
        // With paddingStart 20 and trackWidth 200, touchX 120 gives 0.5; touches left of the
        // padding clamp to 0 and touches past the track end clamp to 1.
        progress = when {
            touchX <= paddingStart -> {
                0f
            }
            touchX >= paddingStart + trackWidth -> {
                1f
            }
            else -> {
                (touchX - paddingStart) / trackWidth
            }
        }
        invalidate()
        // The reported x is in view coordinates, taken from the clamped progress, so it differs
        // from the raw touch x when the touch falls outside the track.
        seekListener?.onSeekChange(
            paddingStart + progress * trackWidth,
            0f, (progress * 100).toInt(), pressed
        )
    }

    private fun updateTrackSize() {
        // This runs while trackWidth is not positive. The first time it gets a width, it also
        // notifies the listener so that it learns the thumb's real position; a non-positive result
        // is recomputed on the next draw.
        if (trackWidth <= 0) {
            trackWidth = width - paddingStart - paddingEnd
            seekListener?.onSeekChange(
                paddingStart + progress * trackWidth,
                0f, (progress * 100).toInt(), pressed
            )
        }
        if (trackHeight <= 0) {
            // trackHeight is used only to find the vertical centre, through getCenterY.
            trackHeight = height - paddingTop - paddingBottom
        }
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        updateTrackSize()
        val path = Path()
        val rect = RectF()

        val trackLeft = paddingStart.toFloat()
        val trackRight = (paddingStart + trackWidth).toFloat()
        // The track is barHeight tall and centred in the padded area, and a corner radius of half
        // the bar height gives it rounded pill ends.
        val trackTop = getCenterY().toFloat() - barHeight / 2
        val trackBottom = getCenterY().toFloat() + barHeight / 2

        rect.set(trackLeft, trackTop, trackRight, trackBottom)
        path.reset()
        path.addRoundRect(rect, barHeight / 2, barHeight / 2, Path.Direction.CCW)
        path.close()
        canvas?.drawPath(path, trackPaint)

        // The halo is drawn before the progress fill and the thumb, so both of those paint over
        // it.
        if (pressed) {
            canvas?.drawCircle(
                paddingStart + progress * trackWidth, getCenterY().toFloat(),
                haloRadius, pressedThumbPaint
            )
        }

        val progressLeft = paddingStart.toFloat()
        val progressRight = paddingStart + progress * trackWidth
        val progressTop = trackTop
        val progressBottom = trackBottom
        // When a progress drawable is set, it replaces the painted fill within the same rectangle,
        // with coordinates truncated to whole pixels.
        if (progressDrawable != null) {
            progressDrawable?.setBounds(
                progressLeft.toInt(), progressTop.toInt(),
                progressRight.toInt(), progressBottom.toInt()
            )
            if (canvas != null) {
                progressDrawable?.draw(canvas)
            }
        } else {
            rect.set(progressLeft, progressTop, progressRight, progressBottom)
            path.reset()
            path.addRoundRect(rect, barHeight / 2, barHeight / 2, Path.Direction.CCW)
            path.close()
            canvas?.drawPath(path, progressPaint)
        }

        if (pressed) {
            canvas?.drawCircle(
                paddingStart + progress * trackWidth, getCenterY().toFloat(),
                pressedThumbRadius, thumbPaint
            )
        } else {
            canvas?.drawCircle(
                paddingStart + progress * trackWidth, getCenterY().toFloat(),
                thumbRadius, thumbPaint
            )
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // Stops the parent from intercepting the rest of the gesture, so a scrolling container
        // cannot take over a horizontal drag.
        parent.requestDisallowInterceptTouchEvent(true)
        // The event is asserted non-null; other actions are ignored but still consumed.
        when (event!!.action) {
            MotionEvent.ACTION_DOWN -> {
                pressed = true
                updateProgressFromX(event.x)
            }

            MotionEvent.ACTION_MOVE -> {
                updateProgressFromX(event.x)
            }

            MotionEvent.ACTION_UP,
            MotionEvent.ACTION_CANCEL -> {
                pressed = false
                // pressed is cleared before the final update, so the last callback reports the
                // thumb as released.
                updateProgressFromX(event.x)
            }
        }
        // Always returns true, so the view keeps receiving the move and up events of a gesture it
        // started.
        return true
    }

    fun setProgress(progress: Int) {
        // Values are clamped: -5 gives 0, 150 gives 1 and 37 gives 0.37.
        this.progress = if (progress < 0) {
            0f
        } else {
            if (progress > 100) {
                1f
            } else {
                1.0f * progress / 100
            }
        }
        // The x is computed with the current trackWidth, so before the first draw it equals
        // paddingStart whatever the progress is.
        seekListener?.onSeekChange(
            paddingStart + this.progress * trackWidth,
            0f, (this.progress * 100).toInt(), pressed
        )
        invalidate()
    }

    fun setProgressDrawable(drawable: Drawable?) {
        this.progressDrawable = drawable
        invalidate()
    }

    fun setseekBarBgHeight(height: Int) {
        // The argument is taken as dp and converted to pixels, whereas the attribute value in init
        // is already a dimension in pixels.
        this.barHeight = AndroidUtils.dpToPxInt(context, height).toFloat()
       invalidate()
    }

    private fun getCenterY(): Int {
        // Before the first draw trackHeight is 0, so the centre falls on paddingTop.
        return paddingTop + trackHeight / 2
    }

    fun setOnSeekChangeListener(listener: SeekChangeListener?) {
        this.seekListener = listener
    }

    companion object
}
