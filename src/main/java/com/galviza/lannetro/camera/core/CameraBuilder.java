/*
 * Gathers camera, preview, recording, effect and duet settings in public fields that start with
 * defaults, then turns them into a CameraDisplayImpl. Each setter stores one value and returns
 * this builder, so calls can be chained in any order before build. The setters do no checks, so
 * null, zero or negative values are stored as given. Build passes this same builder object to the
 * CameraDisplayImpl constructor, not a copy.
 */
package com.galviza.lannetro.camera.core;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;

import com.galviza.lannetro.camera.camera.CameraListener;
import com.galviza.lannetro.camera.contract.CameraType;
import com.galviza.lannetro.camera.duet.OnFirstFrameLister;
import com.galviza.lannetro.camera.listener.OnConcatVideoListener;
import com.galviza.lannetro.camera.listener.OnRecodeListener;
import com.galviza.lannetro.effect.listener.OnEffectListener;

/**
 * 描述 ： 控制摄像头配置项
 */
public class CameraBuilder {

    /**
     * 相机 handler
     */
    public Handler handler;

    /**
     * Defaults to a portrait 720 by 1280 preview, a 9:16 ratio.
     */
    public int previewWidth = 720;
    public int previewHeight = 1280;

    public GLSurfaceView glSurfaceView;
    public Context context;
    public CameraListener cameraListener;

    /**
     * 滤镜监听
     */
    public OnEffectListener onEffectListener;

    public OnRecodeListener onRecodeListener;

    public OnConcatVideoListener onConcatVideoListener;

    /**
     * The video output size is set apart from the preview size, though both default to 720 by
     * 1280.
     */
    public int videoWidth = 720;
    public int videoHeight = 1280;

    /**
     * Maximum recording length in seconds, changed through setMaxDuration rather than a setter
     * named after the field.
     */
    public int seconds = 15;

    /**
     * Defaults to Camera1, whose type code is 0.
     */
    public CameraType cameraType = CameraType.CAMERA_API_1;

    /**
     * 是否在渲染器第一次初始化时，创建的滤镜的缓存（GL资源创建）
     */
    public boolean syncCreateEffect = true;

    /**
     * 是否开启人脸检测
     */

    public boolean faceDetect = false;

    /**
     * duet
     */
    public String duetVideoPath;
    public String duetAudioPath;
    public OnFirstFrameLister onFirstFrameListener;
    /**
     * Changed through setDuetPreview. The duet path and mode setters do not change this flag, so
     * it has to be set on its own.
     */
    public boolean isDuet = false;
    public int duetMode = 0;        // 0，默认方，录制方。1，访问方，观看方

    /**
     * Only the context is required up front; every other field keeps its default until a setter
     * runs.
     */
    public CameraBuilder(Context context) {
        this.context = context;
    }


    /**
     * 设置handler
     *
     * @param handler
     * @return
     */
    public CameraBuilder setHandler(Handler handler) {
        this.handler = handler;
        // Returning this allows chaining, for example new
        // CameraBuilder(ctx).setPreviewWidth(1080).setPreviewHeight(1920).build().
        return this;
    }

    /**
     * 设置预览宽度
     *
     * @param previewWidth
     * @return
     */
    public CameraBuilder setPreviewWidth(int previewWidth) {
        this.previewWidth = previewWidth;
        return this;
    }

    /**
     * 设置预览高度
     *
     * @param previewHeight
     * @return
     */
    public CameraBuilder setPreviewHeight(int previewHeight) {
        this.previewHeight = previewHeight;
        return this;
    }

    /**
     * 设置预览view
     *
     * @param glSurfaceView
     * @return
     */
    public CameraBuilder setGLSurfaceView(GLSurfaceView glSurfaceView) {
        this.glSurfaceView = glSurfaceView;
        return this;
    }

    /**
     * 设置相机状态监听
     *
     * @param cameraListener
     * @return
     */
    public CameraBuilder setCameraStateListener(CameraListener cameraListener) {
        this.cameraListener = cameraListener;
        return this;
    }

    /**
     * 设置预览滤镜监听
     *
     * @param onEffectListener
     * @return
     */
    public CameraBuilder setEffectListener(OnEffectListener onEffectListener) {
        this.onEffectListener = onEffectListener;
        return this;
    }

    /**
     * 录制视频期间监听
     *
     * @param onRecodeListener
     * @return
     */
    public CameraBuilder setOnRecordListener(OnRecodeListener onRecodeListener) {
        this.onRecodeListener = onRecodeListener;
        return this;
    }

    /**
     * Stores the concat listener unchanged, like the other listener setters.
     */
    public CameraBuilder setOnConcatVideoListener(OnConcatVideoListener onConcatVideoListener) {
        this.onConcatVideoListener = onConcatVideoListener;
        return this;
    }


    /**
     * 设置视频宽度
     *
     * @param videoWidth
     * @return
     */
    public CameraBuilder setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
        return this;
    }

    /**
     * 设置视频高度
     *
     * @param videoHeight
     * @return
     */
    public CameraBuilder setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
        return this;
    }

    /**
     * 设置视频录制的最大时长
     *
     * @param seconds
     * @return
     */
    public CameraBuilder setMaxDuration(int seconds) {
        // The value is taken as whole seconds; 0 or a negative number is stored without a check.
        this.seconds = seconds;
        return this;
    }

    public CameraBuilder setCameraType(CameraType cameraType) {
        this.cameraType = cameraType;
        return this;
    }

    /**
     * Stores the face-detect flag, which defaults to false when this setter is never called.
     */
    public CameraBuilder setCameraFaceDetect(boolean faceDetect) {
        this.faceDetect = faceDetect;
        return this;
    }

    /**
     * 设置是否在渲染器第一次初始化时，创建所有效果滤镜的缓存（GL资源创建）
     *
     * @param syncCreateEffect
     * @return
     */
    public CameraBuilder setSyncCreateEffect(boolean syncCreateEffect) {
        this.syncCreateEffect = syncCreateEffect;
        return this;
    }

    // ------------------------- Duet ----------------

    public CameraBuilder setDuetVideoPath(String duetVideoPath) {
        this.duetVideoPath = duetVideoPath;
        return this;
    }

    public CameraBuilder setDuetAudioPath(String duetAudioPath) {
        this.duetAudioPath = duetAudioPath;
        return this;
    }

    public CameraBuilder setDuetFirstFrameListener(OnFirstFrameLister onFirstFrameListener) {
        this.onFirstFrameListener = onFirstFrameListener;
        return this;
    }

    /**
     * The method name differs from the field it sets, isDuet.
     */
    public CameraBuilder setDuetPreview(boolean isDuet) {
        this.isDuet = isDuet;
        return this;
    }

    /**
     * Only 0 and 1 carry meaning in the field comment, but any int is stored.
     */
    public CameraBuilder setDuetMode(int duetMode) {
        this.duetMode = duetMode;
        return this;
    }

    /**
     * 根据配置创建相机显示实例
     *
     * @return
     */
    public CameraDisplayImpl build() {
        // Each call creates a new CameraDisplayImpl from this same builder, so two builds share
        // one settings object.
        return new CameraDisplayImpl(this);
    }

}
