/*
 * Runs face detection on its own looper thread in two modes: a stream of frame buffers checked
 * against a target rectangle, and a single bitmap that is checked and then cropped around the
 * face. Public methods mostly post messages to a Handler bound to this thread, so the detector,
 * the ready flags and the callbacks are used from handleMessage in queue order. startFaceDetect
 * must be queued before frame buffers or they are dropped, while the image path initialises on its
 * own. Frame results go to FaceDetectListener and image results go to ImageDetectCallback with a
 * code and an optional crop.
 */
package com.galviza.lannetro.effect.wrapper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.galviza.lannetro.effect.face.FaceDetectWrapper;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.OffscreenSurface;
import com.galviza.lannetro.tool.utils.BitmapUtil;
import com.galviza.lannetro.tool.utils.Rotation;

import java.nio.ByteBuffer;
import java.util.ArrayList;

/**
 * Being the HandlerThread and the Handler.Callback at once means handleMessage runs on the thread
 * this object owns.
 */
public class AiFaceDetect extends HandlerThread implements Handler.Callback {
    private static final String TAG = "AiFaceDetect";
    /**
     * Message codes for handleMessage, each posted by one public entry point.
     */
    private static final int MSG_FACE_DETECT_INIT = 0;
    private static final int MSG_FACE_DETECT_UPDATE = 1;
    private static final int MSG_FACE_DETECT_RELEASE = 2;
    private static final int MSG_FACE_DETECT_IMAGE = 4;

    private final Handler mHandler;
    /**
     * Created in prepare and cleared in release, both on the handler thread.
     */
    private FaceDetectWrapper mFaceDetectWrapper;

    private FaceDetectListener mFaceDetectListener;
    private ImageDetectCallback mImageDetectCallback;
    private final Context mContext;
    private final boolean mModeVideo;
    /**
     * Target rectangle in coordinates normalised to 0..1, compared with the live face by IoU;
     * while it is null, frames produce no callback.
     */
    private FaceRect mMainFaceRect;
    private boolean mInitAiFace = false;
    /**
     * Gates both detection paths; stopFaceDetect clears it without unloading the detector.
     */
    private boolean mDetectReady = false;
    /**
     * Defaults: IoU of at least 0.7 and each absolute yaw, pitch and roll at most 20, in the units
     * the detector reports.
     */
    private FaceInfo mFaceInfo =
            new FaceInfo(0.7F, 20F,
                    20F, 20F);

    public interface FaceDetectListener {
        void onSucceed();

        void onDissatisfy();

        void onFailed(int errCode);
    }

    public interface ImageDetectCallback {
        void onCompletion(int failed, Bitmap compressedImageBitmap);
    }

    public AiFaceDetect(Context context, String threadName, boolean modeVideo) {
        super(threadName);
        // The thread is started before getLooper, which waits until the thread has created its
        // looper.
        start();
        this.mContext = context;
        this.mModeVideo = modeVideo;
        this.mHandler = new Handler(getLooper(), this);
    }

    public void setFaceDetect(Bitmap bitmap, ImageDetectCallback callback) {
        LogHelper.i(TAG, "setFaceDetect");
        // A message carries one object, so the bitmap and callback travel together in an array.
        Message.obtain(mHandler, MSG_FACE_DETECT_IMAGE, new Object[]{bitmap, callback})
                .sendToTarget();
    }

    /**
     * Set from the caller's thread, not by message, so the next handled frame or image uses it.
     */
    public void setFaceDetectInfo(FaceInfo faceDetectInfo) {
        LogHelper.i(TAG, "set face detect info: " + faceDetectInfo.toString());
        this.mFaceInfo = faceDetectInfo;
    }

    public void setFaceDetectListener(FaceDetectListener faceDetectListener) {
        LogHelper.i(TAG, "set listener");
        this.mFaceDetectListener = faceDetectListener;
    }

    public void setFaceDetectRect(FaceRect rect) {
        LogHelper.i(TAG, "set face detect rect: " + rect.toString());
        this.mMainFaceRect = rect;
    }

