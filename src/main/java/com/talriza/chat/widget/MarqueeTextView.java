/*
 * Scrolls its text leftward as a seamless strip, drawing repeated copies itself instead of using
 * the TextView marquee. Once the view has a positive width, onSizeChanged copies the paint
 * settings, measures the text and builds an endless 5-second linear animator over that width. Each
 * animator tick stores a pixel step and posts a redraw, and onDraw shifts the strip by that step.
 * A built animator only starts through startDraw, or on its own when startRequested was set
 * beforehand. Detaching tears the animator down and marks it for rebuild, and reattaching
 * recreates it with the remembered width and starts it.
 */
package com.talriza.chat.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.widget.AppCompatTextView;

import app.util2.AndroidUtils;

public class MarqueeTextView extends AppCompatTextView implements ValueAnimator.AnimatorUpdateListener {

    private String text;
    public static String NAME = "MarqueeTextView";
    private TextPaint paint;
    private float textWidth;
    /**
     * X position of the first copy; onDraw keeps it between minus one copy's width plus gap and 0.
     */
    private float scrollOffset;
    private float baselineY;
    /**
     * Pixels the strip moves on the next draw, written by onAnimationUpdate and consumed by
     * onDraw.
     */
    private float scrollDelta;
    private float lastAnimatedValue;
    private int repeatCount;
    private int gapWidth;
    private ValueAnimator animator;
    /**
     * Lets setupAnimator start the animator once it exists; set by startDraw before an animator
     * exists, and by destroy.
     */
    private boolean startRequested;
    private boolean shadowEnabled;
    /**
     * Set by destroy; onAttachedToWindow only rebuilds the animator while this is true.
     */
    private boolean resumePending;
    /**
     * Width the animator runs across; it also fixes the speed, since one full 5 s cycle moves the
     * strip by this many pixels.
     */
    private int pendingWidth;

    public MarqueeTextView(Context context) {
        super(context.getApplicationContext());
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs) {
        super(context.getApplicationContext(), attrs);
        init();
    }

    public MarqueeTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context.getApplicationContext(), attrs, defStyleAttr);
        init();
    }

    private void resumeAnimation() {
        if (resumePending) {
            resumePending = false;
            setupAnimator(pendingWidth);
        }
    }

    private void init() {
        scrollOffset = 0;
        gapWidth = AndroidUtils.dpToPxInt(getContext(), 30);
    }

    /**
     * An existing animator is reused and only started. Otherwise a non-positive width falls back
     * to the measured width, and the method gives up silently if that is not positive either.
     */
    private void setupAnimator(int width) {
        if (animator == null) {
            if (pendingWidth != width) {
                pendingWidth = width;
            }

            if (pendingWidth <= 0) {
                pendingWidth = getMeasuredWidth();
            }

            int finalWidth = pendingWidth;
            if (finalWidth <= 0) {
                return;
            }

            animator = ValueAnimator.ofFloat(0, finalWidth);
            animator.setDuration(5000);
            animator.addUpdateListener(this);
            animator.setRepeatCount(ValueAnimator.INFINITE);
            animator.setInterpolator(new LinearInterpolator());
        }
        startAnimation();
    }

    private void startAnimation() {
        if (animator != null && startRequested && !animator.isStarted()) {
            new StringBuilder().append("startAnim: ").append(animator.toString());
            animator.start();
        }
    }

    private void setData(String message) {
        // Before the first positive-size onSizeChanged there is no paint, so text set earlier is
        // only measured then.
        if (paint == null) {
            return;
        }
        int part = getWidth();
        text = message;
        textWidth = paint.measureText(message);
        // Copies needed to span the view: width 1000, text 170 and gap 30 give 1000 / 200 = 5, and
        // onDraw draws two more than that.
        repeatCount = (int) (part / (textWidth + gapWidth));
    }

    public void destroy() {
        resumePending = true;
        if (animator != null) {
            stopDraw();
            animator.removeAllUpdateListeners();
            animator.cancel();
            animator = null;
            // Flagged so the animator rebuilt on the next attach starts without another startDraw
            // call.
            startRequested = true;
        }
    }

    /**
     * Handles an animation update event.
     *
     * @param animation The animation being updated.
     */
    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The value runs from 0 to the width every 5 s and jumps back to 0 on repeat. The else
        // branch measures across that wrap, e.g. width 1000, last 990, now 5 gives a step of 15.
        // The animated range is pendingWidth, the width the animator was built with.
        if (((float) animation.getAnimatedValue()) > lastAnimatedValue) {
            scrollDelta = ((float) animation.getAnimatedValue()) - lastAnimatedValue;
        } else {
            scrollDelta = pendingWidth - lastAnimatedValue + ((float) animation.getAnimatedValue());
        }
        // Kept so the next tick measures its step from this value.
        lastAnimatedValue = (float) animation.getAnimatedValue();
        postInvalidate();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resumeAnimation();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        destroy();
    }

    /**
     * super is never called, so only the hand-drawn copies appear and the normal TextView text is
     * not drawn.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Draws repeatCount + 2 copies, one text-plus-gap apart, so the strip still covers the
        // right edge after shifting left by up to one period.
        for (int i = 0; i <= repeatCount + 1; i++) {
            float x = scrollOffset + (textWidth + gapWidth) * i;
            canvas.drawText(text, x, baselineY, paint);
        }

        scrollOffset -= scrollDelta;
        // Once the first copy has moved a whole period to the left, resetting to 0 looks
        // identical, because each copy lands where its neighbour was.
        if (scrollOffset <= -(textWidth + gapWidth)) {
            scrollOffset = 0;
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w > 0) {
            paint = getPaint();
            paint.setColor(getCurrentTextColor());
            paint.setTextSize(getTextSize());
            if (shadowEnabled) {
                paint.setShadowLayer(1, 2, 2, Color.parseColor("#80000000"));
            }
            setData(getText().toString());
            baselineY = getTextSize() + getPaddingTop();
            setupAnimator(w);
        }
    }

    public void invalidateText() {
    }

    public void setMarquee(String text) {
        setText(text);
        setData(text);
    }

    public void setShadowLayer() {
        shadowEnabled = true;
    }

    public void startDraw() {
        // With no animator yet only the request is remembered; setupAnimator starts it once the
        // view has a width.
        if (animator == null) {
            startRequested = true;
            return;
        }
        if (!animator.isStarted()) {
            animator.start();
            new StringBuilder().append("startDraw: ").append(animator.toString());
        }
    }

    public void stopDraw() {
        // With no animator there is nothing to stop, so only a pending start request is cleared.
        if (animator == null) {
            startRequested = false;
            return;
        }
        if (animator.isStarted()) {
            new StringBuilder().append("stopDraw: ").append(animator.toString());
            // end() stops the repeating animator but keeps it, so startDraw can start it again.
            animator.end();
        }
    }
}
