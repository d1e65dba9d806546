/*
 * Forwards effect calls to a BEEffectSDK instance and keeps the active composer nodes, keyed by
 * node id, in mComposerNodeMap. Every beauty or makeup change rebuilds the node path list from a
 * map and pushes it whole through setComposeNodes, then pushes per-node intensities through
 * updateComposeNode. Makeup nodes are also tracked in mMakeupComposerNodeMap, whose emptiness
 * gates setMakeupStatus, and a makeup group sticker path is remembered so it can be cleared or
 * re-applied. SDK callbacks arrive on this object and are relayed to the listener set from
 * outside.
 */
package com.galviza.lannetro.effect.sdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.galviza.lannetro.effect.items.BeautyItems;
import com.galviza.lannetro.effect.listener.OnEffectListener;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.effect.model.ComposerNode;
import com.galviza.lannetro.effect.type.MakeupType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * EffectSDKWrapper wraps BEEffectSDK
 */
public class EffectSDKWrapper implements OnEffectListener, EffectSDKProtocol {

    private static final String TAG = "EffectSDKWrapper";

    /**
     * Created once in the constructor; every SDK call in this class goes through it.
     */
    private final BEEffectSDK mBEEffectWrapper;
    /**
     * Set from outside and may be null, so both callbacks check it before relaying.
     */
    private OnEffectListener mOnEffectListener;

    /**
     * Every active beauty and makeup node, keyed by its own id, so a second put with the same id
     * replaces the first; SparseArray iterates keys in ascending order, which is the order
     * generateComposerNodes sees.
     */
    private final SparseArray<ComposerNode> mComposerNodeMap = new SparseArray<>();
    /**
     * Holds only nodes opened through setMakeupType, the same objects as in mComposerNodeMap;
     * setMakeupStatus leaves the node list alone while this is empty.
     */
    private final SparseArray<ComposerNode> mMakeupComposerNodeMap = new SparseArray<>();
    /**
     * Written by every enableBeauty call whatever its type, and read by updateBeautyIntensity to
     * refuse types 4, 5 and 6 after any item was last turned off; volatile so a write on one
     * thread is seen on others.
     */
    private volatile boolean mEnableReshape = true;
    /**
     * Path of the makeup group sticker last applied by setMakeupGroup; cleared by setSticker and
     * by closing the group, and re-applied by setMakeupStatus(true).
     */
    private String mMakeupGroupResource;

    public EffectSDKWrapper(Context context) {
        mBEEffectWrapper = new BEEffectSDK(context);
        // Registering this object routes SDK success and failure through onEffectSuccess and
        // onEffectFailed here before they reach mOnEffectListener.
        mBEEffectWrapper.setOnEffectListener(this);
    }

    @Override
    public int initEffectSDK() {
        return mBEEffectWrapper.initEffectSDK();
    }

    @Override
    public void release() {
        mBEEffectWrapper.release();
    }

    @Override
    public void setOnEffectListener(OnEffectListener listener) {
        mOnEffectListener = listener;
    }

    @Override
    public void onSurfaceChanged(int width, int height) {
        mBEEffectWrapper.onSurfaceChanged(width, height);
    }

    @Override
    public BefFaceInfo getFaceDetectResult() {
        return mBEEffectWrapper.getFaceDetectResult();
    }

    @Override
    public int processTexture(int textureId, int textureWidth, int textureHeight, int textureFormat, BytedEffectConstants.Rotation rotation, long timeStampNs) {
        // textureFormat is dropped; the SDK call takes only id, size, rotation and timestamp.
        return mBEEffectWrapper.processTexture(textureId, textureWidth, textureHeight, rotation, timeStampNs);
    }

    @Override
    public void setCameraPosition(boolean isFront) {
        mBEEffectWrapper.setCameraPosition(isFront);
    }

    @Override
    public boolean setFilter(String path) {
        return mBEEffectWrapper.setFilter(path);
    }

    @Override
    public boolean updateFilterIntensity(float value) {
        return mBEEffectWrapper.updateFilterIntensity(value);
    }

    @Override
    public int setSticker(String path) {
        LogHelper.i(TAG, "setSticker = " + path);
        // A plain sticker takes the place of any makeup group, so the remembered group path is
        // dropped and setMakeupStatus will not restore it.
        mMakeupGroupResource = null;
        return mBEEffectWrapper.setSticker(path);
    }

