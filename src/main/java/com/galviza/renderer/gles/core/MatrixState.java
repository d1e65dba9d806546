package com.galviza.renderer.gles.core;

import android.opengl.Matrix;

/**
 * The editor's shared view (camera) and projection matrices: set them, or fit a video into the
 * view, and read their product with getFinalMatrix. Also the x/y scale that fits a video inside a
 * background, times a user scale.
 */
public final class MatrixState {

    private static final float[] sViewMatrix = new float[16];
    private static final float[] sProjMatrix = new float[16];

    static {
        Matrix.setLookAtM(sViewMatrix, 0, 0f, 0f, 4f, 0f, 0f, 0f, 0f, 1f, 0f);
        Matrix.orthoM(sProjMatrix, 0, -1f, 1f, -1f, 1f, 3f, 7f);
    }

    private MatrixState() {
    }

    public static synchronized void setCamera(float eyeX, float eyeY, float eyeZ,
                                              float centerX, float centerY, float centerZ,
                                              float upX, float upY, float upZ) {
        Matrix.setLookAtM(sViewMatrix, 0, eyeX, eyeY, eyeZ, centerX, centerY, centerZ, upX, upY, upZ);
    }

    public static synchronized void setProjectOrtho(float left, float right, float bottom, float top, float near, float far) {
        Matrix.orthoM(sProjMatrix, 0, left, right, bottom, top, near, far);
    }

    /** A projection that shows the whole video inside the view, keeping its aspect. */
    public static synchronized void computeMatrix(float viewWidth, float viewHeight, float videoWidth, float videoHeight) {
        float x = 1f;
        float y = 1f;
        if (viewWidth > 0 && viewHeight > 0 && videoWidth > 0 && videoHeight > 0) {
            float viewRatio = viewWidth / viewHeight;
            float videoRatio = videoWidth / videoHeight;
            if (videoRatio > viewRatio) {
                y = videoRatio / viewRatio;
            } else {
                x = viewRatio / videoRatio;
            }
        }
        Matrix.orthoM(sProjMatrix, 0, -x, x, -y, y, 3f, 7f);
        Matrix.setLookAtM(sViewMatrix, 0, 0f, 0f, 4f, 0f, 0f, 0f, 0f, 1f, 0f);
    }

    public static synchronized float[] getFinalMatrix() {
        float[] result = new float[16];
        Matrix.multiplyMM(result, 0, sProjMatrix, 0, sViewMatrix, 0);
        return result;
    }

    /** {scaleX, scaleY} that fit a source of srcWidth x srcHeight inside the background, times scale. */
    public static float[] calcVideoScaleRatio(float bgWidth, float bgHeight, float srcWidth, float srcHeight, float scale) {
        float sx = 1f;
        float sy = 1f;
        if (bgWidth > 0 && bgHeight > 0 && srcWidth > 0 && srcHeight > 0) {
            float bgRatio = bgWidth / bgHeight;
            float srcRatio = srcWidth / srcHeight;
            if (srcRatio > bgRatio) {
                sy = bgRatio / srcRatio;
            } else {
                sx = srcRatio / bgRatio;
            }
        }
        return new float[]{sx * scale, sy * scale};
    }

    /** The same for a video shown on its side; callers pass its width and height swapped. */
    public static float[] calcVideoScaleLandscapeRatio(float bgWidth, float bgHeight, float srcWidth, float srcHeight, float scale) {
        return calcVideoScaleRatio(bgWidth, bgHeight, srcWidth, srcHeight, scale);
    }
}
