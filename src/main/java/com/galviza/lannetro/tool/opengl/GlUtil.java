/*
 * Stateless OpenGL ES 2 helpers: compiling and linking programs, creating textures and
 * framebuffers, reading a texture's pixels into a direct buffer, and building matrices and quad
 * vertices that fit one picture into another. GL errors are only logged, never thrown, and a
 * failed program build returns 0. Most helpers bind an object, work on it and then bind 0 again,
 * so they leave no texture or framebuffer bound for the caller.
 */
package com.galviza.lannetro.tool.opengl;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLUtils;
import android.opengl.Matrix;

import com.galviza.lannetro.effect.log.LogHelper;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2 helpers of the camera, effect and MV engine: programs, textures, framebuffers,
 * pixel read-back and the matrices and vertices that fit one picture into another.
 */
public class GlUtil {
    private static final String TAG = "GlUtil";

    /**
     * Set to the identity in the static block below; it is shared and mutable, so callers must not
     * pass it to rotate or flip, which change their argument in place.
     */
    public static final float[] IDENTITY_MATRIX = new float[16];

    static {
        Matrix.setIdentityM(IDENTITY_MATRIX, 0);
    }

    private GlUtil() {
    }

    public static void checkGlError(String op) {
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            // Only logs and carries on; glGetError returns one recorded error per call, so further
            // pending errors may still be queued.
            LogHelper.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }

    public static void checkLocation(int location, String label) {
        // glGetAttribLocation and glGetUniformLocation return -1 when the name is missing or
        // unused by the shader; this only logs it.
        if (location < 0) {
            LogHelper.e(TAG, "Unable to locate '" + label + "' in program");
        }
    }

    public static int loadShader(int shaderType, String source) {
        int shader = GLES20.glCreateShader(shaderType);
        checkGlError("glCreateShader type=" + shaderType);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // The info log is read before the shader is deleted, and 0 tells createProgram to stop.
        if (compiled[0] == 0) {
            LogHelper.e(TAG, "Could not compile shader " + shaderType + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /** The linked program, or 0 when a shader does not compile or the program does not link. */
    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        // A failed vertex shader stops before the fragment shader is compiled.
        if (vertexShader == 0) {
            return 0;
        }
        int pixelShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        if (pixelShader == 0) {
            // Deletes the already compiled vertex shader so it does not leak when the fragment
            // shader fails.
            GLES20.glDeleteShader(vertexShader);
            return 0;
        }
        int program = GLES20.glCreateProgram();
        checkGlError("glCreateProgram");
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, pixelShader);
        GLES20.glLinkProgram(program);
        int[] linkStatus = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
        if (linkStatus[0] != GLES20.GL_TRUE) {
            LogHelper.e(TAG, "Could not link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Shaders attached to a program are only flagged for deletion and freed with the program,
        // so the linked program keeps working.
        GLES20.glDeleteShader(vertexShader);
        GLES20.glDeleteShader(pixelShader);
        return program;
    }

    /** A texture of the given target (2D or external OES) with linear filtering and edge clamping. */
    public static int createTextureObject(int textureTarget) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        checkGlError("glGenTextures");
        int texId = textures[0];
        GLES20.glBindTexture(textureTarget, texId);
        // Linear filtering without mipmaps and clamped edges, settings that external OES textures
        // require and that non-power-of-two 2D textures need in ES 2.
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameterf(textureTarget, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureTarget, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        checkGlError("glTexParameter");
        // Unbinds so the new texture is not left bound for the caller.
        GLES20.glBindTexture(textureTarget, 0);
        return texId;
    }

    public static int getExternalOESTextureID() {
        return createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
    }

    public static void deleteTextureId(int[] textureIds) {
        if (textureIds != null && textureIds.length > 0) {
            GLES20.glDeleteTextures(textureIds.length, textureIds, 0);
        }
    }

    public static int createImageTexture(Bitmap bitmap) {
        int texId = createTextureObject(GLES20.GL_TEXTURE_2D);
        // With a null or recycled bitmap the texture is still created but holds no image; the id
        // is returned either way.
        if (bitmap != null && !bitmap.isRecycled()) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texId);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
            checkGlError("texImage2D");
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        }
        return texId;
    }

    /** A framebuffer with the texture (allocated at width x height) as its colour attachment. */
    public static int generateFramebufferForTexture(int texture, int width, int height) {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Null data only allocates width x height RGBA storage, so the texture can serve as a
        // render target.
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        checkGlError("generateFramebufferForTexture");
        return framebuffers[0];
    }

    public static void deleteFBO(int[] framebuffers) {
        if (framebuffers != null && framebuffers.length > 0) {
            GLES20.glDeleteFramebuffers(framebuffers.length, framebuffers, 0);
        }
    }

    /** The RGBA pixels of a 2D texture, read through a temporary framebuffer. */
    public static ByteBuffer getPixelsBuffer(int texture, int width, int height) {
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, texture, 0);
        // Four bytes per RGBA pixel, e.g. 720x1280 gives 3,686,400 bytes; rows arrive bottom
        // first, as glReadPixels returns them.
        ByteBuffer buffer = ByteBuffer.allocateDirect(width * height * 4).order(ByteOrder.nativeOrder());
        GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glDeleteFramebuffers(1, framebuffers, 0);
        checkGlError("getPixelsBuffer");
        // Position 0 so the caller reads from the first pixel.
        buffer.rewind();
        return buffer;
    }

