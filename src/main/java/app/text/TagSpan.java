package app.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

/**
 * A coloured inline tag in a comment (the "Learn More" link): its text in the given colour and size, with a small gap
 * (in dp) on both sides, centred on the line.
 */
public class TagSpan extends ReplacementSpan {
    private final int color;
    private final float gapPx;
    private final float textSizePx;

    public TagSpan(int color, int gapDp, int textSizePx) {
        this.color = color;
        this.gapPx = gapDp * Resources.getSystem().getDisplayMetrics().density;
        this.textSizePx = textSizePx;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Paint tagPaint = tagPaint(paint);
        return Math.round(tagPaint.measureText(text, start, end) + gapPx * 2);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        Paint tagPaint = tagPaint(paint);
        Paint.FontMetrics metrics = tagPaint.getFontMetrics();
        float baseline = (top + bottom) / 2f - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, start, end, x + gapPx, baseline, tagPaint);
    }

    private Paint tagPaint(Paint paint) {
        Paint tagPaint = new Paint(paint);
        tagPaint.setColor(color);
        tagPaint.setTextSize(textSizePx);
        return tagPaint;
    }
}
