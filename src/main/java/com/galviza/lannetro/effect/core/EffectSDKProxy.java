/*
 * Forwards beauty, makeup, sticker, camera and surface calls to a ByteDanceEffectSDK held behind
 * EffectSDKInterface. The listener is attached after construction through setOnEffectListener
 * rather than in the constructor. onInit starts the orientation sensor and then initializes the
 * SDK, and onRelease releases the SDK and then stops the sensor. For each frame, processTexture
 * passes the sensor's current rotation along with the texture.
 */
package com.galviza.lannetro.effect.core;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.sdk.ByteDanceEffectSDK;
import com.galviza.lannetro.effect.sdk.EffectSDKInterface;
import com.galviza.lannetro.effect.task.LoadEffectResource;
import com.galviza.lannetro.effect.type.MakeupType;
import com.galviza.lannetro.media.utils.OrientationSensor;
import com.galviza.lannetro.effect.utils.ResourceUtil;

public final class EffectSDKProxy {
    private final Context mContext;
    private final EffectSDKInterface mEffectSDK;

    public EffectSDKProxy(Context context) {

        mContext = context;
        mEffectSDK = new ByteDanceEffectSDK(context);
    }

    public int onInit() {
        // The sensor starts first. The SDK's init result is returned unchanged.
        OrientationSensor.start(mContext);
        return mEffectSDK.initEffectSDK();
    }

    public void onRelease() {
        mEffectSDK.release();
        // The SDK is released before the sensor stops, the reverse of onInit.
        OrientationSensor.stop();
    }

    public int processTexture(final int textureId, final int width, final int height,
                              final int format, final long timestamp) {
        // Rotation is sampled once per frame from the sensor.
        final BytedEffectConstants.Rotation rotation = OrientationSensor.getOrientation();
        return mEffectSDK.processTexture(textureId, width, height, format, rotation, timestamp);
    }

    /**
     * Static, so resources can be checked before a proxy is built. The result arrives through the
     * listener.
     */
    public static void updateEffectResource(Context context, String effect,
                                            LoadEffectResource.LoadEffectTaskListener listener) {
        ResourceUtil.checkResource(context, effect, listener);
    }

    public float enableBeauty(Integer beautyType, boolean open){
        return mEffectSDK.enableBeauty(beautyType, open);
    }

    /**
     * @param enabled true = on , false = off
     */
    public void enableBeautyFace(final boolean enabled) {
        mEffectSDK.setBeautyOn(enabled);
    }

    public boolean getFaceDetectResult() {
        return mEffectSDK.getFaceDetectResult();
    }

    /**
     * Passes the new surface size on to the SDK. Call it whenever the render surface changes size.
     */
    public void onSurfaceChanged(final int width, final int height) {
        mEffectSDK.onSurfaceChanged(width, height);
    }

    public boolean resetSticker() {
        return mEffectSDK.resetSticker();
    }

    /**
     * Tells the SDK whether frames come from the front camera.
     */
    public void setCameraPosition(final boolean frontCamera) {
        mEffectSDK.setCameraPosition(frontCamera);
    }

    public int setMakeupGroup(final String groupName, final boolean open) {
        return mEffectSDK.setMakeupGroup(groupName, open);
    }

    public void setMakeupIntensity(final MakeupType type,
                                          final String makeupNode, final float intensity) {
         mEffectSDK.setMakeupIntensity(type, makeupNode, intensity);
    }

    public void setMakeupStatus(final boolean open) {
        mEffectSDK.setMakeupStatus(open);
    }

    public int setMakeupType(final MakeupType type, final String makeupNode, final boolean open) {
        return mEffectSDK.setMakeupType(type, makeupNode, open);
    }

    /**
     * Callbacks can reach the listener only after this has been called.
     */
    public void setOnEffectListener(final OnEffectListener listener) {
        mEffectSDK.setOnEffectListener(listener);
    }

    public int setSticker(final String stickerPath) {
        return mEffectSDK.setSticker(stickerPath);
    }

    public boolean updateBeautyIntensity(Integer beautyType, float seek){
        return mEffectSDK.updateBeautyIntensity(beautyType, seek);
    }
}
