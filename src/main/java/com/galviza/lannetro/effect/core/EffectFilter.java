/*
 * Runs camera frames through an effect manager for filters and stickers, and through a
 * portrait-matting stage when a sticker is active. onInit must succeed before anything else works.
 * Until then each setter logs an error and returns a failure value, and both process methods hand
 * back the input texture. The last sticker, filter pair and progress are remembered so
 * recoverStatus can apply them again. The matting manager is created lazily by setSticker, and
 * onRelease tears it down together with the effect manager.
 */
package com.galviza.lannetro.effect.core;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.detect.PortraitMattingManager;
import com.galviza.lannetro.media.utils.OrientationSensor;
import com.galviza.lannetro.process.core.EffectManager;
import com.galviza.lannetro.effect.log.LogHelper;

public final class EffectFilter {
    private static final String TAG = "EffectFilter";

    private final Context mContext;
    private final EffectManager mEffectManager;
    /**
     * Last storyboard progress accepted while initialized. It starts at 0 and is the value
     * recoverStatus applies again.
     */
    private float mFilterProgress = 0f;
    private boolean mInited;

    private String mLeftFilterPath;
    private String mRightFilterPath;
    private String mStickerPath;

    /**
     * True only while the last non-empty sticker was accepted by setEffectSticker. It is one of
     * the three conditions processEffect checks before running matting.
     */
    private boolean isMattingOn = false;
    private PortraitMattingManager mPortraitMattingManager;
    private boolean mInitMatting;
    /**
     * One-element out-parameters that detectPortraitMatting fills with the mask size. They are
     * reused across frames.
     */
    private final int[] mMaskWidth = new int[1];
    private final int[] mMaskHeight = new int[1];

    public EffectFilter(Context context) {
        mContext = context;
        mEffectManager = new EffectManager();
    }

    public void onInit() {
        if (!mInited) {
            // Set only when onInitEffect returns 0. A failed init leaves the flag false, so a
            // later call tries again.
            mInited = mEffectManager.onInitEffect() == 0;
        }
    }

    public void onRelease() {
        // Matting is released before the effect manager. Both flags are then cleared so that
        // onInit and setSticker can set everything up again.
        if (mPortraitMattingManager != null){
            mPortraitMattingManager.release();
            mPortraitMattingManager = null;
        }
        mInitMatting = false;

        if (mInited) {
            mEffectManager.onDestroy();
        }
        mInited = false;
    }

    public int processEffect(final int textureId, final int width, final int height) {

        int resultTextureId = textureId;
        // Needs the SDK, the matting model and an accepted sticker. Without all three the input
        // texture passes through unchanged.
        if (mInited && mInitMatting && isMattingOn) {
            final BytedEffectConstants.Rotation rotation = OrientationSensor.getOrientation();
            int maskTexture = mPortraitMattingManager.detectPortraitMatting(textureId, width,
                    height, rotation, mMaskWidth, mMaskHeight);
            // The mask size must be set before drawing. If this frame produced no mask, the arrays
            // still hold the previous frame's size.
            mEffectManager.setMattingMaskSize(mMaskWidth[0], mMaskHeight[0]);
            resultTextureId = mEffectManager.onDrawMattingMask(textureId, maskTexture, width, height);
        }

        return resultTextureId;
    }

    public int processFilter(final int textureId, final int width, final int height) {

        int resultTextureId = textureId;

        if (mInited) {
            resultTextureId = mEffectManager.onProcessTexture(textureId, width, height);
        }

        return resultTextureId;
    }

    /**
     * Applies the stored sticker, filter pair and progress to the effect manager again, for
     * example after onRelease followed by onInit. The filter is applied only when both paths are
     * non-empty.
     */
    public void recoverStatus() {

        if (!mInited) {
            LogHelper.e(TAG, "SDK init error");
            return;
        }

        if (!TextUtils.isEmpty(mStickerPath)) {
            setSticker(mStickerPath);
        }

        if (!TextUtils.isEmpty(mLeftFilterPath) && !TextUtils.isEmpty(mRightFilterPath)) {
            setFilter(mLeftFilterPath, mRightFilterPath);
        }

        updateFilterProgress(mFilterProgress);
    }

    public boolean setFilter(final String left, final String right) {
        if (!mInited) {
            LogHelper.e(TAG, "SDK init error");
            return false;
        }
        // Both paths are stored before the call and whatever its result, so recoverStatus applies
        // them again.
        mLeftFilterPath = left;
        mRightFilterPath = right;
        return mEffectManager.setStoryboardFilter(left, right);
    }

    public int setSticker(final String path) {

        int result = 0;
        if (!mInited) {
            LogHelper.e(TAG, "SDK init error");
            return -200;
        }

        // The matting manager is created once, on the first non-null path, and an empty string
        // counts as non-null. If its init fails, mInitMatting stays false, and because the manager
        // is kept, no new attempt is made until onRelease.
        if (path != null && mPortraitMattingManager == null && !mInitMatting) {
            mPortraitMattingManager = new PortraitMattingManager(mContext);
            result = mPortraitMattingManager.initPortraitMatting();
            mInitMatting = result == 0;
            LogHelper.i(TAG, "PortraitMatting result = " + result);
        }

        mStickerPath = path;

        if (TextUtils.isEmpty(path)) {
            isMattingOn = false;
            mEffectManager.setEffectSticker(path);
            result = 0;
        } else {
            isMattingOn = mEffectManager.setEffectSticker(path);
            // Returns -200 when not initialized, -202 when the sticker is rejected, and 0
            // otherwise. The matting init result is only logged.
            result = isMattingOn ? 0 : -202;
        }

        return result;
    }

    public boolean updateFilterIntensity(final float intensity) {
        if (!mInited) {
            LogHelper.e(TAG, "SDK init error");
            return false;
        }

        mEffectManager.updateFilterIntensity(intensity);

        return true;
    }

    public void updateFilterProgress(final float progress) {
        if (!mInited) {
            LogHelper.e(TAG, "SDK init error");
            return;
        }

        // Stored only while initialized, so recoverStatus uses the last value that reached the
        // manager.
        mFilterProgress = progress;
        mEffectManager.updateStoryboardProcess(progress);
    }
}
