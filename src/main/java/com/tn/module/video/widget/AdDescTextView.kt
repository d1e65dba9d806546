/*
 * A TextView that appends an "Ad" label, drawn as a rounded badge, after whatever text is set.
 * setText builds a SpannableString ending in " Ad" and puts a BadgeSpan on the last two
 * characters. It then lays the string out with StaticLayout to check it against maxLines. If the
 * text is too long, the original is cut and rebuilt as "... Ad" with the same span. BadgeSpan
 * reserves room for the label plus side padding and paints both the background and the label.
 */
package com.tn.module.video.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.text.Spannable
import android.text.SpannableString
import android.text.StaticLayout
import android.text.style.ReplacementSpan
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.view.MarginLayoutParamsCompat
import com.blankj.utilcode.util.SizeUtils
import com.blankj.utilcode.util.ScreenUtils

class AdDescTextView : AppCompatTextView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * Truncation reads maxLines and layoutParams at call time, so set them before the text;
     * changing them later does not re-trim. Null text passes through unchanged.
     */
    override fun setText(text: CharSequence?, type: TextView.BufferType?) {
        val newText = text?.run {
            val spanText = SpannableString("$text Ad")
            val badgeSpan = BadgeSpan(
                Color.parseColor("#33FFFFFF"), // 背景色
                Color.parseColor("#99FFFFFF")  // 文字色
            )
            spanText.setSpan(
                badgeSpan,
                spanText.length - 2, // Ad 是最后两个字符
                spanText.length,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // The measuring width is the screen width minus this view's start and end margins.
            // Padding and the parent's actual width are not considered.
            val width = ScreenUtils.getScreenWidth() -
                    ((layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginStart(it) } ?: 0) -
                    ((layoutParams as? ViewGroup.MarginLayoutParams)?.let { MarginLayoutParamsCompat.getMarginEnd(it) } ?: 0)
            val layout = StaticLayout.Builder.obtain(spanText, 0, spanText.length, paint, width).build()
            if (layout.lineCount > maxLines) {
                val end = (layout.getLineEnd(maxLines - 1) - 8).coerceAtLeast(0)
                SpannableString("${subSequence(0, end)}... Ad").also {
                    it.setSpan(
                        badgeSpan,
                        it.length - 2, // Ad 是最后两个字符
                        it.length,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                    )
                }
            } else {
                spanText
            }
        }
        super.setText(newText, type)
    }

    /**
     * Replaces the spanned characters with a rounded rectangle as wide as their text plus 7dp on
     * each side. It fills the line's top-to-bottom band, inset by 1 px at each edge.
     */
    class BadgeSpan(
        private val backgroundColor: Int,
        private val textColor: Int
    ) : ReplacementSpan() {

        private val horizontalPadding: Int = SizeUtils.dp2px(7f)
        private val cornerRadius = SizeUtils.dp2px(4f).toFloat()

        override fun draw(
            canvas: Canvas,
            text: CharSequence,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint
        ) {
            // The paint is shared with the surrounding text, so its color is restored at the end.
            val origColor = paint.color

            // 绘制背景圆角矩形
            paint.color = backgroundColor
            // The right edge uses the same int-truncated text width as getSize, so the drawn badge
            // matches the space reserved for it.
            val rect = RectF(
                x,
                top.toFloat() + 1,
                paint.measureText(text, start, end).toInt() + 2 * horizontalPadding + x,
                bottom.toFloat() - 1
            )
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint)

            // 绘制文字
            paint.color = textColor
            canvas.drawText(
                text,
                start,
                end,
                x + horizontalPadding,
                y.toFloat(),
                paint
            )

            paint.color = origColor
        }

        /**
         * Font metrics are left untouched, so the badge never changes the line height.
         */
        override fun getSize(
            paint: Paint,
            text: CharSequence,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?
        ): Int =
            paint.measureText(text, start, end).toInt() + (2 * horizontalPadding)
    }
}
