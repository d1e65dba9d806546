/*
 * Wraps one SDK FaceDetect handle. The video or image detect mode is chosen once, and model and
 * license paths come from ResourceHelper. FaceAttributeTask calls initFace, then initAttribute,
 * then both config setters, then processBuffer for each frame, and release at the end.
 */
package com.galviza.lannetro.effect.face;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BefFaceInfo;
import com.bytedance.labcv.effectsdk.BytedEffectConstants;
import com.bytedance.labcv.effectsdk.FaceDetect;
import com.galviza.lannetro.effect.utils.ResourceHelper;

import java.nio.ByteBuffer;

public class FaceDetectWrapper {
    private FaceDetect mFaceDetect;
    private final int mDetectMode;

    public FaceDetectWrapper(boolean videoMode) {
        mFaceDetect = new FaceDetect();
        if (videoMode) {
            mDetectMode = 131072;
        } else {
            mDetectMode = 262144;
        }
    }


    public int initAttribute(Context context) {
        String faceAttriModelPath = ResourceHelper.getFaceAttriModelPath(context);
        int ret = mFaceDetect.initAttri(context, faceAttriModelPath,
                ResourceHelper.getLicensePath(context));
        return ret;
    }

    public int initFace(Context context) {
        // ORs the chosen mode bit with a fixed set of feature flags; setFaceDetectConfig reuses
        // the same mode bit.
        int detect_config = mDetectMode | 0x20007f;
        int ret = mFaceDetect.init(context, ResourceHelper.getFaceModelPath(context), detect_config,
                ResourceHelper.getLicensePath(context));
        return ret;
    }

    public void release() {
        if (mFaceDetect != null) {
            mFaceDetect.release();
            // Nulled after release so that a second release call does nothing.
            mFaceDetect = null;
        }
    }

    public void setFaceDetectConfig() {
        // 1 is already inside 0x7f, so the result equals mDetectMode | 0x7f.
        final int detectConfig = mDetectMode | 1 | 0x7f;
        mFaceDetect.setFaceDetectConfig(detectConfig);
    }

    public BefFaceInfo processBuffer(ByteBuffer buffer, int width, int height, int stride) {
        // Input is taken as RGBA8888 with no rotation, matching the 4-byte-per-pixel stride
        // FaceAttributeTask passes.
        return mFaceDetect.detectFace(buffer,
                BytedEffectConstants.PixlFormat.RGBA8888, width, height, stride,
                BytedEffectConstants.Rotation.CLOCKWISE_ROTATE_0);
    }

    public void setAttributeConfig() {
        int faceConfig = 1087;
        mFaceDetect.setAttriDetectConfig(faceConfig);
    }
}
