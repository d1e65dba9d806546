package anim;

import android.view.animation.Interpolator;

/**
 * A jump: fast at the start, slowing to a stop at the top (played in reverse on the way down).
 */
public class CustomInterpolator implements Interpolator {
    @Override
    public float getInterpolation(float input) {
        float rest = 1f - input;
        return 1f - rest * rest;
    }
}
