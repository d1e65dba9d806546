// Stand-in for the forked Lottie's effect property (one animated value of an AnimatableEffect: a point, e.g. a corner
// pin corner, or a number, e.g. a blur amount), which the served lottie 3.7 lacks.
package com.airbnb.lottie.model.animatable;

import android.graphics.PointF;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

public class AnimatableProperty {

    private final String matchName;
    private final int propertyType;
    private final BaseKeyframeAnimation<PointF, PointF> pointAnimation;
    private final BaseKeyframeAnimation<Float, Float> floatAnimation;

    public AnimatableProperty(String matchName, int propertyType, AnimatableValue<PointF, PointF> point,
                              AnimatableFloatValue value) {
        this.matchName = matchName;
        this.propertyType = propertyType;
        this.pointAnimation = point == null ? null : point.createAnimation();
        this.floatAnimation = value == null ? null : value.createAnimation();
    }

    public String getMatchName() {
        return matchName;
    }

    /** Type code as in com.airbnb.lottie.parser.EffectType. */
    public int getPropertyType() {
        return propertyType;
    }

    public void setProgress(float progress) {
        if (pointAnimation != null) {
            pointAnimation.setProgress(progress);
        }
        if (floatAnimation != null) {
            floatAnimation.setProgress(progress);
        }
    }

    public BaseKeyframeAnimation<PointF, PointF> getPointAnimation() {
        return pointAnimation;
    }

    public BaseKeyframeAnimation<Float, Float> getFloatAnimation() {
        return floatAnimation;
    }
}
