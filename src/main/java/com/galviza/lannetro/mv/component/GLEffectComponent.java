/*
 * Evaluates one animated effect of a Lottie layer on each frame. A Builder supplies the image
 * size, the layer size and the effect. onInitAnimatebaleEffect then reads the effect's type and
 * match name, decides whether a corner pin and a gaussian blur are present, and creates the blur
 * renderer. Until it runs, both per-frame updates do nothing. updateCornerPinValue turns four
 * point properties into eight normalised vertex coordinates, and updateGaussianValue draws the
 * source through the blur with a sigma taken from the animated value. The property list cached by
 * the checks is what both update methods index into.
 */
package com.galviza.lannetro.mv.component;

import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;

import com.airbnb.lottie.parser.EffectType;
import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.gaussian.GLImageGaussianBlur;
import com.galviza.lannetro.effect.log.LogHelper;

import java.util.List;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;

import com.airbnb.lottie.model.animatable.AnimatableEffect;
import com.airbnb.lottie.model.animatable.AnimatableProperty;

import com.airbnb.lottie.utils.ScaleUtil;

public class GLEffectComponent {

    private static final String TAG = "GLEffectComponent";
    /**
     * Only a property with exactly this match name drives the blur strength; updateGaussianValue
     * skips all other properties.
     */
    private static final String ADBE_GAUSSIAN = "ADBE Gaussian Blur 2-0001";

    private final Context mContext;
    private final int mImageWidth;
    private final int mImageHeight;
    private final int mLayerWidth;
    private final int mLayerHeight;
    /**
     * Stays -1 until onInitAnimatebaleEffect copies the effect type, and checkGaussianBlurIsEmpty
     * compares against it.
     */
    private int mEffectType = -1;
    private boolean mLookupFilterIsEmpty = true;
    /**
     * These flags start true, so updateCornerPinValue returns null and updateGaussianValue passes
     * the source through until initialisation sets them.
     */
    private boolean mCornerPinIsEmpty = true;
    private boolean mGaussianBlurIsEmpty = true;
    private GLImageGaussianBlur mGLImageGaussianBlur;

    private AnimatableEffect mAnimatebaleEffect;
    private List<AnimatableProperty> mPropertyModels;
    private String mLutPath;

    public GLEffectComponent(Builder builder) {
        this.mContext = builder.context;
        this.mImageWidth = builder.imageWidth;
        this.mImageHeight = builder.imageHeight;
        this.mLayerWidth = builder.layerWidth;
        this.mLayerHeight = builder.layerHeight;
        this.mAnimatebaleEffect = builder.animatebaleEffect;
    }

    /**
     * A corner pin counts as present only when there are at least four properties and the first
     * property is of POINT type. Like the blur
     * check, this refreshes mPropertyModels as a side effect.
     */
    private boolean checkCornerPinIsEmpty() {
        if (checkPropertyModels()) {
            LogHelper.i(TAG, "propertyModels is empty");
            return true;
        }
        return mPropertyModels.size() < 4 ||
                mPropertyModels.get(0).getPropertyType() != EffectType.POINT.getValue();
    }

    /**
     * The blur counts as present only when the property list is non-empty and the effect type read
     * during initialisation equals GAUSSIANBLUR.
     */
    private boolean checkGaussianBlurIsEmpty() {
        if (checkPropertyModels()) {
            LogHelper.i(TAG, "propertyModels is empty");
            return true;
        }
        return mEffectType != EffectType.GAUSSIANBLUR.getValue();
    }

    /**
     * Re-reads the list from the effect on every call and reports true when it is null or empty.
     * Both checks rely on this side effect to fill mPropertyModels before the update methods index
     * into it.
     */
    private boolean checkPropertyModels() {
        mPropertyModels = mAnimatebaleEffect.getPropertyModels();
        return mPropertyModels == null ||
                mPropertyModels.isEmpty();
    }

    /**
     * The type must be read first because checkGaussianBlurIsEmpty compares against it. An empty
     * match name returns early and leaves both flags true, so the effect never renders.
     */
    public void onInitAnimatebaleEffect() {
        mEffectType = mAnimatebaleEffect.getEffectType();
        String matchName = mAnimatebaleEffect.getMatchName();
        if (TextUtils.isEmpty(matchName)) {
            LogHelper.i(TAG, "matchName is empty");
            return;
        }
        mCornerPinIsEmpty = checkCornerPinIsEmpty();
        mGaussianBlurIsEmpty = checkGaussianBlurIsEmpty();
        // The renderer is created when either the type or the match name points to a blur. The
        // flag requires the type and a non-empty property list, so a renderer can exist while
        // updateGaussianValue still passes the source through.
        if (mEffectType == EffectType.GAUSSIANBLUR.getValue() ||
                matchName.contains("ADBE Gaussian Blur")) {
            mGLImageGaussianBlur = new GLImageGaussianBlur(4, 2.0f);
            LogHelper.i(TAG, "create gaussian blur object");
        }
    }

    public void release() {
        if (mGLImageGaussianBlur != null) {
            mGLImageGaussianBlur.release();
            mGLImageGaussianBlur = null;
        }
        mAnimatebaleEffect = null;
        mPropertyModels = null;
    }

