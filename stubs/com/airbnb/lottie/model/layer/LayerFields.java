// Stand-in for members of the forked Lottie that the MV renderer (com.galviza.lannetro.mv) was built on (the fork is not
// served; the served lottie 3.7 keeps these Layer getters package-private, so this class, in the same package, hands them
// out). The fork also read each layer's blend mode and effect list from the JSON, which lottie 3.7 does not parse: here
// every layer blends normally (0) and has no effects.
package com.airbnb.lottie.model.layer;

import com.airbnb.lottie.model.animatable.AnimatableEffect;
import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.value.Keyframe;

import java.util.Collections;
import java.util.List;

public final class LayerFields {

    private LayerFields() {
    }

    public static String getName(Layer layer) {
        return layer.getName();
    }

    public static String getRefId(Layer layer) {
        return layer.getRefId();
    }

    public static long getParentId(Layer layer) {
        return layer.getParentId();
    }

    public static List<Keyframe<Float>> getInOutKeyframes(Layer layer) {
        return layer.getInOutKeyframes();
    }

    public static AnimatableTransform getTransform(Layer layer) {
        return layer.getTransform();
    }

    /** Blend mode id as GLImageBlendFactory reads it; 0 = normal (not parsed by lottie 3.7). */
    public static int getBlendMode(Layer layer) {
        return 0;
    }

    /** The layer's effects (corner pin, Gaussian blur); lottie 3.7 parses none. */
    public static List<AnimatableEffect> getEffects(Layer layer) {
        return Collections.emptyList();
    }
}
