/*
 * Wraps one camera implementation behind null-checked calls and owns the SurfaceTexture the
 * preview renders into. The constructor picks Camera2 only when the Camera2 API is requested,
 * every camera reports better than legacy support, and the lower-cased model is not in
 * Camera2BlackList; otherwise it picks Camera1. Open, switch and resize requests wrap the caller's
 * listener so default parameters are applied before success is forwarded. The open and switch
 * wrappers then also record the camera id. startPreview creates the texture and hands it to the
 * camera, and updateTexture latches each new frame.
 */
package com.galviza.lannetro.camera.camera;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Build;

import com.galviza.lannetro.camera.contract.CameraType;
import com.galviza.lannetro.camera.model.PreviewMode;
import com.galviza.lannetro.effect.log.LogHelper;

public class CameraProxy {
    private static final String TAG = "CameraProxy";
    /**
     * Id of the last camera opened or switched to successfully. It stays 0 until then and is read
     * only by isFrontCamera.
     */
    private int mCameraId;
    /**
     * Set to null when changeCamera or setPreviewSize throws. After that the guarded methods do
     * nothing and the getters return 0 or false.
     */
    private CameraInterface mCamera;
    private final TextureHolder mTextureHolder;

    /**
     * Wrapper for preview-size changes: it reapplies default parameters on success but leaves
     * mCameraId unchanged.
     */
    class PreviewSizeListener implements CameraListener {
        final CameraListener listener;

        PreviewSizeListener(CameraListener cameraListener) {
            this.listener = cameraListener;
        }

        @Override
        public void onOpenFail() {
            this.listener.onOpenFail();
        }

        @Override
        public void onOpenSuccess() {
            CameraProxy.this.mCamera.setDefaultParameters();
            this.listener.onOpenSuccess();
        }
    }

    class OpenCameraListener implements CameraListener {
        final int cameraId;
        final CameraListener listener;

        OpenCameraListener(int cameraId, CameraListener cameraListener) {
            this.cameraId = cameraId;
            this.listener = cameraListener;
        }

        @Override
        public void onOpenFail() {
            this.listener.onOpenFail();
        }

        @Override
        public void onOpenSuccess() {
            CameraProxy.this.mCamera.setDefaultParameters();
            this.listener.onOpenSuccess();
            // The id is stored only after the caller's onOpenSuccess returns, so isFrontCamera
            // called inside that callback still reports the previous camera; ChangeCameraListener
            // keeps the same order.
            CameraProxy.this.mCameraId = this.cameraId;
        }
    }

    class ChangeCameraListener implements CameraListener {
        final int cameraId;
        final CameraListener listener;

        ChangeCameraListener(int cameraId, CameraListener cameraListener) {
            this.cameraId = cameraId;
            this.listener = cameraListener;
        }

        @Override
        public void onOpenFail() {
            this.listener.onOpenFail();
        }

        @Override
        public void onOpenSuccess() {
            CameraProxy.this.mCamera.setDefaultParameters();
            this.listener.onOpenSuccess();
            CameraProxy.this.mCameraId = this.cameraId;
        }
    }

    public CameraProxy(Context context, CameraType cameraType, int width, int height) {
        String toLowerCase = Build.MODEL.toLowerCase();
        LogHelper.d(TAG, "Build.MODEL.toLowerCase() = " + toLowerCase);
        // If any of the three tests fails, Camera1 is used. For example, a device with one
        // legacy-level camera gets Camera1 even when CAMERA_API_2 is requested.
        if (cameraType != CameraType.CAMERA_API_2 || !CameraUtil.hasCamera2(context) || Camera2BlackList.CAM2_BLACK_LIST.contains(toLowerCase)) {
            this.mCamera = new Camera1(context, width, height);
        } else {
            this.mCamera = new Camera2(context, width, height);
        }
        this.mTextureHolder = new TextureHolder();
    }

    /**
     * Calls releaseCamera up to three times, since the post-decrement loop continues for i = 2 and
     * 1 and stops at 0. It returns as soon as isCameraValid reports no camera held.
     */
    private void makeSureCameraRelease() {
        int i = 2;
        do {
            releaseCamera();
            if (!isCameraValid()) {
                return;
            }
        } while (i-- > 0);
    }

    public void changeCamera(int cameraId, CameraListener listener) {
        try {
            this.mCamera.changeCamera(cameraId, new ChangeCameraListener(cameraId, listener));
        } catch (Exception e) {
            // Drops the implementation for good, since only the constructor assigns mCamera; every
            // null-guarded method becomes a no-op from here on.
            this.mCamera = null;
            listener.onOpenFail();
            LogHelper.i(TAG, "openCamera fail msg=" + e.getMessage());
        }
    }

