// Stand-in for the ByteDance labcv effect SDK (a proprietary native effects engine, not available here).
// It passes frames through: processTexture draws nothing and returns false, so callers keep the input
// texture. Sticker, filter and composer settings are accepted and have no visible effect.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

public class RenderManager {
    public String getSDKVersion() {
        return "stand-in";
    }

    public int init(Context context, String modelDir, String licensePath) {
        return 0;
    }

    public void release() {
    }

    public boolean processTexture(int srcTexture, int dstTexture, int width, int height,
            BytedEffectConstants.Rotation rotation, long timeStamp) {
        return false;
    }

    public BefFaceInfo getFaceDetectResult() {
        return new BefFaceInfo();
    }

    public boolean getAvailableFeatures(String[] features) {
        return false;
    }

    public int setComposerNodes(String[] nodes) {
        return 0;
    }

    public int updateComposerNodes(String node, String key, float value) {
        return 0;
    }

    public boolean setSticker(String path) {
        return true;
    }

    public int resetSticker() {
        return 0;
    }

    public boolean setFilter(String path) {
        return true;
    }

    public boolean updateIntensity(int intensityType, float value) {
        return true;
    }

    public int processTouchEvent(float x, float y) {
        return 0;
    }

    public void setCameraPostion(boolean isFront) {
    }

    public void set3Buffer(boolean use3Buffer) {
    }

    public void setPipeline(boolean usePipeline) {
    }
}
