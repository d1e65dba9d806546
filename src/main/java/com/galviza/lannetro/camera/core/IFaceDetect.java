/*
 * Declares two face-detection paths: a detector configured by info, rect and listener and driven
 * by start, stop and release, and an attribute task that reports through a callback between
 * onStartFaceDetect and onStopFaceDetect.
 */
package com.galviza.lannetro.camera.core;

import com.galviza.lannetro.effect.face.FaceAttributeCallback;
import com.galviza.lannetro.effect.wrapper.AiFaceDetect;
import com.galviza.lannetro.effect.wrapper.FaceInfo;
import com.galviza.lannetro.effect.wrapper.FaceRect;

/**
 * Face Detect
 *
 */
public interface IFaceDetect {

    void setFaceDetectInfo(FaceInfo faceInfo);

    void setFaceDetectRect(FaceRect faceRect);

    void setFaceDetectListener(AiFaceDetect.FaceDetectListener listener);

    void setFaceAttributeCallback(FaceAttributeCallback callback);

    void onStartFaceDetect();

    void startFaceDetect();

    void stopFaceDetect();

    void onStopFaceDetect();

    void onReleaseFaceDetect();
}
