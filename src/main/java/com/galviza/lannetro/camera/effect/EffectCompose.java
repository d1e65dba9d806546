/*
 * Bundles three texture processors behind one facade that a camera pipeline drives per frame and
 * per user setting: a beautify pass, an optional EffectProxy and an EffectFilter. processTexture
 * chains them in that order, each stage taking the previous stage's output texture id, and a null
 * EffectProxy passes the id through unchanged. Setters route each feature to the processor that
 * owns it and report results by posting numbered messages to the caller's Handler. onInit and
 * onRelease bracket the processors' lifetimes. The EffectProxy exists only when synchronous
 * creation was requested and its construction did not throw.
 */
package com.galviza.lannetro.camera.effect;

import android.content.Context;
import android.opengl.EGL14;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Message;
import android.util.Pair;

import com.galviza.lannetro.camera.contract.StickerType;
import com.galviza.lannetro.effect.beauty.Beautify1;
import com.galviza.lannetro.effect.beauty.IBeautify;
import com.galviza.lannetro.effect.core.EffectFilter;
import com.galviza.lannetro.effect.core.EffectProxy;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.type.MakeupType;
import com.galviza.lannetro.effect.utils.ResourceHelper;
import com.galviza.lannetro.effect.log.LogHelper;

public final class EffectCompose {

    private static final String TAG = "EffectCompose";
    private final Context mContext;
    private final GLSurfaceView mGLSurfaceView;
    private final IBeautify mBeautifyProxy;
    private final EffectFilter mEffectFilter;
    private EffectProxy mEffectProxy;
    private final OnEffectListener mOnEffectListener;
    private final Handler mHandler;
    /**
     * Gates EffectProxy creation. A later change through setSyncCreateEffect only matters at the
     * next repeatingInitEffect, and turning it off never removes a proxy that already exists.
     */
    private boolean mSyncCreateEffect;
    /**
     * Path from ResourceHelper, handed to the beautify pass as its white source in the delayed
     * setup after onInit and again on every repeatingInitEffect.
     */
    private final String mWhiteSource;

    public EffectCompose(Context context, GLSurfaceView glSurfaceView, Handler handler, boolean createEffectSync, OnEffectListener listener) {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        mHandler = handler;
        mSyncCreateEffect = createEffectSync;
        mOnEffectListener = listener;
        mWhiteSource = ResourceHelper.getBeautyFilterPath(context);
        // Runs before mEffectFilter and mBeautifyProxy are assigned, but it only reads mContext,
        // mOnEffectListener and mSyncCreateEffect, which are already set above.
        onCreateEffectProxy();
        mEffectFilter = new EffectFilter(context);
        mBeautifyProxy = new Beautify1();
    }

    /**
     * Creates the EffectProxy at most once, and only when sync creation is on. Catching Throwable
     * means errors as well as exceptions leave mEffectProxy null; every EffectProxy call here is
     * null-checked, so those features then silently do nothing.
     */
    private void onCreateEffectProxy() {
        try {
            if (mSyncCreateEffect && mEffectProxy == null) {
                mEffectProxy = new EffectProxy(mContext, mOnEffectListener);
                LogHelper.i(TAG, "Create EffectProxy");
            }
        } catch (Throwable e) {
            mEffectProxy = null;
            LogHelper.e(TAG, "Create EffectProxy error: " + e.getMessage());
        }
    }

    // messageId becomes Message.what for the handler's owner
    private void postMessage(int messageId, Object object) {
        // Without a Handler, results are dropped and the caller gets no reply message.
        if (mHandler != null) {
            Message message = mHandler.obtainMessage(messageId);
            message.obj = object;
            mHandler.sendMessage(message);
        }
    }

