/*
 * Holds the view an indicator draws on and the animators that subclasses build, and lets callers
 * start, end or cancel all of them together. The animator list stays null until initAnimators
 * runs, so updateAnimatorStatus does nothing before then. getWidth, getHeight and invalidate read
 * the indicator view directly, so setIndicatorView must be called before any of them.
 */
package com.talriza.chat.ui.customview.afrecyclerview.progressindicator.indicator;

import android.animation.Animator;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

import java.util.List;

/**
 * 指示器控制类，所有执行动画的代码都应该在子类的：
 * createAnimators()方法中返回
 */
public abstract class BaseIndicatorController {
    private View indicatorView;
    private List<Animator> animators;

    public void setIndicatorView(View indicatorView) {
        this.indicatorView = indicatorView;
    }

    public void updateAnimatorStatus(AnimStatus status) {
        if (animators == null) {
            return;
        }

        for (int i = 0, size = animators.size(); i < size; i++) {
            Animator animator = animators.get(i);
            // Running state is checked for each animator, so START skips animators that are
            // already running and END or CANCEL skip idle ones.
            boolean isStarted = animator.isRunning();
            switch (status) {
                case START:
                    if (!isStarted) {
                        animator.start();
                    }
                    break;
                case END:
                    if (isStarted) {
                        animator.end();
                    }
                    break;
                case CANCEL:
                    if (isStarted) {
                        animator.cancel();
                    }
                    break;
            }
        }
    }

    public int getHeight() {
        return indicatorView.getHeight();
    }

    public View getIndicatorView() {
        return indicatorView;
    }

    public int getWidth() {
        return indicatorView.getWidth();
    }

    public void initAnimators() {
        animators = createAnimators();
    }

    public void invalidate() {
        // postInvalidate queues a redraw, so this may be called from animator callbacks even off
        // the UI thread.
        indicatorView.postInvalidate();
    }

    public abstract void onDraw(Canvas canvas, Paint paint);

    /**
     * 创建属性动画或者valueAnimator。
     *
     * @return 返回创建的ValueAnimator或者ObjectAnimator的集合
     */
    public abstract List<Animator> createAnimators();

    public enum AnimStatus {
        START, END, CANCEL
    }
}
