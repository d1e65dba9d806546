/*
 * Drives one device camera through the deprecated android.hardware.Camera API behind
 * CameraInterface. openCamera asks getCamera for a camera of the wanted facing and caches its
 * Parameters. When no preview sizes are cached yet, it collects the supported sizes and picks a
 * preview size for the expected width and height. setDefaultParameters applies that size plus the
 * focus, exposure and flash defaults, and startPreview binds a SurfaceTexture. Nearly every method
 * shares mCurrentCamera, mCameraParameters, mCameraInfo and mCameraPreviewSize, and returns early
 * while no camera is open. takePicture can autofocus before it captures through
 * takePictureInternal, and an atomic flag lets only one capture run at a time.
 */
package com.galviza.lannetro.camera.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import com.galviza.lannetro.camera.model.PreviewMode;
import com.galviza.lannetro.camera.utils.AspectRatio;
import com.galviza.lannetro.camera.utils.Constants;
import com.galviza.lannetro.camera.utils.Size;
import com.galviza.lannetro.camera.utils.SizeMap;
import com.galviza.lannetro.effect.log.LogHelper;

import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;

@SuppressWarnings("deprecation")
public class Camera1 implements CameraInterface {
    private static final String TAG = "Camera1";

    /**
     * Index into Camera.getNumberOfCameras() of the opened camera, not a facing constant; it stays
     * 0 until getCamera opens one.
     */
    public int mCameraId = 0;  // current camera ID

    private Camera mCurrentCamera;  // current camera
    private Camera.Parameters mCameraParameters;
    /**
     * Set by takePictureInternal and cleared by the JPEG callback, a failed capture or
     * releaseCamera; while set, new captures are rejected.
     */
    private final AtomicBoolean isPictureCaptureInProgress = new AtomicBoolean(false);
    private OnPictureCallback mOnPictureCallback;
    /**
     * Holds the supported preview sizes by aspect ratio. If it is empty, openCamera collects sizes
     * again, so changeCamera and setPreviewSize clear it to force a fresh pick for the new camera
     * or target.
     */
    private final SizeMap mPreviewSizes = new SizeMap();
    private final SizeMap mPictureSizes = new SizeMap();
    /**
     * Fixed ratio; chooseOptimalSize considers only preview sizes of this ratio.
     */
    private final AspectRatio mAspectRatio = Constants.DEFAULT_ASPECT_RATIO;
    /**
     * Reused buffer that getCamera overwrites for each camera it checks; isFlipHorizontal and
     * getOrientation read whatever it last held.
     */
    private final Camera.CameraInfo mCameraInfo = new Camera.CameraInfo();

    /**
     * Lower bounds for chooseOptimalSize, set in the constructor and replaced by setPreviewSize.
     */
    private int mExpectWidth;
    private int mExpectHeight;

    // Minimum and maximum values for exposure compensation
    private int maxExposureCompensation, minExposureCompensation;

    //相机-录制预览的分辨率
    private Size mCameraPreviewSize;

    public Camera1(Context context, int width, int height) {
        this.mExpectWidth = width;
        this.mExpectHeight = height;
        LogHelper.i(TAG, "cameraWidth = " + width + ", cameraHeight = " + height);
    }

    /**
     * Get the optimal size according to expect width & height.
     */
    private Size chooseOptimalSize() {
        // Returns the first size, in the set's sort order, whose width and height both reach the
        // expected ones. If none does, it returns the last size. Example: with [640x360, 1280x720,
        // 1920x1080], an expected 1280x720 gives 1280x720, while 4000x3000 falls through to
        // 1920x1080.
        SortedSet<Size> sizes = mPreviewSizes.sizes(mAspectRatio);
        for (Size size : sizes) {
            if (size.getWidth() >= mExpectWidth && size.getHeight() >= mExpectHeight) return size;
        }
        return sizes.last();
    }

