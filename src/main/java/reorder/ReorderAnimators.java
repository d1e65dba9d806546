package reorder;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animations of the editor track's clip reordering.
 */
public final class ReorderAnimators {

    private ReorderAnimators() {
    }

    /**
     * The "lift" of the pressed clip (child clipIndex of the track's content view): it shrinks to
     * an itemHeightPx-wide tile and moves so its left edge reaches targetX (screen x). The clip's
     * own position and size come back when the animation ends (the reorder container draws the
     * dragged tile from then on). The caller sets the duration and starts it.
     */
    public static Animator createReorderAnimation(View trackContentView, int clipIndex, int targetX, int itemHeightPx) {
        View clip = trackContentView;
        if (trackContentView instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) trackContentView;
            if (clipIndex >= 0 && clipIndex < group.getChildCount()) {
                clip = group.getChildAt(clipIndex);
            }
        }
        final View target = clip;
        int[] location = new int[2];
        target.getLocationOnScreen(location);
        float scale = target.getWidth() > 0 ? Math.min(1f, (float) itemHeightPx / target.getWidth()) : 1f;
        target.setPivotX(0f);
        AnimatorSet set = new AnimatorSet();
        set.playTogether(
                ObjectAnimator.ofFloat(target, View.TRANSLATION_X, 0f, targetX - location[0]),
                ObjectAnimator.ofFloat(target, View.SCALE_X, 1f, scale));
        set.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                target.setTranslationX(0f);
                target.setScaleX(1f);
            }
        });
        return set;
    }
}