    public void startFaceDetect() {
        LogHelper.i(TAG, "start face detect");
        Message.obtain(mHandler, MSG_FACE_DETECT_INIT)
                .sendToTarget();
    }

    /**
     * Frames queued after this are ignored while the detector stays loaded; startFaceDetect sets
     * readiness again.
     */
    public void stopFaceDetect() {
        LogHelper.i(TAG, "stop face detect");
        mDetectReady = false;
    }

    /**
     * Queued behind pending messages, so earlier frames are handled first; afterwards the looper
     * quits and later messages are never processed.
     */
    public void onReleaseFaceDetect() {
        Message.obtain(mHandler, MSG_FACE_DETECT_RELEASE)
                .sendToTarget();
    }

    /**
     * The buffer object is queued, not copied, so its contents are read only when the message is
     * handled.
     */
    public void setFaceDetectBuffer(ByteBuffer buffer, int width, int height) {
        Message.obtain(mHandler, MSG_FACE_DETECT_UPDATE, width, height, buffer)
                .sendToTarget();
    }

    private void onFailed(int failed) {
        if (mFaceDetectListener != null) {
            mFaceDetectListener.onFailed(failed);
        }
    }

    private void onSuccess() {
        if (mFaceDetectListener != null) {
            mFaceDetectListener.onSucceed();
        }
    }

    private void onDissatisfy() {
        if (mFaceDetectListener != null) {
            mFaceDetectListener.onDissatisfy();
        }
    }

    /**
     * Does nothing if already initialised; on failure the code goes to both the listener and the
     * image callback, and the flags stay false.
     */
    private void prepare() {
        if (mInitAiFace) {
            LogHelper.e(TAG, "Ai face detect has init");
            return;
        }

        mFaceDetectWrapper = new FaceDetectWrapper(mModeVideo);
        int initError = mFaceDetectWrapper.initFace(mContext);
        if (initError != 0) {
            LogHelper.e(TAG, "Ai face init error: " + initError);
            onFailed(initError);
            detectCallback(initError, null);
            return;
        }

        mFaceDetectWrapper.setFaceDetectConfig();
        mInitAiFace = true;
        mDetectReady = true;
    }

    private void processDetect(Message msg) {
        if (!mInitAiFace || !mDetectReady) {
            LogHelper.e(TAG, "Ai face init error");
            return;
        }

        int width = msg.arg1;
        int height = msg.arg2;
        ByteBuffer buffer = (ByteBuffer) msg.obj;

        // The row stride is width * 4, so the buffer must hold four bytes per pixel.
        BefFaceInfo faceInfo = mFaceDetectWrapper.processBuffer(buffer, width, height, width * 4);
        calculateFaceDetectRect(faceInfo, width, height);
    }

    /**
     * Only exactly one face counts; no face, several faces, a missing rect or no target give no
     * callback at all.
     */
    private void calculateFaceDetectRect(BefFaceInfo faceInfo, int width, int height) {
        BefFaceInfo.Face106[] face106s = faceInfo.getFace106s();
        if ((face106s == null) || (face106s.length != 1)) {
            return;
        }

        BefFaceInfo.Face106 face106 = face106s[0];
        BefFaceInfo.FaceRect rect = face106.getRect();
        if ((mMainFaceRect == null) || (rect == null)) {
            return;
        }

        float yaw = face106.getYaw();
        float pitch = face106.getPitch();
        float roll = face106.getRoll();
        FaceRect liveFaceRect = normalBefFaceRect(rect, width, height);
        float area = computeAreaIoU(mMainFaceRect, liveFaceRect);
        // Example: IoU 0.8 with yaw -15, roll 5 and pitch 10 passes the defaults; IoU 0.6 or yaw
        // 25 calls onDissatisfy.
        if ((area >= mFaceInfo.score)
                && (Math.abs(yaw) <= mFaceInfo.yaw)
                && (Math.abs(roll) <= mFaceInfo.roll)
                && (Math.abs(pitch) <= mFaceInfo.pitch)) {
            onSuccess();
        } else {
            onDissatisfy();
        }
    }

