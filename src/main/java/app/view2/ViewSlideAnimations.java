package app.view2;

import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.TranslateAnimation;

import com.talriza.chat.VshowApplication;

import app.util2.AndroidUtils;

import anim.CustomInterpolator;

public class ViewSlideAnimations {
    /**
     * The 8dp extra margin in pixels, where 0 means not yet computed. It is shared by
     * animateInFromSide and animateOutToSide.
     */
    static int cachedMargin;

    /**
     * Slide in the specified view, from bottom to top.
     * @param view The view to animate.
     * @param duration duration of this animation.
     */
    public static void slideInFromBottom(View view, int duration, Interpolator curve) {
        // Define animation for slide in from bottom position.
        TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0,
                Animation.RELATIVE_TO_PARENT,
                0,
                Animation.RELATIVE_TO_PARENT,
                1.0f,
                Animation.RELATIVE_TO_PARENT,
                0
        );

        // Starts one parent height below and ends at the view's own place. TranslateAnimation
        // moves only the drawing, not the layout position.
        slideInAnimation.setDuration(duration);
        slideInAnimation.setInterpolator(curve);
        view.startAnimation(slideInAnimation);
    }

    /**
     * Slide out the view from top to bottom.
     * @param view The view to animate.
     * @param duration The duration of this animation, in milliseconds.
     */
    public static void slideOutToBottom(View view, int duration, Interpolator curve) {
        // Define animation for slide out to bottom position.
        TranslateAnimation slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0,
                Animation.RELATIVE_TO_PARENT,
                0, // Relative position (X direction), from 0 to 0, as it stays in place horizontally.
                Animation.RELATIVE_TO_PARENT,
                0, // Slide out starts at the current position.
                Animation.RELATIVE_TO_PARENT,
                1.0f
        );
    
        // fillAfter is not set, so when this ends the view draws back in place unless the caller
        // hides it.
        slideInAnimation.setDuration(duration); // duration for slide out in millis
        slideInAnimation.setInterpolator(curve);
        view.startAnimation(slideInAnimation);
    }

    /**
     * Continuous wobble animation.
     * @param view the view to be animate
     * @param index step of the animation loop; each step starts the next one when it ends.
     */
    public static void startWobbleLoop(final View view, final int index) {
        if (view == null) return;
        // Only clickable views animate. A view that has become non-clickable ends the loop, since
        // no next step is scheduled.
        if (view.isClickable()) {
            // Stops any running step first, so two steps never overlap.
            view.clearAnimation();

            final float top;
            int duration;
            // Steps 0, 1 and 2 rise 20%, 15% and 11% of the view's height in 200, 150 and 140ms. A
            // negative index falls into the default case.
            switch (index % 3) {
                default:
                    top = -0.2f;
                    duration = 200;
                    break;
                case 1:
                    top = -0.15f;
                    duration = 150;
                    break;
                case 2:
                    top = -0.11f;
                    duration = 140;
                    break;
            }

            TranslateAnimation jumpAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    0,
                    Animation.RELATIVE_TO_SELF,
                    top
            );
            jumpAnimation.setDuration(duration);
            // Plays up, then reverses once, so each step lasts twice its duration, for example
            // 400ms for step 0.
            jumpAnimation.setRepeatMode(Animation.REVERSE);
            jumpAnimation.setRepeatCount(1);
            jumpAnimation.setInterpolator(new CustomInterpolator());
            jumpAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // The next index is 1, 2 or 3, and 3 % 3 is 0, so the cycle runs 0 → 1 → 2 →
                    // (2000ms pause) → 3 → 1 → 2, with 3 acting as step 0.
                    final int newIndex = index % 3 + 1;
                    if (index % 3 == 2) {
                        // The posted callback keeps the view referenced. The loop continues for as
                        // long as the view stays clickable.
                        view.postDelayed(() ->
                            ViewSlideAnimations.startWobbleLoop(
                                    view,
                                    newIndex
                            )
                        , 2000);
                    } else {
                        startWobbleLoop(view, newIndex);
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            view.startAnimation(jumpAnimation);
        }
    }

    /**
     * Slide in the specified view, from right to left.
     * @param view The view to animate.
     * @param duration duration of this animation.
     */
    public static void slideInFromRight(View view, int duration, Interpolator curve, Animation.AnimationListener listener) {

        // Starts one parent width to the right and ends in place. The same TranslateAnimation
        // rules apply as for the bottom slides.
        TranslateAnimation slideInAnimation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 1,
                Animation.RELATIVE_TO_PARENT,
                0,
                Animation.RELATIVE_TO_PARENT,
                0,
                Animation.RELATIVE_TO_PARENT,
                0
        );

        slideInAnimation.setDuration(duration);
        slideInAnimation.setAnimationListener(listener);
        slideInAnimation.setInterpolator(curve);
        view.startAnimation(slideInAnimation);
    }

    /**
     * Slide out the view from left to right.
     * @param view The view to animate.
     * @param duration The duration of this animation, in milliseconds.
     */
    public static void slideOutToRight(View view, int duration, Interpolator curve, Animation.AnimationListener listener) {

        // Ends one parent width to the right. Without fillAfter, the view draws back in place once
        // the animation ends.
        TranslateAnimation slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_PARENT,
                0,
                Animation.RELATIVE_TO_PARENT,
                1,
                Animation.RELATIVE_TO_PARENT,
                0,
                Animation.RELATIVE_TO_PARENT,
                0
        );

        slideInAnimation.setDuration(duration);
        slideInAnimation.setAnimationListener(listener);
        slideInAnimation.setInterpolator(curve);
        view.startAnimation(slideInAnimation);
    }

    /**
     * animate the showing of a view, sliding in from the right (in RTL layouts, from the left).
     * @param view the view to animate
     * @param duration the duration of animation
     * @param curve the interpolator to be set
     * @param listener not used
     */
    public static ObjectAnimator animateInFromSide(View view, int duration, Interpolator curve, Animation.AnimationListener listener) {
        // Before layout the width is 0, so only the margin is travelled.
        int distance = view.getWidth();
        // Lazily compute the 8dp extra margin
        if (cachedMargin == 0) {
            cachedMargin = AndroidUtils.dpToPxInt(VshowApplication.getInstance(), 8);
        }
        // Width plus 8dp puts the view fully past its side. For example, 300px wide with 8dp =
        // 24px at 3x density starts at 324, or -324 in RTL.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", AndroidUtils.isRtlLayout() ? 0 - distance - cachedMargin : distance + cachedMargin, 0);

        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(curve);
        objectAnimator.start();

        return objectAnimator;
    }

    /**
     * animate the hiding of a view, sliding out to the right (in RTL layouts, to the left).
     * @param view the view to animate
     * @param duration the duration of animation
     * @param curve the interpolator
     * @param listener not used
     * @return the animator for this animation
     */
    public static ObjectAnimator animateOutToSide(View view, int duration, Interpolator curve, Animation.AnimationListener listener) {
        int distance = view.getWidth();

        // Lazily compute the 8dp extra margin
        if (cachedMargin == 0) {
            cachedMargin = AndroidUtils.dpToPxInt(VshowApplication.getInstance(), 8);
        }

        // Mirrors animateInFromSide. It ends at width plus 8dp, negative in RTL.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationX", 0, AndroidUtils.isRtlLayout() ? 0 - distance - cachedMargin : distance + cachedMargin);

        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(curve);
        objectAnimator.start();

        return objectAnimator;
    }

    // Slides the view down into place from above, by its height plus the given distance.
    public static ObjectAnimator animateInFromTop(View view, int duration, Interpolator curve, int distance, Animation.AnimationListener listener) {
        // Starts height plus distance above. For example, a height of 100 and a distance of 20
        // start at -120.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0 - (view.getHeight() + distance), 0);

        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(curve);
        objectAnimator.start();

        return objectAnimator;
    }

    // Slides the view up out of place, by its height plus the given distance.
    public static ObjectAnimator animateOutToTop(View view, int duration, Interpolator curve, int distance, Animation.AnimationListener listener) {
        // Ends height plus distance above. translationY stays there after the animator ends.
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", 0, 0 - (view.getHeight() + distance));

        objectAnimator.setDuration(duration);
        objectAnimator.setInterpolator(curve);
        objectAnimator.start();

        return objectAnimator;
    }

    public static void slideInFromBottomDefault(View view, int duration){
        slideInFromBottom(view, duration, new LinearInterpolator());
    }

    public static void slideOutToBottomDefault(View view, int duration){
        slideOutToBottom(view, duration, new LinearInterpolator());
    }

    /**
     * A distance of 0 moves the view exactly its own height.
     */
    public static ObjectAnimator animateInFromTopDefault(View view, int duration, Interpolator curve, Animation.AnimationListener listener) {
        return animateInFromTop(view, duration, curve, 0, listener);
    }

    public static ObjectAnimator animateOutToTopDefault(View view, int duration, Interpolator curve, Animation.AnimationListener listener) {
        return animateOutToTop(view, duration, curve, 0, listener);
    }
}
