/*
 * Draws a progress ring: a full track circle with a round-capped arc over it that starts at the
 * top and sweeps clockwise in proportion to the progress. setProgress clamps the value and asks
 * for a redraw, and onDraw works out the arc's bounds from the current size and padding on every
 * pass.
 */
package com.tn.module.syritro.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The coin entry's round: a ring that fills clockwise from the top as the progress goes from 0 to
 * 100 (percent of the play round).
 */
public class CircularProgressBar extends View {

    private static final float MAX = 100f;

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float progress;

    public CircularProgressBar(Context context) {
        this(context, null);
    }

    public CircularProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircularProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Both strokes are 3dp converted to pixels by the screen density, e.g. 9 px at density 3.
        float stroke = 3 * getResources().getDisplayMetrics().density;
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(stroke);
        trackPaint.setColor(0x40FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.rgb(0xFF, 0xC1, 0x07));
    }

    public float getProgress() {
        return progress;
    }

    /** Percent 0..100; values outside are clamped. */
    public void setProgress(float progress) {
        // Clamped so the sweep stays within 0..360 degrees: 150 becomes 100 and -5 becomes 0.
        this.progress = Math.max(0f, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Inset by half the stroke so the stroked ring stays inside the padded bounds instead of
        // being cut off at the edges.
        float inset = progressPaint.getStrokeWidth() / 2;
        oval.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawArc(oval, 0f, 360f, false, trackPaint);
        // Starts at -90 degrees, which is the top; progress 25 gives a 90 degree sweep ending at
        // the right side.
        canvas.drawArc(oval, -90f, 360f * progress / MAX, false, progressPaint);
    }
}
