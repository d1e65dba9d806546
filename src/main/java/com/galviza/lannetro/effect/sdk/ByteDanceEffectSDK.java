/*
 * Adapts an effect engine wrapper, BEEffectSDK, to EffectSDKInterface by keeping the active
 * composer nodes in mComposerNodeMap, keyed by node id. Most switches edit that map or a clone of
 * it. They rebuild a deduplicated list of node strings with generateComposerNodes, send it with
 * setComposeNodes, and then send node intensities, always after the list. Makeup nodes are also
 * tracked in mMakeupComposerNodeMap, and a whole makeup group is applied as a sticker whose path
 * is kept in mMakeupGroupResource. Engine success and failure callbacks pass through this class to
 * an optional outer listener.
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

public class ByteDanceEffectSDK implements EffectSDKInterface, OnEffectListener {

    /**
     * Every engine call of this class goes through this wrapper, which is created in the
     * constructor with this object as its listener.
     */
    private final BEEffectSDK mBEEffectWrapper;
    private static final String TAG = "ByteDanceEffectSDK";
    /**
     * Each node is stored under its own id, because every put in this class uses getId(), so an id
     * appears at most once and a new node replaces an older one with the same id. Every node list
     * sent to the engine is built from this map or from a clone of it.
     */
    private final SparseArray<ComposerNode> mComposerNodeMap = new SparseArray<>();
    /**
     * Filled and emptied only by setMakeupType. setMakeupStatus checks only whether it is empty
     * and takes the nodes themselves from mComposerNodeMap.
     */
    private final SparseArray<ComposerNode> mMakeupComposerNodeMap = new SparseArray<>();
    /**
     * Set through setOnEffectListener, and both callbacks skip it while it is null.
     */
    private OnEffectListener mOnEffectListener;
    /**
     * Path of the group sticker last enabled with setMakeupGroup. It is null after that group is
     * disabled or after setSticker, and while it is null setMakeupStatus neither sets nor clears a
     * group sticker.
     */
    private String mMakeupGroupResource;
    /**
     * Only enableBeauty calls for items 4, 5 and 6 write this. While it is false,
     * updateBeautyIntensity rejects items 4, 5 and 6.
     */
    private volatile boolean mEnableReshape = true;

    public ByteDanceEffectSDK(Context context) {
        mBEEffectWrapper = new BEEffectSDK(context);
        // Wrapper callbacks arrive in onEffectSuccess and onEffectFailed below.
        mBEEffectWrapper.setOnEffectListener(this);
    }

    @Override
    public void closeBeautyFace() {
        // These ids are removed from the live map, so unlike setBeautyOn(false), which edits only
        // a clone, a later setBeautyOn(true) does not bring them back.
        removeNodesWithType(mComposerNodeMap, 65792);
        removeNodesWithType(mComposerNodeMap, 66048);
        removeNodesWithType(mComposerNodeMap, 66304);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeMakeup() {
        // An id that is not in the map is left as it is, so calling this with some makeup types
        // already closed still works.
        removeNodesWithType(mComposerNodeMap, 393728);
        removeNodesWithType(mComposerNodeMap, 395008);
        removeNodesWithType(mComposerNodeMap, 394752);
        removeNodesWithType(mComposerNodeMap, 395264);
        removeNodesWithType(mComposerNodeMap, 394496);
        removeNodesWithType(mComposerNodeMap, 393472);
        removeNodesWithType(mComposerNodeMap, 394240);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeMakeupBlusher() {
        // Each single close removes one id and then sends the whole remaining list, because
        // setComposeNodes is always given the full set of active node strings.
        removeNodesWithType(mComposerNodeMap, 393728);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeMakeupEyebrow() {
        removeNodesWithType(mComposerNodeMap, 395008);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeMakeupEyeshadow() {
        removeNodesWithType(mComposerNodeMap, 394752);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeMakeupFacial() {
        removeNodesWithType(mComposerNodeMap, 395264);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeMakeupHair() {
        removeNodesWithType(mComposerNodeMap, 394496);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeMakeupLip() {
        removeNodesWithType(mComposerNodeMap, 393472);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeMakeupPupil() {
        removeNodesWithType(mComposerNodeMap, 394240);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public void closeReshape() {
        // Only these two ids are dropped, and other beauty nodes stay in the list.
        removeNodesWithType(mComposerNodeMap, 132864);
        removeNodesWithType(mComposerNodeMap, 136192);

        String[] nodes = generateComposerNodes(mComposerNodeMap);
        updateComposerNodes(nodes);
    }

    @Override
    public float enableBeauty(Integer beautyItem, boolean enable) {
        LogHelper.i(TAG, "enableBeauty item = " + beautyItem + ", flag = " + enable);
        ComposerNode beautyItems = BeautyItems.getBeautyItems(beautyItem);
        if (beautyItems == null) {
            return 0F;
        }
        // Items 4, 5 and 6 share one flag. Turning any of them off blocks intensity updates for
        // all three until one of them is turned on again.
        if (beautyItem == 4 || beautyItem == 5 || beautyItem == 6) {
            mEnableReshape = enable;
        }
        if (enable) {
            // This replaces any node already stored under the same id.
            mComposerNodeMap.put(beautyItems.getId(), beautyItems);
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            updateComposerNodes(nodes);
            // The intensity is sent only after the node list that now contains this node.
            updateComposerIntensity(beautyItems);
        } else {
            removeNodesWithType(mComposerNodeMap, beautyItems.getId());
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            updateComposerNodes(nodes);
            // Other items keep their stored value and send no intensity when turned off.
            if (beautyItem != 4 && beautyItem != 5 && beautyItem != 6) {
                return beautyItems.getValue();
            }
            // For items 4, 5 and 6 the value is reset to 0 and sent, even though the node has just
            // left the list.
            beautyItems.setValue(0F);
            updateComposerIntensity(beautyItems);
        }
        return beautyItems.getValue();
    }

    @Override
    public boolean getFaceDetectResult() {
        BefFaceInfo faceInfo = mBEEffectWrapper.getFaceDetectResult();
        // The result is true only for a non-null result whose getFace106s() array has at least one
        // entry.
        return faceInfo != null && faceInfo.getFace106s().length > 0;
    }

    @Override
    public void onEffectFailed(int code) {
        if (mOnEffectListener != null) {
            mOnEffectListener.onEffectFailed(code);
        }
        LogHelper.e(TAG, "onEffectFailed");
    }

    @Override
    public void onEffectSuccess() {
        mBEEffectWrapper.recoverStatus();
        if (mOnEffectListener != null) {
            mOnEffectListener.onEffectSuccess();
        }
        LogHelper.i(TAG, "onEffectSuccess");
    }

    @Override
    public boolean resetSticker() {
        LogHelper.i(TAG, "resetSticker");
        return mBEEffectWrapper.resetSticker();
    }

    @Override
    public void setBeautyOn(boolean flag) {
        LogHelper.i(TAG, "setBeautyOn = " + flag);
        if (flag) {
            // Turning beauty on sends the full live map and every node's intensity, which restores
            // whatever setBeautyOn(false) hid, because that branch never edits the live map.
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            updateComposerNodes(nodes);
            for (int i = 0; i < mComposerNodeMap.size(); i++) {
                updateComposerIntensity(mComposerNodeMap.valueAt(i));
            }
        } else {
            // The work is done on a clone, so the seven ids below are hidden from the engine but
            // stay in mComposerNodeMap for the next setBeautyOn(true).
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
    public int setMakeupGroup(String sticker, boolean enable) {
        LogHelper.i(TAG, "setMakeupGroup path = " + sticker + ", enable = " + enable);
        int result = 0;
        if (enable) {
            // The path is kept whatever code setSticker returns.
            result = mBEEffectWrapper.setSticker(sticker);
            mMakeupGroupResource = sticker;
        } else {
            // The engine sticker is cleared only when a group is kept. Otherwise nothing is sent
            // and 0 is returned.
            if (mMakeupGroupResource != null) {
                result = mBEEffectWrapper.setSticker(null);
            }
            mMakeupGroupResource = null;
        }
        return result;
    }

    @Override
    public void setMakeupIntensity(MakeupType type, String resourcePath, float intensity) {
        LogHelper.i(TAG, "MakeupType = " + type.getId() + "path = " + resourcePath + ", intensity = " + intensity);
        // Only a makeup type that is already active is changed, and resourcePath is only logged.
        // The new value stays on the stored node, so setMakeupStatus(true) and setBeautyOn(true)
        // send it again.
        ComposerNode node = mComposerNodeMap.get(type.getId());
        if (node == null) {
            return;
        }
        node.setValue(intensity);
        updateComposerIntensity(node);
    }

    @Override
    public void setMakeupStatus(boolean flag) {
        LogHelper.i(TAG, "setMakeupStatus result = " + flag);
        if (flag) {
            // The kept group sticker is set again before any node list is sent.
            if (!TextUtils.isEmpty(mMakeupGroupResource)) {
                mBEEffectWrapper.setSticker(mMakeupGroupResource);
            }
            // With no makeup nodes tracked, the node list and intensities are not sent again.
            if (mMakeupComposerNodeMap.size() <= 0) {
                return;
            }
            // The whole live map is sent with every intensity, so beauty nodes are sent again
            // along with makeup.
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            updateComposerNodes(nodes);
            for (int i = 0; i < mComposerNodeMap.size(); i++) {
                updateComposerIntensity(mComposerNodeMap.valueAt(i));
            }
        } else {
            // Makeup nodes, if any, are dropped; the group sticker is cleared either way.
            if (mMakeupComposerNodeMap.size() > 0) {
                // The live map keeps these nodes for the next setMakeupStatus(true).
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
    public int setMakeupType(MakeupType type, String node, boolean enable) {
        LogHelper.i(TAG, "MakeupType = " + type.getId() + "path = " + node + ", enable = " + enable);
        // Any kept group sticker is cleared before a single makeup type changes.
        // mMakeupGroupResource itself is kept, so a later setMakeupStatus(true) sets that sticker
        // again.
        if (!TextUtils.isEmpty(mMakeupGroupResource)) {
            mBEEffectWrapper.setSticker(null);
        }
        int result;
        if (enable) {
            // New makeup nodes start at intensity 0.4, and the type's id serves as both the map
            // key and the input to isAhead.
            ComposerNode composerNode = new ComposerNode(type.getId(),
                    node, type.getKey(), 0.4F);
            mComposerNodeMap.put(composerNode.getId(), composerNode);
            // The same object goes into both maps, so a value later set by setMakeupIntensity is
            // seen through either map.
            mMakeupComposerNodeMap.put(composerNode.getId(), composerNode);
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            // The caller gets the setComposeNodes code, and the intensity result is dropped.
            result = updateComposerNodes(nodes);
            updateComposerIntensity(composerNode);
        } else {
            removeNodesWithType(mComposerNodeMap, type.getId());
            removeNodesWithType(mMakeupComposerNodeMap, type.getId());
            String[] nodes = generateComposerNodes(mComposerNodeMap);
            result = updateComposerNodes(nodes);
        }
        return result;
    }

    @Override
    public int setSticker(String node) {
        LogHelper.i(TAG, "setSticker = " + node);
        // A plain sticker replaces the group, so the kept group path is forgotten.
        mMakeupGroupResource = null;
        return mBEEffectWrapper.setSticker(node);
    }

    @Override
    public boolean updateBeautyIntensity(Integer beautyItem, float value) {
        LogHelper.i(TAG, "updateBeautyIntensity item = " + beautyItem + ", intensity = " + value);
        // The check comes before the lookup, so a blocked item returns false even when it is
        // known.
        if (!mEnableReshape && (beautyItem == 4 || beautyItem == 5 || beautyItem == 6)) {
            return false;
        }
        ComposerNode node = BeautyItems.getBeautyItems(beautyItem);
        if (node == null) {
            return false;
        }
        // The value is written onto the node first. A node with an empty key sends nothing and
        // gives false.
        node.setValue(value);
        return updateComposerIntensity(node);
    }

    /**
     * SparseArray is walked in ascending key order, a node string already seen is skipped, and
     * strings of nodes for which isAhead is true are inserted at index 0. For example, 393472 and
     * 393728 are both ahead, so 393472's string goes in at 0, then 393728's string goes in at 0,
     * giving [393728's, 393472's, then other strings in key order]. An empty map gives an empty
     * array.
     */
    private String[] generateComposerNodes(SparseArray<ComposerNode> composerNodes) {
        List<String> nodeList = new ArrayList<>();
        Set<String> nodeSet = new HashSet<>();
        for (int i = 0; i < composerNodes.size(); i++) {
            ComposerNode composerNode = composerNodes.valueAt(i);
            // When two nodes share a node string, the one with the lower key decides its place.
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
     * Every map here is keyed by getId(), so at most one entry matches. The index advances only
     * when nothing is removed, because removeAt shifts later entries down. A null value ends the
     * scan.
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

    private boolean updateComposerIntensity(ComposerNode beautyItems) {
        // A null or empty key skips the engine call.
        if (TextUtils.isEmpty(beautyItems.getKey())) {
            return false;
        }
        return mBEEffectWrapper.updateComposeNode(beautyItems, true);
    }

    // Nodes of the makeup group are placed at the front of the node list
    private boolean isAhead(ComposerNode composerNode) {
        // For example, 393728 & 0xffff0000 is 393216, so that node is ahead, while 264192 &
        // 0xffff0000 is 262144, so it is not.
        return (composerNode.getId() & 0xffff0000) == 393216;
    }

    private int updateComposerNodes(String[] nodeResult) {
        return mBEEffectWrapper.setComposeNodes(nodeResult);
    }

    @Override
    public int initEffectSDK() {
        return mBEEffectWrapper.initEffectSDK();
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mBEEffectWrapper.onSurfaceChanged(width, height);
    }

    @Override
    public int processTexture(int textureId, int width, int height, int mirror, BytedEffectConstants.Rotation rotation, long time) {
        return mBEEffectWrapper.processTexture(textureId, width, height, rotation, time);
    }

    @Override
    public void release() {
        mBEEffectWrapper.release();
    }

    @Override
    public void setCameraPosition(boolean front) {
        mBEEffectWrapper.setCameraPosition(front);
    }

    @Override
    public boolean setFilter(String node) {
        return mBEEffectWrapper.setFilter(node);
    }

    @Override
    public void setOnEffectListener(OnEffectListener listener) {
        // This replaces any earlier listener, and null turns forwarding off.
        this.mOnEffectListener = listener;
    }

    @Override
    public boolean updateFilterIntensity(float intensity) {
        return mBEEffectWrapper.updateFilterIntensity(intensity);
    }
}