    /**
     * Collect all supported preview and picture sizes.
     */
    private void collectCameraSizeInfo() {
        LogHelper.i(TAG, "Collect camera1 size info");
        // Both maps are rebuilt from the current mCameraParameters, so they describe only the
        // camera opened last.
        mPreviewSizes.clear();
        for (Camera.Size size : mCameraParameters.getSupportedPreviewSizes()) {
            mPreviewSizes.add(new Size(size.width, size.height));
        }
        mPictureSizes.clear();
        for (Camera.Size size : mCameraParameters.getSupportedPictureSizes()) {
            mPictureSizes.add(new Size(size.width, size.height));
        }
    }

    @Override
    public void cancelAutoFocus() {
        // Exceptions and errors from the framework are logged and swallowed, so cancelling with no
        // focus in progress, or on a released camera, does not propagate.
        if (mCurrentCamera == null) return;
        try {
            mCurrentCamera.cancelAutoFocus();
        } catch (Throwable e) {
            LogHelper.e(TAG, "Throwable cancelAutoFocus");
        }
    }

    @Override
    public void changeCamera(int cameraPosition, CameraListener onCameraListener) {
        // The camera is released before the cached sizes are cleared, so openCamera re-collects
        // sizes and re-picks the preview size for the newly opened camera.
        releaseCamera();
        mPreviewSizes.clear();
        openCamera(cameraPosition, onCameraListener);
    }

    @Override
    public boolean currentValid() {
        return mCurrentCamera != null;
    }

    @Override
    public boolean isFlipHorizontal() {
        return mCameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_FRONT;
    }

    @Override
    public int[] getPreviewWH() {
        // Needs a successful openCamera first; mCameraPreviewSize stays null until sizes have been
        // collected once.
        return new int[]{mCameraPreviewSize.getWidth(), mCameraPreviewSize.getHeight()};
    }

    @Override
    public int getOrientation() {
        return mCameraInfo.orientation;
    }

