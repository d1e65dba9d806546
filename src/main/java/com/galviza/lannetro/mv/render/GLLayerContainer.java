/*
 * Draws one animated layer into framebuffers, frame by frame. onInit stores the parent size,
 * builds the transform animation from the layer, reads the green-screen key from the layer name
 * and sets up the first effect. On each frame, processTexture optionally pulls a fresh movie
 * texture and evaluates the keyframes at the given progress. It combines those values, plus any
 * parent null layer's, into GLImageTransform, then applies corner pin and blur and draws offscreen
 * through the color component. setImageSize must come before onInit, and setColorComponent before
 * the first drawn frame.
 */
package com.galviza.lannetro.mv.render;

import com.galviza.lannetro.mv.component.GLEffectComponent;
import com.galviza.lannetro.mv.component.GLMovieComponent;
import com.galviza.lannetro.mv.component.IColorComponent;
import com.galviza.lannetro.mv.constant.MvConstant;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.mv.model.SourceInfo;
import com.galviza.lannetro.mv.opengl.GLImageTransform;
import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;

import android.content.Context;
import android.graphics.PointF;
import android.opengl.GLES20;
import android.text.TextUtils;
import android.util.Log;

import com.airbnb.lottie.model.layer.Layer;

import java.util.List;

import com.airbnb.lottie.value.ScaleXY;

import com.airbnb.lottie.animation.keyframe.BaseKeyframeAnimation;
import com.airbnb.lottie.animation.keyframe.LayerTransformAnimation;
import com.airbnb.lottie.model.layer.LayerFields;

import com.airbnb.lottie.model.animatable.AnimatableTransform;
import com.airbnb.lottie.model.animatable.AnimatableEffect;

import com.airbnb.lottie.utils.ScaleUtil;

public class GLLayerContainer {

    private static final String TAG = "GLImageLayer";

    /**
     * context
     */
    private final Context mContext;


    /**
     * movie render
     */
    private GLMovieComponent mMovieComponent;

    /**
     * movie transform
     */
    private GLImageTransform mGLImageTransform;

    /**
     * effect component
     */
    private GLEffectComponent mGLEffectComponent;

    /**
     * Wraps the texture id passed to setTextureId at the layer's own size; processTexture feeds it
     * to the blur step and then to drawing.
     */
    private FrameBuffer mTextureFramebuffer;

    /**
     * Parent size in pixels from onInit; both normalized translations divide by the width only, so
     * x and y share one unit.
     */
    private int mSuperWidth;
    private int mSuperHeight;

    /**
     * The layer's own size from setImageSize; it feeds the effect builder, the final size scale
     * and the texture framebuffer.
     */
    private int mSelfHeight;
    private int mSelfWidth;

    /**
     * The movie starts playing when the current frame first reaches this value; the end frame is
     * only stored and returned.
     */
    private float mStartFrame;

    private float mEndFrame;

    /**
     * Called for every drawn frame to produce the returned buffer, so it must be set before
     * processTexture gets past the opacity check.
     */
    private IColorComponent mColorComponent;

    /**
     * Optional parent layer; its values are combined with this layer's own values in each update
     * method.
     */
    private GLNullLayer mGLNullLayer;

    private SourceInfo mSourceInfo;

    private String mLutpath;

    /**
     * animation table
     */
    private LayerTransformAnimation mAnimation;

    /**
     * color key
     */
    private String mGreenScreenKey;
    /**
     * color channel
     */
    private int mColorChannel;

    /**
     * Last frame handled by processTexture, used to detect when playback crosses the start frame.
     */
    private float preFrameNum =  0;

    public GLLayerContainer(Context context) {
        mContext = context;
        this.mMovieComponent = null;
    }

    /**
     * Uses only the first effect of the layer. The builder reads the self and parent sizes at this
     * moment, so sizes set later are not seen.
     */
    private void createAnimatebaleEffect(Layer layer) {
        List<AnimatableEffect> animatableEffects = LayerFields.getEffects(layer);
        if (null == animatableEffects || animatableEffects.isEmpty()) {
            LogHelper.i("GLImageLayer", "Effects is empty");
            return;
        }
        AnimatableEffect animatableEffect = animatableEffects.get(0);
        if (null == animatableEffect) {
            LogHelper.i("GLImageLayer", "effect is null");
            return;
        }

        mGLEffectComponent = new GLEffectComponent.Builder(mContext)
                .setImageWidth(mSelfWidth)
                .setImageHeight(mSelfHeight)
                .setLayerWidth(mSuperWidth)
                .setLayerHeight(mSuperHeight)
                .setAnimatebaleEffect(animatableEffect)
                .build();

        mGLEffectComponent.onInitAnimatebaleEffect();

    }

