/*
 * Wraps a RenderManager and an EffectTextureRender so callers can initialise the effect engine,
 * run camera textures through it and draw the result on screen. initEffectSDK must succeed before
 * the other render calls are useful, and a volatile flag stops repeated initialisation until
 * release clears it. The sticker path, node list and saved node values passed to the setters are
 * remembered so that recoverStatus can apply them again, for example after the renderer is
 * released and set up anew.
 */
package com.galviza.lannetro.effect.sdk;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.RenderManager;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.render.EffectTextureRender;
import com.galviza.lannetro.effect.utils.LogUtils;
import com.galviza.lannetro.effect.utils.ResourceHelper;
import com.galviza.lannetro.tool.constants.EffectConstants;

import java.util.HashSet;
import java.util.Set;

public final class BEEffectSDK {

    /**
     * Last node list given to setComposeNodes; it starts empty so recoverStatus skips nodes until
     * a list has been set.
     */
    private String[] mComposeNodes = {};
    private final Context mContext;
    private OnEffectListener mOnEffectListener;
    private final RenderManager mRenderManager;
    private final EffectTextureRender mEffectTextureRender;
    private String mStickerResource;

    /**
     * True only after an init that returned 0; volatile so a thread calling initEffectSDK sees a
     * release made on another thread.
     */
    private volatile boolean mInitEffectSDK = false;

    /**
     * Node values saved through updateComposeNode(node, true), replayed by recoverStatus and
     * dropped when an empty node list is set.
     */
    private final Set<ComposerNode> mSavedComposerNodes = new HashSet<>();

    public BEEffectSDK(Context context) {
        mContext = context;
        mRenderManager = new RenderManager();
        mEffectTextureRender = new EffectTextureRender();
    }

    public boolean getAvailableFeatures(String[] featureId) {
        return mRenderManager.getAvailableFeatures(featureId);
    }

    public BefFaceInfo getFaceDetectResult() {
        return mRenderManager.getFaceDetectResult();
    }

    /**
     * Returns the init code (0 on success), or -1 if an exception escapes; the listener hears of
     * success or of the code, or of -1001 on an exception.
     */
    private int initEffect(Context context) {
        LogUtils.d("Effect SDK version =" + mRenderManager.getSDKVersion());
        try {
            String modelDir = ResourceHelper.getModelDir(context);
            String licensePath = ResourceHelper.getLicensePath(context);

            int ret = mRenderManager.init(context, modelDir, licensePath);
            if (ret != 0) {
                LogUtils.e("mRenderManager.init failed!! ret =" + ret);
                if (mOnEffectListener != null) {
                    mOnEffectListener.onEffectFailed(ret);
                }
            } else {
                mRenderManager.set3Buffer(false);
                LogUtils.e("mRenderManager.init success = " + ret);
                if (mOnEffectListener != null) {
                    mOnEffectListener.onEffectSuccess();
                }
            }
            return ret;
        } catch (Exception e) {
            e.printStackTrace();
            if (mOnEffectListener != null) {
                mOnEffectListener.onEffectFailed(-1001);
            }
        }
        return -1;
    }

    /**
     * Safe to call repeatedly: once init has succeeded it returns 0 at once, and a failed attempt
     * leaves the flag false so the next call tries again.
     */
    public int initEffectSDK() {
        if (mInitEffectSDK) {
            return 0;
        }
        int ret = initEffect(mContext);
        mInitEffectSDK = (ret == 0);
        return ret;
    }

    public int processTexture(int inputTexId, int width, int height,
            BytedEffectConstants.Rotation rotation, long timeStamp) {
        // The texture from prepareTexture is the render target; if processing fails the input id
        // is returned so the caller still has a texture to draw.
        int result = mEffectTextureRender.prepareTexture(width, height);
        if (!mRenderManager.processTexture(inputTexId, result, width, height,
                rotation, timeStamp)) {
            return inputTexId;
        }
        return result;
    }

    public void recoverStatus() {
        // Sticker first, then the node list, then each saved value, so values are sent only after
        // the node list has been applied again.
        if (!TextUtils.isEmpty(mStickerResource)) {
            setSticker(mStickerResource);
        }
        if (mComposeNodes.length > 0) {
            setComposeNodes(mComposeNodes);
            for (ComposerNode node : mSavedComposerNodes) {
                updateComposeNode(node, false);
            }
        }
    }

    public void release() {
        mRenderManager.release();
        mEffectTextureRender.release();
        // Clearing the flag lets a later initEffectSDK set the renderer up again.
        mInitEffectSDK = false;
    }

    public int setComposeNodes(String[] nodes) {
        // An empty list removes all nodes, so their saved values would no longer apply.
        if (nodes.length == 0) {
            mSavedComposerNodes.clear();
        }
        mComposeNodes = nodes;
        // The renderer gets its own copy while mComposeNodes keeps the caller's array for
        // recoverStatus.
        String[] tempNodes = new String[nodes.length];
        System.arraycopy(nodes, 0, tempNodes, 0, nodes.length);
        return mRenderManager.setComposerNodes(tempNodes);
    }

    public int setSticker(String res) {
        // Stored before the call, so even a sticker that failed to load is applied again by
        // recoverStatus; returns 0 on success, 1 on failure.
        mStickerResource = res;
        boolean ret = mRenderManager.setSticker(res);
        return ret ? 0 : 1;
    }

    public boolean updateComposeNode(ComposerNode node, boolean isSave) {
        if (isSave) {
            // HashSet.add keeps an existing equal element, so removing first makes the passed
            // instance, with its current value, the one kept.
            mSavedComposerNodes.remove(node);
            mSavedComposerNodes.add(node);
        }
        int updateNode = mRenderManager.updateComposerNodes(node.getNode(), node.getKey(), node.getValue());
        return updateNode == 0;
    }

    public void drawFrame(int textureId, EffectConstants.TextureFormat textureFormat, int textureWidth,
            int textureHeight, int screenRotation, boolean isMirror, boolean isRenderOnly) {
        mEffectTextureRender
                .drawFrameOnScreen(textureId, textureFormat, textureWidth, textureHeight,
                        screenRotation, isMirror, isRenderOnly);
    }

    public void onSurfaceChanged(int viewWidth, int viewHeight) {
        // A zero width or height leaves the previous view size unchanged.
        if (viewWidth != 0 && viewHeight != 0) {
            mEffectTextureRender.setViewSize(viewWidth, viewHeight);
        }
    }

    public boolean processTouchEvent(float x, float y) {
        return mRenderManager.processTouchEvent(x, y) == 0;
    }

    public boolean resetSticker() {
        int reset = mRenderManager.resetSticker();
        return reset == 0;
    }

    public void setCameraPosition(boolean isFrontCamera) {
        mRenderManager.setCameraPostion(isFrontCamera);
    }

    public boolean setFilter(String res) {
        return mRenderManager.setFilter(res);
    }

    public void setOnEffectListener(OnEffectListener listener) {
        mOnEffectListener = listener;
    }

    public boolean updateFilterIntensity(float value) {
        return mRenderManager.updateIntensity(BytedEffectConstants.IntensityType.Filter.getId(), value);
    }
}
