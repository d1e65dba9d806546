/*
 * Defines a texture beauty effect: initialise once, process one texture per frame, then release,
 * and between those calls control whitening, smoothing and lower-level wrapper parameters.
 */
package com.galviza.lannetro.effect.beauty;

/**
 * 美颜滤镜需要实现的功能
 */
public interface IBeautify {

    void onInitBeauty();

    /**
     * Returns the texture id to use next, and Beautify1 returns inTextureId when no effect
     * applies.
     */
    int processBeauty(int inTextureId, int outTextureId, int textureStride);

    void releaseBeautify();

    void enableBeautify(boolean enable);

    // 美白相关
    void setBeautifyWhite(boolean open);

    void setBeautifyWhiteIntensity(float whiteBeautyLevel);

    void setBeautifyWhiteSource(String filterPath);

    // 磨皮相关
    void setBeautifySmooth(boolean open);

    void setBeautifySmoothIntensity(float blurBeautyLevel);

    void setSkinBeautyLevel(float skinBeautyLevel);

    void setBlurLevel(float blurLevel);

    void setBlurRadius(float blurRadius);

    // 基础美颜参数
    void setDistanceFactor(float step);
    void setSharpness(float sharpness);
}
