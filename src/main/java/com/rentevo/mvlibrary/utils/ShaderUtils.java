package com.rentevo.mvlibrary.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.GlUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;

/**
 * Shader sources from assets, float buffers and 2D textures for the MV filters.
 */
public final class ShaderUtils {

    private ShaderUtils() {
    }

    /** The text of an asset file (for example "shader/vertex_mix.glsl"); "" when it is missing. */
    public static String loadShader(Context context, String assetPath) {
        StringBuilder body = new StringBuilder();
        try (InputStream in = context.getAssets().open(assetPath);
             BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                body.append(line).append('\n');
            }
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
        return body.toString();
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        return GlUtil.createFloatBuffer(coords);
    }

    public static FloatBuffer toFloatBuffer(float[] coords) {
        return GlUtil.createFloatBuffer(coords);
    }

    public static int loadTexture(Bitmap bitmap) {
        return GlUtil.createImageTexture(bitmap);
    }

    public static void deleteTexture(int textureId) {
        GlUtil.deleteTextureId(new int[]{textureId});
    }
}
