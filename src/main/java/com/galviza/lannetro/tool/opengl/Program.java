package com.galviza.lannetro.tool.opengl;

import android.opengl.GLES20;

/**
 * A shader program drawing one quad: built from vertex and fragment source, it keeps the quad
 * (getDrawable2d) and its attribute and uniform locations (getLocations). drawFrame draws into the
 * current target; drawFrameOnScreen into the default framebuffer at the given size;
 * drawFrameOffScreen into this program's own framebuffer, whose texture it returns.
 */
public abstract class Program {

    protected int mProgramHandle;
    protected Drawable2d mDrawable2d;

    protected int[] mFrameBuffers;
    protected int[] mFrameBufferTextures;
    protected int mFrameWidth = -1;
    protected int mFrameHeight = -1;

    public Program(String vertexShader, String fragmentShader) {
        mProgramHandle = GlUtil.createProgram(vertexShader, fragmentShader);
        mDrawable2d = getDrawable2d();
        getLocations();
    }

    protected abstract Drawable2d getDrawable2d();

    protected abstract void getLocations();

    /**
     * Draws the texture into the currently bound framebuffer and viewport. Programs that draw
     * in their own way (several inputs) override the on/off-screen methods instead.
     */
    public void drawFrame(int textureId, float[] texMatrix, float[] mvpMatrix) {
    }

    public void drawFrame(int textureId, float[] texMatrix) {
        drawFrame(textureId, texMatrix, GlUtil.IDENTITY_MATRIX);
    }

    public void drawFrameOnScreen(int textureId, int width, int height, float[] mvpMatrix) {
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, width, height);
        drawFrame(textureId, GlUtil.IDENTITY_MATRIX, mvpMatrix);
    }

    public int drawFrameOffScreen(int textureId, int width, int height, float[] mvpMatrix) {
        initFrameBufferIfNeed(width, height);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawFrame(textureId, GlUtil.IDENTITY_MATRIX, mvpMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return mFrameBufferTextures[0];
    }

    /** (Re)creates the off-screen framebuffer when there is none or the size changed. */
    protected void initFrameBufferIfNeed(int width, int height) {
        if (mFrameBuffers != null && mFrameWidth == width && mFrameHeight == height) {
            return;
        }
        destroyFrameBuffers();
        mFrameBuffers = new int[1];
        mFrameBufferTextures = new int[]{GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D)};
        mFrameBuffers[0] = GlUtil.generateFramebufferForTexture(mFrameBufferTextures[0], width, height);
        mFrameWidth = width;
        mFrameHeight = height;
    }

    protected void destroyFrameBuffers() {
        if (mFrameBufferTextures != null) {
            GlUtil.deleteTextureId(mFrameBufferTextures);
            mFrameBufferTextures = null;
        }
        if (mFrameBuffers != null) {
            GlUtil.deleteFBO(mFrameBuffers);
            mFrameBuffers = null;
        }
        mFrameWidth = -1;
        mFrameHeight = -1;
    }

    public void updateVertexArray(float[] vertices) {
        mDrawable2d.updateVertexArray(vertices);
    }

    public void updateTexCoordArray(float[] texCoords) {
        mDrawable2d.updateTexCoordArray(texCoords);
    }

    public void release() {
        destroyFrameBuffers();
        if (mProgramHandle != 0) {
            GLES20.glDeleteProgram(mProgramHandle);
            mProgramHandle = 0;
        }
    }
}
