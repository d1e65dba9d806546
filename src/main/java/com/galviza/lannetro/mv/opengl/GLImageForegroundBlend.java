/*
 * Composites a second image over a first in one GL pass. The inherited single-input overloads
 * either pass their input through or do nothing, so the work is in the six-argument
 * drawFrameOffScreen. That method binds the base image to texture unit 0 and the second buffer to
 * unit 1. It draws one quad into a framebuffer from the cache, unlocks both inputs and returns the
 * output still locked. Three sets of texture coordinates feed the shader: mDrawable2d's for the
 * base image, and two more that can be replaced through updateTexCoordArray2 and
 * updateTexCoordArray3. Those two set where the overlay colour and the blend weight are read.
 */
package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

public class GLImageForegroundBlend extends GLImageBase {

    /**
     * Only the first coordinate set is flipped vertically, so aTextureCoord (0.3, 0.2) becomes
     * (0.3, 0.8). The other two sets pass through unchanged.
     */
    private static final String VERTEX_SHADER = "" +
            "uniform mat4 uMVPMatrix;                                                       \n" +
            "                                                                               \n" +
            "attribute vec4 aPosition;                                                      \n" +
            "attribute vec2 aTextureCoord;                                                  \n" +
            "attribute vec2 aTextureCoord2;                                                 \n" +
            "attribute vec2 aTextureCoord3;                                                 \n" +
            "                                                                               \n" +
            "varying vec2 textureCoordinate;                                                \n" +
            "varying vec2 textureCoordinate2;                                               \n" +
            "varying vec2 textureCoordinate3;                                               \n" +
            "                                                                               \n" +
            "void main()                                                                    \n" +
            "{                                                                              \n" +
            "    gl_Position = uMVPMatrix * aPosition;                                      \n" +
            "    textureCoordinate = vec2(aTextureCoord.x, 1.0 - aTextureCoord.y);          \n" +
            "    textureCoordinate2 = aTextureCoord2;                                       \n" +
            "    textureCoordinate3 = aTextureCoord3;                                       \n" +
            "}                                                                              \n";

    /**
     * The blend weight is the green channel of the second texture, read at the third coordinates.
     * Where it is above zero, rgb = original * (1 - weight) + overlay, and the original alpha is
     * kept. For example, original 0.8, weight 0.25 and overlay 0.1 give 0.8 * 0.75 + 0.1 = 0.7. A
     * weight of 0 leaves the pixel exactly as the base image.
     */
    private static final String FRAGMENT_SHADER_2D = "" +
            "precision mediump float;                                                      \n" +
            "                                                                              \n" +
            "varying highp vec2 textureCoordinate;                                         \n" +
            "varying highp vec2 textureCoordinate2;                                        \n" +
            "varying highp vec2 textureCoordinate3;                                        \n" +
            "                                                                              \n" +
            "uniform sampler2D inputImageTexture;                                          \n" +
            "uniform sampler2D inputImageTexture2;                                         \n" +
            "                                                                              \n" +
            "void main()                                                                   \n" +
            " {                                                                            \n" +
            "    vec4 originalColor = texture2D(inputImageTexture, textureCoordinate);     \n" +
            "    vec4 overlayColor = texture2D(inputImageTexture2, textureCoordinate2);    \n" +
            "    float alpha = texture2D(inputImageTexture2, textureCoordinate3).g;        \n" +
            "                                                                              \n" +
            "    if (alpha > 0.0)                                                          \n" +
            "    {                                                                         \n" +
            "        gl_FragColor = vec4(originalColor.rgb * (1.0 - alpha) + overlayColor.rgb, originalColor.a);\n" +
            "    }                                                                         \n" +
            "    else                                                                      \n" +
            "    {                                                                         \n" +
            "        gl_FragColor = originalColor;                                         \n" +
            "    }                                                                         \n" +
            "}                                                                             \n";

