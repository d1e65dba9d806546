package com.galviza.lannetro.effect.render;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.galviza.lannetro.tool.constants.EffectConstants;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;

/**
 * Texture plumbing around the effect SDK: prepareTexture hands out the output texture the SDK
 * renders into (kept while the size stays the same), and drawFrameOnScreen draws a frame to the
 * view, turned by the screen rotation and optionally mirrored.
 */
public class EffectTextureRender {

    private int mOutputTexture = -1;
    private int mOutputWidth;
    private int mOutputHeight;
    private int mViewWidth;
    private int mViewHeight;
    private ProgramTexture2d mProgram2d;
    private ProgramTextureOES mProgramOes;
    private final float[] mMvpMatrix = new float[16];

    /** An RGBA texture of the given size for the SDK's output. */
    public int prepareTexture(int width, int height) {
        if (mOutputTexture == -1 || width != mOutputWidth || height != mOutputHeight) {
            deleteOutputTexture();
            mOutputTexture = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mOutputTexture);
            GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, width, height, 0,
                    GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
            mOutputWidth = width;
            mOutputHeight = height;
        }
        return mOutputTexture;
    }

    public void setViewSize(int width, int height) {
        mViewWidth = width;
        mViewHeight = height;
    }

    /**
     * Draws the texture over the whole view. isRenderOnly is the caller's hint that nothing else is
     * drawn this frame; the view is cleared either way.
     */
    public void drawFrameOnScreen(int textureId, EffectConstants.TextureFormat textureFormat, int textureWidth,
                                  int textureHeight, int screenRotation, boolean isMirror, boolean isRenderOnly) {
        if (mViewWidth <= 0 || mViewHeight <= 0) {
            return;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
        GLES20.glClearColor(0f, 0f, 0f, 1f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        Matrix.setIdentityM(mMvpMatrix, 0);
        Matrix.rotateM(mMvpMatrix, 0, screenRotation, 0f, 0f, 1f);
        if (isMirror) {
            Matrix.scaleM(mMvpMatrix, 0, -1f, 1f, 1f);
        }
        if (textureFormat == EffectConstants.TextureFormat.TEXTURE_OES) {
            if (mProgramOes == null) {
                mProgramOes = new ProgramTextureOES();
            }
            mProgramOes.drawFrame(textureId, GlUtil.IDENTITY_MATRIX, mMvpMatrix);
        } else {
            if (mProgram2d == null) {
                mProgram2d = new ProgramTexture2d();
            }
            mProgram2d.drawFrame(textureId, GlUtil.IDENTITY_MATRIX, mMvpMatrix);
        }
    }

    public void release() {
        deleteOutputTexture();
        if (mProgram2d != null) {
            mProgram2d.release();
            mProgram2d = null;
        }
        if (mProgramOes != null) {
            mProgramOes.release();
            mProgramOes = null;
        }
    }

    private void deleteOutputTexture() {
        if (mOutputTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{mOutputTexture}, 0);
            mOutputTexture = -1;
        }
    }
}
