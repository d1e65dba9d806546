/*
 * Defines the camera operations CameraProxy forwards to: open, switch and release; preview sizing
 * and start/stop; focus, zoom, exposure and flash; stabilization; face detection; and still
 * capture. CameraProxy picks one implementation when it is constructed.
 */
package com.galviza.lannetro.camera.camera;

import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.galviza.lannetro.camera.model.PreviewMode;

public interface CameraInterface {
    /**
     * These mirror the Camera.CameraInfo facing values, 0 for back and 1 for front, the same value
     * 1 that CameraUtil tests facing against.
     */
    int CAMERA_BACK = Camera.CameraInfo.CAMERA_FACING_BACK;
    int CAMERA_FRONT = Camera.CameraInfo.CAMERA_FACING_FRONT;

    void cancelAutoFocus();

    void changeCamera(int cameraId, CameraListener cameraListener);

    boolean currentValid();

    int getCameraPosition();

    int getNumberOfCameras();

    int getOrientation();

    int[] getPreviewWH();

    void handleFocus(float x, float y, int width, int height, int focusAreaSize);

    void handleZoom(boolean zoomValue);

    boolean isFlipHorizontal();

    boolean isVideoStabilizationSupported();

    void openCamera(int cameraId, CameraListener cameraListener);

    void releaseCamera();

    void setDefaultParameters();

    void setExposureCompensation(int exposure);

    void setExposureCompensation(String exposure);

    void setFlash(boolean flashOn);

    void setPreviewMode(PreviewMode previewMode);

    void setPreviewSize(int width, int height, CameraListener listener);

    boolean setVideoStabilization(boolean enable);

    void setZoom(float zoom);

    void startFaceDetection();

    void startPreview(SurfaceTexture surface);

    void stopFaceDetection();

    void stopPreview();

    void takePicture(OnPictureCallback cb);
}