    private int muMVPMatrixLoc;
    private int maPositionLoc;
    /**
     * These are filled by getLocations during the super constructor and have no initializers, so
     * those values survive.
     */
    private int maTextureCoordLoc, maTextureCoordLoc2, maTextureCoordLoc3;
    private int mInputTextureHandle;
    private int mInputTextureHandle2;
    /**
     * The overlay colour (aTextureCoord2) and the blend weight (aTextureCoord3) each get their own
     * coordinate set, so both can be positioned independently of the base image. Only their
     * texture coordinates are read while drawing.
     */
    private final Drawable2d mDrawableInputTexture2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    private final Drawable2d mDrawableInputTexture3 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);

    public GLImageForegroundBlend() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    @Override
    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer inputFrameBuffer, int textureWidth, int textureHeight, float[] mvp) {
        // A single input has nothing to blend with, so it is returned unchanged.
        return inputFrameBuffer;
    }

    @Override
    public void drawFrameOnScreen(FrameBuffer mInputFrameBuffer, int mTextureWidth, int mTextureHeight, float[] mMvpMatrix) {

    }

    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer inputFrameBuffer,
                                          FrameBuffer inputFrameBuffer2,//foreground
                                          int mTextureWidth, int mTextureHeight, float[] mMvpMatrix) {
        // If either buffer is null or has a negative texture id, whichever input is still valid is
        // unlocked and null is returned. Callers must handle null, and in that case no output
        // buffer has been locked.
        if (inputFrameBuffer == null || inputFrameBuffer.getTextureId() < 0 || inputFrameBuffer2 == null || inputFrameBuffer2.getTextureId() < 0) {
            if (inputFrameBuffer != null && inputFrameBuffer.getTextureId() >= 0) {
                inputFrameBuffer.unlock();
            }
            if (inputFrameBuffer2 != null && inputFrameBuffer2.getTextureId() >= 0) {
                inputFrameBuffer2.unlock();
            }
            return null;
        }

        GlUtil.checkGlError("draw start");

        // The output comes from the cache and is locked before drawing. Ownership passes to the
        // caller, who must unlock it when done.
        mOutputFrameBuffer = framebufferCache.requestFramebufferWithProperties(mTextureWidth, mTextureHeight,false);
        mOutputFrameBuffer.lock();
        GlUtil.checkGlError("glBindFramebuffer");

        mOutputFrameBuffer.activateFramebufferForRendering();

        // The cache can hand back a buffer that still holds earlier contents, so it is cleared to
        // transparent black first.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        // The sampler uniforms take the texture unit index (0 and 1), not the texture id. The
        // binding on each unit must match the index given to its uniform.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputFrameBuffer.getTextureId());
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputFrameBuffer2.getTextureId());
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mMvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // A stride of 8 bytes is 2 floats of 4 bytes, matching the 2 components per vertex.
        // Positions and the first coordinates both come from mDrawable2d.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // The coordinate arrays for the second and third attributes come from the separate
        // Drawable2d objects, so calls to updateTexCoordArray2 and updateTexCoordArray3 take
        // effect on the next draw.
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 8, mDrawableInputTexture2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc3);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc3, 2, GLES20.GL_FLOAT, false, 8, mDrawableInputTexture3.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        // The vertex count comes from mDrawable2d alone, so the other coordinate arrays need at
        // least that many entries.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");
        // The attribute arrays are disabled again so that later draws with other programs do not
        // read these pointers.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc3);

        // The active unit is still GL_TEXTURE1, so this clears only that unit's binding; unit 0
        // keeps the base texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);

        GLES20.glUseProgram(0);

        // The inputs are released only after the draw has been issued. The output goes back to the
        // caller still locked.
        inputFrameBuffer.unlock();
        inputFrameBuffer2.unlock();
        return mOutputFrameBuffer;
    }

    @Override
    protected void getLocations() {
        // Each lookup is checked with GlUtil.checkLocation. The names must match the shader
        // strings exactly, including the three coordinate attributes.
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord");
        GlUtil.checkLocation(maTextureCoordLoc, "aTextureCoord");
        maTextureCoordLoc2 = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord2");
        GlUtil.checkLocation(maTextureCoordLoc2, "aTextureCoord2");
        maTextureCoordLoc3 = GLES20.glGetAttribLocation(mProgramHandle, "aTextureCoord3");
        GlUtil.checkLocation(maTextureCoordLoc3, "aTextureCoord3");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");

        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
        mInputTextureHandle2 = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture2");
        GlUtil.checkLocation(mInputTextureHandle2, "inputImageTexture2");

    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    }

    /**
     * This sets where the overlay colour is sampled in the second texture.
     */
    public void updateTexCoordArray2(float[] texCoordArray) {
        mDrawableInputTexture2.updateTexCoordArray(texCoordArray);
    }

    /**
     * This sets where the green blend weight is sampled in the second texture.
     */
    public void updateTexCoordArray3(float[] texCoordArray) {
        mDrawableInputTexture3.updateTexCoordArray(texCoordArray);
    }

}