    /**
     * Maps a 0–100 opacity keyframe to 0–1, so 50 becomes 0.5. A missing keyframe or a value of 0
     * yields -1, which the caller treats as "do not draw".
     */
    private float getOpacityValue() {
        BaseKeyframeAnimation<?, Integer> kframe = mAnimation.getOpacity();
        if (null == kframe || kframe.getValue() == 0) {
            return -1.0f;
        }
        return (kframe.getValue() * 1.0f / 100);
    }

    /**
     * Sets mGreenScreenKey, and for the "frame_m" form also mColorChannel, from the layer name;
     * other names leave both unchanged.
     */
    private void initColorParser(Layer layer) {

        String colorKey = LayerFields.getName(layer);
        if (colorKey.isEmpty()) {
           return;
        }
        //encode color
        if(colorKey.contains("frame_m")){
            //截取绿幕颜色的索引 如0、 1
            String index = colorKey.substring(8, colorKey.indexOf(":"));
            if(!TextUtils.isEmpty(index)) {
                mGreenScreenKey = "gs_" + index;
                mColorChannel = MvConstant.getColorChannel(colorKey.substring(colorKey.indexOf(":") + 1));
            }
        }else if(colorKey.contains("frame_0")){
            // The number after the last underscore is used, so "frame_0" gives key "gs_0"; a
            // non-numeric tail throws NumberFormatException.
            int index = Integer.parseInt(colorKey.substring(colorKey.lastIndexOf("_") + 1));
            if(index > -1){
                mGreenScreenKey = "gs_" + index;
            }
        }
    }

    /**
     * Two passes: the transform renders the source into mNextBuffer at parent size, then the color
     * component composites that into currentBuffer using the green-screen key and channel.
     */
    private FrameBuffer onDrawFrame(FramebufferCache bufferCache, FrameBuffer currentBuffer, FrameBuffer mNextBuffer, float[] matrix) {
        mNextBuffer = mGLImageTransform.drawFrameOffScreen(bufferCache, mNextBuffer, mSuperWidth, mSuperHeight, matrix);
        currentBuffer = mColorComponent.processTexture(bufferCache, mNextBuffer, currentBuffer,
                mSuperWidth, mSuperHeight, mGreenScreenKey, mColorChannel, matrix);
        return currentBuffer;
    }

    private void updateAnchorPointValue() {
        if (null != mGLNullLayer) {
            // The null layer's anchor is normalized by the self width passed here, while this
            // layer's own anchor below uses the parent width.
            float[] value = mGLNullLayer.getAnchorPointValue(mSelfWidth);
            mGLImageTransform.updateNullLayerTranslate(value);
        }

        BaseKeyframeAnimation<PointF, PointF> kframe = mAnimation.getAnchorPoint();
        if (null == kframe || null == kframe.getValue()) {
            return;
        }

        // Anchor is negated, density-scaled and normalized. For example, (100, 50) with density 2
        // and parent width 500 gives (-0.1, -0.05).
        float ax = -((kframe.getValue().x / ScaleUtil.getDensityScale())) / mSuperWidth;
        float ay = -((kframe.getValue().y / ScaleUtil.getDensityScale())) / mSuperWidth;
        mGLImageTransform.updateTranslate(ax, ay);
    }

    /**
     * With no effect, corner pin is switched off. A null or empty vertex array keeps whatever
     * corner-pin state and vertices the transform already has.
     */
    private void updateCornerPin(float progress) {
        if (null == mGLEffectComponent) {
            mGLImageTransform.setCornerPin(false);
            return;
        }
        float[] newVertexS = mGLEffectComponent.updateCornerPinValue(progress);
        if (newVertexS != null && newVertexS.length > 0) {
            mGLImageTransform.setCornerPin(true);
            mGLImageTransform.updateVertexArray(newVertexS);
        }
    }

    private FrameBuffer updateGaussianBlur(FramebufferCache bufferCache, float progress, FrameBuffer mNextBuffer, float[] matrix) {
        // Without an effect the texture passes through unblurred.
        return null == mGLEffectComponent ? mNextBuffer
                : mGLEffectComponent.updateGaussianValue(bufferCache, progress, mNextBuffer, matrix);

    }

