/*
 * Defines the same beauty-effect lifecycle as IBeautify under different names, and adds a filter
 * loader that returns whether it succeeded.
 */
package com.galviza.lannetro.effect.beauty;

/**
 * 美颜滤镜需要实现的功能
 */
public interface IBeautyFilter {

    void onInitBeauty();

    int processBeauty(int inTextureId, int outTextureId, int textureStride);

    void releaseBeauty();

    void enableBeautyFace(boolean enable);

    /**
     * BeautyFilter returns the wrapper's result and resets intensity to 0.31 either way.
     */
    boolean setBeautyFilter(String filterPath);

    // 美白相关
    void enableWhiteBeauty(boolean enable);

    void setWhiteBeautyLevel(float whiteBeautyLevel);

    // 磨皮相关
    void enableBlurBeauty(boolean enable);

    void setBlurBeautyLevel(float blurBeautyLevel);

    void setSkinBeautyLevel(float skinBeautyLevel);

    void setBlurLevel(float blurLevel);

    void setBlurRadius(float blurRadius);

    // 基础美颜
    void setDistanceFactor(float step);

    void setSharpness(float sharpness);
}
