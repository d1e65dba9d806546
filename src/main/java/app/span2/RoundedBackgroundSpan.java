/*
 * Draws text inside a rounded rectangle with 3 dp corners. Padding and margins are given in dp and
 * converted on every draw. getSize reports the text width plus both paddings, which is exactly the
 * rectangle's width, so the background fills the space that layout reserves for the span.
 */
package app.span2;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.blankj.utilcode.util.SizeUtils;

public class RoundedBackgroundSpan extends ReplacementSpan {
    private int backgroundColor; // 背景颜色
    private int textColor; // 字体颜色
    private int horizontalPadding; // 背景矩形左右相对文字的padding
    private int topMargin = 0;
    private int bottomMargin = 0;

    public RoundedBackgroundSpan(int backgroundColor, int textColor, int horizontalPadding, int topMargin, int bottomMargin) {
        super();
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.horizontalPadding = horizontalPadding;
        this.topMargin = topMargin;
        this.bottomMargin = bottomMargin;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        // OR-ing the values sets the sign bit if any of them is negative. So an invalid range
        // draws nothing: start or end below zero, end before start, or end past the text. For
        // example, start 4 and end 2 give end - start = -2.
        if ((start | end | (end - start) | (text.length() - end)) < 0) {
            return;
        }

        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);
        // The rectangle runs from the line's top to its bottom, less the margins, so its height
        // follows the line rather than the font.
        RectF textRect = new RectF(x, top + dpToPx(topMargin),
                x + (int) paint.measureText(text, start, end)
                        + dpToPx(horizontalPadding * 2), bottom - dpToPx(bottomMargin));

        canvas.drawRoundRect(textRect, dpToPx(3),
                dpToPx(3), paint);
        paint.setColor(textColor);
        // The text uses the paint's own size, the same size getSize measures with, so text and
        // background stay aligned.
        canvas.drawText(text, start, end, x + dpToPx(horizontalPadding), y, paint);
        paint.setColor(oldColor);
    }

    private int dpToPx(int dp) {
        return SizeUtils.dp2px(dp);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        return (int) paint.measureText(text, start, end) + dpToPx(horizontalPadding * 2);
    }
}
