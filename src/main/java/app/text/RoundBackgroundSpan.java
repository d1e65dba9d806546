/*
 * Replaces a span of text with that text drawn in its own colour and size inside a filled rounded
 * rectangle. getSize reserves the measured width plus both horizontal paddings, and draw fills
 * exactly that width. Both take their paint from badgePaint, so measurement and drawing agree.
 */
package app.text;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.text.style.ReplacementSpan;

import androidx.annotation.NonNull;

/**
 * A badge in a comment (the "Pinned" mark): its text in the text colour and size on a rounded background, with the
 * corner radius and paddings given in dp, centred on the line.
 */
public class RoundBackgroundSpan extends ReplacementSpan {
    private final int backgroundColor;
    private final int textColor;
    private final float radiusPx;
    private final float paddingHPx;
    private final float paddingVPx;
    private final float textSizePx;

    public RoundBackgroundSpan(int backgroundColor, int textColor, int radiusDp, int paddingHDp, int paddingVDp,
                               int textSizePx) {
        // Density comes from the system resources, not a Context; for example, a radius of 4dp at
        // density 3.0 becomes 12px.
        float density = Resources.getSystem().getDisplayMetrics().density;
        this.backgroundColor = backgroundColor;
        this.textColor = textColor;
        this.radiusPx = radiusDp * density;
        this.paddingHPx = paddingHDp * density;
        this.paddingVPx = paddingVDp * density;
        // The text size is used in pixels as given, unlike the dp values above.
        this.textSizePx = textSizePx;
    }

    @Override
    public int getSize(@NonNull Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        // fm is left unchanged, so the line height comes from the surrounding text and the
        // vertical padding does not add to it.
        return Math.round(badgePaint(paint).measureText(text, start, end) + paddingHPx * 2);
    }

    @Override
    public void draw(@NonNull Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom,
                     @NonNull Paint paint) {
        Paint badgePaint = badgePaint(paint);
        Paint.FontMetrics metrics = badgePaint.getFontMetrics();
        float textHeight = metrics.descent - metrics.ascent;
        // The badge is centred between top and bottom of the line; the baseline y is not used.
        float centerY = (top + bottom) / 2f;
        float width = badgePaint.measureText(text, start, end) + paddingHPx * 2;
        // The height is the text height plus 2 × paddingVPx; for example, ascent -30 and descent 8
        // give 38, plus 2 × 6 = 50px.
        RectF rect = new RectF(x, centerY - textHeight / 2f - paddingVPx, x + width, centerY + textHeight / 2f + paddingVPx);
        Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
        background.setColor(backgroundColor);
        canvas.drawRoundRect(rect, radiusPx, radiusPx, background);
        // Centres the glyph box: with ascent -30, descent 8 and centerY 100, the baseline is 100 -
        // (-22)/2 = 111.
        float baseline = centerY - (metrics.ascent + metrics.descent) / 2f;
        canvas.drawText(text, start, end, x + paddingHPx, baseline, badgePaint);
    }

    private Paint badgePaint(Paint paint) {
        // A copy, so typeface and flags carry over while the caller's paint stays unmodified.
        Paint badgePaint = new Paint(paint);
        badgePaint.setColor(textColor);
        badgePaint.setTextSize(textSizePx);
        return badgePaint;
    }
}
