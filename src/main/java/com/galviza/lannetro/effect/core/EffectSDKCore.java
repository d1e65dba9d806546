/*
 * Runs two effect pipelines over each camera frame. A wrapped effect SDK handles beauty, makeup,
 * stickers and face detection, and an EffectManager handles filters, storyboard filters and
 * matting-based effect stickers. Setup takes two steps: initEffectSDK brings up the SDK, portrait
 * matting and the orientation sensor, then initLannetroEffect sets mInited and replays the cached
 * sticker and filter choices. For each frame, processTexture runs the SDK and, while a matting
 * sticker is active, composites the matting mask; processFilter then applies the EffectManager
 * filters. Every EffectManager setter is gated on mInited, while SDK calls pass straight through.
 */
package com.galviza.lannetro.effect.core;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.detect.PortraitMattingManager;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.sdk.EffectSDKProtocol;
import com.galviza.lannetro.effect.sdk.EffectSDKWrapper;
import com.galviza.lannetro.effect.type.MakeupType;
import com.galviza.lannetro.effect.utils.LogUtils;
import com.galviza.lannetro.media.utils.OrientationSensor;
import com.galviza.lannetro.process.core.EffectManager;

public final class EffectSDKCore {
    private static final String TAG = "EffectSDKCore";
    /**
     * Last storyboard value accepted while initialized; recoverStatus replays it even when it is
     * still 0.
     */
    private float mFilterProcess = 0;
    /**
     * Left and right storyboard resources are cached as a pair and replayed only when both are
     * non-empty.
     */
    private String mLeftFilterResource;
    private String mRightFilterResource;
    /**
     * Last path given to setEffectSticker, whether accepted or rejected; it is replayed only if
     * non-empty.
     */
    private String mStickerResource;

    /**
     * True only after EffectManager.onInitEffect returned 0; it gates every EffectManager call,
     * including onDestroy in release.
     */
    private volatile boolean mInited = false;
    /**
     * True only while a non-empty effect sticker was accepted; processPortraitMatting reads it on
     * every frame to decide whether to composite a mask.
     */
    private volatile boolean isMattingOn = false;

    private final EffectSDKProtocol mEffectSDKProtocol;
    private final PortraitMattingManager mPortraitMattingManager;
    private final EffectManager mEffectManager;

    /*Effect success status*/
    private static final int EFFECT_INIT_SUCCESS = 0;

    /**
     * One-element arrays passed as out-parameters to detectPortraitMatting and read back as the
     * mask size, reused across frames instead of allocated per frame.
     */
    private final int[] mMaskWidth = new int[1];
    private final int[] mMaskHeight = new int[1];
    private final Context mContext;

    public EffectSDKCore(Context context) {
        mContext = context;
        mEffectSDKProtocol = new EffectSDKWrapper(context);
        mPortraitMattingManager = new PortraitMattingManager(context);
        mEffectManager = new EffectManager();
    }

    /**
     * An SDK failure returns its code at once, skipping matting and the sensor. A matting failure
     * is only logged, yet its nonzero code is returned and the sensor still starts, so a caller
     * can see an error while the SDK is usable.
     */
    public int initEffectSDK() {
        int ret = mEffectSDKProtocol.initEffectSDK();
        if (ret != EFFECT_INIT_SUCCESS) {
            return ret;
        }

        ret = mPortraitMattingManager.initPortraitMatting();
        if (ret != EFFECT_INIT_SUCCESS) {
            sendUIToastMsg();
        }

        OrientationSensor.start(mContext);
        return ret;
    }

    public void initLannetroEffect() {
        // recoverStatus runs even when init fails, but each setter it calls returns early while
        // mInited is false, so nothing is replayed in that case.
        mInited = mEffectManager.onInitEffect() == EFFECT_INIT_SUCCESS;

        recoverStatus();
    }

    private void sendUIToastMsg() {
        String msg = "PortraitMatting Initialization failed";
        LogUtils.e(msg);
    }

    /**
     * onDestroy runs only if init succeeded. Cached sticker and filter state is kept for the next
     * initLannetroEffect.
     */
    public void release() {
        mEffectSDKProtocol.release();
        mPortraitMattingManager.release();
        if (mInited) {
            mEffectManager.onDestroy();
        }
        // Clearing both flags makes later frame calls skip EffectManager and matting until the
        // next successful initLannetroEffect.
        mInited = false;
        isMattingOn = false;
        OrientationSensor.stop();
    }

    public void setOnEffectListener(OnEffectListener listener) {
        mEffectSDKProtocol.setOnEffectListener(listener);
    }

    public void onSurfaceChanged(int width, int height) {
        mEffectSDKProtocol.onSurfaceChanged(width, height);
    }

    public BefFaceInfo getFaceDetectResult() {
        return mEffectSDKProtocol.getFaceDetectResult();
    }

    /**
     * The rotation comes from the sensor started in initEffectSDK. The SDK's output texture id
     * feeds matting, so the returned id is the frame's final texture from this stage.
     */
    public int processTexture(int textureId, int width, int height, int cameraTexType, long timeStamp) {
        BytedEffectConstants.Rotation orientation = OrientationSensor.getOrientation();
        int ret = mEffectSDKProtocol.processTexture(textureId, width, height, cameraTexType, orientation, timeStamp);
        ret = processPortraitMatting(ret, width, height, orientation);
        return ret;
    }

    /**
     * Before init the input id comes back unchanged, so frames still flow through without
     * filtering.
     */
    public int processFilter(int textureId, int width, int height) {
        if (mInited) {
            return mEffectManager.onProcessTexture(textureId, width, height);
        }
        return textureId;
    }