    /**
     * With no GLSurfaceView the runnable is dropped rather than run on the current thread.
     */
    private void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(runnable);
        }
    }

    /**
     * Waits 500 ms on the Handler's thread, then hops to the GL thread. The native-handle check
     * skips setting the white source when no EGL context is current there, but the filter's
     * recoverStatus still runs.
     */
    private void setBeautyFilter() {
        if (mHandler != null) {
            mHandler.postDelayed(() -> {
                runOnGLThread(() -> {
                    if (mBeautifyProxy != null && EGL14.eglGetCurrentContext().getNativeHandle() != 0) {
                        LogHelper.i(TAG, "setBeautyFilter");
                        mBeautifyProxy.setBeautifyWhiteSource(mWhiteSource);
                    }
                    if (mEffectFilter != null) {
                        mEffectFilter.recoverStatus();
                    }
                });
            }, 500);
        }
    }

    /**
     * beautyType 0 goes to smoothing and 1 to whitening on the beautify pass; any other value is
     * forwarded to EffectProxy, and its float result is posted as message 3. Example:
     * enableBeauty(2, true) with a null EffectProxy does nothing and posts nothing.
     */
    public void enableBeauty(int beautyType, boolean enable) {
        if (beautyType == 0) {
            if (mBeautifyProxy != null) {
                mBeautifyProxy.setBeautifySmooth(enable);
            }
        } else if (beautyType == 1) {
            if (mBeautifyProxy != null) {
                mBeautifyProxy.setBeautifyWhite(enable);
            }
        } else {
            if (mEffectProxy != null) {
                float beautyStatus = mEffectProxy.setBeautyType(beautyType, enable);
                postMessage(3, beautyStatus);
            }
        }
    }

    /**
     * Toggles both processors together, skipping a null EffectProxy.
     */
    public void enableBeautyFace(boolean enable) {
        if (mEffectProxy != null) {
            mEffectProxy.enableBeautyFace(enable);
        }
        if (mBeautifyProxy != null) {
            mBeautifyProxy.enableBeautify(enable);
        }
    }

    /**
     * Initialises the filter, the beautify pass and EffectProxy in that order, posts EffectProxy's
     * init return code as message 8, then schedules the delayed white-source setup.
     */
    public void onInit() {
        if (mEffectFilter != null) {
            mEffectFilter.onInit();
        }
        if (mBeautifyProxy != null) {
            mBeautifyProxy.onInitBeauty();
        }
        if (mEffectProxy != null) {
            LogHelper.i(TAG, "EffectProxy init");
            int ret = mEffectProxy.onInit();
            postMessage(8, ret);
        }
        setBeautyFilter();
    }

    /**
     * Releases all three processors but keeps the EffectProxy reference, so a later onInit
     * reinitialises the same instance.
     */
    public void onRelease() {
        if (mEffectFilter != null) {
            mEffectFilter.onRelease();
        }
        if (mBeautifyProxy != null) {
            mBeautifyProxy.releaseBeautify();
        }
        if (mEffectProxy != null) {
            mEffectProxy.onRelease();
        }
        LogHelper.i(TAG, "EffectProxy release");
    }

    public int processBeauty(int textureId, int width, int height) {
        if (mBeautifyProxy != null) {
            textureId = mBeautifyProxy.processBeauty(textureId, width, height);
        }
        return textureId;
    }

    /**
     * This overload, with camera facing and timestamp, runs EffectProxy; the three-argument
     * processEffect below runs EffectFilter instead.
     */
    public int processEffect(int textureId, int width, int height, int cameraFace, long time) {
        if (mEffectProxy != null) {
            textureId = mEffectProxy.processTexture(textureId, width, height, cameraFace, time);
        }
        return textureId;
    }
    /**
     * Not part of processTexture, so callers that want this filter pass must call it themselves.
     */
    public int processFilter(int textureId, int width, int height) {
        if (mEffectFilter != null) {
            textureId = mEffectFilter.processFilter(textureId, width, height);
        }
        return textureId;
    }

    public int processEffect(int textureId, int width, int height) {
        if (mEffectFilter != null) {
            textureId = mEffectFilter.processEffect(textureId, width, height);
        }
        return textureId;
    }

    /**
     * Beauty output feeds EffectProxy, whose output feeds EffectFilter.processEffect, and the last
     * id is returned.
     */
    public int processTexture(int textureId, int width, int height, int cameraFace, long time) {
        textureId = processBeauty(textureId, width, height);
        textureId = processEffect(textureId, width, height, cameraFace, time);
        return processEffect(textureId, width, height);
    }

    /**
     * Re-applies the white source and retries EffectProxy creation, so a proxy can first appear
     * here after setSyncCreateEffect(true). It then re-inits the proxy and posts the result as
     * message 8, as onInit does.
     */
    public void repeatingInitEffect() {
        if (mBeautifyProxy != null) {
            mBeautifyProxy.setBeautifyWhiteSource(mWhiteSource);
        }
        onCreateEffectProxy();
        if (mEffectProxy != null) {
            LogHelper.i(TAG, "EffectProxy repeating init");
            int ret = mEffectProxy.onInit();
            postMessage(8, ret);
        }
    }

    /**
     * Posts the raw face-detect result object as message 6; nothing is posted without an
     * EffectProxy.
     */
    public void requestFaceDetect() {
        if (mEffectProxy != null) {
            Object result = mEffectProxy.getFaceDetectResult();
            postMessage(6, result);
        }
    }

    public void resetSticker() {
        if (mEffectProxy != null) {
            boolean ret = mEffectProxy.resetSticker();
            postMessage(7, ret);
        }
    }

    /**
     * Same routing as enableBeauty: 0 and 1 set the beautify intensities, and other types go to
     * EffectProxy, whose boolean result is posted as message 4.
     */
    public void setBeautyIntensity(int beautyType, float intensity) {
        if (beautyType == 0) {
            if (mBeautifyProxy != null) {
                mBeautifyProxy.setBeautifySmoothIntensity(intensity);
            }
        } else if (beautyType == 1) {
            if (mBeautifyProxy != null) {
                mBeautifyProxy.setBeautifyWhiteIntensity(intensity);
            }
        } else {
            if (mEffectProxy != null) {
                boolean beautyIndex = mEffectProxy.setBeautyIntensity(beautyType, intensity);
                postMessage(4, beautyIndex);
            }
        }
    }

    /**
     * Posts the filter's boolean result as message 0. setFilterIntensity uses message 1, and
     * setFilterRatio posts nothing.
     */
    public void setFilter(String dir, String path) {
        if (mEffectFilter != null) {
            boolean code = mEffectFilter.setFilter(dir, path);
            postMessage(0, code);
        }
    }

    public void setFilterIntensity(float intensity) {
        if (mEffectFilter != null) {
            boolean code = mEffectFilter.updateFilterIntensity(intensity);
            postMessage(1, code);
        }
    }

    public void setFilterRatio(float progress) {
        if (mEffectFilter != null) {
            mEffectFilter.updateFilterProgress(progress);
        }
    }

    /**
     * The reply, message 12, is sent only when result is true. It pairs the status with the
     * caller's requestCode so replies can be matched to requests.
     */
    public void setMakeupGroup(String group, boolean mirror, boolean result, int requestCode) {
        if (mEffectProxy != null) {
            int status = mEffectProxy.setMakeupGroup(group, mirror);
            if (result) {
                postMessage(12, new Pair<>(status, requestCode));
            }
        }
    }

    public void setMakeupIntensity(MakeupType makeupType, String dir, float intensity) {
        if (mEffectProxy != null) {
            mEffectProxy.setMakeupIntensity(makeupType, dir, intensity);
        }
    }

    public void setMakeupStatus(boolean status) {
        if (mEffectProxy != null) {
            mEffectProxy.setMakeupStatus(status);
        }
    }

    /**
     * Like setMakeupGroup, but the reply is message 11.
     */
    public void setMakeupType(MakeupType makeupType, String path, boolean mirror, boolean result, int requestCode) {
        if (mEffectProxy != null) {
            int status = mEffectProxy.setMakeupType(makeupType, path, mirror);
            if (result) {
                postMessage(11, new Pair<>(status, requestCode));
            }
        }
    }

    /**
     * The two sticker types exclude each other: choosing one clears the other processor's sticker
     * by passing null, then sets the new sticker and posts its int code as message 2. Any other
     * StickerType value changes nothing.
     */
    public void setSticker(StickerType type, String stickerSource) {
        if (type == StickerType.TS_STICKER_TYPE) {
            if (mEffectProxy != null) {
                mEffectProxy.setSticker(null);
            }
            if (mEffectFilter != null) {
                int code = mEffectFilter.setSticker(stickerSource);
                postMessage(2, code);
            }
        } else if (type == StickerType.BE_STICKER_TYPE) {
            if (mEffectFilter != null) {
                mEffectFilter.setSticker(null);
            }
            if (mEffectProxy != null) {
                int code = mEffectProxy.setSticker(stickerSource);
                postMessage(2, code);
            }
        }
    }

    /**
     * Only stores the flag; nothing is created or destroyed until repeatingInitEffect calls
     * onCreateEffectProxy again.
     */
    public void setSyncCreateEffect(boolean sync) {
        LogHelper.i(TAG, "sync create effect = " + sync);
        mSyncCreateEffect = sync;
    }
}
