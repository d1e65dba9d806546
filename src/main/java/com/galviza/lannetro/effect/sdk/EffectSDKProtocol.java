/*
 * Defines what callers use to drive an effect SDK: initialise and release it, feed each frame's
 * texture with surface size, camera side and rotation, and switch filters, stickers, beauty items
 * and makeup on or off with intensities. EffectSDKWrapper implements it by tracking active
 * composer nodes and forwarding calls to the SDK, whose result codes come back as the int and
 * boolean returns.
 */
package com.galviza.lannetro.effect.sdk;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.type.MakeupType;

/**
 * describe effect sdk protocol
 */
public interface EffectSDKProtocol {

    int initEffectSDK();

    void release();

    void setOnEffectListener(OnEffectListener listener);

    void onSurfaceChanged(int width, int height);

    BefFaceInfo getFaceDetectResult();

    /**
     * EffectSDKWrapper passes every argument except textureFormat on to the SDK.
     */
    int processTexture(int textureId, int textureWidth, int textureHeight, int textureFormat, BytedEffectConstants.Rotation rotation, long timeStampNs);

    void setCameraPosition(boolean isFront);

    boolean setFilter(String path);

    boolean updateFilterIntensity(float value);

    int setSticker(String path);

    boolean resetSticker();

    /**
     * EffectSDKWrapper returns the item's current intensity, which is 0 for an unknown type.
     */
    float enableBeauty(Integer type, boolean isOn);

    boolean updateBeautyIntensity(Integer type, float value);

    void closeBeautyFace();

    void closeReshape();

    int setMakeupGroup(String path, boolean isOpen);

    void setMakeupIntensity(MakeupType type, String category, float value);

    int setMakeupType(MakeupType type, String category, boolean isOpen);

    void setMakeupStatus(boolean isOpen);

    void closeMakeupBlusher();

    void closeMakeupLip();

    void closeMakeupFacial();

    void closeMakeupPupil();

    void closeMakeupHair();

    void closeMakeupEyeshadow();

    void closeMakeupEyebrow();

    void closeMakeup();

    void setBeautyOn(boolean enable);
}
