/*
 * Gives views short property animations, each calling an OnAnimatedClickListener when its animator
 * ends: a press-style scale pulse and a fade. animateClick holds all the pulse logic, and every
 * other pulse-named method, plus playExitAnim and observeVisibility, only forwards to it.
 * AnimationEndCallback adapts the listener to an abstract animationEnd method. animateVisibility
 * runs separately and checks no lifecycle.
 */
package com.talriza.chat.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;

import androidx.lifecycle.Lifecycle;

/**
 * The click feedback of buttons: the view shrinks a little and springs back, then the listener
 * runs with the view and the animator. With a lifecycle the listener runs only while its owner is
 * at least started, so nothing runs on a screen that has gone.
 */
public class AnimUtils {

    /**
     * Each half of the pulse lasts this long, since setDuration gets twice it: 1 to 0.9 to 1 runs
     * over 160 ms and reaches 0.9 near the 80 ms mark.
     */
    private static final long CLICK_DURATION = 80;
    private static final float CLICK_SCALE = 0.9f;

    /** Called when the click animation has ended. */
    public interface OnAnimatedClickListener {
        void onAnimatedClick(View view, Animator animator);
    }

    /** The same callback under the name some screens implement. */
    public abstract static class AnimationEndCallback implements OnAnimatedClickListener {
        public abstract void animationEnd(View view, Animator animator);

        @Override
        public final void onAnimatedClick(View view, Animator animator) {
            animationEnd(view, animator);
        }
    }

    public static void animateClick(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        if (view == null) {
            return;
        }
        // Three keyframes per axis make the shrink and the return one animator, and both axes play
        // together so the view keeps its aspect ratio.
        ObjectAnimator scaleX = ObjectAnimator.ofFloat(view, "scaleX", 1f, CLICK_SCALE, 1f);
        ObjectAnimator scaleY = ObjectAnimator.ofFloat(view, "scaleY", 1f, CLICK_SCALE, 1f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(scaleX, scaleY);
        set.setDuration(CLICK_DURATION * 2);
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after cancel(), so scale is forced back to 1 here.
                // Without this, a cancelled pulse could leave the view shrunk.
                view.setScaleX(1f);
                view.setScaleY(1f);
                if (listener == null) {
                    return;
                }
                // A null lifecycle skips this check. Otherwise a state below STARTED, such as
                // CREATED after onStop or DESTROYED, drops the callback, while the scale reset
                // above still happens.
                if (lifecycle != null && !lifecycle.getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                    return;
                }
                listener.onAnimatedClick(view, animation);
            }
        });
        set.start();
    }

    public static void animateClick(View view, OnAnimatedClickListener listener) {
        animateClick(view, null, listener);
    }

    /**
     * This method and all those through observeVisibility forward to animateClick unchanged. The
     * overloads without a lifecycle pass null, so their listener runs in any owner state.
     */
    public static void playClickAnim(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void playClickAnim(View view, OnAnimatedClickListener listener) {
        animateClick(view, null, listener);
    }

    public static void playClickAnimation(View view, OnAnimatedClickListener listener) {
        animateClick(view, null, listener);
    }

    public static void playClickAnimation(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void playClick(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void startAnimation(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void runAnimation(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void startClickAnim(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void animateThen(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void animate(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void playExitAnim(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    public static void observeVisibility(View view, Lifecycle lifecycle, OnAnimatedClickListener listener) {
        animateClick(view, lifecycle, listener);
    }

    /** Fades the view in (visible) or out and then hides it; the listener runs at the end. */
    public static void animateVisibility(View view, boolean visible, OnAnimatedClickListener listener) {
        if (view == null) {
            return;
        }
        if (visible) {
            // Alpha drops to 0 before the view becomes visible, so it never shows at full opacity
            // for a frame before the fade starts.
            view.setAlpha(0f);
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator animator = ObjectAnimator.ofFloat(view, "alpha", visible ? 0f : 1f, visible ? 1f : 0f);
        animator.setDuration(200);
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                if (!visible) {
                    // Alpha returns to 1 after hiding, so a later plain setVisibility(VISIBLE)
                    // shows the view opaque rather than invisible at alpha 0.
                    view.setVisibility(View.GONE);
                    view.setAlpha(1f);
                }
                // There is no lifecycle check here: the listener runs even after the screen has
                // stopped, and also after cancel().
                if (listener != null) {
                    listener.onAnimatedClick(view, animation);
                }
            }
        });
        animator.start();
    }
}
