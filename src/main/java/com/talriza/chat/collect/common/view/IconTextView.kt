/*
 * Draws a bitmap icon over the leading spaces of its text and reflows long titles onto a second
 * line. setStartIcon prefixes the title with spaces that make room for the icon. It then forces
 * one line, hides the view and posts a delayed task. That task reads where the one-line layout
 * ellipsized and inserts a line break there. It then restores the caller's line limit and
 * visibility. onDraw decodes the icon once and paints it at the stored offsets, and destroy
 * recycles it.
 */
package com.talriza.chat.collect.common.view

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import androidx.appcompat.widget.AppCompatTextView
import kotlin.math.max
import app.util2.AndroidUtils

class IconTextView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {
    private var iconPaint: Paint? = null
    private var offsetX: Float? = null
    private var offsetY: Float? = null
    private var iconBitmap: Bitmap? = null
    /**
     * The drawable id of the icon; onDraw draws nothing while it is null.
     */
    private var iconResId: Int? = null
    private val handler = Handler(Looper.getMainLooper())
    /**
     * Holds the line limit requested from outside. Internal code calls super.setMaxLines to force
     * a single line, so this value survives and can be restored.
     */
    private var maxLines = Int.MAX_VALUE
    private var lastTitle: String? = null
    /**
     * These six spaces reserve the area at the start of the text where the icon bitmap is painted.
     * They also mark text that has already been padded.
     */
    private val iconPadding = "      "
    /**
     * This is the visibility to restore after the view is hidden while its single-line layout is
     * measured.
     */
    private var visibilityBeforeHide = visibility

    init {
        maxLines = getMaxLines()
        textDirection = View.TEXT_DIRECTION_LTR
    }

    /**
     * Runs after the text has been laid out on one line and splits it at the point where it was
     * ellipsized.
     */
    private val ellipsisRunnable = Runnable {
        val builder = StringBuilder()
        layout?.let { mLayout ->
            val start = mLayout.getEllipsisStart(0)
            val mIconRes = iconResId ?: 0
            val text = text.toString()
            val newIconPadding =
                if (mIconRes > 0 && !text.contains(iconPadding)) iconPadding else ""
            if (start > 0) {
                // With empty padding and an ellipsis start of 20, the first 20 characters stay on
                // the first line.
                val endPos = start - newIconPadding.length + 1 - 1
                builder.append(newIconPadding)
                builder.append(text.subSequence(0, endPos))
                // If the character just before the break is not blank, the break splits a word, so
                // a hyphen is added before the newline.
                if (!text.subSequence(
                        start - newIconPadding.length - 1, start - newIconPadding.length
                    ).isBlank()
                ) {
                    builder.append("-\n")
                }
                builder.append(text.subSequence(endPos, text.length))
            } else {
                builder.append(newIconPadding)
                builder.append(text)
            }
        } ?: builder.append(text)

        // This puts back the caller's line limit so the rebuilt text can show both lines.
        super.setMaxLines(maxLines)
        text = builder

        // In RTL layouts, move the icon next to the start of the first line
        if (AndroidUtils.isRtlLayout()) {
            layout?.apply {
                val lineWidth = getLineWidth(0)
                // Shifts the icon right to where the first line starts, plus a 6dp gap.
                offsetX = max(0f, measuredWidth.toFloat() - lineWidth + AndroidUtils.dpToPx(context, 6f))
            }
        }

        visibility = visibilityBeforeHide
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Drops a pending reflow so it cannot run on a detached view.
        handler.removeCallbacks(ellipsisRunnable)
    }

    override fun onDraw(canvas: Canvas?) {
        super.onDraw(canvas)
        iconResId?.apply {
            if (iconBitmap == null) {
                // The bitmap is decoded lazily and cached; setStartIcon clears it when the
                // resource changes.
                iconBitmap = BitmapFactory.decodeResource(resources, this)
            }
            iconBitmap?.apply {
                if (iconPaint == null) {
                    iconPaint = Paint(Paint.ANTI_ALIAS_FLAG)
                }
                // After destroy the bitmap stays recycled, so drawing is skipped rather than
                // decoding again.
                if (!isRecycled) {
                    canvas?.drawBitmap(this, offsetX ?: 0f, offsetY ?: 0f, iconPaint)
                }
            }
        }
    }

    /**
     * Records external limits so the reflow task restores them.
     */
    override fun setMaxLines(maxlines: Int) {
        super.setMaxLines(maxlines)
        maxLines = maxlines
    }

    fun destroy() {
        if (iconBitmap?.isRecycled == false) {
            iconBitmap?.recycle()
        }
    }

    fun setStartIcon(
        iconRes: Int, startOffsetX: Float, startOffsetY: Float, title: CharSequence,
    ) {
        // Setting the same title again does nothing, which avoids repeating the hide-and-reflow
        // cycle.
        if (this.lastTitle != null && this.lastTitle.equals(title.toString())) return

        lastTitle = title.toString()
        // Cancels an earlier reflow that would otherwise rewrite the text with an older title.
        handler.removeCallbacks(ellipsisRunnable)
        if (iconResId == null || iconResId != iconRes) {
            iconResId = iconRes
            iconBitmap = null
        }

        offsetX = startOffsetX
        offsetY = startOffsetY

        val newIconPadding = if (iconResId ?: 0 > 0) iconPadding else ""

        // Adds the padding only if the title does not already begin with it.
        val displayText =
            if (title.startsWith(newIconPadding) && newIconPadding.isNotEmpty()) "" else newIconPadding

        val newText = StringBuilder().apply {
            append(displayText)
            append(title)
        }

        if (iconResId != null) {
            // Measures on one line and hides the view to avoid flashing the unsplit text until the
            // reflow runs about 100 ms later.
            super.setMaxLines(1)
            visibilityBeforeHide = visibility
            visibility = View.INVISIBLE
            this.text = newText
            invalidate()
            if (title.isNotEmpty()) {
                handler.postDelayed(ellipsisRunnable, 100)
            } else {
                // An empty title needs no reflow, so the limit and visibility are restored
                // immediately.
                super.setMaxLines(maxLines)
                visibility = visibilityBeforeHide
            }
        } else {
            this.text = newText
        }
    }
}