    @Override
    public boolean resetSticker() {
        LogHelper.i(TAG, "resetSticker");
        return mBEEffectWrapper.resetSticker();
    }

    /**
     * enable beauty
     *
     * @param type beauty type
     * @param isOn is on: true is on, false is off
     */
    @Override
    public float enableBeauty(Integer type, boolean isOn) {
        LogHelper.i(TAG, "enableBeauty item = " + type + ", flag = " + isOn);
        ComposerNode node = BeautyItems.getBeautyItems(type);
        // Unknown types return 0 without touching the SDK or mEnableReshape.
        if (node == null) {
            return 0f;
        }
        mEnableReshape = isOn;
        if (isOn) {
            // An item already in the map is left as is: no list or intensity is pushed and its
            // current value is returned.
            if (mComposerNodeMap.get(node.getId()) == null) {
                mComposerNodeMap.put(node.getId(), node);
                // The full list is pushed before the intensity, so the node is in the pushed list
                // when its value is set.
                updateComposerNodes(generateComposerNodes(mComposerNodeMap));
                updateComposerIntensity(node);
            }
        } else {
            // 关闭某个分类下的节点，其 composer 节点也需要删除
            removeNodesWithType(mComposerNodeMap, node.getId());
            updateComposerNodes(generateComposerNodes(mComposerNodeMap));
            // these items are also reset to 0 when turned off
            if (type == 4 || type == 5 || type == 6) {
                node.setValue(0f);
                updateComposerIntensity(node);
            }
        }
        return node.getValue();
    }


    @Override
    public boolean updateBeautyIntensity(Integer type, float value) {
        LogHelper.i(TAG, "updateBeautyIntensity item = " + type + ", intensity = " + value);
        // Refused while mEnableReshape is false, which holds after any enableBeauty(..., false)
        // until the next enableBeauty(..., true).
        if (!mEnableReshape && (type == 4 || type == 5 || type == 6)) {
            return false;
        }
        ComposerNode node = BeautyItems.getBeautyItems(type);
        if (node == null) {
            return false;
        }
        // The value goes onto the node BeautyItems returns whether or not that id is currently in
        // mComposerNodeMap.
        node.setValue(value);
        return updateComposerIntensity(node);
    }

    @Override
    public int setMakeupGroup(String path, boolean isOpen) {
        LogHelper.i(TAG, "setMakeupGroup path = " + path + ", enable = " + isOpen);
        // Closing with no group remembered returns 0 without any SDK call.
        int result = 0;
        if (isOpen) {
            // Opening applies the path as the sticker and remembers it.
            result = mBEEffectWrapper.setSticker(path);
            mMakeupGroupResource = path;
        } else {
            if (mMakeupGroupResource != null) {
                result = mBEEffectWrapper.setSticker(null);
            }
            mMakeupGroupResource = null;
        }
        return result;
    }

    @Override
    public void setMakeupStatus(boolean result) {
        LogHelper.i(TAG, "setMakeupStatus result = " + result);
        // true re-applies the remembered group sticker, then, only if makeup nodes exist, pushes
        // the full mComposerNodeMap list and every node's intensity, beauty nodes included.
        if (result) {
            if (!TextUtils.isEmpty(mMakeupGroupResource)) {
                mBEEffectWrapper.setSticker(mMakeupGroupResource);
            }
            // The sticker step above still runs when this returns early.
            if (mMakeupComposerNodeMap.size() <= 0) {
                return;
            }
            updateComposerNodes(generateComposerNodes(mComposerNodeMap));
            for (int i = 0; i < mComposerNodeMap.size(); i++) {
                updateComposerIntensity(mComposerNodeMap.valueAt(i));
            }
        } else {
            if (mMakeupComposerNodeMap.size() <= 0) {
                return;
            }
            // false works on a copy, so the seven ids removed below stay in mComposerNodeMap and a
            // later call with true brings them back with their stored values.
            SparseArray<ComposerNode> cloneClone = mComposerNodeMap.clone();
            removeNodesWithType(cloneClone, 393472);
            removeNodesWithType(cloneClone, 394752);
            removeNodesWithType(cloneClone, 395008);
            removeNodesWithType(cloneClone, 393728);
            removeNodesWithType(cloneClone, 395264);
            removeNodesWithType(cloneClone, 394240);
            removeNodesWithType(cloneClone, 264192);
            updateComposerNodes(generateComposerNodes(cloneClone));
            // Only the sticker is cleared; the path is kept so true can re-apply it.
            if (!TextUtils.isEmpty(mMakeupGroupResource)) {
                mBEEffectWrapper.setSticker(null);
            }
        }
    }

