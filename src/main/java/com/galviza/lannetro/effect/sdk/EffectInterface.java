/*
 * Declares the effect operations that ByteDanceManager implements: switches and intensities for
 * beauty, makeup and makeup groups, stickers, face detection, texture processing, camera side, and
 * the onInit and onRelease life cycle.
 */
package com.galviza.lannetro.effect.sdk;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.type.MakeupType;

public interface EffectInterface {

    boolean getFaceDetectResult();

    boolean resetSticker();

    boolean setBeautyIntensity(int beautyItem, float value);

    void setBeautyOn(boolean flag);

    float setBeautyType(int beautyItem, boolean value);

    int setMakeupGroup(String sticker, boolean enable);

    void setMakeupIntensity(MakeupType key, String node, float value);

    void setMakeupStatus(boolean flag);

    int setMakeupType(MakeupType beautyItem, String node, boolean flag);

    int setSticker(String node);

    int onInit();

    void onRelease();

    int processTexture(int textureId, int width, int height, int mirror, BytedEffectConstants.Rotation rotation, long l);

    void setCameraPosition(boolean front);
}
