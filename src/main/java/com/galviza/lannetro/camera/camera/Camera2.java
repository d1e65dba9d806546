/*
 * Drives one device camera through the Android camera2 API behind CameraInterface: opening it by
 * index, streaming preview into a caller's SurfaceTexture, zoom, torch flash and JPEG still
 * capture. openCamera picks a preview size, builds a JPEG ImageReader of that size and opens the
 * device asynchronously. After onOpened reports success, the caller is expected to call
 * startPreview, whose session holds both the preview surface and the reader surface; onConfigured
 * then starts the repeating preview. takePicture either locks focus first or captures at once, and
 * the JPEG bytes arrive on a separate picture thread through the reader's listener. Most control
 * calls change a key on the shared preview builder and reissue the repeating request.
 */
package com.galviza.lannetro.camera.camera;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureFailure;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.galviza.lannetro.camera.model.PreviewMode;
import com.galviza.lannetro.camera.utils.AspectRatio;
import com.galviza.lannetro.camera.utils.Constants;
import com.galviza.lannetro.camera.utils.Size;
import com.galviza.lannetro.camera.utils.SizeMap;
import com.galviza.lannetro.effect.log.LogHelper;

import androidx.core.math.MathUtils;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Iterator;
import java.util.SortedSet;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Camera, session and capture state live in plain fields. Device, session and capture callbacks
 * run on the camera handler thread, while the image listener runs on the picture thread;
 * isCaptureRequest is the only field made atomic for that cross-thread use.
 */
@SuppressWarnings("WeakerAccess")
public class Camera2 implements CameraInterface {

    private static final String TAG = "Camera2";
    /**
     * These cap preview sizes. collectCameraSizeInfo drops any SurfaceTexture output size wider
     * than 1920 or taller than 1080, so 2560x1440 is dropped and 1920x1080 kept, and
     * chooseOptimalSize never picks above that.
     */
    private static final int MAX_PREVIEW_WIDTH = 1920;
    private static final int MAX_PREVIEW_HEIGHT = 1080;
    /**
     * This is the lower bound in setZoom: a requested factor is clamped to at least 1.0, and a
     * reported max digital zoom below it is treated as 1.0, which means no zoom.
     */
    private static final float DEFAULT_ZOOM_FACTOR = 1.0F;
    private static final int TRANSSION_SCENE_MODE_HDR = 1;
    /**
     * This custom capture request key is set to 1 together with the standard HDR scene mode by
     * onConfigCaptureRequest on each still capture; any exception from setting it is caught and
     * logged there.
     */
    private static final CaptureRequest.Key<Integer> TRANSSION_SCENE_MODE =
            new CaptureRequest.Key<>("com.transsion.hdrMode", int.class);

    private final CameraManager mCameraManager;
    /**
     * mCameraHandler receives device, session and capture callbacks; mPictureHandler runs the
     * ImageReader listener, so copying JPEG bytes does not occupy the camera thread.
     */
    private final Handler mCameraHandler;
    private final Handler mPictureHandler;

    /**
     * This is the size chosen by chooseOptimalSize. It sets the preview buffer, the ImageReader
     * dimensions and the width and height reported with each picture, and stays null until the
     * first openCamera that collects sizes.
     */
    private Size mCameraPreviewSize;
    /**
     * This is an index into CameraManager.getCameraIdList(), and stays -1 until openCamera runs;
     * setPreviewSize reopens the camera with it.
     */
    private int mCurrentCameraPosition = -1;
    private CameraDevice mCameraDevice;
    private CameraCharacteristics mCameraCharacteristics;
    /**
     * The JPEG reader's surface is part of each session that startPreview creates. The reader is
     * recreated on each openCamera and closed in releaseCamera.
     */
    private ImageReader mImageReader;

    private Surface mPreviewSurface;
    /**
     * The shared preview request is created in startPreview. Zoom, flash, focus and stabilization
     * calls change its keys and rebuild it, and captureStillPicture copies its crop region.
     */
    private CaptureRequest.Builder mPreviewRequestBuilder;
    private CameraCaptureSession mPreviewSession;

    private CameraListener mCameraListener;
    private OnPictureCallback mOnPictureCallback;

    private final AspectRatio mAspectRatio = Constants.DEFAULT_ASPECT_RATIO;

