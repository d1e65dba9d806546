// Stand-in for the ByteDance labcv effect SDK (a proprietary native engine, not available here): face
// detection that finds no faces.
package com.bytedance.labcv.effectsdk;

import android.content.Context;

import java.nio.ByteBuffer;

public class FaceDetect {
    public int init(Context context, String modelPath, int config, String licensePath) {
        return 0;
    }

    public int initAttri(Context context, String modelPath, String licensePath) {
        return 0;
    }

    public int setFaceDetectConfig(int config) {
        return 0;
    }

    public int setAttriDetectConfig(int config) {
        return 0;
    }

    public BefFaceInfo detectFace(ByteBuffer buffer, BytedEffectConstants.PixlFormat format, int width, int height,
            int stride, BytedEffectConstants.Rotation rotation) {
        return new BefFaceInfo();
    }

    public void release() {
    }
}
