/*
 * Draws a text range inside a rounded, filled rectangle with colored text; the width is the text
 * width plus padding on both sides. Padding and margins are stored in dp and converted to pixels
 * on every call through the application context, so getSize and draw compute the same width.
 */
package app.span;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.utils.CommonUtils;

public class PillSpan extends ReplacementSpan {

    /**
     * 距顶部距离
     */
    private int marginTop;

    /**
     * 距底部距离
     */
    private int marginBottom;

    /**
     * pill 的内边框
     */
    private int padding;

    /**
     * 背景颜色
     */
    private int backgroundColor;

    /**
     * 字体颜色
     */
    private int textColor;

    public PillSpan(
            int backgroundColor,
            int textColor,
            int padding,
            int marginTop,
            int marginBottom) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.padding = padding;
        this.marginTop = marginTop;
        this.marginBottom = marginBottom;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y,
            int bottom, Paint paint) {
        // ORing the values gives a negative result if any of them is negative, so a reversed or
        // out-of-range start and end skips drawing.
        if ((start | end | (end - start) | (text.length() - end)) < 0) {
            return;
        }
        int oldColor = paint.getColor();
        paint.setColor(backgroundColor);

        //决定背景宽度
        int width = (int) paint.measureText(text, start, end) + dpToPx(padding * 2);

        //画个圆角背景
        RectF bgRectF = new RectF(x, top + dpToPx(marginTop), width + x,
                bottom - dpToPx(marginBottom));
        // Corner radius is 3 dp on both axes.
        canvas.drawRoundRect(bgRectF, dpToPx(3), dpToPx(3), paint);

        //写文字
        paint.setColor(textColor);
        // Text starts one padding in from the left edge and sits on the line's baseline.
        canvas.drawText(text, start, end, x + dpToPx(padding), y, paint);

        // The color is restored because the same Paint keeps drawing the rest of the text.
        paint.setColor(oldColor);
    }

    private int dpToPx(int dp) {
        return CommonUtils
                .dpToPx(VshowApplication.getInstance().getApplicationContext(), dp);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
            Paint.FontMetricsInt fm) {
        return (int) paint.measureText(text, start, end) + dpToPx(padding * 2);
    }
}