    /**
     * These are minimum preview dimensions; chooseOptimalSize takes the first aspect-matched size
     * that meets both.
     */
    private int mExpectWidth, mExpectHeight;
    /**
     * Preview sizes are grouped by aspect ratio. openCamera only recollects them when this map is
     * empty, which is why changeCamera and setPreviewSize clear it before reopening.
     */
    private final SizeMap mPreviewSizes = new SizeMap();
    private final SizeMap mPictureSizes = new SizeMap();
    /**
     * Flash mode 0 to 4 as mapped in updateFlash. setFlash only ever stores 0 or 2.
     */
    private int mFlash = 0;
    /**
     * When this is true, takePicture locks focus before capturing. updateAutoFocus turns it off if
     * the device has no usable AF mode, and releaseCamera sets it back to true for the next
     * device.
     */
    private boolean mAutoFocus = true;
    // zoom val
    private int mZoom = 1;

    /**
     * This is true from takePicture until the JPEG is delivered, the capture fails or the camera
     * is released. takePicture refuses while it is set, so only one capture is in flight at a
     * time; it is written from both handler threads.
     */
    private final AtomicBoolean isCaptureRequest = new AtomicBoolean(false);

    /**
     * Both handler threads are started here, before any camera exists, because openCamera,
     * prepareImageReader and every capture call hand these handlers to the framework. The expected
     * size only turns into a preview size at the next openCamera.
     */
    public Camera2(Context context, int expectWidth, int expectHeight) {
        mExpectWidth = expectWidth;
        mExpectHeight = expectHeight;

        HandlerThread cameraThread = new HandlerThread(TAG);
        cameraThread.start();
        mCameraHandler = new Handler(cameraThread.getLooper());

        HandlerThread pictureThread = new HandlerThread("TakePicture");
        pictureThread.start();
        mPictureHandler = new Handler(pictureThread.getLooper());

        mCameraManager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);

