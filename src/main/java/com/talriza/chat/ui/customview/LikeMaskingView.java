/*
 * Plays a one-shot heart animation. initAnimation builds an 800 ms animator whose updates set the
 * heart's scale and alpha and then invalidate; onDraw draws a heart path from those two fields,
 * and the end listener hides the view. startlike builds the animator on first use and starts it.
 * release drops the animator, so onDraw draws nothing until it is rebuilt. Nothing here makes the
 * view visible again after it hides itself.
 */
package com.talriza.chat.ui.customview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The like burst over a video after a double tap: a red heart that pops up (scale 0.3 → 1.2 → 1)
 * and fades out, then the view hides itself.
 */
public class LikeMaskingView extends FrameLayout {
    private final Paint heartPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path heartPath = new Path();
    private ValueAnimator animator;
    private float scale;
    private int heartAlpha;

    public LikeMaskingView(Context context) {
        this(context, null);
    }

    public LikeMaskingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // FrameLayout skips onDraw by default; without this call the heart is never drawn.
        setWillNotDraw(false);
        heartPaint.setColor(0xFFFE2C55);
        heartPaint.setStyle(Paint.Style.FILL);
    }

    /** Builds the burst animation; a running one is cancelled first. */
    public void initAnimation() {
        release();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(800);
        animator.addUpdateListener(a -> {
            float t = (float) a.getAnimatedValue();
            // Pop-in over the first 40 %, hold, then fade over the last 40 %.
            if (t < 0.25f) {
                // Scale climbs from 0.3 to 1.2 over t 0..0.25 (at t 0.125 it is 0.75), then falls
                // back to 1 by t 0.4.
                scale = 0.3f + (1.2f - 0.3f) * (t / 0.25f);
            } else if (t < 0.4f) {
                scale = 1.2f - 0.2f * ((t - 0.25f) / 0.15f);
            } else {
                scale = 1f;
            }
            // Alpha stays full until t 0.6, then falls linearly to 0 at t 1: t 0.8 gives 128.
            heartAlpha = t < 0.6f ? 255 : Math.round(255 * (1f - (t - 0.6f) / 0.4f));
            invalidate();
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(GONE);
            }
        });
    }

    public void startlike() {
        if (animator == null) {
            initAnimation();
        }
        animator.start();
    }

    public void release() {
        if (animator != null) {
            // Listeners are removed before cancel, so cancelling does not fire onAnimationEnd and
            // hide the view.
            animator.removeAllUpdateListeners();
            animator.removeAllListeners();
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn after release or once the heart has faded out.
        if (animator == null || heartAlpha <= 0) {
            return;
        }
        // At scale 1 the heart's size is 30 % of the shorter side, 150 px in a 500 px view.
        float size = Math.min(getWidth(), getHeight()) * 0.3f * scale;
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        heartPath.reset();
        // Two mirrored cubic curves run from the bottom tip up to the top notch and form the two
        // lobes.
        heartPath.moveTo(cx, cy + size * 0.35f);
        heartPath.cubicTo(cx - size, cy - size * 0.2f, cx - size * 0.45f, cy - size * 0.85f, cx, cy - size * 0.4f);
        heartPath.cubicTo(cx + size * 0.45f, cy - size * 0.85f, cx + size, cy - size * 0.2f, cx, cy + size * 0.35f);
        heartPath.close();
        heartPaint.setAlpha(heartAlpha);
        canvas.drawPath(heartPath, heartPaint);
    }
}
