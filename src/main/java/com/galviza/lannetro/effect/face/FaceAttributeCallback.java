/*
 * FaceAttributeTask reports readiness, error codes and per-face results here, on its worker
 * thread.
 */
package com.galviza.lannetro.effect.face;

public interface FaceAttributeCallback {

    void onPreparedFaceDetect();

    void onErrorFaceDetect(int code);

    void onCompleteFaceDetect(FaceAttribute[] faces);
}