    @Override
    public int setMakeupType(MakeupType type, String resource, boolean isOpen) {

        LogHelper.i(TAG, "MakeupType = " + type.getId() + "path = " + resource + ", enable = " + isOpen);

        // An individual makeup type clears the group sticker but keeps mMakeupGroupResource, so
        // setMakeupStatus(true) will re-apply the group.
        if (!TextUtils.isEmpty(mMakeupGroupResource)) {
            mBEEffectWrapper.setSticker(null);
        }

        int result = 0;
        if (isOpen) {
            // New nodes start at intensity 0.4; opening the same type again replaces the old node
            // and its value in both maps.
            ComposerNode node = new ComposerNode(type.getId(), resource, type.getKey(), 0.4f);
            mComposerNodeMap.put(node.getId(), node);
            mMakeupComposerNodeMap.put(node.getId(), node);
            // Returns the setComposeNodes result; the result of the intensity push is ignored.
            result = updateComposerNodes(generateComposerNodes(mComposerNodeMap));
            updateComposerIntensity(node);
        } else {
            // 关闭某个分类下的节点，其 composer 节点也需要删除
            removeNodesWithType(mComposerNodeMap, type.getId());
            removeNodesWithType(mMakeupComposerNodeMap, type.getId());
            result = updateComposerNodes(generateComposerNodes(mComposerNodeMap));
        }

        return result;
    }

    @Override
    public void setMakeupIntensity(MakeupType type, String category, float value) {
        LogHelper.i(TAG, "MakeupType = " + type.getId() + "path = " + category + ", intensity = " + value);
        // Looks up by type id only; category is just logged, and a type not currently open is
        // ignored.
        ComposerNode node = mComposerNodeMap.get(type.getId());
        if (node == null) {
            return;
        }

        node.setValue(value);
        updateComposerIntensity(node);
    }

    @Override
    public void setBeautyOn(boolean result) {
        LogHelper.i(TAG, "setBeautyOn = " + result);
        if (result) {
            // true pushes every node in mComposerNodeMap and then each intensity, makeup nodes
            // included.
            updateComposerNodes(generateComposerNodes(mComposerNodeMap));
            for (int i = 0; i < mComposerNodeMap.size(); i++) {
                updateComposerIntensity(mComposerNodeMap.valueAt(i));
            }
        } else {
            // The ids are removed from a copy only, so turning beauty back on restores them with
            // their stored values.
            SparseArray<ComposerNode> cloneClone = mComposerNodeMap.clone();
            removeNodesWithType(cloneClone, 132864);
            removeNodesWithType(cloneClone, 136192);
            removeNodesWithType(cloneClone, 135936);
            removeNodesWithType(cloneClone, 135680);
            removeNodesWithType(cloneClone, 262656);
            removeNodesWithType(cloneClone, 263168);
            removeNodesWithType(cloneClone, 263680);
            updateComposerNodes(generateComposerNodes(cloneClone));
        }
    }

