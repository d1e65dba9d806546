/*
 * Contract for a camera beauty effect. It has an init call, a master switch and filter selection,
 * and a per-frame call that takes a texture id and size and returns the texture id to use. It also
 * has a release call, per-type on/off switches, and setters for the whitening level, the smoothing
 * level and the smoothing tuning parameters.
 */
package com.galviza.lannetro.effect.beauty;

public interface OnBeautyInterface {

    /**
     * 初始化美颜 context
     */
    void onInitBeauty();

    /**
     * 关闭美颜
     */
    void setBeautyOn(boolean isOn);

    /**
     * 添加美颜滤镜
     */
    boolean setBeautyFilter(String filterUri);

    /**
     * 执行美颜操作
     */
    int processBeauty(int textureId, int outputWidth, int outputHeight);


    /**
     * 释放美颜滤镜
     */
    void releaseBeauty();

    /**
     * 开启美颜
     */
    void setBeautyTypeStatus(BeautyType beautyType, boolean result);

    /**
     * 美白
     *
     * @param whiteBeautyLevel 美白等级 0------1.0
     */
    void setWhiteBeautyLevel(float whiteBeautyLevel);

    /**
     * 磨皮
     *
     * @param blurBeautyLevel 磨皮等级  0---100
     */
    void setBlurBeautyLevel(float blurBeautyLevel);


    /**
     * 设置磨皮
     *
     * @param blurBeautyLevel 磨皮等级 值变大则效果减弱。
     */
    void setBlurLevel(float blurBeautyLevel);

    void setDistanceFactor(float distanceFactor);

    void setBlurRadius(float blurRadius);

    void setSkinBeautyLevel(float skiBeautyLevel);

    void setSharpness(float sharpnessLevel);
}
