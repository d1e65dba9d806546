/*
 * Holds the pass thresholds read by AiFaceDetect: a minimum IoU score and maximum absolute yaw,
 * pitch and roll, in public fields that can be changed.
 */
package com.galviza.lannetro.effect.wrapper;

public class FaceInfo {
    public float score;
    public float yaw;
    public float pitch;
    public float roll;

    public FaceInfo(float score, float yaw,
            float pitch, float roll) {
        this.score = score;
        this.yaw = yaw;
        this.pitch = pitch;
        this.roll = roll;
    }

    @Override
    public String toString() {
        return "FaceCondition {"
                + "score=" + score
                + ", yaw=" + yaw
                + ", pitch=" + pitch
                + ", roll=" + roll
                + '}';
    }
}
