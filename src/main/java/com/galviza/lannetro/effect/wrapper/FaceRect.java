package com.galviza.lannetro.effect.wrapper;

import android.graphics.RectF;

/**
 * A face box in frame fractions (0..1 from the left and top edges), as the face detector
 * compares the live face with the expected face area.
 */
public class FaceRect extends RectF {

    public FaceRect() {
    }

    public FaceRect(float left, float top, float right, float bottom) {
        super(left, top, right, bottom);
    }
}
