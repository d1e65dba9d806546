package app.span2

import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ReplacementSpan

import com.blankj.utilcode.util.SizeUtils

class PaddedTextSpan(
    // 文字颜色
    private val textColor: Int,
    // 文字的padding dp
    private var paddingStartEndDp: Int,
    // 文字大小
    private var textSize: Int
) : ReplacementSpan() {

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
        // OR of non-negative ints is negative only if one operand is negative. This rejects start
        // < 0, end < 0, end < start and end > text.length in a single test.
        if (start or end or (end - start) or (text.length - end) < 0) {
            return
        }
        // The paint is shared with the rest of the line, so its colour and text size are put back after drawing.
        val oldColor = paint.color
        val oldTextSize = paint.textSize
        paint.color = textColor
        paint.textSize = textSize.toFloat()
        canvas.drawText(
            text,
            start,
            end,
            x + dpToPx(paddingStartEndDp),
            y.toFloat(),
            paint
        )
        paint.color = oldColor
        paint.textSize = oldTextSize

    }

    private fun dpToPx(dp: Int): Int {
        return SizeUtils.dp2px(dp.toFloat())
    }

    //决定了文字的长度
    override fun getSize(
        paint: Paint,
        text: CharSequence,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        // Width is measured at textSize, as in draw, and truncated. For example,
        // 50.7 plus dpToPx(padding * 2) gives 50 plus that value.
        val oldTextSize = paint.textSize
        paint.textSize = textSize.toFloat()
        val textWidth = paint.measureText(text, start, end)
        paint.textSize = oldTextSize
        return (textWidth.toInt() + dpToPx(paddingStartEndDp * 2))
    }
}
