/*
 * Forwards every effect call (beauty, makeup, sticker, face-detect result and per-frame texture
 * processing) to a ByteDanceManager held behind EffectInterface. The listener is passed in at
 * construction. onInit starts the orientation sensor before initializing the manager, and
 * onRelease stops it after release. processTexture reads the current rotation for each frame.
 */
package com.galviza.lannetro.effect.core;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.sdk.ByteDanceManager;
import com.galviza.lannetro.effect.sdk.EffectInterface;
import com.galviza.lannetro.effect.task.LoadEffectResource;
import com.galviza.lannetro.effect.type.MakeupType;
import com.galviza.lannetro.media.utils.OrientationSensor;
import com.galviza.lannetro.effect.utils.ResourceUtil;

public final class EffectProxy {

    private final Context mContext;
    private final EffectInterface mEffectManager;

    public EffectProxy(final Context context, final OnEffectListener listener) {

        mContext = context;
        mEffectManager = new ByteDanceManager(context, listener);
    }

    public int onInit() {
        // Starts the orientation sensor before initializing the manager. The manager's init result
        // is returned unchanged.
        OrientationSensor.start(mContext);
        return mEffectManager.onInit();
    }

    public void onRelease() {
        mEffectManager.onRelease();
        // Stopped only after the manager has been released, the reverse of the order in onInit.
        OrientationSensor.stop();
    }

    public int processTexture(final int textureId, final int width, final int height,
                              final int format, final long timestamp) {
        // Rotation is read from the sensor on every call, so each frame is processed with the
        // current device orientation.
        final BytedEffectConstants.Rotation rotation = OrientationSensor.getOrientation();
        return mEffectManager.processTexture(textureId, width, height, format, rotation, timestamp);
    }

    /**
     * Static, so it can be called before any proxy exists. Checking and loading the resource go
     * through ResourceUtil, and the outcome is reported to the listener.
     */
    public static void updateEffectResource(Context context, String effect,
                                            LoadEffectResource.LoadEffectTaskListener listener) {
        ResourceUtil.checkResource(context, effect, listener);
    }

    public void enableBeautyFace(final boolean enable) {
        mEffectManager.setBeautyOn(enable);
    }

    public boolean getFaceDetectResult() {
        return mEffectManager.getFaceDetectResult();
    }

    public boolean resetSticker() {
        return mEffectManager.resetSticker();
    }

    public boolean setBeautyIntensity(final int type, final float intensity) {
        return mEffectManager.setBeautyIntensity(type, intensity);
    }

    public float setBeautyType(final int type, final boolean open) {
        return mEffectManager.setBeautyType(type, open);
    }

    public int setMakeupGroup(final String groupName, final boolean open) {
        return mEffectManager.setMakeupGroup(groupName, open);
    }

    public void setMakeupIntensity(final MakeupType type,
                                          final String makeupNode, final float intensity) {
        mEffectManager.setMakeupIntensity(type, makeupNode, intensity);
    }

    public void setMakeupStatus(final boolean open) {
        mEffectManager.setMakeupStatus(open);
    }

    public int setMakeupType(final MakeupType type, final String makeupNode, final boolean open) {
        return mEffectManager.setMakeupType(type, makeupNode, open);
    }
    public int setSticker(final String stickerPath) {
        return mEffectManager.setSticker(stickerPath);
    }
}
