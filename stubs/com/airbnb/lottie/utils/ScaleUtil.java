// Stand-in for the forked Lottie's scale helper: the factor by which lottie multiplied the JSON's pixel values while
// parsing (lottie 3.7: Utils.dpScale()), which the MV renderer divides out again.
package com.airbnb.lottie.utils;

public final class ScaleUtil {

    private ScaleUtil() {
    }

    public static float getDensityScale() {
        return Utils.dpScale();
    }

    public static float getScale() {
        return Utils.dpScale();
    }
}