    /**
     * Returns null without a corner pin. Otherwise the eight values are x,y pairs ordered
     * bottom-left, bottom-right, top-left, top-right, taken from properties 2, 3, 0 and 1. A
     * corner whose animation has no value stays at 0.
     */
    public float[] updateCornerPinValue(float currentFrame) {
        if (mCornerPinIsEmpty) {
            return null;
        }
        // Corner positions are normalised to the image size; y is scaled by the layer aspect ratio.
        float[] cornerVertices = new float[8];
        // The float cast keeps the fraction. For example, a 1080x1920 layer gives 1.777…, while a
        // layer width of 0 gives a non-finite ratio.
        float ratio = (float) mLayerHeight / mLayerWidth;
        AnimatableProperty topLeftModel = mPropertyModels.get(0);
        BaseKeyframeAnimation<?, PointF> topLeftKeyframe = null;
        topLeftModel.setProgress(currentFrame);
        topLeftKeyframe = topLeftModel.getPointAnimation();
        if (topLeftKeyframe != null && topLeftKeyframe.getValue() != null) {
            // For example, with a scale of 2, a point x of 1080 on a 1080-wide image gives
            // 1080/2/1080 = 0.5. The y value is scaled the same way against the height and then
            // multiplied by ratio.
            cornerVertices[4] = topLeftKeyframe.getValue().x / ScaleUtil.getScale() / (float)mImageWidth;
            cornerVertices[5] = topLeftKeyframe.getValue().y / ScaleUtil.getScale() / (float)mImageHeight * ratio;
        }
        AnimatableProperty topRightModel = mPropertyModels.get(1);
        BaseKeyframeAnimation<?, PointF> topRightKeyframe = null;
        topRightModel.setProgress(currentFrame);
        topRightKeyframe = topRightModel.getPointAnimation();
        if (topRightKeyframe != null && topRightKeyframe.getValue() != null){
            cornerVertices[6] = topRightKeyframe.getValue().x / ScaleUtil.getScale() / (float)mImageWidth;
            cornerVertices[7] = topRightKeyframe.getValue().y / ScaleUtil.getScale() / (float)mImageHeight * ratio;
        }
        AnimatableProperty bottomLeftModel = mPropertyModels.get(2);
        BaseKeyframeAnimation<?, PointF> bottomLeftKeyframe = null;
        bottomLeftModel.setProgress(currentFrame);
        bottomLeftKeyframe = bottomLeftModel.getPointAnimation();
        if (bottomLeftKeyframe != null && bottomLeftKeyframe.getValue() != null) {
            cornerVertices[0] = bottomLeftKeyframe.getValue().x / ScaleUtil.getScale() / (float)mImageWidth;
            cornerVertices[1] = bottomLeftKeyframe.getValue().y / ScaleUtil.getScale() / (float)mImageHeight * ratio;
        }
        AnimatableProperty bottomRightModel = mPropertyModels.get(3);
        BaseKeyframeAnimation<?, PointF> bottomRightKeyframe = null;
        bottomRightModel.setProgress(currentFrame);
        bottomRightKeyframe = bottomRightModel.getPointAnimation();
        if (bottomRightKeyframe != null && bottomRightKeyframe.getValue() != null) {
            cornerVertices[2] = bottomRightKeyframe.getValue().x / ScaleUtil.getScale() / (float)mImageWidth;
            cornerVertices[3] = bottomRightKeyframe.getValue().y / ScaleUtil.getScale() / (float)mImageHeight * ratio;
        }
        return cornerVertices;
    }

    /**
     * Uses the first property that matches ADBE_GAUSSIAN and has a current value. Its value halved
     * becomes the sigma, so a value of 10 gives sigma 5, and the blurred buffer is returned. Later
     * matches are ignored. If none has a value, the source is returned unchanged.
     */
    public FrameBuffer updateGaussianValue(FramebufferCache cache, float currentFrame,
                                           FrameBuffer srcBuffer, float[] texMatrix) {
        if (mGaussianBlurIsEmpty) {
            return srcBuffer;
        }
        float blurriness = 0f;
        for (int i = 0; i < mPropertyModels.size(); i++) {
            AnimatableProperty model = mPropertyModels.get(i);
            if (!ADBE_GAUSSIAN.equals(model.getMatchName())) {
                continue;
            }
            BaseKeyframeAnimation<Float, Float> keyframe = null;
            // The progress is set before the animation is read, so getValue reflects currentFrame.
            model.setProgress(currentFrame);
            keyframe = model.getFloatAnimation();
            if (keyframe == null || keyframe.getValue() == null) {
                continue;
            }
            blurriness = keyframe.getValue();
            mGLImageGaussianBlur.setSigma(blurriness * 0.5f);
            return mGLImageGaussianBlur.drawFrameOffScreen(cache, srcBuffer,
                    mImageWidth, mImageHeight, texMatrix);
        }
        return srcBuffer;
    }

    /**
     * All fields are public and have defaults: any size left unset is 0, and that 0 feeds the
     * divisions in updateCornerPinValue.
     */
    public static class Builder {
        public Context context;
        public int imageWidth;
        public int imageHeight;
        public int layerWidth;
        public int layerHeight;
        public AnimatableEffect animatebaleEffect;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setImageWidth(int width) {
            this.imageWidth = width;
            return this;
        }

        public Builder setImageHeight(int height) {
            this.imageHeight = height;
            return this;
        }

        public Builder setLayerWidth(int width) {
            this.layerWidth = width;
            return this;
        }

        public Builder setLayerHeight(int height) {
            this.layerHeight = height;
            return this;
        }

        public Builder setAnimatebaleEffect(AnimatableEffect effect) {
            this.animatebaleEffect = effect;
            return this;
        }

        public GLEffectComponent build() {
            return new GLEffectComponent(this);
        }
    }
}