    private static FaceRect normalBefFaceRect(BefFaceInfo.FaceRect rect, int width, int height) {
        if (rect == null) {
            return new FaceRect();
        }

        // Pixel edges become fractions of the frame, e.g. left 270 in a width of 1080 gives 0.25.
        float left = rect.getLeft() * 1.0F / width;
        float right = rect.getRight() * 1.0F / width;
        float top = rect.getTop() * 1.0F / height;
        float bottom = rect.getBottom() * 1.0F / height;
        return new FaceRect(left, top, right, bottom);
    }

    private static float computeAreaIoU(FaceRect mainRect, FaceRect liveRect) {
        // Rectangles that only touch pass this test and yield an intersection of zero below.
        if (liveRect.left > mainRect.right || liveRect.right < mainRect.left || liveRect.bottom < mainRect.top
                || liveRect.top > mainRect.bottom) {
            return 0.0F;
        }

        float intersectionWidth = Math.min(mainRect.right, liveRect.right) - Math.max(mainRect.left, liveRect.left);
        float intersectionHeight = Math.min(mainRect.bottom, liveRect.bottom) - Math.max(mainRect.top, liveRect.top);
        float intersectionArea = Math.max(intersectionWidth, 0.0F)
                * Math.max(intersectionHeight, 0.0F);
        float unionArea = (mainRect.right - mainRect.left) * (mainRect.bottom - mainRect.top)
                + (liveRect.right - liveRect.left) * (liveRect.bottom - liveRect.top) - intersectionArea;
        // Example: main (0,0,0.5,0.5) and live (0.25,0.25,0.75,0.75) give 0.0625 / (0.25 + 0.25 -
        // 0.0625) ≈ 0.143.
        return intersectionArea / unionArea;
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_FACE_DETECT_INIT:
                prepare();
                // When already initialised, prepare returns early, so this restores readiness
                // after stopFaceDetect.
                mDetectReady = mInitAiFace;
                break;

            case MSG_FACE_DETECT_UPDATE:
                processDetect(msg);
                break;

            case MSG_FACE_DETECT_RELEASE:
                release();
                // quitSafely still delivers messages that are already due before the loop ends.
                getLooper().quitSafely();
                break;

            case MSG_FACE_DETECT_IMAGE:
                Object[] args = (Object[]) msg.obj;
                // Stored before prepare so an init failure is reported to this callback.
                mImageDetectCallback = (ImageDetectCallback) args[1];
                prepare();
                if (mInitAiFace) {
                    faceDetect((Bitmap) args[0]);
                }
                break;

            default:
                break;
        }
        return false;
    }

    private void faceDetect(Bitmap bitmap) {
        // Error codes: -100 not ready or no bitmap, -101 a side over 4000, -102 not exactly one
        // face, -103 no rect, -104 angles out of range.
        if (!mInitAiFace || !mDetectReady || (bitmap == null)) {
            LogHelper.e(TAG, "Ai face init error");
            detectCallback(-100, null);
            return;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if ((width > 4000) || (height > 4000)) {
            LogHelper.e(TAG, "image width or height error");
            detectCallback(-101, null);
            return;
        }

        // A short-lived EGL context and offscreen surface sized to the bitmap let it be uploaded,
        // drawn through the rotate-and-flip matrix and read back as pixels; every GL object is
        // released before detection runs.
        EglCore eglCore = new EglCore();
        OffscreenSurface offscreenSurface = new OffscreenSurface(eglCore, width, height);
        offscreenSurface.makeCurrent();

        int textureId = GlUtil.createImageTexture(bitmap);
        ProgramTexture2d programTexture2d = new ProgramTexture2d();
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        GlUtil.rotate(matrix, Rotation.ROTATION_180.asInt());
        GlUtil.flip(matrix, true, false);
        int outTexture =
                programTexture2d.drawFrameOffScreen(textureId, width, height, matrix);
        ByteBuffer byteBuffer = GlUtil.getPixelsBuffer(outTexture, width, height);
        offscreenSurface.swapBuffers();
        GlUtil.deleteTextureId(new int[]{textureId});
        programTexture2d.release();
        offscreenSurface.release();
        eglCore.release();

        BefFaceInfo faceInfo = mFaceDetectWrapper.processBuffer(byteBuffer,
                width, height, width * 4);
        BefFaceInfo.Face106[] faces = faceInfo.getFace106s();
        if ((faces == null) || (faces.length != 1)) {
            LogHelper.e(TAG, "face106s is null or length != 1");
            detectCallback(-102, null);
            return;
        }

        BefFaceInfo.Face106 face106 = faces[0];
        BefFaceInfo.FaceRect rect = face106.getRect();
        if (rect == null) {
            LogHelper.e(TAG, "FaceRect is null");
            detectCallback(-103, null);
            return;
        }

        float yaw = face106.getYaw();
        float pitch = face106.getPitch();
        float roll = face106.getRoll();
        // Unlike the frame path, the image path checks angles only, with no IoU against a target.
        if (Math.abs(yaw) > mFaceInfo.yaw
                || Math.abs(roll) > mFaceInfo.roll
                || Math.abs(pitch) > mFaceInfo.pitch) {
            detectCallback(-104, null);
            LogHelper.e(TAG, "Euler is error");
            return;
        }

        faceDetectProcess(bitmap, rect);
    }

    /**
     * Builds a face box whose width is the detected width / 0.9 and whose height is that width *
     * 1.24, anchored at the detected bottom. It then tries squares of that box's larger side times
     * 1.5, 1.4 … 1.0 and crops the first one that fits inside the image. Example: a face 180 wide
     * with bottom 700 gives width 200, height 248, centre y 576, and a first square of 372.
     */
    private void faceDetectProcess(Bitmap bitmap, BefFaceInfo.FaceRect rect) {
        float faceWidth;
        float onePerSize = 1.24F;
        int faceNum = 6;
        float stepSize = 0.1F;
        float clipLeastSize = 1.5F;

        RectF faceRect = new RectF(rect.getLeft(), rect.getTop(), rect.getRight(), rect.getBottom());
        faceWidth = faceRect.width() / 0.9F;
        float faceHeight = faceWidth * onePerSize;
        PointF point = new PointF(faceRect.centerX(), faceRect.bottom - faceHeight * 0.5F);
        float faceClipRadius = Math.max(faceWidth, faceHeight);
        ArrayList<RectF> clipRects = new ArrayList<RectF>(faceNum);
        for (int i = 0; i < faceNum; i++) {
            float progressiveSize = clipLeastSize - stepSize * i;
            float clipSize = faceClipRadius * progressiveSize;
            clipRects.add(
                    new RectF(
                            point.x - clipSize * 0.5F,
                            point.y - clipSize * 0.5F,
                            point.x - clipSize * 0.5F + clipSize,
                            point.y - clipSize * 0.5F + clipSize));
        }

        RectF imageSize = new RectF(0F, 0F, bitmap.getWidth(), bitmap.getHeight());
        Bitmap clipedBitmap = null;
        for (int i = 0, l = clipRects.size(); i < l; i++) {
            RectF clipRect = clipRects.get(i);
            // contains needs the square fully inside the image, edges included; the int casts
            // truncate the crop bounds.
            if (imageSize.contains(clipRect)) {
                clipedBitmap = BitmapUtil.cropBitmap(bitmap,
                        (int) clipRect.left, (int) clipRect.top,
                        (int) clipRect.width(), (int) clipRect.height(), false);
                break;
            }
        }

        // The code is 0 even when no square fit and the bitmap is null.
        detectCallback(0, clipedBitmap);
    }

    private void release() {
        LogHelper.i(TAG, "release");
        if (mFaceDetectWrapper != null) {
            mFaceDetectWrapper.release();
            mFaceDetectWrapper = null;
        }

        // Both flags are reset, so any later frames or images are rejected.
        mInitAiFace = false;
        mDetectReady = false;
    }

    private void detectCallback(int failed, Bitmap bitmap) {
        if (mImageDetectCallback != null) {
            mImageDetectCallback.onCompletion(failed, bitmap);
        }
    }
}
