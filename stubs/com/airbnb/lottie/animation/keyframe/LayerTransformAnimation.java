// Stand-in for the forked Lottie's transform animation, whose anchor/position/scale/rotation/opacity animations the MV
// renderer reads one by one (the served lottie 3.7 TransformKeyframeAnimation keeps them private). Built from the layer's
// AnimatableTransform the same way: one keyframe animation per property, all moved by setProgress.
package com.airbnb.lottie.animation.keyframe;

import android.graphics.PointF;

import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.value.ScaleXY;

public class LayerTransformAnimation {

    private final BaseKeyframeAnimation<PointF, PointF> anchorPoint;
    private final BaseKeyframeAnimation<PointF, PointF> position;
    private final BaseKeyframeAnimation<ScaleXY, ScaleXY> scale;
    private final BaseKeyframeAnimation<Float, Float> rotation;
    private final BaseKeyframeAnimation<Integer, Integer> opacity;

    public LayerTransformAnimation(AnimatableTransform transform) {
        anchorPoint = transform.getAnchorPoint() == null ? null : transform.getAnchorPoint().createAnimation();
        position = transform.getPosition() == null ? null : transform.getPosition().createAnimation();
        scale = transform.getScale() == null ? null : transform.getScale().createAnimation();
        rotation = transform.getRotation() == null ? null : transform.getRotation().createAnimation();
        opacity = transform.getOpacity() == null ? null : transform.getOpacity().createAnimation();
    }

    public void setProgress(float progress) {
        if (anchorPoint != null) {
            anchorPoint.setProgress(progress);
        }
        if (position != null) {
            position.setProgress(progress);
        }
        if (scale != null) {
            scale.setProgress(progress);
        }
        if (rotation != null) {
            rotation.setProgress(progress);
        }
        if (opacity != null) {
            opacity.setProgress(progress);
        }
    }

    public BaseKeyframeAnimation<PointF, PointF> getAnchorPoint() {
        return anchorPoint;
    }

    public BaseKeyframeAnimation<PointF, PointF> getPosition() {
        return position;
    }

    public BaseKeyframeAnimation<ScaleXY, ScaleXY> getScale() {
        return scale;
    }

    public BaseKeyframeAnimation<Float, Float> getRotation() {
        return rotation;
    }

    public BaseKeyframeAnimation<Integer, Integer> getOpacity() {
        return opacity;
    }
}