    @Override
    public void closeBeautyFace() {
        // Unlike setBeautyOn(false), this removes from mComposerNodeMap itself, so these nodes
        // stay off until enabled again.
        removeNodesWithType(mComposerNodeMap, 65792);
        removeNodesWithType(mComposerNodeMap, 66048);
        removeNodesWithType(mComposerNodeMap, 66304);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeReshape() {
        // Both ids are also in the setBeautyOn(false) list, but here they leave the live map.
        removeNodesWithType(mComposerNodeMap, 132864);
        removeNodesWithType(mComposerNodeMap, 136192);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeMakeupBlusher() {
        // Only mComposerNodeMap changes; the node stays in mMakeupComposerNodeMap, as in the other
        // single close methods below.
        removeNodesWithType(mComposerNodeMap, 393728);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeMakeupLip() {
        removeNodesWithType(mComposerNodeMap, 393472);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeMakeupFacial() {
        removeNodesWithType(mComposerNodeMap, 395264);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeMakeupPupil() {
        removeNodesWithType(mComposerNodeMap, 394240);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeMakeupHair() {
        removeNodesWithType(mComposerNodeMap, 394496);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeMakeupEyeshadow() {
        removeNodesWithType(mComposerNodeMap, 394752);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeMakeupEyebrow() {
        removeNodesWithType(mComposerNodeMap, 395008);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    @Override
    public void closeMakeup() {
        // Removes from mComposerNodeMap the ids the seven single close methods remove;
        // mMakeupComposerNodeMap keeps its entries, so setMakeupStatus still treats makeup as
        // present.
        removeNodesWithType(mComposerNodeMap, 393728);
        removeNodesWithType(mComposerNodeMap, 395008);
        removeNodesWithType(mComposerNodeMap, 394752);
        removeNodesWithType(mComposerNodeMap, 395264);
        removeNodesWithType(mComposerNodeMap, 394496);
        removeNodesWithType(mComposerNodeMap, 393472);
        removeNodesWithType(mComposerNodeMap, 394240);
        updateComposerNodes(generateComposerNodes(mComposerNodeMap));
    }

    /*=================================tool function==========================================*/
    private void removeNodesWithType(SparseArray<ComposerNode> holder, int type) {
        // Scans by index and drops each entry whose node id equals type, rather than looking up
        // the key; the scan stops at the first null value, leaving later entries unchecked.
        int i = 0;
        while (i < holder.size()) {
            ComposerNode node = holder.valueAt(i);
            if (node == null) {
                break;
            }
            if (node.getId() == type) {
                // removal shifts the next node into index i
                holder.removeAt(i);
                continue;
            }
            i++;
        }
    }

    private int updateComposerNodes(String[] nodes) {
        // Every caller passes the full list built from a map, not a change set; the SDK's result
        // code is returned.
        return mBEEffectWrapper.setComposeNodes(nodes);
    }

    private boolean updateComposerIntensity(ComposerNode node) {
        // Nodes with a null or empty key have no intensity to set, so false comes back without an
        // SDK call.
        if (TextUtils.isEmpty(node.getKey())) {
            return false;
        }
        return mBEEffectWrapper.updateComposeNode(node, true);
    }

    private String[] generateComposerNodes(SparseArray<ComposerNode> holder) {
        List<String> resultList = new ArrayList<>();

        // Deduplicates by node path: two ids sharing a path give one entry, from the lower key.
        Set<String> set = new HashSet<>();
        for (int i = 0; i < holder.size(); i++) {
            ComposerNode node = holder.valueAt(i);
            if (set.contains(node.getNode())) {
                continue;
            }
            set.add(node.getNode());

            // Ahead nodes are inserted at index 0, so they come first but in reverse key order.
            // Example: keys 65792, 393472, 394240 give the paths of 394240, 393472, then 65792.
            if (isAhead(node)) {
                resultList.add(0, node.getNode());
            } else {
                resultList.add(node.getNode());
            }
        }
        return resultList.toArray(new String[0]);
    }

    // nodes in the 0x60000 id group are placed first
    private boolean isAhead(ComposerNode node) {
        // The mask clears the low 16 bits: 393472 gives 393216 and is ahead, 264192 gives 262144
        // and is not.
        return (node.getId() & ~0xffff) == 393216;
    }

    @Override
    public void onEffectSuccess() {
        // recoverStatus runs before the listener is told, so SDK state is restored first.
        mBEEffectWrapper.recoverStatus();
        // Read once into a local so the null check and the call use the same reference even if the
        // field is reassigned meanwhile.
        OnEffectListener listener = mOnEffectListener;
        if (listener != null) {
            listener.onEffectSuccess();
        }
        LogHelper.i(TAG, "onEffectSuccess");
    }

    @Override
    public void onEffectFailed(int code) {
        OnEffectListener listener = mOnEffectListener;
        if (listener != null) {
            listener.onEffectFailed(code);
        }
        LogHelper.e(TAG, "onEffectFailed " + code);
    }
}