    public int getNumberOfCameras() {
        return this.mCamera == null ? 0 : this.mCamera.getNumberOfCameras();
    }

    public int getOrientation() {
        int i = 0;
        if (this.mCamera != null) {
            i = this.mCamera.getOrientation();
        }
        return i;
    }

    public int getPreviewHeight() {
        int i = 0;
        if (this.mCamera != null) {
            i = this.mCamera.getPreviewWH()[1];
        }
        return i;
    }

    public int getPreviewWidth() {
        int i = 0;
        if (this.mCamera != null) {
            i = this.mCamera.getPreviewWH()[0];
        }
        return i;
    }

    public long getTimeStamp() {
        // SurfaceTexture timestamps are in nanoseconds, so System.nanoTime keeps the same unit
        // before any texture exists.
        return this.mTextureHolder.getSurfaceTexture() == null ? System.nanoTime() : this.mTextureHolder.getSurfaceTexture().getTimestamp();
    }

    public void handleFocus(float x, float y, int width, int height, int focusAreaSize) {
        if (this.mCamera != null) {
            this.mCamera.handleFocus(x, y, width, height, focusAreaSize);
        }
    }

    public void handleZoom(boolean zoomValue) {
        if (this.mCamera != null) {
            this.mCamera.handleZoom(zoomValue);
        }
    }

    public boolean isCameraValid() {
        return this.mCamera == null ? false : this.mCamera.currentValid();
    }

    public void openCamera(int cameraId, CameraListener listener) {
        try {
            // Releases any camera still held before opening. Unlike changeCamera, a failure here
            // keeps mCamera, so a later open can be attempted.
            makeSureCameraRelease();
            this.mCamera.openCamera(cameraId, new OpenCameraListener(cameraId, listener));
        } catch (Exception e) {
            listener.onOpenFail();
            LogHelper.i(TAG, "openCamera fail msg=" + e.getMessage());
        }
    }

    public void releaseCamera() {
        if (this.mCamera != null) {
            this.mCamera.releaseCamera();
        }
    }

    public void setExposureCompensation(int exposure) {
        if (this.mCamera != null) {
            this.mCamera.setExposureCompensation(exposure);
        }
    }

    public void setFlash(boolean flashOn) {
        if (this.mCamera != null) {
            this.mCamera.setFlash(flashOn);
        }
    }

    public void setPreviewMode(PreviewMode previewMode) {
        if (this.mCamera != null) {
            this.mCamera.setPreviewMode(previewMode);
        }
    }

    public void setPreviewSize(int width, int height, CameraListener listener) {
        try {
            this.mCamera.setPreviewSize(width, height, new PreviewSizeListener(listener));
        } catch (Exception e) {
            this.mCamera = null;
            listener.onOpenFail();
            LogHelper.i(TAG, "openCamera fail msg=" + e.getMessage());
        }
    }

    public void setZoom(float zoom) {
        if (this.mCamera != null) {
            this.mCamera.setZoom(zoom);
        }
    }

    public void startPreview(SurfaceTexture.OnFrameAvailableListener listener) {
        if (this.mCamera != null) {
            LogHelper.d(TAG, "startPreview");
            if (this.mCamera != null) {
                // onCreate builds the texture only on its first call, so restarting preview reuses
                // the same SurfaceTexture and its first listener until deleteTexture runs.
                this.mTextureHolder.onCreate(listener);
                this.mCamera.startPreview(this.mTextureHolder.getSurfaceTexture());
            }
        }
    }

    public void takePicture(OnPictureCallback cb) {
        if (this.mCamera != null) {
            this.mCamera.takePicture(cb);
        }
    }

    public void deleteTexture() {
        // Resets the holder so the next startPreview creates a new texture and installs its
        // listener. The GL delete needs the creating context to be current.
        this.mTextureHolder.onDestroy();
    }

    public int getPreviewTexture() {
        return this.mTextureHolder.getCameraTextureId();
    }

    public boolean isFlipHorizontal() {
        return this.mCamera != null && this.mCamera.isFlipHorizontal();
    }

    public boolean isFrontCamera() {
        // Compares the stored id, not the facing, so this is true only when camera id 1 was the
        // last one opened or switched to successfully.
        return this.mCameraId == 1;
    }

    public void updateTexture() {
        this.mTextureHolder.updateTexImage();
    }
}
