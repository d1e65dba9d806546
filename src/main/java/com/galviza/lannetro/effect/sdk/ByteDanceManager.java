/*
 * Turns beauty, makeup and sticker requests into calls on a BEEffectWrapper by keeping active
 * composer nodes in mComposerNodeMap, keyed by node id. A change edits that map, or a clone when
 * nodes are only hidden, and rebuilds a deduplicated node string list with generateComposerNodes.
 * It sends the list through setComposeNodes and then sends intensities through updateComposeNode.
 * Makeup nodes are also kept in mMakeupComposerNodeMap, and a makeup group sticker path is kept in
 * mMakeupGroupResource so setMakeupStatus can set or clear it. The wrapper reports success and
 * failure back to this object, which forwards them to the listener given at construction.
 */
package com.galviza.lannetro.effect.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.items.BeautyItems;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.MakeupType;
import com.galviza.lannetro.effect.log.LogHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ByteDanceManager implements EffectInterface, OnEffectListener {

    /**
     * Created in the constructor with this object as its callback target.
     */
    private final BEEffectWrapper mBEEffectWrapper;
    private static final String TAG = "ByteDanceManager";
    /**
     * Fixed at construction, and may be null, which both callbacks check.
     */
    private final OnEffectListener mEffectListener;
    /**
     * Nodes are stored under their own id, since every put uses getId(), so one node per id.
     */
    private final SparseArray<ComposerNode> mComposerNodeMap = new SparseArray<>();
    /**
     * Only setMakeupType fills or empties it, and setMakeupStatus uses only its size.
     */
    private final SparseArray<ComposerNode> mMakeupComposerNodeMap = new SparseArray<>();
    /**
     * This is null after setSticker or after a group is disabled.
     */
    private String mMakeupGroupResource;
    /**
     * Only setBeautyType calls for items 4, 5 and 6 write this. While it is false,
     * setBeautyIntensity refuses items 4, 5 and 6.
     */
    private volatile boolean mEnableReshape = true;

    public ByteDanceManager(Context context, OnEffectListener listener) {
        mBEEffectWrapper = new BEEffectWrapper(context, this);
        this.mEffectListener = listener;
    }

    @Override
    public boolean getFaceDetectResult() {
        BefFaceInfo faceInfo = mBEEffectWrapper.getFaceDetectResult();
        // The result is true only when the result is non-null and getFace106s() has at least one
        // entry.
        return faceInfo != null && faceInfo.getFace106s().length > 0;
    }

    @Override
    public void onEffectFailed(int code) {
        if (mEffectListener != null) {
            mEffectListener.onEffectFailed(code);
        }
        LogHelper.e(TAG, "onEffectFailed: " + code);
    }

    @Override
    public void onEffectSuccess() {
        // The wrapper's recoverStatus runs before the outer listener is told.
        mBEEffectWrapper.recoverStatus();
        if (mEffectListener != null) {
            mEffectListener.onEffectSuccess();
        }
        LogHelper.i(TAG, "onEffectSuccess");
    }

    @Override
    public boolean resetSticker() {
        LogHelper.i(TAG, "Reset sticker");
        return mBEEffectWrapper.resetSticker();
    }

    @Override
    public boolean setBeautyIntensity(int beautyItem, float value) {
        LogHelper.i(TAG, "Beauty type = " + beautyItem + ", intensity = " + value);
        // Checked before the lookup, so a blocked item 4, 5 or 6 gives false.
        if (!mEnableReshape && (beautyItem == 4 || beautyItem == 5 || beautyItem == 6)) {
            return false;
        }
        ComposerNode node = BeautyItems.getBeautyItems(beautyItem);
        if (node == null) {
            return false;
        }
        // The value is stored on the node. A node with an empty key sends nothing and gives false.
        node.setValue(value);
        return updateComposerIntensity(node);
    }

    @Override
    public void setBeautyOn(boolean flag) {
        LogHelper.i(TAG, "set beauty value = " + flag);
        if (flag) {
            // The live map was never trimmed by the off branch, so sending it again with every
            // intensity restores all nodes.
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            updateComposerNodes(nodes);
            for (int i = 0; i < mComposerNodeMap.size(); i++) {
                updateComposerIntensity(mComposerNodeMap.valueAt(i));
            }
        } else {
            // Only a clone loses these seven ids, so they come back on setBeautyOn(true).
            SparseArray<ComposerNode> composerNodeMap = mComposerNodeMap.clone();
            removeNodesWithType(composerNodeMap, 132864);
            removeNodesWithType(composerNodeMap, 136192);
            removeNodesWithType(composerNodeMap, 135936);
            removeNodesWithType(composerNodeMap, 135680);
            removeNodesWithType(composerNodeMap, 262656);
            removeNodesWithType(composerNodeMap, 263168);
            removeNodesWithType(composerNodeMap, 263680);
            String[] nodes = generateComposerNodes(composerNodeMap);
            updateComposerNodes(nodes);
        }
    }

    @Override
    public float setBeautyType(int beautyItem, boolean value) {
        LogHelper.i(TAG, "Beauty type = " + beautyItem + ", value = " + value);
        // An unknown item gives 0. Otherwise the result is the node's value after the change.
        ComposerNode beautyItems = BeautyItems.getBeautyItems(beautyItem);
        if (beautyItems == null) {
            return 0F;
        }
        // One flag covers items 4, 5 and 6 together.
        if (beautyItem == 4 || beautyItem == 5 || beautyItem == 6) {
            mEnableReshape = value;
        }
        if (value) {
            // The node list is sent first and the intensity second, so the node is in the list
            // when its value is sent.
            mComposerNodeMap.put(beautyItems.getId(), beautyItems);
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            updateComposerNodes(nodes);
            updateComposerIntensity(beautyItems);
        } else {
            removeNodesWithType(mComposerNodeMap, beautyItems.getId());
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            updateComposerNodes(nodes);
            // Other items keep their value untouched, which is what the caller gets back.
            if (beautyItem != 4 && beautyItem != 5 && beautyItem != 6) {
                return beautyItems.getValue();
            }
            // Items 4, 5 and 6 are reset to 0 and that value is sent.
            beautyItems.setValue(0F);
            updateComposerIntensity(beautyItems);
        }
        return beautyItems.getValue();
    }

    @Override
    public int setMakeupGroup(String sticker, boolean enable) {
        LogHelper.i(TAG, "MakeupGroup path = " + sticker + ", value = " + enable);
        int result = 0;
        if (enable) {
            // The path is kept regardless of the returned code.
            result = mBEEffectWrapper.setSticker(sticker);
            mMakeupGroupResource = sticker;
        } else {
            // With no kept group, nothing is sent and 0 is returned.
            if (mMakeupGroupResource != null) {
                result = mBEEffectWrapper.setSticker(null);
            }
            mMakeupGroupResource = null;
        }
        return result;
    }

    @Override
    public void setMakeupIntensity(MakeupType key, String node, float value) {
        LogHelper.i(TAG, "MakeupType = " + key.getId() + ", path = " + node + ", intensity = " + value);
        // Only an active makeup type changes, and the node argument is only logged.
        ComposerNode composerNode = mComposerNodeMap.get(key.getId());
        if (composerNode == null) {
            return;
        }
        composerNode.setValue(value);
        updateComposerIntensity(composerNode);
    }

    @Override
    public void setMakeupStatus(boolean flag) {
        LogHelper.i(TAG, "Makeup status = " + flag);
        if (flag) {
            // The kept group sticker is set again first.
            if (!TextUtils.isEmpty(mMakeupGroupResource)) {
                mBEEffectWrapper.setSticker(mMakeupGroupResource);
            }
            // Without tracked makeup nodes, no list or intensities are sent.
            if (mMakeupComposerNodeMap.size() <= 0) {
                return;
            }
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            updateComposerNodes(nodes);
            for (int i = 0; i < mComposerNodeMap.size(); i++) {
                updateComposerIntensity(mComposerNodeMap.valueAt(i));
            }
        } else {
            // Makeup nodes, if any, are dropped from a clone of the map; the group sticker is
            // cleared either way.
            if (mMakeupComposerNodeMap.size() > 0) {
                // The clone keeps the live map whole for a later setMakeupStatus(true).
                SparseArray<ComposerNode> composerNodeMap = mComposerNodeMap.clone();
                removeNodesWithType(composerNodeMap, 393472);
                removeNodesWithType(composerNodeMap, 394752);
                removeNodesWithType(composerNodeMap, 395008);
                removeNodesWithType(composerNodeMap, 393728);
                removeNodesWithType(composerNodeMap, 395264);
                removeNodesWithType(composerNodeMap, 394240);
                removeNodesWithType(composerNodeMap, 264192);
                String[] nodes = generateComposerNodes(composerNodeMap);
                updateComposerNodes(nodes);
            }
            if (!TextUtils.isEmpty(mMakeupGroupResource)) {
                mBEEffectWrapper.setSticker(null);
            }
        }
    }

    @Override
    public int setMakeupType(MakeupType key, String node, boolean flag) {
        LogHelper.i(TAG, "MakeupType = " + key.getId() + ", path = " + node + ", value = " + flag);
        // A kept group sticker is cleared, but the path stays, so setMakeupStatus(true) can set it
        // again.
        if (!TextUtils.isEmpty(mMakeupGroupResource)) {
            mBEEffectWrapper.setSticker(null);
        }
        int result;
        if (flag) {
            // New makeup nodes start at 0.4 and replace any node with the same id in both maps.
            ComposerNode composerNode = new ComposerNode(key.getId(),
                    node, key.getKey(), 0.4F);
            mComposerNodeMap.put(composerNode.getId(), composerNode);
            // Both maps share this one object.
            mMakeupComposerNodeMap.put(composerNode.getId(), composerNode);
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            result = updateComposerNodes(nodes);
            updateComposerIntensity(composerNode);
        } else {
            removeNodesWithType(mComposerNodeMap, key.getId());
            removeNodesWithType(mMakeupComposerNodeMap, key.getId());
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            // The setComposeNodes code is returned, while the intensity result is not.
            result = updateComposerNodes(nodes);
        }
        return result;
    }

    @Override
    public int setSticker(String node) {
        LogHelper.i(TAG, "Sticker = " + node);
        // A plain sticker replaces the group, so the kept path is dropped.
        mMakeupGroupResource = null;
        return mBEEffectWrapper.setSticker(node);
    }

    /**
     * Node strings are taken in ascending key order and duplicates are skipped. Strings of nodes
     * for which isAhead is true are inserted at index 0, so they end up ahead of the rest in
     * reverse key order. For example, ahead keys 393472 then 393728 give [393728's, 393472's,
     * others].
     */
    private String[] generateComposerNodes(SparseArray<ComposerNode> composerNodes) {
        List<String> nodeList = new ArrayList<>();
        Set<String> nodeSet = new HashSet<>();
        for (int i = 0; i < composerNodes.size(); i++) {
            ComposerNode composerNode = composerNodes.valueAt(i);
            if (!nodeSet.contains(composerNode.getNode())) {
                nodeSet.add(composerNode.getNode());
                if (isAhead(composerNode)) {
                    nodeList.add(0, composerNode.getNode());
                } else {
                    nodeList.add(composerNode.getNode());
                }
            }
        }
        return nodeList.toArray(new String[0]);
    }

    /**
     * Only the index of a kept entry advances, because removeAt shifts later entries down. Keys
     * equal node ids, so at most one entry matches.
     */
    private void removeNodesWithType(SparseArray<ComposerNode> sparseArray, int filterId) {
        for (int i = 0; i < sparseArray.size(); ) {
            ComposerNode node = sparseArray.valueAt(i);
            if (node == null) {
                break;
            }
            if (node.getId() == filterId) {
                sparseArray.removeAt(i);
            } else {
                i++;
            }
        }
    }

    /**
     * This gives false without an engine call when the key is null or empty.
     */
    private boolean updateComposerIntensity(ComposerNode beautyItems) {
        if (TextUtils.isEmpty(beautyItems.getKey())) {
            return false;
        }
        return mBEEffectWrapper.updateComposeNode(beautyItems, true);
    }

    // Nodes of the makeup group are placed at the front of the node list
    private boolean isAhead(ComposerNode composerNode) {
        // For example, 394240 & 0xffff0000 is 393216, so that node is ahead.
        return (composerNode.getId() & 0xffff0000) == 393216;
    }

    private int updateComposerNodes(String[] nodeResult) {
        return mBEEffectWrapper.setComposeNodes(nodeResult);
    }

    @Override
    public int onInit() {
        return mBEEffectWrapper.onInit();
    }

    @Override
    public void onRelease() {
        mBEEffectWrapper.onRelease();
    }

    @Override
    public int processTexture(int textureId, int width, int height, int mirror, BytedEffectConstants.Rotation rotation, long time) {
        return mBEEffectWrapper.processTexture(textureId, width, height, rotation, time);
    }

    @Override
    public void setCameraPosition(boolean front) {
        mBEEffectWrapper.setCameraPosition(front);
    }
}
