/*
 * Draws a range of text on a rounded-rectangle background, as an inline pill label inside a
 * TextView. getSize reserves the measured text width plus the padding on both sides. draw fills
 * that same width, inset from the line's top and bottom by the two offsets, and then draws the
 * text shifted right by one padding.
 */
package com.tn.module.video.ad;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import com.blankj.utilcode.util.SizeUtils;

public class RoundBackgroundSpan extends ReplacementSpan {

    /**
     * All five values are stored as given; padding and the two offsets are in dp and are converted
     * to pixels each time draw or getSize runs.
     */
    private int backgroundColor;
    private int textColor;
    private int padding;
    private int offsetBottom;
    private int offsetTop;
    public RoundBackgroundSpan(int backgroundColor, int textColor,
                               int padding, int offsetTop, int offsetBottom) {
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.padding = padding;
        this.offsetTop=offsetTop;
        this.offsetBottom=offsetBottom;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        int strStart = start;
        int strEnd = end;
        // The OR of the four values is negative if any one is, so a reversed or out-of-range span
        // draws nothing (start 5 and end 3 give end - start = -2).
        if (((strStart | strEnd | (strEnd - strStart) | (text.length() - strEnd)) < 0)) {
            return;
        }
        // The Paint is shared with the rest of the line, so its colour is saved here and restored
        // once both draw calls are done.
        int color = paint.getColor();// 记录原始画的颜色
        paint.setColor(backgroundColor);// 设置矩形的颜色

        int metricsPaddingTop=offsetTop;
        int metricsPaddingBottom=offsetBottom;

        //左   顶    右    底
        RectF rectF = new RectF(x,top+toPx(metricsPaddingTop),(int) paint.measureText(text, start, end) + toPx(padding * 2)+x, bottom - toPx(metricsPaddingBottom));
        // Corner radius is a fixed 3dp, whatever the line height.
        int roundPx=toPx(3);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);//画圆角矩形

        paint.setColor(textColor);
        canvas.drawText(text, start, end, x + toPx(padding), y, paint);  // 绘制文字
        paint.setColor(color);
    }

    private int toPx(int dp) {
        return SizeUtils.dp2px(dp);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fontMetricsInt) {
        // This width must match the rectangle width in draw, or the background overlaps the next
        // character. The font metrics are left unchanged, so the line height stays the same.
        return (int) paint.measureText(text, start, end) + toPx(padding * 2);
    }
}
