/*
 * Draws a circular progress indicator. setProgress clamps a value to 0-100 and setText stores a
 * label, each followed by invalidate. onDraw then paints a faint full ring, a coloured arc whose
 * sweep is the progress share of 360 degrees starting at the top, and the label centred in the
 * view.
 */
package com.tn.lib.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Round progress: a grey ring, an arc for the progress (0-100) and a text in the middle.
 */
public class YuanProgressBar extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int progress;
    private CharSequence text = "";

    public YuanProgressBar(Context context) {
        this(context, null);
    }

    public YuanProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public YuanProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(3 * density);
        ringPaint.setColor(Color.parseColor("#33FFFFFF"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(3 * density);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#FE2C55"));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(11 * density);
    }

    public void setProgress(int progress) {
        // Clamps to 0..100: 150 becomes 100 and -5 becomes 0, so the sweep in onDraw never passes
        // a full circle or runs backwards.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    public void setText(CharSequence text) {
        // Null is stored as an empty string, so onDraw can call toString without a null check.
        this.text = text == null ? "" : text;
        invalidate();
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 40dp; resolveSize lets an exact spec replace it and an at-most spec cap
        // it.
        int def = (int) (40 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float half = ringPaint.getStrokeWidth() / 2;
        // The ring fits the largest square centred in the view, inset by half the stroke so the
        // stroke stays inside: at 120x100 with a 6px stroke the oval spans x 13 to 107 and y 3 to
        // 97.
        float size = Math.min(getWidth(), getHeight());
        float left = (getWidth() - size) / 2 + half;
        float top = (getHeight() - size) / 2 + half;
        rect.set(left, top, left + size - 2 * half, top + size - 2 * half);
        canvas.drawOval(rect, ringPaint);
        // Starts at -90 degrees (12 o'clock) and sweeps clockwise 3.6 degrees per percent, so 25
        // draws a quarter circle ending at 3 o'clock.
        canvas.drawArc(rect, -90f, progress * 3.6f, false, arcPaint);
        // ascent is negative, so subtracting half of descent plus ascent moves the baseline down
        // just enough to centre the glyphs vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2;
        canvas.drawText(text.toString(), getWidth() / 2f, y, textPaint);
    }
}
