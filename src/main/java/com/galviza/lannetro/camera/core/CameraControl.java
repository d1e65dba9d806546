package com.galviza.lannetro.camera.core;

import com.galviza.lannetro.camera.camera.CameraListener;
import com.galviza.lannetro.camera.model.PreviewMode;

/**
 * 描述 ： 控制摄像头
 */
public interface CameraControl {

    /**
     * 释放相机资源
     */
    void onDestroyImpl();

    /**
     * 继续预览
     */
    void onResumeImpl();

    /**
     * 暂停预览
     */
    void onPauseImpl();

    /**
     * 切换摄像头
     */
    void switchCamera();

    /**
     * 是否是前置摄像头
     *
     * @return
     */
    boolean isFrontCamera();

    /**
     * 设置闪光灯
     *
     * @param isOn
     */
    void setFlash(boolean isOn);

    /**
     * 拍照方法
     *
     * @param takePictureCallback
     */
    void takePhoto(PictureCallback takePictureCallback);


    /**
     * 缩放镜头
     *
     * @param isZoomIn
     */
    void handleZoom(boolean isZoomIn);

    /**
     * 按级别缩放镜头
     *
     * @param level 缩放级别
     */
    void handleZoom(float level);

    /**
     * 对焦
     *
     * @param x
     * @param y
     */
    void handleFocus(float x, float y, int focusMode);

    /**
     * 获取帧率
     *
     * @return
     */
    float getFrameRate();

    /**
     * 设置预览大小
     *
     * @param previewWidth
     * @param previewHeight
     */
    void switchPreviewSize(int previewWidth, int previewHeight);

    /**
     * 设置是否使用高分辨率图片
     *
     * @param highResolution
     */
    void setHighResolutionImages(boolean highResolution);

    /**
     * 设置预览模式
     *
     * @param previewMode
     */
    void setPreviewMode(PreviewMode previewMode);

    /**
     * 设置图片大小
     *
     * @param x 宽
     * @param y 高
     */
    void setPictureSize(int x, int y);

    /**
     * 设置录像大小（保证和输出的视频比例一致）
     *
     * @param x
     * @param y
     */
    void setVideoSize(int x, int y);

    /**
     * 设置曝光补偿
     *
     * @param exposureProgress
     */
    void setExposureCompensation(int exposureProgress);

    /**
     * 获取图片文件
     *
     * @param seconds
     */
    void fetchRePictureById(int seconds);

    /**
     * 注册相关监听器
     *
     * @param cameraListener
     */
    @Deprecated
    void setCameraStateListener(CameraListener cameraListener);


}