    /**
     * The mask size is stored before drawing so onDrawMattingMask uses this frame's size. For
     * example, SDK output texture 5 with mask texture 9 is combined by onDrawMattingMask, and its
     * id replaces 5; with matting off, 5 is returned as is.
     */
    private int processPortraitMatting(int textureId, int width, int height, BytedEffectConstants.Rotation orientation) {
        if (isMattingOn) {
            int maskTextureId = mPortraitMattingManager.detectPortraitMatting(textureId, width, height, orientation, mMaskWidth, mMaskHeight);
            mEffectManager.setMattingMaskSize(mMaskWidth[0], mMaskHeight[0]);
            textureId = mEffectManager.onDrawMattingMask(textureId, maskTextureId, width, height);

        }
        return textureId;
    }

    /**
     * Returns -200 before initLannetroEffect succeeds, and -202 when a non-empty path is rejected. An
     * empty path clears the sticker and turns matting off, returning 0.
     */
    public int setEffectSticker(String resPath) {
        if (!mInited) {
            return -200;
        }
        Log.d(TAG, "setEffectSticker:" + resPath);
        // The path is cached before its outcome is known, so a rejected path is still replayed by
        // recoverStatus after the next init.
        mStickerResource = resPath;
        int ret = EFFECT_INIT_SUCCESS;
        if (TextUtils.isEmpty(resPath)) {
            isMattingOn = false;
            mEffectManager.setEffectSticker(resPath);
        } else {
            // The boolean from EffectManager serves both as acceptance of the path and as the
            // matting switch.
            isMattingOn = mEffectManager.setEffectSticker(resPath);
            if (!isMattingOn) {
                ret = -202;
            }
        }

        return ret;
    }

    public void setCameraPosition(boolean isFront) {
        mEffectSDKProtocol.setCameraPosition(isFront);
    }

    /**
     * Restores the sticker, then the storyboard pair, then the split value, so the saved value
     * applies to the restored filters. The path and intensity from setFilter are not cached and
     * are not restored.
     */
    private void recoverStatus() {
        if (!TextUtils.isEmpty(mStickerResource)) {
            setEffectSticker(mStickerResource);
        }
        if (!TextUtils.isEmpty(mLeftFilterResource) && !TextUtils.isEmpty(mRightFilterResource)) {
            setStoryboardFilter(mLeftFilterResource, mRightFilterResource);
        }
        updateStoryboardProcess(mFilterProcess);
    }

    public boolean setFilter(String residePath) {
        if (!mInited) {
            return false;
        }
        // Unlike setStoryboardFilter, nothing is cached here.
        return mEffectManager.setFilter(residePath);
    }

    public boolean setStoryboardFilter(String leftFilterResource, String rightFilterResource) {
        if (!mInited) {
            return false;
        }
        // Cached before the result is known, so a rejected pair is still replayed after re-init.
        mLeftFilterResource = leftFilterResource;
        mRightFilterResource = rightFilterResource;
        return mEffectManager.setStoryboardFilter(leftFilterResource, rightFilterResource);
    }

    public void updateStoryboardProcess(float value) {
        if (!mInited) {
            return;
        }
        mFilterProcess = value;
        mEffectManager.updateStoryboardProcess(value);
    }

    /**
     * Once initialized this returns true regardless of what EffectManager does with the value.
     */
    public boolean updateFilterIntensity(float value) {
        if (!mInited) {
            return false;
        }
        mEffectManager.updateFilterIntensity(value);
        return true;
    }

    /**
     * Goes to the SDK directly, with no mInited gate and no caching, unlike setEffectSticker.
     */
    public int setSticker(String stickerPath) {
        Log.d(TAG, "setSticker: " + stickerPath);
        return mEffectSDKProtocol.setSticker(stickerPath);
    }

    public boolean resetSticker() {
        return mEffectSDKProtocol.resetSticker();
    }

    public float enableBeauty(Integer type, boolean enable) {
        return mEffectSDKProtocol.enableBeauty(type, enable);
    }

    public boolean updateBeautyIntensity(Integer type, float progress) {
        return mEffectSDKProtocol.updateBeautyIntensity(type, progress);
    }

    public int setMakeupGroup(String path, boolean reset) {
        return mEffectSDKProtocol.setMakeupGroup(path, reset);
    }

    public void setMakeupStatus(boolean status) {
        mEffectSDKProtocol.setMakeupStatus(status);
    }

    public int setMakeupType(MakeupType type, String path, boolean reset) {
        return mEffectSDKProtocol.setMakeupType(type, path, reset);
    }

    public void setMakeupIntensity(MakeupType type, String key, float progress) {
        mEffectSDKProtocol.setMakeupIntensity(type, key, progress);
    }

    public void setBeautyOn(boolean isOn) {
        mEffectSDKProtocol.setBeautyOn(isOn);
    }

    public void closeBeautyFace() {
        mEffectSDKProtocol.closeBeautyFace();
    }

    public void closeReshape() {
        mEffectSDKProtocol.closeReshape();
    }

    public void closeMakeupBlusher() {
        mEffectSDKProtocol.closeMakeupBlusher();
    }

    public void closeMakeupLip() {
        mEffectSDKProtocol.closeMakeupLip();
    }

    public void closeMakeupFacial() {
        mEffectSDKProtocol.closeMakeupFacial();
    }

    public void closeMakeupPupil() {
        mEffectSDKProtocol.closeMakeupPupil();
    }

    public void closeMakeupHair() {
        mEffectSDKProtocol.closeMakeupHair();
    }

    public void closeMakeupEyeshadow() {
        mEffectSDKProtocol.closeMakeupEyeshadow();
    }

    public void closeMakeupEyebrow() {
        mEffectSDKProtocol.closeMakeupEyebrow();
    }

    public void closeMakeup() {
        mEffectSDKProtocol.closeMakeup();
    }
}
