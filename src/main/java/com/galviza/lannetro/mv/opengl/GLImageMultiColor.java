package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * Fills the masked part of the base frame with a source texture (the MV slot's user picture): where
 * the green channel of the mask is above zero, the source is mixed over the base by that amount;
 * elsewhere the base frame stays. Built like GLImageGreenScreen, with a third sampler.
 */
public class GLImageMultiColor extends GLImageBase {

    /**
     * Unlike the foreground blend, neither coordinate set is flipped here.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;                                                       \n" +
            "attribute vec4 aPosition;                                                      \n" +
            "attribute vec2 aTextureCoord;                                                  \n" +
            "attribute vec2 aTextureCoord2;                                                 \n" +
            "varying vec2 vTextureCoord;                                                    \n" +
            "varying vec2 vTextureCoord2;                                                   \n" +
            "void main() {                                                                  \n" +
            "    gl_Position = uMVPMatrix * aPosition;                                      \n" +
            "    vTextureCoord = aTextureCoord;                                             \n" +
            "    vTextureCoord2 = aTextureCoord2;                                           \n" +
            "}                                                                              \n";

    private static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;\n" +
            "varying highp vec2 vTextureCoord;\n" +
            "varying highp vec2 vTextureCoord2;\n" +
            "uniform sampler2D inputImageTexture;\n" +
            "uniform sampler2D inputImageTexture2;\n" +
            "uniform sampler2D inputImageTexture3;\n" +
            "void main()\n" +
            "{\n" +
            "    vec4 originalColor = texture2D(inputImageTexture, vTextureCoord);\n" +
            "    float maskColor = texture2D(inputImageTexture2, vTextureCoord2).g;\n" +
            "    if (maskColor > 0.0)\n" +
            "    {\n" +
            "        vec4 sourceColor = texture2D(inputImageTexture3, vTextureCoord);\n" +
            "        gl_FragColor = mix(originalColor, sourceColor, maskColor);\n" +
            "    }\n" +
            "    else\n" +
            "    {\n" +
            "        gl_FragColor = originalColor;\n" +
            "    }\n" +
            "}\n";

    private int muMVPMatrixLoc;
    private int maPositionLoc;
    private int maTextureCoordLoc, maTextureCoordLoc2;
    private int mInputTextureHandle;
    private int mInputTextureHandle2;
    private int mInputTextureHandle3;
    /**
     * Set after the base constructor runs, so it is unavailable inside getLocations or
     * getDrawable2d. It uses FULL_RECTANGLE1 like mDrawable2d, whose vertex count drives the draw.
     */
    private final Drawable2d mDrawableInputTexture2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);

    public GLImageMultiColor() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    /**
     * The single-input form returns its input unchanged. Masking needs the overload taking
     * maskBuffer.
     */
    @Override
    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer inputFrameBuffer, int textureWidth, int textureHeight, float[] mvp) {
        return inputFrameBuffer;
    }

    @Override
    public void drawFrameOnScreen(FrameBuffer mInputFrameBuffer, int mTextureWidth, int mTextureHeight, float[] mMvpMatrix) {

    }

    /**
     * Neither framebuffer is checked for null here, so both must be ready; sourceTextureId is a
     * 2D texture.
     */
    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer inputFrameBuffer,
                                          FrameBuffer maskBuffer, int sourceTextureId,
                                          int mTextureWidth, int mTextureHeight, float[] mMvpMatrix) {
        GlUtil.checkGlError("draw start");

       // The output is locked and returned still locked for the caller to release.
       mOutputFrameBuffer = framebufferCache.requestFramebufferWithProperties(mTextureWidth, mTextureHeight,false);
       mOutputFrameBuffer.lock();
        GlUtil.checkGlError("glBindFramebuffer");

        mOutputFrameBuffer.activateFramebufferForRendering();

        // Clear to transparent so anything outside the quad stays transparent instead of keeping
        // the cached framebuffer's old contents.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        // Units 0 and 1 must match the sampler values passed to glUniform1i.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputFrameBuffer.getTextureId());
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, maskBuffer.getTextureId());
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE2);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, sourceTextureId);
        GLES20.glUniform1i(mInputTextureHandle3, 2);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // Stride 8 is two floats of 4 bytes per vertex.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // Only texture coordinates come from this drawable. Positions and vertex count come from
        // mDrawable2d.
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 8, mDrawableInputTexture2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);

        // Unbinds only unit 1, the active unit. Unit 0 keeps the base texture.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glUseProgram(0);

        // Each input is unlocked once, so the caller passes in one lock per input.
        inputFrameBuffer.unlock();
        maskBuffer.unlock();
        return mOutputFrameBuffer;
    }

    @Override
    protected void getLocations() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GlUtil.checkLocation(maTextureCoordLoc, "aTextureCoord");
        maTextureCoordLoc2 = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord2");
        GlUtil.checkLocation(maTextureCoordLoc2, "aTextureCoord2");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");

        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
        mInputTextureHandle2 = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture2");
        GlUtil.checkLocation(mInputTextureHandle2, "inputImageTexture2");
        mInputTextureHandle3 = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture3");
        GlUtil.checkLocation(mInputTextureHandle3, "inputImageTexture3");

    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }

    /**
     * Sets where the mask is sampled, independently of the base frame coordinates.
     */
    public void updateTexCoordArray2(float[] texCoordArray) {
        mDrawableInputTexture2.updateTexCoordArray(texCoordArray);
    }

    public void updateVertexArray2(float[] vertexArray) {
        mDrawableInputTexture2.updateVertexArray(vertexArray);
    }
}
