/*
 * Hands drawing and animation to a BallPulseIndicator controller created at construction. The view
 * owns the paint and passes it to the controller's onDraw, while attach, detach and visibility
 * changes set the controller's animator state. The controller's animators write the ball scales
 * into an array that its onDraw reads.
 */
package com.talriza.chat.ui.customview.afrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The loading indicator of the refresh header and the load-more footers: three balls that pulse in
 * turn, drawn by a BaseIndicatorController in the indicator colour. The tree holds no other
 * controller, so every indicator id shows this one.
 */
public class AfLoadingIndicatorView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private BaseIndicatorController controller;
    private int indicatorId;

    public AfLoadingIndicatorView(Context context) {
        super(context);
        init();
    }

    public AfLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The paint is white until setIndicatorColor changes it, and the controller is linked to this
     * view before any animator is set up.
     */
    private void init() {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0xFFFFFFFF);
        controller = new BallPulseIndicator();
        controller.setIndicatorView(this);
    }

    public void setIndicatorColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setIndicatorId(int indicatorId) {
        this.indicatorId = indicatorId;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Each attach sets the animators up through the controller and then starts them; detach
        // cancels them.
        controller.initAnimators();
        controller.updateAnimatorStatus(BaseIndicatorController.AnimStatus.START);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        controller.updateAnimatorStatus(BaseIndicatorController.AnimStatus.CANCEL);
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // visibility is the new value for changedView, which can be this view or an ancestor. Any
        // value other than VISIBLE (INVISIBLE or GONE) ends the animation.
        controller.updateAnimatorStatus(visibility == VISIBLE
                ? BaseIndicatorController.AnimStatus.START : BaseIndicatorController.AnimStatus.END);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        controller.onDraw(canvas, paint);
    }

    /**
     * Three balls in a row whose scale runs 1 → 0.3 → 1, each 120 ms behind the one before.
     */
    private static class BallPulseIndicator extends BaseIndicatorController {
        /**
         * Holds the current scale of each ball; it is written by the animators, read in onDraw,
         * and starts at full size.
         */
        private final float[] scales = {1f, 1f, 1f};

        @Override
        public void onDraw(Canvas canvas, Paint paint) {
            float space = 4;
            // Three diameters and two 4 px gaps fill the shorter side: a 100 px side gives radius
            // 15.33.
            float radius = (Math.min(getWidth(), getHeight()) - space * 2) / 6;
            // x is the first ball's centre, one diameter plus one gap left of the view's centre,
            // so the middle ball sits on the centre.
            float x = getWidth() / 2f - (radius * 2 + space);
            float y = getHeight() / 2f;
            for (int i = 0; i < 3; i++) {
                canvas.save();
                canvas.translate(x + (radius * 2 + space) * i, y);
                // Scaling after the translate shrinks each ball about its own centre.
                canvas.scale(scales[i], scales[i]);
                canvas.drawCircle(0, 0, radius, paint);
                canvas.restore();
            }
        }

        @Override
        public List<Animator> createAnimators() {
            List<Animator> animators = new ArrayList<>();
            int[] delays = {120, 240, 360};
            for (int i = 0; i < 3; i++) {
                final int index = i;
                // Each pulse lasts 750 ms and repeats forever; the staggered start delays set the
                // 120 ms gap between balls.
                ValueAnimator animator = ValueAnimator.ofFloat(1f, 0.3f, 1f);
                animator.setDuration(750);
                animator.setRepeatCount(ValueAnimator.INFINITE);
                animator.setStartDelay(delays[i]);
                animator.addUpdateListener(a -> {
                    // Each animator writes only its own slot and then asks for a redraw.
                    scales[index] = (float) a.getAnimatedValue();
                    invalidate();
                });
                animators.add(animator);
            }
            return animators;
        }
    }
}
