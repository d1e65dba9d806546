/*
 * Holds the keyframed transform of a parent null layer and reports its anchor, position, rotation,
 * scale and opacity at the current progress, normalized the way GLLayerContainer consumes them.
 * updateProgress must run each frame before the getters, because it sets the progress and decides
 * visibility. Outside the start–end frame range every getter returns a neutral value: null arrays,
 * rotation 0 and opacity 1.
 */
package com.galviza.lannetro.mv.render;

import com.airbnb.lottie.value.ScaleXY;

import android.graphics.PointF;

import com.airbnb.lottie.model.layer.Layer;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.LayerTransformAnimation;
import com.airbnb.lottie.model.layer.LayerFields;

import com.airbnb.lottie.utils.ScaleUtil;

public class GLNullLayer {

    private final LayerTransformAnimation mAnimation;

    private float mStartFrame;
    private float mEndFrame;
    /**
     * Starts true, so getters return neutral values until updateProgress finds the frame inside
     * the range.
     */
    private boolean mInVisibility = true;

    public GLNullLayer(Layer layer) {
        this.mAnimation = new LayerTransformAnimation(LayerFields.getTransform(layer));
    }

    /**
     * Negates the anchor and divides both axes by superwidth after density scaling; null means no
     * translation.
     */
    public float[] getAnchorPointValue(int superwidth) {
        if (mInVisibility) {
            return null;
        }
        //anchor point
        float[] position = null;
        BaseKeyframeAnimation<PointF, PointF> kframe = mAnimation.getAnchorPoint();
        if (null == kframe || null == kframe.getValue()) {
            return position;
        }
        position = new float[2];
        position[0] = -kframe.getValue().x / ScaleUtil.getDensityScale() / superwidth;
        position[1] = -kframe.getValue().y / ScaleUtil.getDensityScale() / superwidth;
        return position;
    }

    /**
     * A missing keyframe or 0 returns 1, not -1, so a null layer never hides its child; 40 becomes
     * 0.4.
     */
    public float getOpacityValue() {
        if (mInVisibility) {
            return 1.0f;
        }
        BaseKeyframeAnimation<?, Integer> kframe = mAnimation.getOpacity();
        if (null == kframe || kframe.getValue() == 0) {
            return 1.0f;
        }
        return (kframe.getValue() * 1.0f / 100);
    }

    /**
     * Same normalization as the anchor without negation; for example, (100, 0) with density 1 and
     * width 500 gives (0.2, 0).
     */
    public float[] getPositionValue(int superwidth) {
        if (mInVisibility) {
            return null;
        }
        //position
        float[] position = null;
        BaseKeyframeAnimation<?, PointF> kframe = mAnimation.getPosition();
        if (null == kframe || null == kframe.getValue()) {
            return position;
        }
        position = new float[2];
        position[0] = kframe.getValue().x / ScaleUtil.getDensityScale() / superwidth;
        position[1] = kframe.getValue().y / ScaleUtil.getDensityScale() / superwidth;
        return position;
    }

    public float getRotationValue() {
        if (mInVisibility) {
            return 0.0f;
        }
        BaseKeyframeAnimation<Float, Float> kframe = mAnimation.getRotation();
        if (null == kframe || null == kframe.getValue()) {
            return 0.0f;
        }
        return kframe.getValue();
    }

    /**
     * Returns raw scale factors, or null when invisible or when there is no scale keyframe.
     */
    public float[] getScaleValue() {
        if (mInVisibility) {
            return null;
        }
        float[] result = null;
        BaseKeyframeAnimation<ScaleXY, ScaleXY> kframe = mAnimation.getScale();
        if (null == kframe || null == kframe.getValue()) {
            return result;
        }
        result = new float[2];
        result[0] = kframe.getValue().getScaleX();
        result[1] = kframe.getValue().getScaleY();
        return result;
    }

    public void updateProgress(float progress, float currentFrame) {
        mAnimation.setProgress(progress);
        // Bounds are inclusive: with start 10 and end 20, frame 20 is visible and 20.5 is not.
        mInVisibility = (currentFrame < mStartFrame || currentFrame > mEndFrame);
    }

    /**
     * Both bounds default to 0, so until they are set only frame 0 counts as visible.
     */
    public void setEndFrame(float endFrame) {
        mEndFrame = endFrame;
    }

    public void setStartFrame(float startFrame) {
        mStartFrame = startFrame;
    }
}
