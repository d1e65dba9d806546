package com.rentevo.mvlibrary.utils;

import com.galviza.lannetro.tool.utils.Rotation;

/**
 * Quad vertices and texture coordinates (triangle strip order), and texture coordinates turned
 * and mirrored for a picture's rotation.
 */
public final class TexCoordUtils {

    public static final float[] CUBE_COORDS = {
            -1.0f, -1.0f,
            1.0f, -1.0f,
            -1.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] TEXTURE_COORDS = {
            0.0f, 0.0f,
            1.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 1.0f,
    };

    public static final float[] defaultTexCoords = TEXTURE_COORDS.clone();

    private static final float[] ROTATED_90 = {1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f, 1.0f};
    private static final float[] ROTATED_180 = {1.0f, 1.0f, 0.0f, 1.0f, 1.0f, 0.0f, 0.0f, 0.0f};
    private static final float[] ROTATED_270 = {0.0f, 1.0f, 0.0f, 0.0f, 1.0f, 1.0f, 1.0f, 0.0f};

    private TexCoordUtils() {
    }

    public static float[] getRotatedTexCoords(Rotation rotation, boolean flipHorizontal, boolean flipVertical) {
        float[] coords;
        switch (rotation) {
            case ROTATION_90:
                coords = ROTATED_90.clone();
                break;
            case ROTATION_180:
                coords = ROTATED_180.clone();
                break;
            case ROTATION_270:
                coords = ROTATED_270.clone();
                break;
            default:
                coords = TEXTURE_COORDS.clone();
                break;
        }
        for (int i = 0; i < coords.length; i += 2) {
            if (flipHorizontal) {
                coords[i] = 1.0f - coords[i];
            }
            if (flipVertical) {
                coords[i + 1] = 1.0f - coords[i + 1];
            }
        }
        return coords;
    }
}
