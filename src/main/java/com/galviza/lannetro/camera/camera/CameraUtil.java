/*
 * Static helpers for the legacy Camera API, plus geometry routines for touch focus.
 * calculateRotateTouchPoint rotates and mirrors a touch by camera id and orientation.
 * calculateArea maps a point into the -1000..1000 square that Camera.Area uses, while
 * calculateRectFForCamera2 works in sensor pixel coordinates. The parameter helpers read the
 * supported modes from Camera.Parameters and choose one; some write it back with setParameters,
 * but the focus and scene setters only modify the passed Parameters. hasCamera2 decides which
 * implementation CameraProxy builds.
 */
package com.galviza.lannetro.camera.camera;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.hardware.Camera;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.text.TextUtils;
import android.view.WindowManager;

import com.galviza.lannetro.effect.log.LogHelper;

import java.util.ArrayList;
import java.util.List;

public final class CameraUtil {
    private static final String TAG = "CameraUtil";

    /**
     * Display rotation values 0..3 become 0..270 degrees and are combined with the sensor
     * orientation. Front-facing: orientation 270 at rotation 1 gives (360 - (360 % 360)) % 360 =
     * 0. Back-facing: orientation 90 at rotation 0 gives (90 - 0 + 360) % 360 = 90.
     */
    public static int calcCameraRotation(Context context, int cameraId) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);
        int degrees = 0;
        switch (((WindowManager) context.getSystemService("window")).getDefaultDisplay().getRotation()) {
            case 1:
                degrees = 90;
                break;
            case 2:
                degrees = 180;
                break;
            case 3:
                degrees = 270;
                break;
        }
        if (info.facing == 1) {
            return (360 - ((info.orientation + degrees) % 360)) % 360;
        }
        return ((info.orientation - degrees) + 360) % 360;
    }

    /**
     * Maps a view touch into the -1000..1000 space; note that height comes before width. A touch
     * at (540, 960) in a 1080x1920 view gives center (0, 0), and focusAreaSize 300 yields (-150,
     * -150, 150, 150). Near an edge each side is clamped on its own, so the rectangle shrinks
     * rather than shifts. Returns null when the array holds fewer than two values.
     */
    public static Rect calculateArea(float[] touchPoint, float height, float width, int focusAreaSize) {
        if (touchPoint.length < 2) {
            return null;
        }
        int centerX = (int) (((touchPoint[0] / width) * 2000.0f) - 1000.0f);
        int centerY = (int) (((touchPoint[1] / height) * 2000.0f) - 1000.0f);
        int offsetArea = focusAreaSize / 2;
        int left = clamp(centerX - offsetArea, -1000, 1000);
        int right = clamp(left + focusAreaSize, -1000, 1000);
        int top = clamp(centerY - offsetArea, -1000, 1000);
        return new Rect(left, top, right, clamp(top + focusAreaSize, -1000, 1000));
    }

    /**
     * Clamps the top-left corner to [left, right - rectSize] and [top, bottom - rectSize], so the
     * square shifts to stay inside the sensor array. Example: sensor 0..4000 wide, x = 50 and
     * rectSize 200 give left clamp(-50, 0, 3800) = 0 and right 200.
     */
    public static RectF calculateRectFForCamera2(float x, float y, Rect sensorArraySize, int rectSize) {
        int offsetArea = rectSize / 2;
        int left = clamp(((int) x) - offsetArea, sensorArraySize.left, sensorArraySize.right - rectSize);
        int top = clamp(((int) y) - offsetArea, sensorArraySize.top, sensorArraySize.bottom - rectSize);
        return new RectF((float) left, (float) top, (float) (left + rectSize), (float) (top + rectSize));
    }

    /**
     * Writes into touchPosition only for camera ids 0 and 1 at orientation 90 or 270, and id 1 is
     * mirrored. Any other id or orientation leaves the array holding whatever it held before.
     */
    public static void calculateRotateTouchPoint(float x, float y, int width, int height, int cameraID, int cameraOrientation, float[] touchPosition) {
        if (cameraID == 1 || cameraID == 0) {
            if (cameraOrientation == 90 || cameraOrientation == 270) {
                if (cameraID == 1 && cameraOrientation == 90) {
                    rotateRect270AndMirror(x, y, width, height, true, touchPosition);
                } else if (cameraID == 1 && cameraOrientation == 270) {
                    rotateRect90AndMirror(x, y, width, height, true, touchPosition);
                } else if (cameraID == 0 && cameraOrientation == 270) {
                    rotateRect90AndMirror(x, y, width, height, false, touchPosition);
                } else if (cameraID == 0 && cameraOrientation == 90) {
                    rotateRect270AndMirror(x, y, width, height, false, touchPosition);
                }
                LogHelper.d("touchPosition", touchPosition[0] + "   " + touchPosition[1]);
                return;
            }
            return;
        }
    }

    /**
     * Cancels only when the auto focus mode is listed. A null camera is skipped silently; a
     * missing mode list is only logged.
     */
    public static void cancelAutoFocus(Camera camera, Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes == null || focusModes.isEmpty()) {
            LogHelper.w(TAG, "getSupportedFocusModes is null");
        } else if (parameters.getSupportedFocusModes().contains("auto")) {
            if (camera != null) {
                camera.cancelAutoFocus();
            }
        } else {
            LogHelper.w(TAG, "FocusMetering: not support focus");
        }
    }

    /**
     * True when the current focus mode contains "continuous", which covers both continuous-video
     * and continuous-picture. False when no focus modes are reported.
     */
    public static boolean getAutoFocus(Camera.Parameters parameters) {
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes == null || focusModes.isEmpty()) {
            LogHelper.i(TAG, "getSupportedFocusModes is null");
            return false;
        }
        String currentFocusMode = parameters.getFocusMode();
        if (currentFocusMode == null || !currentFocusMode.contains("continuous")) {
            return false;
        }
        return true;
    }

    /**
     * Normalizes the current exposure index to 0..1: with min -12, max 12 and current 6 this is (6
     * + 12) / 24 = 0.75. Equal min and max, a null camera, or a throwing getParameters all give 0.
     */
    public static float getExposureCompensation(Camera camera) {
        float position = 0.0f;
        if (camera == null) {
            return 0.0f;
        }
        try {
            Camera.Parameters cameraParams = camera.getParameters();
            float exposureCompensation = (float) cameraParams.getExposureCompensation();
            float minExposureCompensation = (float) cameraParams.getMinExposureCompensation();
            int maxExposureCompensation = cameraParams.getMaxExposureCompensation();
            if (maxExposureCompensation == minExposureCompensation) {
                return position;
            }
            position = (exposureCompensation - minExposureCompensation) / (maxExposureCompensation - minExposureCompensation);
            return position;
        } catch (Exception e) {
            LogHelper.w(TAG, "getExposureCompensation: ");
            return position;
        }
    }

    /**
     * Returns the orientation of the first front-facing camera, or 90 when there is none. The
     * reused CameraInfo still holds that camera's data after the break.
     */
    public static int getFrontCameraOrientation() {
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        int numCameras = Camera.getNumberOfCameras();
        int frontCameraId = -1;
        for (int i = 0; i < numCameras; i++) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == 1) {
                frontCameraId = i;
                break;
            }
        }
        if (frontCameraId < 0) {
            return 90;
        }
        return cameraInfo.orientation;
    }

    public static boolean hasCamera2(Context context) {
        CameraManager cameraManager = (CameraManager) context.getSystemService("camera");
        try {
            String[] ids = cameraManager.getCameraIdList();
            if (ids.length == 0) {
                return false;
            }
            for (String id : ids) {
                Integer level = cameraManager.getCameraCharacteristics(id).get(CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL);
                // One legacy or unreported camera makes the device report false, as do an empty id
                // list and an access error.
                if (level == null || level.intValue() == CameraCharacteristics.INFO_SUPPORTED_HARDWARE_LEVEL_LEGACY) {
                    return false;
                }
            }
            return true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Maps (x, y) to (y, previewWidth - x), and mirroring replaces the first value with
     * previewHeight - y. With width 1080 and height 1920, a touch at (100, 200) gives (200, 980),
     * or (1720, 980) mirrored.
     */
    public static void rotateRect270AndMirror(float x, float y, int previewWidth, int previewHeight, boolean isMirror, float[] touchPosition) {
        if (touchPosition.length < 2) {
            return;
        }
        touchPosition[0] = y;
        touchPosition[1] = ((float) previewWidth) - x;
        if (isMirror) {
            touchPosition[0] = ((float) previewHeight) - y;
        }
    }

    /**
     * Maps (x, y) to (previewHeight - y, x), and mirroring replaces the second value with
     * previewWidth - x. With width 1080 and height 1920, a touch at (100, 200) gives (1720, 100),
     * or (1720, 980) mirrored.
     */
    public static void rotateRect90AndMirror(float x, float y, int previewWidth, int previewHeight, boolean isMirror, float[] touchPosition) {
        if (touchPosition.length < 2) {
            return;
        }
        touchPosition[0] = ((float) previewHeight) - y;
        touchPosition[1] = x;
        if (isMirror) {
            touchPosition[1] = ((float) previewWidth) - x;
        }
    }

    /**
     * Treats exposure as a 0..100 slider centred on 50: values above 50 scale toward maxExposure
     * and values below toward minExposure, then integer division by 50 truncates. With max 12 and
     * min -12, 75 gives 25 * 12 / 50 = 6 and 25 gives 25 * -12 / 50 = -6.
     */
    public static void setExposureCompensation(Camera camera, Camera.Parameters cameraParams, int exposure, int maxExposure, int minExposure) {
        int newExposureLevel;
        if (exposure >= 50) {
            newExposureLevel = (exposure - 50) * maxExposure;
        } else {
            newExposureLevel = (50 - exposure) * minExposure;
        }
        newExposureLevel /= 50;
        cameraParams.setExposureCompensation(newExposureLevel);
        camera.setParameters(cameraParams);
    }

    /**
     * On means torch mode. If torch is not listed, the method returns without calling
     * setParameters; off is applied whenever any flash mode is listed.
     */
    public static void setFlashMode(Camera camera, Camera.Parameters cameraParams, boolean isFlashOn) {
        List<String> flashModes = cameraParams.getSupportedFlashModes();
        if (flashModes == null || flashModes.isEmpty()) {
            LogHelper.e(TAG, "getSupportedFlashModes error");
            return;
        }
        if (isFlashOn) {
            if (!flashModes.contains("torch")) {
                LogHelper.e(TAG, "torch flash mode not supported");
                return;
            }
            cameraParams.setFlashMode("torch");
        } else {
            cameraParams.setFlashMode("off");
        }
        camera.setParameters(cameraParams);
        LogHelper.i(TAG, "FlashMode: " + cameraParams.getFlashMode());
    }

    /**
     * Prefers continuous-video, then continuous-picture, then auto, and leaves the mode unchanged
     * if none is listed. Only the passed Parameters change, so the caller must still call
     * setParameters.
     */
    public static void setFocusModes(Camera.Parameters cameraParams) {
        List<String> focusModes = cameraParams.getSupportedFocusModes();
        if (focusModes == null || focusModes.isEmpty()) {
            LogHelper.i(TAG, "getSupportedFocusModes is null");
            return;
        }
        if (focusModes.contains("continuous-video")) {
            cameraParams.setFocusMode("continuous-video");
        } else if (focusModes.contains("continuous-picture")) {
            cameraParams.setFocusMode("continuous-picture");
        } else if (focusModes.contains("auto")) {
            cameraParams.setFocusMode("auto");
        }
        LogHelper.i(TAG, "setFocusModes: " + cameraParams.getFocusMode());
    }

    /**
     * Replaces the metering areas with this one rectangle at weight 1, given in the -1000..1000
     * space Camera.Area requires. Exceptions from getParameters or setParameters are logged, not
     * thrown.
     */
    public static void setMeteringArea(Camera camera, Rect meteringRect) {
        List<Camera.Area> meteringAreaList = new ArrayList();
        meteringAreaList.add(new Camera.Area(meteringRect, 1));
        if (camera != null) {
            try {
                Camera.Parameters params = camera.getParameters();
                params.setMeteringAreas(meteringAreaList);
                camera.setParameters(params);
            } catch (Exception e) {
                LogHelper.e(TAG, "setMeteringArea exception: " + e.getMessage());
            }
        }
    }

    /**
     * Still-capture choice: continuous-picture, then fixed, then infinity, otherwise the first
     * listed mode, so a non-empty list always yields a mode. Like setFocusModes, it does not call
     * setParameters.
     */
    public static void setPictureFocusModes(Camera.Parameters cameraParams) {
        List<String> focusModes = cameraParams.getSupportedFocusModes();
        if (focusModes == null || focusModes.isEmpty()) {
            LogHelper.e(TAG, "getSupportedFocusModes error");
            return;
        }
        if (focusModes.contains("continuous-picture")) {
            cameraParams.setFocusMode("continuous-picture");
        } else if (focusModes.contains("fixed")) {
            cameraParams.setFocusMode("fixed");
        } else if (focusModes.contains("infinity")) {
            cameraParams.setFocusMode("infinity");
        } else {
            cameraParams.setFocusMode(focusModes.get(0));
        }
        LogHelper.i(TAG, "setFocusModes: " + cameraParams.getFocusMode());
    }

    /**
     * Sets the mode only when it is listed; the caller must still call setParameters.
     */
    public static void setSceneMode(Camera.Parameters cameraParams, String sceneMode) {
        List<String> mSceneModes = cameraParams.getSupportedSceneModes();
        if (mSceneModes == null || mSceneModes.isEmpty()) {
            LogHelper.e(TAG, "getSupportedSceneModes error");
            return;
        }
        if (mSceneModes.contains(sceneMode)) {
            cameraParams.setSceneMode(sceneMode);
        }
        LogHelper.i(TAG, "SceneMode: " + cameraParams.getSceneMode());
    }

    /**
     * Converts a zoom ratio into an index as ceil(maxZoom * (rate - 1) / 2), capped at maxZoom.
     * With maxZoom 99, rate 1.5 gives ceil(24.75) = 25, and rate 4 gives 149, which is capped to
     * 99. Exceptions, including any from setParameters, are logged.
     */
    public static void setZoom(Camera camera, Camera.Parameters cameraParams, float rate) {
        int toZoom;
        try {
            if (cameraParams.isZoomSupported()) {
                int maxZoom = cameraParams.getMaxZoom();
                toZoom = (int) Math.ceil((double) ((((float) maxZoom) * (rate - 1.0f)) / 2.0f));
                if (toZoom > maxZoom) {
                    toZoom = maxZoom;
                }
                cameraParams.setZoom(toZoom);
                camera.setParameters(cameraParams);
                return;
            }
            LogHelper.i(TAG, "zoom not supported");
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "Set camera zoom failed");
        }
    }

    /**
     * Writes the raw string only when the camera already reports a non-empty exposure-compensation
     * key and value is non-empty.
     */
    public static void setExposureCompensation(Camera camera, Camera.Parameters cameraParams, String value) {
        if (!TextUtils.isEmpty(cameraParams.get("exposure-compensation")) && !TextUtils.isEmpty(value)) {
            cameraParams.set("exposure-compensation", value);
            camera.setParameters(cameraParams);
        }
    }

    /**
     * Inverse of getExposureCompensation: it computes min + (max - min) * position and truncates
     * toward zero. With min -12 and max 12, 0.75 gives 6, and 0.3 gives -4.8, which is stored as
     * -4.
     */
    public static void setExposureCompensation(Camera camera, float exposureCompensation) {
        if (camera != null) {
            try {
                Camera.Parameters cameraParams = camera.getParameters();
                int min = cameraParams.getMinExposureCompensation();
                int exposure = (int) ((((float) (cameraParams.getMaxExposureCompensation() - min)) * exposureCompensation) + ((float) min));
                cameraParams.setExposureCompensation(exposure);
                LogHelper.d(TAG, "setExposureCompensation: " + exposure);
                camera.setParameters(cameraParams);
            } catch (Exception e) {
                LogHelper.w(TAG, "setExposureCompensation: " + e.getMessage());
            }
        }
    }

    /**
     * Moves the zoom index one step per call and keeps it within 0..maxZoom. Unlike the ratio
     * version, exceptions from setParameters propagate to the caller.
     */
    public static void setZoom(Camera camera, Camera.Parameters cameraParams, boolean isZoomIn) {
        if (cameraParams.isZoomSupported()) {
            int maxZoom = cameraParams.getMaxZoom();
            int zoom = cameraParams.getZoom();
            if (isZoomIn) {
                if (zoom < maxZoom) {
                    zoom++;
                }
            } else if (zoom > 0) {
                zoom--;
            }
            cameraParams.setZoom(zoom);
            camera.setParameters(cameraParams);
            return;
        }
        LogHelper.i(TAG, "zoom not supported");
    }

    /**
     * Returns max when value exceeds it, otherwise at least min; for example, clamp(1200, -1000,
     * 1000) is 1000.
     */
    public static int clamp(int value, int min, int max) {
        if (value > max) {
            return max;
        }
        return Math.max(value, min);
    }
}
