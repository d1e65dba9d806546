/*
 * Renders camera frames with three GL programs. An OES program copies the camera's external
 * texture into an off-screen 2D texture using an orientation matrix, a scissor program redraws
 * that texture at an output size, and a 2D program draws a texture on screen. Until onInit runs,
 * and again after onRelease, mIsInitialized keeps every draw either returning -1 or doing nothing.
 * Vertex buffers for the screen and scissor programs are set separately by the calculate methods
 * from surface and content sizes.
 */
package com.galviza.lannetro.camera.render;

import android.opengl.Matrix;

import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.Program;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.utils.Rotation;
import com.galviza.lannetro.tool.utils.TextureRotationUtil;

public class CameraRenderer {
    private static final String TAG = "CameraRenderer";
    /**
     * Orientation for the OES pass, rebuilt in onInit from degree and flipVertical and reset to
     * identity on release.
     */
    private final float[] mOESMatrix = new float[16];
    /**
     * Fixed transform for the scissor pass: a 180-degree rotation followed by a flip, set up in
     * onInit and used by preProcess and the one-matrix processScissor.
     */
    private final float[] mCropMatrix = new float[16];

    private boolean mIsInitialized;

    private ProgramTexture2d mProgramTexture2d;
    private ProgramTextureOES mProgramTextureOES;
    private ProgramTexture2d mProgramTextureScissor;

    public CameraRenderer() {
        Matrix.setIdentityM(mCropMatrix, 0);
        Matrix.setIdentityM(mOESMatrix, 0);
    }

    /**
     * Loads texture coordinates from TextureRotationUtil for the given degree and flips into the
     * OES program; it is skipped before init, when that program does not exist.
     */
    private void adjustTextureBuffer(int degree, boolean flipVertical, boolean flipHorizontal) {
        if (!mIsInitialized) {
            return;
        }
        LogHelper.i(TAG, "adjust Texture Buffer");
        float[] textureBuffer = TextureRotationUtil.getRotation(degree, flipVertical, flipHorizontal);
        mProgramTextureOES.updateTexCoordArray(textureBuffer);
    }

    /**
     * Starts from identity each time, so repeated onInit calls do not stack transforms. It flips
     * using flipVertical and a fixed true, then rotates by -degree.
     */
    private void calculateMatrix(int degree, boolean flipVertical) {
        Matrix.setIdentityM(mOESMatrix, 0);
        GlUtil.flip(mOESMatrix, flipVertical, true);
        GlUtil.rotate(mOESMatrix, -degree);
    }

    /**
     * Sets the scissor program's vertices from the surface and video sizes; this affects later
     * preProcess and processScissor passes.
     */
    public void calculateScissorVertexBuffer(int surfaceW, int surfaceH, int videoW, int videoH) {
        if (!mIsInitialized) {
            return;
        }
        LogHelper.i(TAG, "calculate Scissor Vertex Buffer");
        float[] vertexBuffer = GlUtil.calcVertex(surfaceW, surfaceH, videoW, videoH);
        mProgramTextureScissor.updateVertexArray(vertexBuffer);
    }

    /**
     * Sets the on-screen program's vertices from the surface and buffer sizes; this applies to
     * later onDrawFrame calls.
     */
    public void calculateVertexBuffer(int surfaceW, int surfaceH, int bufferW, int bufferH) {
        if (!mIsInitialized) {
            return;
        }
        LogHelper.i(TAG, "calculate Vertex Buffer");
        float[] vertexBuffer = GlUtil.calcVertex(surfaceW, surfaceH, bufferW, bufferH);
        mProgramTexture2d.updateVertexArray(vertexBuffer);
    }

    public void onDrawFrame(int textureId, int outputWidth, int outputHeight, float[] matrix) {
        if (!mIsInitialized) {
            return;
        }
        mProgramTexture2d.drawFrameOnScreen(textureId, outputWidth, outputHeight, matrix);
    }

    /**
     * Programs are created only on the first call or after onRelease, but both matrices are
     * rebuilt on every call. Calling again with a new degree therefore updates orientation without
     * recreating programs.
     */
    public void onInit(int degree, boolean flipVertical) {
        Matrix.setIdentityM(mCropMatrix, 0);
        GlUtil.rotate(mCropMatrix, Rotation.ROTATION_180.asInt());
        GlUtil.flip(mCropMatrix, true, false);
        if (!mIsInitialized) {
            LogHelper.d(TAG, "init camera render");
            mProgramTextureOES = new ProgramTextureOES();
            mProgramTexture2d = new ProgramTexture2d();
            mProgramTextureScissor = new ProgramTexture2d();
        }
        calculateMatrix(degree, flipVertical);
        mIsInitialized = true;
    }

    /**
     * Releases and nulls each program and clears the flag, so the next onInit builds new ones.
     */
    public void onRelease() {
        Matrix.setIdentityM(mOESMatrix, 0);
        Matrix.setIdentityM(mCropMatrix, 0);
        if (mProgramTextureOES != null) {
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }
        if (mProgramTexture2d != null) {
            mProgramTexture2d.release();
            mProgramTexture2d = null;
        }
        if (mProgramTextureScissor != null) {
            mProgramTextureScissor.release();
            mProgramTextureScissor = null;
        }
        mIsInitialized = false;
        LogHelper.i(TAG, "release camera render");
    }

    /**
     *
     * @param externalTextureId  external texture id
     * @param externalW          { external texture id } width
     * @param externalH          { external texture id } height
     * @param outputWidth        output width
     * @param outputHeight       output height
     * @return output texture id
     */
    // pre process camera data
    public int preProcess(int externalTextureId, int externalW, int externalH, int outputWidth, int outputHeight) {
        // -1 means no texture was produced because onInit has not run.
        if (!mIsInitialized) {
            return -1;
        }
        // draw the OES texture off screen, then crop when the output size differs
        externalTextureId = mProgramTextureOES.drawFrameOffScreen(externalTextureId, externalW, externalH, mOESMatrix);
        // Example: a 1280x720 camera texture with a 720x720 output takes both passes, the second
        // drawing at 720x720. Equal sizes skip it and return the OES pass output directly.
        if (externalW != outputWidth || externalH != outputHeight) {
            externalTextureId = mProgramTextureScissor.drawFrameOffScreen(externalTextureId, outputWidth, outputHeight, mCropMatrix);
        }
        return externalTextureId;
    }

    /**
     *
     * @param externalTextureId  external texture id
     * @param externalW          { external texture id } width
     * @param externalH          { external texture id } height
     * @return                   { external texture id } out put texture id
     */
    public int processScissor(int externalTextureId, int externalW, int externalH) {
        if (!mIsInitialized) {
            return -1;
        }
        // Uses the fixed mCropMatrix; the overload below takes the caller's matrix instead.
        return mProgramTextureScissor.drawFrameOffScreen(externalTextureId, externalW, externalH, mCropMatrix);
    }

    /**
     *
     * @param externalTextureId external texture id
     * @param externalW         { external texture id } width
     * @param externalH         { external texture id } height
     * @param scissorMatrix     scissor matrix
     * @return                  { external texture id } out put texture id
     */
    public int processScissor(int externalTextureId, int externalW, int externalH, float[] scissorMatrix) {
        if (!mIsInitialized) {
            return -1;
        }
        return mProgramTextureScissor.drawFrameOffScreen(externalTextureId, externalW, externalH, scissorMatrix);
    }

}
