package com.galviza.lannetro.camera.core;

/**
 * desc 美颜控制类
 */
public interface BeautyControl {
    /**
     * 开启或关闭美颜
     *
     * @param isOn true为开启
     */
    void setBeautyOn(boolean isOn);

    /**
     * 设置磨皮水平
     *
     * @param level 强度
     */
    void setBlurLevel(float level);

    /**
     * 设置磨皮半径
     *
     * @param radius 强度
     */
    void setBlurRadius(float radius);

    /**
     * 设置距离因子
     *
     * @param factor 强度
     */
    void setDistanceFactor(float factor);


    /**
     * 设置锐化强度
     *
     * @param sharpness 强度
     */
    void setSharpness(float sharpness);

    /**
     * 设置美肤强度
     *
     * @param level 强度
     */
    void setSkinBeautyLevel(float level);
}
