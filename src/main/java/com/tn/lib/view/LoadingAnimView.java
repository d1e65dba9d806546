/*
 * Draws a spinning loading arc: playAnimation() starts a repeating animator whose updates store
 * the current angle and invalidate, and onDraw paints a 270-degree arc from that angle inside the
 * padded bounds. The animator field also serves as the on/off state, since onDraw draws only while
 * it is non-null. That is why cancelAnimation() and detaching from the window both null it and
 * then redraw, which blanks the view.
 */
package com.tn.lib.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * Loading indicator: an arc that turns while playAnimation() runs; after cancelAnimation() it draws nothing.
 */
public class LoadingAnimView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private ValueAnimator animator;
    private float angle;

    public LoadingAnimView(Context context) {
        this(context, null);
    }

    public LoadingAnimView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LoadingAnimView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.parseColor("#FE2C55"));
        paint.setStrokeWidth(4 * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Default size is 36dp, e.g. 108px at density 3; resolveSize keeps it under an unspecified
        // spec, caps it by an at-most spec and yields to an exact one.
        int def = (int) (36 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(def, widthMeasureSpec), resolveSize(def, heightMeasureSpec));
    }

    public void playAnimation() {
        // A second call while one animator runs returns early, so two animators never write angle
        // at once.
        if (animator != null && animator.isRunning()) return;
        // One turn from 0 to 360 degrees every 900 ms, repeating without end at constant speed.
        animator = ValueAnimator.ofFloat(0f, 360f);
        animator.setDuration(900);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(a -> {
            angle = (float) a.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    public void cancelAnimation() {
        if (animator != null) {
            // Nulling after cancel is what makes onDraw stop drawing; the invalidate below clears
            // the last frame even when no animator existed.
            animator.cancel();
            animator = null;
        }
        invalidate();
    }

    public boolean isAnimating() {
        return animator != null && animator.isRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops the endless animator so it no longer invalidates a view that has left the window.
        cancelAnimation();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (animator == null) return;
        // Insetting by half the stroke width keeps the stroke inside the padded box: with a 12px
        // stroke the arc's path runs 6px in from each padded edge.
        float half = paint.getStrokeWidth() / 2;
        rect.set(getPaddingLeft() + half, getPaddingTop() + half,
                getWidth() - getPaddingRight() - half, getHeight() - getPaddingBottom() - half);
        canvas.drawArc(rect, angle, 270f, false, paint);
    }
}