    public static ByteBuffer readPixelsBuffer(int texture, int width, int height) {
        return getPixelsBuffer(texture, width, height);
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // Direct, native-order storage lets GL read the data outside the Java heap; position 0
        // makes glVertexAttribPointer start at the first float.
        FloatBuffer fb = ByteBuffer.allocateDirect(coords.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        fb.put(coords);
        fb.position(0);
        return fb;
    }

    /** 3 when the device reports OpenGL ES 3, else 2. */
    public static int getSupportGLVersion(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ConfigurationInfo info = am == null ? null : am.getDeviceConfigurationInfo();
        // reqGlEsVersion keeps the major version in its upper 16 bits, so 0x30000 is ES 3.0; a
        // missing ActivityManager or configuration gives 2.
        return info != null && info.reqGlEsVersion >= 0x30000 ? 3 : 2;
    }

    public static int getMaxTextureSize() {
        int[] size = new int[1];
        GLES20.glGetIntegerv(GLES20.GL_MAX_TEXTURE_SIZE, size, 0);
        return size[0];
    }

    /** A matrix that shows a texture of the given size whole inside the view, keeping its aspect. */
    public static float[] changeMVPMatrixInside(float viewWidth, float viewHeight, float textureWidth, float textureHeight) {
        float[] mvp = new float[16];
        Matrix.setIdentityM(mvp, 0);
        // Non-positive sizes give the identity, avoiding a division by zero.
        if (viewWidth <= 0 || viewHeight <= 0 || textureWidth <= 0 || textureHeight <= 0) {
            return mvp;
        }
        float viewRatio = viewWidth / viewHeight;
        float textureRatio = textureWidth / textureHeight;
        // Shrinks the axis that would overflow: view 1080x1920 (0.5625) and texture 1920x1080
        // (1.778) give a y scale of 0.5625 / 1.778 ≈ 0.316, a letterboxed band; otherwise x is
        // shrunk.
        if (textureRatio > viewRatio) {
            Matrix.scaleM(mvp, 0, 1f, viewRatio / textureRatio, 1f);
        } else {
            Matrix.scaleM(mvp, 0, textureRatio / viewRatio, 1f, 1f);
        }
        return mvp;
    }

    /** Rotates the matrix in place about z by the given degrees. */
    public static float[] rotate(float[] matrix, int angle) {
        // rotateM multiplies on the right, so the rotation acts on vertices before any transform
        // already in the matrix.
        Matrix.rotateM(matrix, 0, angle, 0f, 0f, 1f);
        return matrix;
    }

    /** Mirrors the matrix in place along x and/or y. */
    public static float[] flip(float[] matrix, boolean x, boolean y) {
        if (x || y) {
            // A -1 scale mirrors that axis; with neither flag set, the matrix is left untouched.
            Matrix.scaleM(matrix, 0, x ? -1f : 1f, y ? -1f : 1f, 1f);
        }
        return matrix;
    }

    /** The camera image turned by its orientation, mirrored for a front camera. */
    public static float[] calculateRotationMatrix(int orientation, boolean flipHorizontal) {
        float[] matrix = new float[16];
        Matrix.setIdentityM(matrix, 0);
        // The mirror is multiplied after the rotation, so vertices are mirrored first and rotated
        // afterwards.
        rotate(matrix, orientation);
        if (flipHorizontal) {
            flip(matrix, true, false);
        }
        return matrix;
    }

    public static float[] calculateScissorMatrix() {
        float[] matrix = new float[16];
        // A new identity each call, so callers may change the result freely.
        Matrix.setIdentityM(matrix, 0);
        return matrix;
    }

    /**
     * The full-screen quad (x, y per vertex, in FULL_RECTANGLE order) scaled so that a buffer of
     * bufferWidth x bufferHeight covers the whole surface, cropping what is outside.
     */
    public static float[] calcVertex(float surfaceWidth, float surfaceHeight, float bufferWidth, float bufferHeight) {
        float sx = 1f;
        float sy = 1f;
        if (surfaceWidth > 0 && surfaceHeight > 0 && bufferWidth > 0 && bufferHeight > 0) {
            float surfaceRatio = surfaceWidth / surfaceHeight;
            float bufferRatio = bufferWidth / bufferHeight;
            // Scaling the quad beyond ±1 crops the overflowing axis: surface 1080x1920 (0.5625)
            // and buffer 720x720 (1.0) give sx = 1 / 0.5625 ≈ 1.78, so the sides are cut off;
            // invalid sizes keep the plain ±1 quad.
            if (bufferRatio > surfaceRatio) {
                sx = bufferRatio / surfaceRatio;
            } else {
                sy = surfaceRatio / bufferRatio;
            }
        }
        // Same vertex order as FULL_RECTANGLE_COORDS, so it pairs with either prefab's texture
        // coordinates.
        return new float[]{
                -sx, -sy,
                sx, -sy,
                -sx, sy,
                sx, sy
        };
    }
}