        LogHelper.i(TAG, "cameraWidth = " + mExpectWidth +
                ", cameraHeight = " + mExpectHeight);
    }

    /**
     * Device state callbacks are delivered on mCameraHandler. Both failure paths store the failing
     * device first so that releaseCamera closes it, then resetCameraVariables drops the builder,
     * session and characteristics.
     */
    private final CameraDevice.StateCallback mStateCallback = new CameraDevice.StateCallback() {
        @Override
        public void onDisconnected(CameraDevice cameraDevice) {
            LogHelper.e(TAG, "StateCallback onDisconnected");
            mCameraDevice = cameraDevice;
            releaseCamera();

            resetCameraVariables();
        }

        // Unlike a disconnect, an error reports onOpenFail to the listener before the release,
        // including when the error arrives during an open in progress.
        @Override
        public void onError(CameraDevice cameraDevice, int error) {
            LogHelper.e(TAG, "StateCallback onError: " + error);

            if (mCameraListener != null) {
                mCameraListener.onOpenFail();
                mCameraListener = null;
            }
            mCameraDevice = cameraDevice;
            releaseCamera();

            resetCameraVariables();
        }

        // This only records the device and reports success; no preview runs until the caller calls
        // startPreview.
        @Override
        public void onOpened(CameraDevice cameraDevice) {
            LogHelper.i(TAG, "StateCallback onOpened success");
            mCameraDevice = cameraDevice;
            if (mCameraListener != null) {
                mCameraListener.onOpenSuccess();
            }
        }
    };

    private final CameraCaptureSession.StateCallback mSessionCallback = new CameraCaptureSession.StateCallback() {
        // Order matters: the AF and flash keys must be on the builder before onConfiguredCamera
        // builds it into the first repeating request.
        @Override
        public void onConfigured(CameraCaptureSession session) {
            LogHelper.i(TAG, "OnConfigured");
            mPreviewSession = session;
            updateAutoFocus();
            updateFlash();
            onConfiguredCamera();
        }

        @Override
        public void onConfigureFailed(CameraCaptureSession session) {
            LogHelper.e(TAG, "Failed to configure capture session.");
        }


        // The field is cleared only when the closing session is the current one, so a late close
        // of an earlier session cannot wipe a newer one.
        @Override
        public void onClosed(CameraCaptureSession session) {
            if (mPreviewSession != null && mPreviewSession.equals(session)) {
                mPreviewSession = null;
            }
        }
    };

    /**
     * This is the callback for the repeating preview and the focus-lock capture. setState is
     * called with 1 before locking focus, 3 before precapture and 0 after unlocking; onReady and
     * onPreCaptureRequired are the overrides supplied here.
     */
    private final PictureCaptureCallback mCaptureCallback
            = new PictureCaptureCallback() {

        @Override
        public void onReady() {
            captureStillPicture();
        }

        // This sends one capture with the AE precapture trigger set to START, then puts IDLE back
        // on the builder so later requests built from it do not trigger precapture again.
        @Override
        public void onPreCaptureRequired() {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                    CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_START);
            setState(3);
            try {
                mPreviewSession.capture(mPreviewRequestBuilder.build(), this, mCameraHandler);
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER,
                        CaptureRequest.CONTROL_AE_PRECAPTURE_TRIGGER_IDLE);
            } catch (CameraAccessException | IllegalStateException e) {
                LogHelper.e(TAG, "onPreCaptureRequired ", e);
            }
        }
    };

    /**
     * This builds a separate still-capture request aimed only at the ImageReader, copying the
     * preview crop region so the current zoom applies to the photo. The repeating preview is
     * stopped before the capture. Success, capture failure and a caught exception each end in
     * unlockFocus, which restarts the preview.
     */
    private void captureStillPicture() {
        try {
            final CaptureRequest.Builder captureRequestBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            captureRequestBuilder.addTarget(mImageReader.getSurface());
            captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            // The HDR scene keys go on the still request only; the preview request never receives
            // them.
            onConfigCaptureRequest(captureRequestBuilder);
            captureRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION,
                    mPreviewRequestBuilder.get(CaptureRequest.SCALER_CROP_REGION));

            // For the still capture, modes 0 and 2 match updateFlash. Mode 1 sets always-flash
            // without touching FLASH_MODE. Modes 3 and 4 both use plain auto-flash here, whereas
            // updateFlash gives mode 4 red-eye reduction. Any other value leaves the template's AE
            // mode.
            switch (mFlash) {
                case 0: {
                    //关闭
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE,
                            CaptureRequest.FLASH_MODE_OFF);
                }
                break;
                case 1: {
                    //打开开启
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                }
                break;
                case 2: {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON);
                    captureRequestBuilder.set(CaptureRequest.FLASH_MODE,
                            CaptureRequest.FLASH_MODE_TORCH);

                }
                break;
                case 3:
                case 4: {
                    captureRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                            CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                }
                break;
            }
            // Preview frames stop before the still capture; unlockFocus sets the repeating request
            // again.
            mPreviewSession.stopRepeating();
            mPreviewSession.capture(captureRequestBuilder.build(),
                    new CameraCaptureSession.CaptureCallback() {
                        @Override
                        public void onCaptureCompleted(CameraCaptureSession session,
                                                       CaptureRequest request,
                                                       TotalCaptureResult result) {
                            LogHelper.i(TAG, "onCaptureCompleted");
                            unlockFocus();
                        }

                        @Override
                        public void onCaptureFailed(CameraCaptureSession session, CaptureRequest request, CaptureFailure failure) {
                            super.onCaptureFailed(session, request, failure);
                            // Failure is reported only while a takePicture is still pending. The
                            // flag is then cleared so that a new takePicture is accepted.
                            LogHelper.e(TAG, "onCaptureFailed: " + isCaptureRequest.get());
                            if (mOnPictureCallback != null && isCaptureRequest.get()) {
                                mOnPictureCallback.onPhotoFailed();
                            }
                            isCaptureRequest.set(false);
                            unlockFocus();
                        }

                        @Override
                        public void onCaptureStarted(CameraCaptureSession session, CaptureRequest request, long timestamp, long frameNumber) {
                            // This tells the picture callback that the exposure began; the JPEG
                            // itself arrives later through the ImageReader listener on the picture
                            // thread.
                            super.onCaptureStarted(session, request, timestamp, frameNumber);
                            LogHelper.i(TAG, "onCaptureStarted");
                            if (mOnPictureCallback != null) {
                                mOnPictureCallback.onPhotoStart();
                            }
                        }
                    },
                    mCameraHandler
            );
        } catch (CameraAccessException | IllegalStateException e) {
            LogHelper.e(TAG, "Cannot capture a still picture.", e);
            if (mOnPictureCallback != null && isCaptureRequest.get()) {
                mOnPictureCallback.onPhotoFailed();
            }
            isCaptureRequest.set(false);
            unlockFocus();
        }
    }

    /**
     * This runs on mPictureHandler. It copies plane 0, which for a JPEG image holds the whole
     * compressed file, into a new array. Try-with-resources closes the Image, freeing one of the
     * reader's two slots. The width and height passed along are the chosen preview size, which is
     * also the reader's size. isCaptureRequest is cleared only when a plane was present.
     */
    private final ImageReader.OnImageAvailableListener mOnImageAvailableListener
            = reader -> {
        try (Image image = reader.acquireNextImage()) {
            Image.Plane[] planes = image.getPlanes();
            if (planes.length > 0) {
                ByteBuffer buffer = planes[0].getBuffer();
                byte[] data = new byte[buffer.remaining()];
                buffer.get(data);
                if (mOnPictureCallback != null) {
                    mOnPictureCallback.onPictureTaken(data, mCameraPreviewSize.getWidth()
                            , mCameraPreviewSize.getHeight());
                }
                isCaptureRequest.set(false);
            }
        }
    };

    /**
     * @return true if the AF on the current camera does not support.
     */
    private boolean checkAFNotSupported() {
        boolean ret = false;
        if (null != mCameraCharacteristics) {
            // AF counts as supported only when the device reports at least one AF metering region.
            // An error reading the fallback characteristics returns true, so callers skip AF work
            // rather than fail.
            ret = mCameraCharacteristics.get(
                    CameraCharacteristics.CONTROL_MAX_REGIONS_AF) < 1;
        } else {
            try {
                /*
                 * Our default camera id is "0", if we don't open camera firstly, we can
                 * get the correct id while its null.
                 * */
                CameraCharacteristics cameraCharacteristics =
                 mCameraManager.getCameraCharacteristics("0");
                ret = cameraCharacteristics.get(
                        CameraCharacteristics.CONTROL_MAX_REGIONS_AF) < 1;
            } catch (CameraAccessException | IllegalStateException e) {
                LogHelper.e(TAG, "Check af not supported: " + e.getMessage());
                e.printStackTrace();
                ret = true;
            }
        }
        return ret;
    }

    /**
     * mCameraCharacteristics must be set first; openCamera calls this right after loading them.
     * Preview candidates are SurfaceTexture output sizes within 1920x1080, and picture candidates
     * are every JPEG output size.
     */
    private void collectCameraSizeInfo() {
        LogHelper.i(TAG, "Collect camera2 size info");
        StreamConfigurationMap map = mCameraCharacteristics.get(
                CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
        // A missing stream map throws here, and openCamera's catch turns that into onOpenFail.
        if (map == null) {
            throw new IllegalStateException("Failed to get configuration map: "
                    + mCurrentCameraPosition);
        }

        mPreviewSizes.clear();
        for (android.util.Size size : map.getOutputSizes(SurfaceTexture.class)) {
            int width = size.getWidth();
            int height = size.getHeight();
            if (width <= MAX_PREVIEW_WIDTH && height <= MAX_PREVIEW_HEIGHT) {
                mPreviewSizes.add(new com.galviza.lannetro.camera.utils.Size(width, height));
            }
        }

        // Supported picture sizes;
        mPictureSizes.clear();
        for (android.util.Size size : map.getOutputSizes(ImageFormat.JPEG)) {
            mPictureSizes.add(new com.galviza.lannetro.camera.utils.Size(size.getWidth(), size.getHeight()));
        }
    }

    /**
     * Among preview sizes matching mAspectRatio, this walks the sorted set from its first element
     * and returns the first size at least mExpectWidth wide and mExpectHeight tall; if none
     * qualifies, it falls back to last(). For example, with 1280x720 expected and a set ordered
     * 640x360, 1280x720, 1920x1080, it returns 1280x720. An empty set makes last() throw
     * NoSuchElementException, which openCamera reports as onOpenFail.
     */
    private Size chooseOptimalSize() {
        SortedSet<com.galviza.lannetro.camera.utils.Size> supportedSizesForAspectRatio = mPreviewSizes.sizes(mAspectRatio);
        Iterator<com.galviza.lannetro.camera.utils.Size> iterator = supportedSizesForAspectRatio.iterator();
        Size callbackSize = supportedSizesForAspectRatio.last();
        while (iterator.hasNext()) {
            Size size = iterator.next();
            if (size.getWidth() >= mExpectWidth && size.getHeight() >= mExpectHeight) {
                callbackSize = size;
                break;
            }
        }
        return callbackSize;
    }

    /**
     * Lock the focus as the first step for a still image capture.
     */
    private void lockFocus() {
        try {
            // The START trigger stays on the builder until unlockFocus replaces it with CANCEL and
            // then IDLE. setState(1) is called before the capture so the callback's results are
            // read against the new state. On failure, the pending flag is cleared and
            // onPhotoFailed fires, since no capture callback will follow.
            mPreviewRequestBuilder.set(
                    CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_START);
            mCaptureCallback.setState(1);
            mPreviewSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mCameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            LogHelper.e(TAG, "Failed to lock focus.", e);
            isCaptureRequest.set(false);
            if (mOnPictureCallback != null) {
                mOnPictureCallback.onPhotoFailed();
            }
        }
    }

    /**
     * This writes both HDR keys. Any exception is logged, and the capture proceeds with whatever
     * keys were set before the failure.
     */
    private void onConfigCaptureRequest(CaptureRequest.Builder builder) {
        try {
            LogHelper.i(TAG, "set hdr mode");
            builder.set(CaptureRequest.CONTROL_SCENE_MODE, CaptureRequest.CONTROL_SCENE_MODE_HDR);
            builder.set(TRANSSION_SCENE_MODE, TRANSSION_SCENE_MODE_HDR);
        }catch (Exception e){
            e.printStackTrace();
            LogHelper.e(TAG, "set hdr error: "+e.getMessage());
        }

    }

    /**
     * This starts the repeating preview with auto control mode and simple face detection, sending
     * results to mCaptureCallback. Failures are only logged, which leaves the session without
     * preview frames.
     */
    private void onConfiguredCamera() {
        try {
            mPreviewRequestBuilder.set(
                    CaptureRequest.CONTROL_MODE,
                    CaptureRequest.CONTROL_MODE_AUTO);
            mPreviewRequestBuilder.set(CaptureRequest.STATISTICS_FACE_DETECT_MODE,
                    CaptureRequest.STATISTICS_FACE_DETECT_MODE_SIMPLE);
            mPreviewSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                    mCaptureCallback, mCameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "onConfiguredCamera: "+e.getMessage());
        }
    }

    /**
     * Any previous reader is closed before a JPEG reader is created at the chosen preview size,
     * holding at most two images. mCameraPreviewSize must already be set, and this must run before
     * startPreview, because the session is created with the reader's surface.
     */
    private void prepareImageReader() {
        if (mImageReader != null) {
            mImageReader.close();
            mImageReader = null;
        }
        mImageReader = ImageReader.newInstance(mCameraPreviewSize.getWidth(),
                mCameraPreviewSize.getHeight(), ImageFormat.JPEG, 2);
        mImageReader.setOnImageAvailableListener(mOnImageAvailableListener,
                mPictureHandler);
    }

    /**
     * This forgets the device, builder, session and characteristics so that later calls hit their
     * null checks; the builder, session and characteristics are cleared only here.
     */
    private void resetCameraVariables() {
        mCameraDevice = null;
        mPreviewRequestBuilder = null;
        mPreviewSession = null;
        mCameraCharacteristics = null;
    }

    /**
     * Unlock the focus. This method should be called when still image capture sequence is
     * finished.
     */
    private void unlockFocus() {
        // This sends one capture with the CANCEL trigger, reapplies the AF and flash modes,
        // switches the trigger back to IDLE and restarts the repeating preview, then returns the
        // callback to state 0. It is also the preview restart after every still capture.
        try {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
            mPreviewSession.capture(mPreviewRequestBuilder.build(), mCaptureCallback, mCameraHandler);
            updateAutoFocus();
            updateFlash();
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                    CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
            mPreviewSession.setRepeatingRequest(mPreviewRequestBuilder.build(), mCaptureCallback,
                    mCameraHandler);
            mCaptureCallback.setState(0);
        } catch (CameraAccessException | IllegalStateException e) {
            LogHelper.e(TAG, "Failed to restart camera preview.", e);
        }
    }

    /**
     * Updates the internal state of auto-focus to {@link #mAutoFocus}.
     */
    private void updateAutoFocus() {
        // An AF mode list that is missing, empty or only OFF turns autofocus off until
        // releaseCamera sets mAutoFocus back to true; otherwise continuous-picture AF is
        // requested. Both mCameraCharacteristics and mPreviewRequestBuilder must be set.
        if (mAutoFocus) {
            int[] modes = mCameraCharacteristics.get(
                    CameraCharacteristics.CONTROL_AF_AVAILABLE_MODES);
            // Auto focus is not supported
            if (modes == null || modes.length == 0 ||
                    (modes.length == 1 && modes[0] == CameraCharacteristics.CONTROL_AF_MODE_OFF)) {
                LogHelper.e(TAG, "Auto focus is not supported");
                mAutoFocus = false;
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_OFF);
            } else {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
            }
        } else {
            mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                    CaptureRequest.CONTROL_AF_MODE_OFF);
        }
    }

    /**
     * Updates the internal state of flash to {@link #mFlash}.
     */
    private void updateFlash() {
        // Mode 1 leaves FLASH_MODE off and lets AE fire the flash; mode 2 keeps the flash lit as a
        // torch with AE plainly on. Any value outside 0 to 4 leaves both keys unchanged.
        switch (mFlash) {
            case 0:
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                break;
            case 1:
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_ALWAYS_FLASH);
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                break;
            case 2:
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON);
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_TORCH);
                break;

            case 3:
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                break;
            case 4:
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AE_MODE,
                        CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH_REDEYE);
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        CaptureRequest.FLASH_MODE_OFF);
                break;
        }
    }

    @Override
    public void setPreviewMode(PreviewMode mode) {

    }

    @Override
    public void startFaceDetection() {

    }

    @Override
    public void stopFaceDetection() {

    }

    @Override
    public void setDefaultParameters() {

    }

    @Override
    public void setExposureCompensation(int exposureCompensation) {

    }

    @Override
    public void setExposureCompensation(String value) {

    }

    @Override
    public void cancelAutoFocus() {
        // This cancels any running AF sweep and switches AF off in the repeating request, and it
        // is skipped when AF is unsupported or no device or builder exists. mAutoFocus is not
        // changed, so the next unlockFocus or session configuration restores continuous AF.
        if (!checkAFNotSupported()) {
            if (mPreviewRequestBuilder != null && mCameraDevice != null) {
                try {
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                            CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                    mPreviewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                            CaptureRequest.CONTROL_AF_MODE_OFF);
                    mPreviewSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                            mCaptureCallback, mCameraHandler);
                } catch (CameraAccessException | IllegalStateException e) {
                    LogHelper.e(TAG, "setRepeatingRequest failed, errMsg: " + e.getMessage());
                }
            }
        }
    }

    /**
     * Clearing mPreviewSizes forces openCamera to collect sizes and pick a new preview size for
     * the new device. The release also clears the old listener, so only the passed listener hears
     * the outcome.
     */
    @Override
    public void changeCamera(int position, CameraListener listener) {
        releaseCamera();
        mPreviewSizes.clear();
        openCamera(position, listener);
    }

    @Override
    public int getNumberOfCameras() {
        // This returns 0 when the id list cannot be read.
        int ret = 0;
        try {
            ret = mCameraManager.getCameraIdList().length;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "get cameraId list error: "+e.getMessage());
        }
        return ret;
    }

    @Override
    public int getOrientation() {
        // This gives the sensor orientation in degrees from the characteristics, or 0 before a
        // camera is open.
        int ret = 0;
        if (null != mCameraCharacteristics) {
            ret = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
        }
        return ret;
    }

    @Override
    public void handleFocus(float eventX, float eventY, int viewW, int viewH, int areaD) {
        if (null != mCameraDevice && null != mPreviewRequestBuilder &&
                !checkAFNotSupported()) {
            LogHelper.i(TAG, "handleFocus");
        } else {
            LogHelper.e(TAG, "Not supported manual focus");
        }
    }

    @Override
    public boolean isFlipHorizontal() {
        // With no camera open, a flip is assumed; otherwise only a front-facing lens is flipped.
        if (null == mCameraCharacteristics) return true;
        return mCameraCharacteristics.get(CameraCharacteristics.LENS_FACING)
                == CameraCharacteristics.LENS_FACING_FRONT;
    }

    @Override
    public boolean isVideoStabilizationSupported() {
        // Any entry in the device's stabilization mode list counts as support; with no camera
        // open, support is false.
        if (null != mCameraCharacteristics) {
            int[] modes = mCameraCharacteristics.get(
                    CameraCharacteristics.CONTROL_AVAILABLE_VIDEO_STABILIZATION_MODES);
            return modes != null && modes.length > 0;
        } else {
            return false;
        }
    }

    @SuppressLint("MissingPermission")
    @Override
    public void openCamera(int position, CameraListener listener) {
        // This loads characteristics for the chosen id, and collects sizes and picks a preview
        // size only when mPreviewSizes is empty. It then prepares the reader and opens the device
        // asynchronously, with the outcome arriving on mStateCallback. Any Throwable, such as an
        // out-of-range position, a missing stream map or an empty size set, becomes onOpenFail.
        try {
            mCameraListener = listener;
            String[] cameraIds = mCameraManager.getCameraIdList();
            if (cameraIds.length == 0) {
                LogHelper.e(TAG, "No camera available.");
                // Let the caller know no target camera
                if (mCameraListener != null) {
                    mCameraListener.onOpenFail();
                    mCameraListener = null;
                }
                return;
            }

            mCurrentCameraPosition = position;
            // the position is used as the index into the camera id list
            int cameraId = position;
            String cid = cameraIds[cameraId];
            mCameraCharacteristics = mCameraManager.getCameraCharacteristics(cid);
            // 获取所有分辨率集合
            if (mPreviewSizes.isEmpty()) {
                collectCameraSizeInfo();
                // 选定最合适的分辨率
                mCameraPreviewSize = chooseOptimalSize();
            }
            LogHelper.i(TAG, "camera2 size = " + mCameraPreviewSize.toString());

            // The reader is created before the device opens because startPreview adds its surface
            // to the session.
            prepareImageReader();
            mCameraManager.openCamera(cid, mStateCallback, mCameraHandler);
        } catch (Throwable e) {
            if (mCameraListener != null) {
                mCameraListener.onOpenFail();
                mCameraListener = null;
            }
        }
    }

    @Override
    public void releaseCamera() {
        // This resets autofocus so that updateAutoFocus checks the next device afresh. Any pending
        // capture is failed through onPhotoFailed before the device, reader and preview surface
        // are closed. mCameraListener is cleared in finally, so later device callbacks do not
        // reach the old listener.
        mAutoFocus = true;
        if (isCaptureRequest.get() && mOnPictureCallback != null) {
            mOnPictureCallback.onPhotoFailed();
        }
        isCaptureRequest.set(false);
        try {
            if (mCameraDevice != null) {
                mCameraDevice.close();
                mCameraDevice = null;
            }

            if (mImageReader != null) {
                mImageReader.close();
                mImageReader = null;
            }

            if(mPreviewSurface != null){
                mPreviewSurface.release();
                mPreviewSurface = null;
            }
        } catch (Throwable e) {
            LogHelper.e(TAG, "Release camera error: " + e.getMessage());
        } finally {
            mCameraListener = null;
        }
        LogHelper.i(TAG, "releaseCamera");
    }

    @Override
    public void setFlash(boolean enable) {
        // mFlash is stored as 2 (torch) or 0 (off) so that later updateFlash calls and still
        // captures use it, and FLASH_MODE is applied to the live preview at once. Without a
        // builder and session, only mFlash changes, and it takes effect when the next session is
        // configured.
        mFlash = enable ? 2 : 0;
        if (mPreviewRequestBuilder != null && mPreviewSession != null) {
            try {
                mPreviewRequestBuilder.set(CaptureRequest.FLASH_MODE,
                        enable ? CaptureRequest.FLASH_MODE_TORCH : CaptureRequest.FLASH_MODE_OFF);
                mPreviewSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                        mCaptureCallback, mCameraHandler);
            } catch (CameraAccessException | IllegalStateException e) {
                LogHelper.e(TAG, "Set flash error: " + e.getMessage());
                e.printStackTrace();
            }
        } else {
            LogHelper.e(TAG, "set flash error");
        }
    }

    @Override
    public void setPreviewSize(int width, int widthHeight, CameraListener listener) {
        // This reopens the current camera with new minimum dimensions, with widthHeight becoming
        // mExpectHeight. Clearing mPreviewSizes makes openCamera choose the size again.
        releaseCamera();
        mExpectWidth = width;
        mExpectHeight = widthHeight;
        mPreviewSizes.clear();
        openCamera(mCurrentCameraPosition, listener);
    }

    @Override
    public boolean setVideoStabilization(boolean toggle) {
        // This returns true only when stabilization is listed, a builder exists and the repeating
        // request was reissued with the new mode.
        if (isVideoStabilizationSupported() && mPreviewRequestBuilder != null) {
            try {
                mPreviewRequestBuilder.set(CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE,
                        toggle ? CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_ON :
                                CaptureRequest.CONTROL_VIDEO_STABILIZATION_MODE_OFF);
                mPreviewSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                        mCaptureCallback, mCameraHandler);
                return true;
            } catch (CameraAccessException | IllegalStateException e) {
                LogHelper.e(TAG, "setRepeatingRequest failed, errMsg: " + e.getMessage());
            }
        }
        return false;
    }

    @Override
    public void setZoom(float zoom) {
        // This resets the handleZoom step to 1, then crops a centered rectangle of 1/zoom of the
        // active array in each dimension, with zoom clamped between 1 and the max. For example, a
        // 4000x3000 array with max 4 and a request of 2 gives halves of 1000 and 750 around
        // 2000,1500, so the crop is 1000,750 to 3000,2250; a request of 10 clamps to 4.
        mZoom = 1;
        Rect canvas = mCameraCharacteristics.get(
                CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        if (canvas == null) return;

        Float maxZoom = (mCameraCharacteristics.get(
                CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM));
        if (maxZoom == null || maxZoom < DEFAULT_ZOOM_FACTOR) {
            maxZoom = 1f;
        }
        // A camera without digital zoom above 1x returns here and leaves the crop unchanged.
        if (Float.compare(maxZoom, 1f) <= 0) return;

        float computedZoom;
        Rect cropRegion;
        computedZoom = MathUtils.clamp(zoom, DEFAULT_ZOOM_FACTOR, maxZoom);
        // crop a centered region scaled down by the zoom factor
        int centerX = canvas.width() / 2;
        int centerY = canvas.height() / 2;
        int halfWidth = (int) (canvas.width() * .5f / computedZoom);
        int halfHeight = (int) (canvas.height() * .5f / computedZoom);
        cropRegion = new Rect(
                centerX - halfWidth,
                centerY - halfHeight,
                centerX + halfWidth,
                centerY + halfHeight);
        try {
            mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, cropRegion);
            mPreviewSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                    mCaptureCallback, mCameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void handleZoom(boolean isZoomIn) {
        if (null == mCameraDevice) return;
        if (null == mCameraCharacteristics || null == mPreviewRequestBuilder) {
            return;
        }

        // The step ceiling is ten times the integer part of the max digital zoom; for example, 4.0
        // gives 40 steps.
        int maxZoom = mCameraCharacteristics.get(CameraCharacteristics.SCALER_AVAILABLE_MAX_DIGITAL_ZOOM).intValue() * 10;
        LogHelper.d(TAG, "handleZoom: maxZoom: "+maxZoom);
        Rect activeArray = mCameraCharacteristics.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);
        // A zoom-in below the ceiling adds one step, and any other call removes one while above 1,
        // so mZoom stays between 1 and maxZoom.
        if (isZoomIn && mZoom < maxZoom) {
            mZoom++;
        } else if (mZoom > 1) {
            mZoom--;
        }
        LogHelper.d(TAG, "handleZoom: mZoom: "+mZoom);
        // Each step crops mZoom percent of the gap between the full array and the smallest crop
        // from every side, capped at half the gap. With a 4000x3000 array and maxZoom 40, minW is
        // 100 and difW 3900, so step 10 gives cropW 390 and cropH 292.
        int minW = activeArray.width() / maxZoom;
        int minH = activeArray.height() / maxZoom;
        int difW = activeArray.width() - minW;
        int difH = activeArray.height() - minH;
        int cropW = Math.min(difW * mZoom / 100, difW / 2);
        int cropH = Math.min(difH * mZoom / 100, difH / 2);
        // Each margin is rounded down to a multiple of 4: 390 becomes 388 while 292 stays, giving
        // a crop of 388,292 to 3612,2708.
        cropW -= cropW & 3;
        cropH -= cropH & 3;
        LogHelper.d(TAG, "handleZoom: cropW: "+cropW +", cropH: "+cropH);
        Rect zoomRect = new Rect(cropW, cropH, activeArray.width() - cropW, activeArray.height() - cropH);

        try {
            mPreviewRequestBuilder.set(CaptureRequest.SCALER_CROP_REGION, zoomRect);
            mPreviewSession.setRepeatingRequest(mPreviewRequestBuilder.build(),
                    mCaptureCallback, mCameraHandler);
        } catch (CameraAccessException | IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void startPreview(SurfaceTexture preview) {
        // This needs an opened device, so call it after onOpenSuccess. It sizes the texture buffer
        // to the chosen preview size and creates a fresh builder targeting only the preview
        // surface. The session holds both the preview and reader surfaces so that stills need no
        // reconfiguration, and the preview itself starts in onConfigured.
        if (mCameraDevice == null) {
            LogHelper.e(TAG, "CameraDevice is null");
            return;
        }
        try {
            preview.setDefaultBufferSize(mCameraPreviewSize.getWidth(), mCameraPreviewSize.getHeight());
            mPreviewRequestBuilder =
                    mCameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            mPreviewSurface = new Surface(preview);
            mPreviewRequestBuilder.addTarget(mPreviewSurface);

            mCameraDevice.createCaptureSession(Arrays.asList(mPreviewSurface, mImageReader.getSurface()),
                    mSessionCallback, mCameraHandler);
        } catch (CameraAccessException e) {
            LogHelper.e(TAG, "startPreview: "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void stopPreview() {
        // This only stops the repeating request; the session and device stay open, and any later
        // call that reissues setRepeatingRequest starts frames again.
        if (mPreviewRequestBuilder == null || mPreviewSession == null) {
            LogHelper.e(TAG, "PreviewBuilder or PreviewSession is null");
            return;
        }
        try {
            mPreviewSession.stopRepeating();
        } catch (CameraAccessException e) {
            LogHelper.e(TAG, "PreviewSession stopRepeating error: "+e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public void takePicture(OnPictureCallback callback) {
        // This refuses without a device or builder, or while another capture is pending. The flag
        // is set before the capture starts. With autofocus on, focus is locked first and
        // captureStillPicture runs later through onReady; otherwise the still is captured at once.
        if (null == mCameraDevice || null == mPreviewRequestBuilder || isCaptureRequest.get()) {
            LogHelper.e(TAG, "takePicture error");
            return;
        }
        isCaptureRequest.set(true);
        mOnPictureCallback = callback;
        if (mAutoFocus) {
            lockFocus();
        } else {
            captureStillPicture();
        }
    }

    @Override
    public boolean currentValid() {
        // This is true from onOpened until a release or a device callback clears the device.
        return null != mCameraDevice;
    }

    @Override
    public int getCameraPosition() {
        return mCurrentCameraPosition;
    }

    @Override
    public int[] getPreviewWH() {
        // This returns the chosen preview size as {width, height} and requires an earlier
        // openCamera that picked a size.
        int[] size = new int[2];
        size[0] = mCameraPreviewSize.getWidth();
        size[1] = mCameraPreviewSize.getHeight();
        return size;
    }

}
