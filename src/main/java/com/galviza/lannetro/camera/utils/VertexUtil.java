package com.galviza.lannetro.camera.utils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Vertices of the duet frame: two quads, the camera picture (z = 0, the first sampler) and the
 * duet video (z = 1, the second sampler), three floats per vertex, each quad in the order
 * bottom-left, top-left, bottom-right, top-right (ProgramTextureDuet's UV and index order).
 * Modes 0 and 1 put the two side by side (camera left / camera right); modes 2 to 4 draw the
 * camera full frame with the video over it: 2 small in the top-right corner, 3 in the top half,
 * 4 in the bottom half. The video keeps its own aspect ratio inside its area.
 */
public final class VertexUtil {

    private VertexUtil() {
    }

    public static ShortBuffer createShortBuffer(short[] data) {
        ShortBuffer buffer = ByteBuffer.allocateDirect(data.length * 2)
                .order(ByteOrder.nativeOrder())
                .asShortBuffer();
        buffer.put(data).position(0);
        return buffer;
    }

    public static float[] getVideoVertexArray(int mode, int videoWidth, int videoHeight) {
        switch (mode) {
            case 1:
                return join(quad(0f, 1f, -1f, 1f, 0f), quad(-1f, 0f, -1f, 1f, 1f));
            case 2:
                return join(quad(-1f, 1f, -1f, 1f, 0f),
                        fit(0.3f, 0.9f, 0.3f, 0.9f, videoWidth, videoHeight, 540, 960));
            case 3:
                return join(quad(-1f, 1f, -1f, 1f, 0f),
                        fit(-1f, 1f, 0f, 1f, videoWidth, videoHeight, 540, 960));
            case 4:
                return join(quad(-1f, 1f, -1f, 1f, 0f),
                        fit(-1f, 1f, -1f, 0f, videoWidth, videoHeight, 540, 960));
            default:
                return join(quad(-1f, 0f, -1f, 1f, 0f), quad(0f, 1f, -1f, 1f, 1f));
        }
    }

    private static float[] quad(float left, float right, float bottom, float top, float z) {
        return new float[]{
                left, bottom, z,
                left, top, z,
                right, bottom, z,
                right, top, z,
        };
    }

    /** The largest quad of the video's aspect ratio centred in the given area of the output. */
    private static float[] fit(float left, float right, float bottom, float top,
                               int videoWidth, int videoHeight, int outWidth, int outHeight) {
        if (videoWidth <= 0 || videoHeight <= 0) {
            return quad(left, right, bottom, top, 1f);
        }
        float areaW = (right - left) / 2f * outWidth;
        float areaH = (top - bottom) / 2f * outHeight;
        float scale = Math.min(areaW / videoWidth, areaH / videoHeight);
        float halfW = videoWidth * scale / outWidth;
        float halfH = videoHeight * scale / outHeight;
        float cx = (left + right) / 2f;
        float cy = (bottom + top) / 2f;
        return quad(cx - halfW, cx + halfW, cy - halfH, cy + halfH, 1f);
    }

    private static float[] join(float[] a, float[] b) {
        float[] out = new float[a.length + b.length];
        System.arraycopy(a, 0, out, 0, a.length);
        System.arraycopy(b, 0, out, a.length, b.length);
        return out;
    }
}
