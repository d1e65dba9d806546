/*
 * Runs face detection and attribute estimation on its own high-priority handler thread. Callers
 * only post messages. Setting the callback queues initialization, postMessage queues an RGBA
 * frame, and release queues teardown. handleMessage runs these in queue order on the looper
 * thread, so every FaceDetectWrapper call happens on that one thread. Results and errors go back
 * through FaceAttributeCallback from the same thread. Frames that arrive before initialization
 * succeeds are dropped without any callback.
 */
package com.galviza.lannetro.effect.face;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.util.Log;

import com.bytedance.labcv.effectsdk.BefFaceInfo;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class FaceAttributeTask extends HandlerThread implements Handler.Callback {
    private final static int MSG_CODEC_INIT = 0;
    private final static int MSG_CODEC_UPDATE = 1;
    private final static int MSG_CODEC_RELEASE = 2;
    private static final String TAG = "FaceAttributeTask";
    private FaceDetectWrapper mFaceDetectWrapper;
    private final boolean mModeVideo;
    private final Context mContext;
    private final Handler mHandler;
    private FaceAttributeCallback mFaceAttributeCallback;
    private static final int RESULT_SUC = 0;
    /**
     * Set only on the worker thread, after both the face and attribute models load; cleared on
     * release. onProcess checks it before touching the wrapper.
     */
    private volatile boolean mInitFaceDetect = false;

    public FaceAttributeTask(Context context, boolean modeVideo) {
        super(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        // start() must come before getLooper() below, because the Handler needs this thread's
        // looper, and getLooper waits until that looper exists.
        start();
        mContext = context;
        mModeVideo = modeVideo;
        mHandler = new Handler(getLooper(), this);
    }

    /**
     * Codes sent here: -1 when the face model fails to load, -2 when the attribute model fails to
     * load.
     */
    private void onFailed(int code) {
        if (mFaceAttributeCallback != null) {
            mFaceAttributeCallback.onErrorFaceDetect(code);
        }
    }

    private void onInit() {
        if (mInitFaceDetect) {
            Log.e(TAG, "face detect is init");
            return;
        }

        // A wrapper left by an earlier failed attempt is released before a new one is created, so
        // a retry does not keep two SDK handles.
        onRelease();
        mFaceDetectWrapper = new FaceDetectWrapper(mModeVideo);
        int ret = mFaceDetectWrapper.initFace(mContext);
        if (ret != RESULT_SUC) {
            Log.e(TAG, "initFace ret =" + ret);
            onFailed(-1);
            return;
        }

        ret = mFaceDetectWrapper.initAttribute(mContext);
        if (ret != RESULT_SUC) {
            onFailed(-2);
            Log.e(TAG, "initFaceAttribute ret =" + ret);
            return;
        }

        mFaceDetectWrapper.setFaceDetectConfig();
        mFaceDetectWrapper.setAttributeConfig();
        mInitFaceDetect = true;
        if (mFaceAttributeCallback != null) {
            mFaceAttributeCallback.onPreparedFaceDetect();
        }
    }

    private void onProcess(Message msg) {
        if (!mInitFaceDetect) {
            Log.e(TAG, "init face sdk error");
            return;
        }

        int w = msg.arg1;
        int h = msg.arg2;
        ByteBuffer buf = (ByteBuffer) msg.obj;
        // The stride assumes tightly packed 4-byte RGBA rows; for example, width 720 gives a
        // stride of 2880 bytes.
        BefFaceInfo befFaceInfo = mFaceDetectWrapper.processBuffer(buf, w, h, 4 * w);
        if (befFaceInfo != null) {
            BefFaceInfo.FaceAttri[] faceAttris = befFaceInfo.getAttris();
            // When no faces are found, or no callback is set, nothing is reported for the frame.
            if (faceAttris != null && faceAttris.length > 0 && mFaceAttributeCallback != null) {
                List<FaceAttribute> attributeList = new ArrayList<>();
                for (BefFaceInfo.FaceAttri faceAttri : faceAttris) {
                    float age = faceAttri.getAge();
                    float boyProb = faceAttri.getBoy_prob();
                    float attractive = faceAttri.getAttractive();
                    int skinTone = faceAttri.getSkintone();
                    attributeList.add(new FaceAttribute(age, boyProb, attractive, skinTone));
                }
                // The array is sized to the face count, so toArray fills it in place. Three faces
                // give a FaceAttribute[3].
                mFaceAttributeCallback.onCompleteFaceDetect(attributeList.toArray(
                        new FaceAttribute[faceAttris.length]));
            }
        }
    }

    private void onRelease() {
        if (mFaceDetectWrapper != null) {
            mFaceDetectWrapper.release();
            mFaceDetectWrapper = null;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CODEC_INIT:
                onInit();
                break;
            case MSG_CODEC_UPDATE:
                onProcess(msg);
                break;
            case MSG_CODEC_RELEASE:
                // The flag is cleared before the wrapper is released, so frames delivered after
                // this point are ignored instead of reaching a null wrapper.
                mInitFaceDetect = false;
                onRelease();
                // quitSafely still runs messages that are already due, then ends the thread; this
                // task cannot be started again after that.
                getLooper().quitSafely();
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Each call queues another init; once detection is ready, onInit only logs and returns.
     */
    public void setFaceAttributeCallback(FaceAttributeCallback callback) {
        mFaceAttributeCallback = callback;
        Message.obtain(mHandler, MSG_CODEC_INIT).sendToTarget();
    }

    /**
     * The buffer is read later on the worker thread, so its contents must stay unchanged until
     * that frame has been handled.
     */
    public void postMessage(ByteBuffer buffer, int width, int height) {
        Message.obtain(mHandler, MSG_CODEC_UPDATE, width, height, buffer)
                .sendToTarget();
    }

    public void release() {
        Message.obtain(mHandler, MSG_CODEC_RELEASE).sendToTarget();
    }
}