    /**
     * Returns -1 to skip the frame, else 1 after setting alpha. A layer at 80 under a null layer
     * at 50 gets 0.8 × 0.5 = 0.4.
     */
    private int updateOpacityValue() {
        //opacity
        float fopacity = 1.0f;
        if (null != mGLNullLayer) {
            fopacity = mGLNullLayer.getOpacityValue();
        }

        float opacity = getOpacityValue();

        if (opacity < 0f) {
            return -1;
        }

        mGLImageTransform.updateAlpha(opacity * fopacity);
        return 1;
    }

    private void updatePositionValue() {
        if (null != mGLNullLayer) {
            float[] value = mGLNullLayer.getPositionValue(mSuperWidth);
            mGLImageTransform.updateNullLayerTranslate(value);
        }

        //position
        BaseKeyframeAnimation<?, PointF> positionkframe = mAnimation.getPosition();
        if (null == positionkframe || null == positionkframe.getValue()) {
            return;
        }

        // For example, position (250, 100) with density 1 and parent width 500 becomes (0.5, 0.2).
        float posx = (positionkframe.getValue().x / ScaleUtil.getDensityScale()) / mSuperWidth;
        float posy = (positionkframe.getValue().y / ScaleUtil.getDensityScale()) / mSuperWidth;
        mGLImageTransform.updateTranslate(posx, posy);
    }

    /**
     * Resets the matrix to identity so the per-frame updates start fresh. It also advances the
     * null layer, whose visibility must be refreshed before its values are read.
     */
    private void updateProgress(float progress, float currentFrame) {
        mAnimation.setProgress(progress);
        mGLImageTransform.setIdentityM();
        if (null != mGLNullLayer) {
            mGLNullLayer.updateProgress(progress, currentFrame);
        }
    }

    private void updateRotationValue() {
        if (null != mGLNullLayer) {
            float value = mGLNullLayer.getRotationValue();
            mGLImageTransform.updateNullLayerRotate(value, 0.0f, 0.0f, 1.0f);
        }

        BaseKeyframeAnimation<Float, Float> kframe = mAnimation.getRotation();
        if (kframe == null || null == kframe.getValue()) {
            return;
        }
        // The keyframe value is passed as the angle, with the rotation axis fixed to z.
        mGLImageTransform.updateRotate(kframe.getValue(), 0.0f, 0.0f, 1.0f);
    }

    private void updateScaleValue() {
        if (null != mGLNullLayer) {
            float[] value = mGLNullLayer.getScaleValue();
            mGLImageTransform.updateNullLayerScale(value);
        }

        BaseKeyframeAnimation<ScaleXY, ScaleXY> scaleKf = mAnimation.getScale();
        if (null == scaleKf || null == scaleKf.getValue()) {
            return;
        }

        // Scale values pass through unnormalized, unlike position and anchor.
        float scaleX = (scaleKf.getValue().getScaleX());
        float scaleY = (scaleKf.getValue().getScaleY());
        mGLImageTransform.updateScale(scaleX, scaleY);
    }

    public void initMoviePlay() {
        if(mMovieComponent != null) {
            mMovieComponent.setVideoSurface();
        }
    }

    /**
     * The transform object is created even when the layer has no transform. In that case
     * mAnimation stays null, the color key and effect are skipped, and processTexture returns null
     * on every frame.
     */
    public void onInit(Layer layer, int superW, int superH) {

        mSuperWidth = superW;
        mSuperHeight = superH;

        LogHelper.i(TAG, "SuperWidth = " + mSuperWidth + ", SuperHeight = " + mSuperHeight);
        mGLImageTransform = new GLImageTransform();

        AnimatableTransform animatableTransform = LayerFields.getTransform(layer);
        if (animatableTransform == null) {
            LogHelper.d(TAG, "Animation table Transform is null");
            return;
        }
        mAnimation = new LayerTransformAnimation(animatableTransform);
        //color parser
        initColorParser(layer);
        //animate effect
        createAnimatebaleEffect(layer);

    }


    public void pausePlay() {
        if (mMovieComponent != null) {
            mMovieComponent.onPause();
        }
    }

