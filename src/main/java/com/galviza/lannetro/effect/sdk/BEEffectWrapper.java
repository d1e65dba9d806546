/*
 * Holds the same effect pipeline as a plain wrapper: one RenderManager renders each camera texture
 * into a texture from an EffectTextureRender. The listener is fixed at construction, and onInit
 * reports its result to it without any guard, so each call initialises again. The sticker path,
 * node list and saved node values are remembered so recoverStatus can send them to the renderer
 * again.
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
import com.galviza.lannetro.effect.utils.ResourceHelper;
import com.galviza.lannetro.effect.log.LogHelper;

import java.util.HashSet;
import java.util.Set;

public final class BEEffectWrapper {
    private static final String TAG = "BEEffectWrapper";

    /**
     * Kept for recoverStatus; stays empty until setComposeNodes is called.
     */
    private String[] mComposeNodes = {};
    private final Context mContext;
    private final OnEffectListener mOnEffectListener;
    private final RenderManager mRenderManager;
    private final EffectTextureRender mEffectTextureRender;
    private String mStickerResource;

    /**
     * Values saved by updateComposeNode(node, true); cleared when an empty node list is set.
     */
    private final Set<ComposerNode> mSavedComposerNodes = new HashSet<>();

    public BEEffectWrapper(Context context, OnEffectListener listener) {
        mContext = context;
        mOnEffectListener = listener;
        mRenderManager = new RenderManager();
        mEffectTextureRender = new EffectTextureRender();
    }

    public BefFaceInfo getFaceDetectResult() {
        return mRenderManager.getFaceDetectResult();
    }

    /**
     * Returns the renderer's init code, 0 meaning success, or -1 after an exception, which the
     * listener receives as -1001.
     */
    public final int onInit() {
        try {
            String modelDir = ResourceHelper.getModelDir(mContext);
            String licensePath = ResourceHelper.getLicensePath(mContext);

            int ret = mRenderManager.init(mContext, modelDir, licensePath);
            if (ret != 0) {
                if (mOnEffectListener != null) {
                    mOnEffectListener.onEffectFailed(ret);
                }
            } else {
                // Both settings are applied only after a successful init.
                mRenderManager.setPipeline(false);
                mRenderManager.set3Buffer(false);
                if (mOnEffectListener != null) {
                    mOnEffectListener.onEffectSuccess();
                }
            }
            return ret;
        } catch (Exception e) {
            LogHelper.e(TAG, "Init exception : " + e.getMessage());
            if (mOnEffectListener != null) {
                mOnEffectListener.onEffectFailed(-1001);
            }
            return -1;
        }
    }

    /**
     * Frees the renderer and the render texture; nothing here blocks a later onInit.
     */
    public void onRelease() {
        mRenderManager.release();
        mEffectTextureRender.release();
    }

    public int processTexture(int inputTexId, int width, int height,
                                      BytedEffectConstants.Rotation rotation, long timeStamp) {
        int result = mEffectTextureRender.prepareTexture(width, height);
        // On a failed render the input id comes back, so callers can draw that texture unchanged.
        if (!mRenderManager.processTexture(inputTexId, result, width, height,
                rotation, timeStamp)) {
            return inputTexId;
        }
        return result;
    }

    public void recoverStatus() {
        if (!TextUtils.isEmpty(mStickerResource)) {
            setSticker(mStickerResource);
        }
        // Saved values are only replayed when a node list exists, and only after that list has
        // been sent again.
        if (mComposeNodes.length > 0) {
            setComposeNodes(mComposeNodes);
            for (ComposerNode node : mSavedComposerNodes) {
                updateComposeNode(node, false);
            }
        }
    }

    public int setComposeNodes(String[] nodes) {
        // Clearing here keeps recoverStatus from replaying values for nodes that are no longer
        // set.
        if (nodes.length == 0) {
            mSavedComposerNodes.clear();
        }
        mComposeNodes = nodes;
        String[] tempNodes = new String[nodes.length];
        // The renderer receives a copy; mComposeNodes holds the caller's array.
        System.arraycopy(nodes, 0, tempNodes, 0, nodes.length);
        return mRenderManager.setComposerNodes(tempNodes);
    }

    public int setSticker(String res) {
        // Remembered even if setSticker fails; 0 means success and 1 failure.
        mStickerResource = res;
        boolean ret = mRenderManager.setSticker(res);
        return ret ? 0 : 1;
    }

    public boolean updateComposeNode(ComposerNode node, boolean isSave) {
        if (isSave) {
            // Remove then add makes this instance replace any equal one already saved, since
            // HashSet.add would keep the old element.
            mSavedComposerNodes.remove(node);
            mSavedComposerNodes.add(node);
        }
        int updateNode = mRenderManager.updateComposerNodes(node.getNode(), node.getKey(), node.getValue());
        return updateNode == 0;
    }

    public boolean resetSticker() {
        int reset = mRenderManager.resetSticker();
        return reset == 0;
    }

    public void setCameraPosition(boolean isFrontCamera) {
        mRenderManager.setCameraPostion(isFrontCamera);
    }
}
