/*
 * Declares the controls an effect engine wrapper exposes: setup and release, beauty, filter,
 * sticker and makeup settings, close calls for each makeup category, and per-frame texture
 * processing. The interface sets no call order, and implementations decide what the return codes
 * mean.
 */
package com.galviza.lannetro.effect.sdk;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.type.MakeupType;

public interface EffectSDKInterface {
    int initEffectSDK();
    void release();
    /** 设置美颜开关 **/
    void setBeautyOn(boolean isBeautyOn);
    /** 滤镜 **/
    boolean setFilter(final String filterPath);
    boolean updateFilterIntensity(final float intensity);
    /** 美颜 **/
    float enableBeauty(final Integer beautyType, final boolean state);
    boolean updateBeautyIntensity(final Integer beautyType, final float intensity);
    //特效
    int setSticker(final String resourcePath);
    boolean resetSticker();
    //美妆
    void setMakeupStatus(boolean state);
    int setMakeupGroup(final String resourcePath, boolean state);
    /**
     * The MakeupType argument selects one makeup category, while resourcePath names the material
     * to apply to it.
     */
    int setMakeupType(MakeupType type, final String resourcePath, boolean state);
    void setMakeupIntensity(MakeupType type, final String param, final float intensity);
    //关闭特效相关操作
    void closeMakeup();
    void closeBeautyFace();
    void closeReshape();
    void closeMakeupLip();
    void closeMakeupEyebrow();
    void closeMakeupEyeshadow();
    void closeMakeupHair();
    void closeMakeupFacial();
    void closeMakeupBlusher();
    void closeMakeupPupil();
    boolean getFaceDetectResult();
    void setCameraPosition(boolean isFront);//设置美颜/贴纸的前后摄位置

    void onSurfaceChanged(int width, int height);
    /**
     * Takes source and destination texture ids plus frame size, rotation and a timestamp, so the
     * output can be drawn into a separate texture.
     */
    int processTexture(int srcTexture, int dstTexture, int width, int height, BytedEffectConstants.Rotation rotation, long timestamp);

    /**
     * 设置回掉
     * 可以不设置
     */
    void setOnEffectListener(OnEffectListener listener);



}