    /**
     * Returns the composited buffer, or null when the layer is hidden, transparent or has no
     * transform. preFrameNum is updated on every path.
     */
    public FrameBuffer processTexture(FramebufferCache bufferCache, float progress, FrameBuffer currentBuffer, boolean invisible, float[] matrix, float currentFrame) {
        if(currentFrame == 0){
            // Frame 0 marks a loop restart; -0.1 lets a start frame of 0 pass the "greater than
            // previous" test again.
            preFrameNum = -0.1f;
        }

        // When hidden, the movie is paused and rewound so it replays from its first frame next
        // time it becomes visible.
        if (null == mAnimation || invisible) {
            if(mMovieComponent != null) {
                //视频结束，复原为第1帧
                pausePlay();
                //对暂停时候做重置，否则如果停在第一帧的话 重置会没有作用
                reStartPlay();
            }
            preFrameNum = currentFrame;
            return null;
        }

        if(mMovieComponent != null) {
            // True only on the frame that crosses the start frame. With start 10 and frames 9 then
            // 10, play starts at 10, but not again at 11 because preFrameNum is 10.
            if (getStartFrame() <= currentFrame && getStartFrame() > preFrameNum) {
                startPlay();
            }
            // Refreshes mTextureFramebuffer every frame while a movie is attached, before blur and
            // draw read it.
            updateMovieTexture(bufferCache, null, currentFrame, getImageWidth(), getImageHeight());
        }

        updateProgress(progress, currentFrame);
        //judge invisible
        if (updateOpacityValue() < 1) {
            preFrameNum = currentFrame;
            return null;
        }
        //translate
        updatePositionValue();
        //rotation
        updateRotationValue();
        //scale
        updateScaleValue();
        //anchor
        updateAnchorPointValue();

        mGLImageTransform.multiplyMM();

        // scale to the layer's own size relative to the super layer
        mGLImageTransform.updateScale(mSelfWidth * 1.0f / mSuperWidth, mSelfHeight * 1.0f / mSuperHeight);

        updateCornerPin(progress);

        FrameBuffer newBuffer = updateGaussianBlur(bufferCache, progress, mTextureFramebuffer, matrix);
        preFrameNum = currentFrame;
        return onDrawFrame(bufferCache, currentBuffer, newBuffer, matrix);
    }

    public void reStartPlay(){
        if (mMovieComponent != null) {
            mMovieComponent.onRestartPlay();
        }
    }

    /**
     * Each component is nulled after release, so a second call does nothing for it.
     */
    public void release() {
        if (null != mGLImageTransform) {
            mGLImageTransform.release();
            mGLImageTransform = null;
        }

        if (null != mGLEffectComponent) {
            mGLEffectComponent.release();
            mGLEffectComponent = null;
        }
        if (mMovieComponent != null) {
            Log.e(TAG, "exo----->release###################### ");
            mMovieComponent.release();
            mMovieComponent = null;
        }
    }

    /**
     * Must run before onInit for the effect to get these sizes, and before setTextureId for the
     * framebuffer size.
     */
    public void setImageSize(int w, int h) {
        LogHelper.d(TAG, "self width = " + w + ", self height = " + h);
        mSelfWidth = w;
        mSelfHeight = h;
    }

    public void setStartAndEndFrame(float start,float end){
        mStartFrame = start;
        mEndFrame = end;

    }


    /**
     * This and setVideoSize do nothing unless a movie component is already set.
     */
    public void setToltalFrame(int totalFrames){
        if(mMovieComponent != null){
            mMovieComponent.setmTotalFrames(totalFrames);
        }
    }

    public void setVideoSize(int w, int h) {
        if(mMovieComponent != null){
            mMovieComponent.setmVideoWandH(w, h);
        }
    }

    public void startPlay() {
        if (mMovieComponent != null) {
            mMovieComponent.onStartPlay();
        }
    }

    public float getEndFrame() {
        return mEndFrame;
    }

    public int getImageHeight() {
        return mSelfHeight;
    }

    public int getImageWidth() {
        return mSelfWidth;
    }

    public float getStartFrame() {
        return mStartFrame;
    }

    public void setColorComponent(IColorComponent colorComponent) {
        mColorComponent = colorComponent;
    }


    public void setMovieComponent(GLMovieComponent movieComponent) {
        mMovieComponent = movieComponent;
    }

    public void setNullLayer(GLNullLayer mGLNullLayer) {
        this.mGLNullLayer = mGLNullLayer;
    }

    public void setTextureId(int textureId) {
        // Builds a new FrameBuffer around the given texture id on each call, sized to the current
        // self size.
        mTextureFramebuffer = new FrameBuffer(mSelfWidth, mSelfHeight, GLES20.GL_TEXTURE_2D, true, null, true, textureId);
    }

    /**
     * Needs a movie component; the texture of the returned buffer becomes this layer's source.
     */
    public void updateMovieTexture(FramebufferCache bufferCache, FrameBuffer currentBuffer, float currentFrame, int width, int height) {
        FrameBuffer preFrameBuffer = mMovieComponent.processTexture(bufferCache, currentBuffer, currentFrame, width, height);
        setTextureId(preFrameBuffer.getTextureId());
    }
}
