/*
 * Forwards each call to a single EffectSDKCore, adding a yes/no face check and a static resource
 * check. Callers follow the core's order: initEffectSDK, then initLannetroEffect, then
 * processTexture and processFilter on each frame, and release at the end. Return values pass
 * through unchanged, so the init gating, error codes and cached state all come from the core.
 */
package com.galviza.lannetro.effect.core;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.task.LoadEffectResource;
import com.galviza.lannetro.effect.type.MakeupType;
import com.galviza.lannetro.effect.utils.ResourceUtil;

public final class EffectSDKManager {
    /**
     * The only state here; every instance method reads it and nothing reassigns it after
     * construction.
     */
    private EffectSDKCore mEffectSDKCore;

    public EffectSDKManager(Context context) {
        mEffectSDKCore = new EffectSDKCore(context);
    }

    public int initEffectSDK() {
        return mEffectSDKCore.initEffectSDK();
    }

    public void initLannetroEffect() {
        mEffectSDKCore.initLannetroEffect();
    }

    public void release() {
        mEffectSDKCore.release();
    }

    public void setOnEffectListener(OnEffectListener listener) {
        mEffectSDKCore.setOnEffectListener(listener);
    }

    public void onSurfaceChanged(int width, int height) {
        mEffectSDKCore.onSurfaceChanged(width, height);
    }

    /**
     * Null face info gives false. Otherwise the answer is whether the 106-point face array has any
     * entries, so one detected face gives true and an empty array gives false.
     */
    public boolean getFaceDetectResult() {
        BefFaceInfo faceInfo = mEffectSDKCore.getFaceDetectResult();
        if (faceInfo != null) {
            return faceInfo.getFace106s().length > 0;
        }
        return false;
    }

    /**
     * Returns the SDK output, or the matting composite when a matting sticker is on, as a texture
     * id.
     */
    public int processTexture(int textureId, int width, int height, int cameraTexType, long timeStamp) {
        return mEffectSDKCore.processTexture(textureId, width, height, cameraTexType, timeStamp);
    }

    /**
     * Applies the EffectManager filters; the input id comes back unchanged until
     * initLannetroEffect succeeds.
     */
    public int processFilter(int textureId, int width, int height) {
        return mEffectSDKCore.processFilter(textureId, width, height);
    }

    public void setCameraPosition(boolean isFront) {
        mEffectSDKCore.setCameraPosition(isFront);
    }

    /**
     * Maps to setFilter. Returns false before initLannetroEffect succeeds.
     */
    public boolean setFilters(String residePath) {
        return mEffectSDKCore.setFilter(residePath);
    }
    /**
     * Returns false before initLannetroEffect succeeds and true after, whatever the value.
     */
    public boolean updateFilterIntensity(float value) {
        return mEffectSDKCore.updateFilterIntensity(value);
    }

    public boolean setStoryboardFilter(String leftFilterResource, String rightFilterResource) {
        return mEffectSDKCore.setStoryboardFilter(leftFilterResource, rightFilterResource);
    }

    public void updateStoryboardProcess(float process) {
        mEffectSDKCore.updateStoryboardProcess(process);
    }

    /**
     * Reaches the SDK sticker path without init gating, unlike setEffectSticker.
     */
    public int setSticker(String stickerPath) {
        return mEffectSDKCore.setSticker(stickerPath);
    }

    public boolean resetSticker() {
        return mEffectSDKCore.resetSticker();
    }

    /**
     * Gated and cached in the core, so an accepted or rejected path is replayed on the next
     * initLannetroEffect.
     */
    public int setEffectSticker(String resPath) {
        return mEffectSDKCore.setEffectSticker(resPath);
    }

    public float enableBeauty(Integer type, boolean enable) {
        return mEffectSDKCore.enableBeauty(type, enable);
    }

    public boolean updateBeautyIntensity(Integer type, float progress) {
        return mEffectSDKCore.updateBeautyIntensity(type, progress);
    }

    public int setMakeupGroup(String path, boolean reset) {
        return mEffectSDKCore.setMakeupGroup(path, reset);
    }

    public void setMakeupStatus(boolean status) {
        mEffectSDKCore.setMakeupStatus(status);
    }


    public int setMakeupType(MakeupType type, String path, boolean reset) {
        return mEffectSDKCore.setMakeupType(type, path, reset);
    }

    public void setMakeupIntensity(MakeupType type, String key, float progress) {
        mEffectSDKCore.setMakeupIntensity(type, key, progress);
    }

    public void setBeautyOn(boolean isOn) {
        mEffectSDKCore.setBeautyOn(isOn);
    }

    public void closeBeautyFace() {
        mEffectSDKCore.closeBeautyFace();
    }

    public void closeReshape() {
        mEffectSDKCore.closeReshape();
    }

    public void closeMakeupBlusher() {
        mEffectSDKCore.closeMakeupBlusher();
    }

    public void closeMakeupLip() {
        mEffectSDKCore.closeMakeupLip();
    }

    public void closeMakeupFacial() {
        mEffectSDKCore.closeMakeupFacial();
    }

    public void closeMakeupPupil() {
        mEffectSDKCore.closeMakeupPupil();
    }

    public void closeMakeupHair() {
        mEffectSDKCore.closeMakeupHair();
    }

    public void closeMakeupEyeshadow() {
        mEffectSDKCore.closeMakeupEyeshadow();
    }

    public void closeMakeupEyebrow() {
        mEffectSDKCore.closeMakeupEyebrow();
    }

    public void closeMakeup() {
        mEffectSDKCore.closeMakeup();
    }

    /**
     * Static, so it needs no instance; it delegates to ResourceUtil.checkResource with the given
     * listener.
     */
    public static void updateEffectSDKResource(Context context, LoadEffectResource.LoadEffectTaskListener listener) {
        ResourceUtil.checkResource(context, listener);
    }

}