    /**
     * Get the camera instance from camera id.
     *
     * @param cameraPosition cameraPosition front or rear .
     */
    private Camera getCamera(int cameraPosition) {
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera camera = null;
            try {
                // Fills mCameraInfo before the facing test, so after a failed search it holds the
                // last camera checked.
                Camera.getCameraInfo(i, mCameraInfo);

                // a single camera is used whatever its facing
                if (mCameraInfo.facing == cameraPosition || numberOfCameras == 1) {
                    camera = Camera.open(i);
                    if (camera != null) {
                        Camera.Parameters parameters = camera.getParameters();
                        // The parameters are read and written back unchanged right after opening;
                        // if this throws, the catch below releases the opened camera.
                        camera.setParameters(parameters);
                    }
                    mCameraId = i;  // set camera ID
                    return camera;
                }
            } catch (RuntimeException e) {
                // A failed open or parameter round-trip moves on to the next index instead of
                // returning, so a later camera that matches can still be used.
                LogHelper.e(TAG, "getCamera--->" + e.getMessage());
                if (camera != null) {
                    try {
                        camera.release();
                    } catch (Exception exception) {
                        exception.printStackTrace();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Reached when no index matched or every matching open threw; openCamera then reports
        // onOpenFail.
        return null;
    }

    @Override
    public int getCameraPosition() {
        // Returns the camera index, not its facing.
        return mCameraId;
    }

    @Override
    public int getNumberOfCameras() {
        return Camera.getNumberOfCameras();
    }

    @Override
    public void handleFocus(float x, float y, int viewWidth, int viewHeight, int focusViewLen) {
        if (mCurrentCamera == null) return;
        final float[] touchPoint = new float[2];
        // Maps the view touch point into camera coordinates using the camera index and sensor
        // orientation. A metering rectangle sized by focusViewLen is then built around that point.
        CameraUtil.calculateRotateTouchPoint(x, y, viewWidth, viewHeight, mCameraId, getOrientation(), touchPoint);

        Rect meteringArea = CameraUtil.calculateArea(touchPoint, viewWidth, viewHeight, focusViewLen);
        CameraUtil.setMeteringArea(mCurrentCamera, meteringArea);
    }

    @Override
    public void handleZoom(boolean isZoomIn) {
        if (mCurrentCamera == null) return;
        // Steps the zoom in or out through the cached parameters.
        CameraUtil.setZoom(mCurrentCamera, mCameraParameters, isZoomIn);
    }

    @Override
    public boolean isVideoStabilizationSupported() {
        if (mCurrentCamera == null) {
            return false;
        }

        // Reads the cached parameters, so it reflects the camera opened last.
        return mCameraParameters != null &&
                mCameraParameters.isVideoStabilizationSupported();
    }

    @Override
    public void openCamera(int cameraPosition, CameraListener onCameraListener) {
        // Position 0 requests the back-facing camera; any other value requests the front-facing
        // one.
        mCurrentCamera = getCamera(cameraPosition == 0 ?
                Camera.CameraInfo.CAMERA_FACING_BACK : Camera.CameraInfo.CAMERA_FACING_FRONT);

        if (mCurrentCamera != null) {
            mCameraParameters = mCurrentCamera.getParameters();

            // open camera and collect camera size info once there is no available size collected.
            if (mPreviewSizes.isEmpty()) {
                collectCameraSizeInfo();
                mCameraPreviewSize = chooseOptimalSize();  // refresh selected size
            }
            LogHelper.i(TAG, "camera1 size = " + mCameraPreviewSize.toString());
        }

        // check if camera open is success
        if (this.mCurrentCamera != null) {
            if (onCameraListener != null) {
                onCameraListener.onOpenSuccess();
            }
        } else {
            // open camera failed callback
            if (onCameraListener != null) {
                onCameraListener.onOpenFail();
            }
        }
    }

    /**
     * Release current camera and set null to reference.
     */
    @Override
    public void releaseCamera() {
        if (mCurrentCamera == null) return;

        // An in-flight capture is reported as failed and the flag cleared before release, so a
        // later takePicture on a reopened camera is not rejected.
        if (isPictureCaptureInProgress.get()) {
            isPictureCaptureInProgress.set(false);
            // fail to take a photo
            if (mOnPictureCallback != null) {
                LogHelper.e(TAG, "onPhotoFailed");
                mOnPictureCallback.onPhotoFailed();
            }
        }

        try {
            // Order matters: the preview callback is cleared and face detection stopped before
            // preview stops and the camera is released.
            mCurrentCamera.setPreviewCallback(null);  // clear previous camera preview callback
            stopFaceDetection();
            mCurrentCamera.stopPreview();
            mCurrentCamera.release();
            LogHelper.e(TAG, "releaseCamera");
        } catch (Exception e) {
            LogHelper.e(TAG, "Exception releaseCamera---->" + e.getMessage());
        } finally {
            // Runs even if release throws, so currentValid turns false and the other methods
            // return early afterwards.
            mCurrentCamera = null;
        }
    }

    @Override
    public void setDefaultParameters() {
        try {
            // Shares the same object as mCameraParameters, so the exposure and flash helpers below
            // edit these same parameters before the single setParameters call.
            Camera.Parameters parameters = mCameraParameters;
            parameters.setPreviewSize(mCameraPreviewSize.getWidth(), mCameraPreviewSize.getHeight());
            // The picture size is set to the preview size only when an exact supported match
            // exists; otherwise the camera's current picture size is kept.
            for (Camera.Size size : parameters.getSupportedPictureSizes()) {
                if (size.width == mCameraPreviewSize.getWidth() && size.height == mCameraPreviewSize.getHeight()) {
                    parameters.setPictureSize(mCameraPreviewSize.getWidth(), mCameraPreviewSize.getHeight());
                    break;
                }
            }
            CameraUtil.setFocusModes(parameters);
            setExposureCompensation(Exposure.AUTO.asString());
            setFlash(false);

            mCurrentCamera.setParameters(parameters);

            // record half of the supported max and min exposure compensation
            maxExposureCompensation = parameters.getMaxExposureCompensation() / 2;
            minExposureCompensation = parameters.getMinExposureCompensation() / 2;
        } catch (Throwable e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Set camera params failed");
        }
    }

    @Override
    public void setExposureCompensation(String ev) {
        if (mCurrentCamera == null) return;
        CameraUtil.setExposureCompensation(mCurrentCamera, mCameraParameters, ev);
    }

    @Override
    public void setExposureCompensation(int progress) {
        if (mCurrentCamera == null) return;
        // Maps a progress value onto the halved exposure range recorded by setDefaultParameters.
        CameraUtil.setExposureCompensation(mCurrentCamera, mCameraParameters, progress,
                maxExposureCompensation, minExposureCompensation);
    }

    @Override
    public void setFlash(boolean isOpenFlash) {
        if (mCurrentCamera == null) return;
        CameraUtil.setFlashMode(mCurrentCamera, mCameraParameters, isOpenFlash);
    }

    @Override
    public void setPreviewMode(PreviewMode previewMode) {
        if (mCurrentCamera == null) return;

        // Only edits the cached parameters; this method itself does not call setParameters.
        Camera.Parameters parameters = mCameraParameters;

        // Video preview uses the video focus modes with the auto scene mode. Every other mode uses
        // the picture focus modes with HDR.
        if (PreviewMode.VIDEO_PREVIEW == previewMode) {
            CameraUtil.setFocusModes(parameters);
            CameraUtil.setSceneMode(parameters, Camera.Parameters.SCENE_MODE_AUTO);
        } else {
            CameraUtil.setPictureFocusModes(parameters);
            CameraUtil.setSceneMode(parameters, Camera.Parameters.SCENE_MODE_HDR);
        }
    }

    @Override
    public void setPreviewSize(int width, int height, CameraListener onCameraListener) {
        releaseCamera();
        mPreviewSizes.clear();
        this.mExpectWidth = width;
        this.mExpectHeight = height;
        // openCamera receives the stored camera index as its position argument, which it maps as 0
        // to back-facing and anything else to front-facing.
        openCamera(mCameraId, onCameraListener);
    }

    @Override
    public boolean setVideoStabilization(boolean enabled) {
        if (!isVideoStabilizationSupported()) return false;
        if (mCameraParameters == null) return false;

        try {
            // Changes only the cached parameters object and returns true once that succeeds;
            // nothing here pushes it to the camera.
            mCameraParameters.setVideoStabilization(enabled);
            return true;
        } catch (Exception e) {
            LogHelper.e(TAG, "Exception VideoStabilization");
        }
        return false;
    }

    @Override
    public void setZoom(float zoom) {
        if (mCurrentCamera == null) return;
        CameraUtil.setZoom(mCurrentCamera, mCameraParameters, zoom);
    }

    /**
     * Start to detect the faces
     */
    @Override
    public void startFaceDetection() {
        if (mCurrentCamera == null) return;
        int maxFaceNumSupported = mCameraParameters.getMaxNumDetectedFaces();
        // Face detection is started only when the camera reports it can detect at least one face.
        if (maxFaceNumSupported > 0) {
            mCurrentCamera.setFaceDetectionListener((faces, camera) -> {

            });
            mCurrentCamera.startFaceDetection();
        }
    }

    @Override
    public void startPreview(SurfaceTexture surfaceTexture) {
        if (mCurrentCamera == null || surfaceTexture == null) {
            LogHelper.d(TAG, "Camera || SurfaceTexture is null.");
            return;
        }
        try {
            mCurrentCamera.setPreviewTexture(surfaceTexture);
            mCurrentCamera.startPreview();
            startFaceDetection();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "startPreview: Error " + e.getMessage());
            // A failure to bind or start releases the camera, so currentValid returns false
            // afterwards.
            releaseCamera();
        }
    }

    @Override
    public void stopFaceDetection() {
        if (mCurrentCamera == null) return;

        try {
            int maxFaceNumSupported = mCameraParameters.getMaxNumDetectedFaces();
            if (maxFaceNumSupported > 0) {
                mCurrentCamera.stopFaceDetection();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "Exception---->" + e.getMessage());
        }
    }

    @Override
    public void stopPreview() {
        if (mCurrentCamera == null) {
            LogHelper.d(TAG, "Camera is null.");
            return;
        }
        // Unlike releaseCamera, this call is not wrapped in a try, so framework exceptions
        // propagate to the caller.
        mCurrentCamera.stopPreview();
    }

    /**
     * 拍照须先对焦
     */
    @Override
    public void takePicture(OnPictureCallback onPictureCallback) {
        if (mCurrentCamera == null) {
            LogHelper.d(TAG, "Camera is null.");
            return;
        }

        try {
            // A second request while a capture is running fails at once through the new callback
            // and does not replace the stored one.
            if (isPictureCaptureInProgress.get()) {
                onPictureCallback.onPhotoFailed();
                LogHelper.e(TAG, "takePicture failed PictureCapture InProgress");
                return;
            }
            mOnPictureCallback = onPictureCallback;
            // With autofocus, any running focus is cancelled first. The capture then runs from the
            // focus callback whether or not focusing succeeded.
            if (CameraUtil.getAutoFocus(mCameraParameters)) {
                //cancel previous auto focus
                mCurrentCamera.cancelAutoFocus();
                mCurrentCamera.autoFocus((success, camera) -> takePictureInternal());
            } else {
                takePictureInternal();
            }
        } catch (Exception e) {
            mOnPictureCallback.onPhotoFailed();
            LogHelper.e(TAG, "Exception: " + e.getMessage());
        }
    }

    private void takePictureInternal() {
        // getAndSet sets the flag and returns its old value in one atomic step, so of two racing
        // calls only one proceeds.
        if (isPictureCaptureInProgress.getAndSet(true)) {
            // there is a photo being taken
            if (mOnPictureCallback != null) {
                mOnPictureCallback.onPhotoFailed();
            }
            LogHelper.e(TAG, "takePicture failed PictureCapture InProgress");
            return;
        }

        mOnPictureCallback.onPhotoStart();
        try {
            // Only the JPEG callback is supplied, so no shutter, raw or postview data is
            // delivered.
            mCurrentCamera.takePicture(null, null, null, (data, camera) -> {
                // The flag is cleared before onPictureTaken, so the receiver may start another
                // capture from inside it.
                isPictureCaptureInProgress.set(false);
                // The reported size is the preview size, which setDefaultParameters also applies
                // as the picture size when the camera supports it.
                mOnPictureCallback.onPictureTaken(data, mCameraPreviewSize.getWidth(), mCameraPreviewSize.getHeight());
                if (camera != null) {
                    try {
                        // After a capture the preview is stopped, so it is restarted here together
                        // with face detection.
                        CameraUtil.cancelAutoFocus(camera, mCameraParameters);
                        camera.startPreview();
                        startFaceDetection();
                    } catch (Exception e) {
                        mOnPictureCallback.onPhotoFailed();
                        LogHelper.e(TAG, "Camera is being used after Camera.release() was called");
                    }
                }
            });
        } catch (Exception e) {
            mOnPictureCallback.onPhotoFailed();
            // Clears the flag when takePicture throws synchronously, because the JPEG callback
            // that normally clears it will not run.
            isPictureCaptureInProgress.set(false);
            LogHelper.e(TAG, "takePicture failed--->" + e.getMessage());
        }
    }
}
