/*
 * Blends two framebuffer textures with a soft-light formula into an output framebuffer taken from
 * a cache. The first input supplies the base color and the output alpha. The second supplies the
 * overlay: its color is divided by its alpha before blending, and that alpha then weights the
 * result against the base. drawFrameOffScreen uses the locations filled by getLocations and the
 * inherited mProgramHandle, mDrawable2d and mOutputFrameBuffer. It draws one full-rectangle
 * triangle strip, unlocks both inputs and returns the locked output to the caller.
 */
package com.galviza.lannetro.mv.blend;

import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

public class GLImageBlendSoftLight extends GLImageBlendBase {
    /**
     * Soft light per channel: an overlay below 0.5 uses 2·b·o + b²·(1−2o), and from 0.5 up uses
     * 2·b·(1−o) + (2o−1)·√b, chosen by step(0.5, overlay). Example with base 0.25: overlay 0.25
     * gives 0.125 + 0.03125 = 0.15625, and overlay 0.75 gives 0.125 + 0.25 = 0.375. With overlay
     * rgb 0.375 at alpha 0.5 (so o = 0.75), the output is 0.5·0.25 + 0.5·0.375 = 0.3125. A zero
     * overlay alpha skips the division and returns the base texel unchanged.
     */
    private static final String FRAGMENT_SHADER_2D = ""
            + "precision mediump float;                                                           \n"
            + "                                                                                   \n"
            + "varying highp vec2 textureCoordinate;                                              \n"
            + "varying highp vec2 textureCoordinate2;                                             \n"
            + "                                                                                   \n"
            + "uniform sampler2D inputImageTexture;                                               \n"
            + "uniform sampler2D inputImageTexture2;                                              \n"
            + "                                                                                   \n"
            + "vec3 colorBlend(vec3 overlay, vec3 base)                                           \n"
            + "{                                                                                  \n"
            + "    vec3 color1 = 2.0 * base * overlay + base * base * (1.0 - 2.0 * overlay);      \n"
            + "    vec3 color2 = 2.0 * base * (1.0 - overlay) + (2.0 * overlay - 1.0) * sqrt(base);\n"
            + "    return mix(color1, color2, step(0.5, overlay));                                \n"
            + "}                                                                                  \n"
            + "                                                                                   \n"
            + "void main()                                                                        \n"
            + "{                                                                                  \n"
            + "    lowp vec4 supColor = texture2D(inputImageTexture, textureCoordinate);          \n"
            + "    lowp vec4 subColor = texture2D(inputImageTexture2, textureCoordinate2);        \n"
            + "                                                                                   \n"
            + "    if (subColor.a > 0.0)                                                          \n"
            + "    {                                                                              \n"
            + "        lowp vec3 result = colorBlend(subColor.rgb / subColor.a, supColor.rgb);    \n"
            + "        gl_FragColor = vec4(mix(supColor.rgb, result, subColor.a), supColor.a);    \n"
            + "    }                                                                              \n"
            + "    else                                                                           \n"
            + "    {                                                                              \n"
            + "        gl_FragColor = supColor;                                                   \n"
            + "    }                                                                              \n"
            + "}                                                                                  \n";

    /**
     * Transforms each vertex by uMVPMatrix and forwards the two texture coordinate sets unchanged,
     * one for each input texture.
     */
    private static final String VERTEX_SHADER = ""
            + "uniform mat4 uMVPMatrix;                                                           \n"
            + "                                                                                   \n"
            + "attribute vec4 aPosition;                                                          \n"
            + "attribute vec2 inputTextureCoordinate;                                             \n"
            + "attribute vec2 inputTextureCoordinate2;                                            \n"
            + "                                                                                   \n"
            + "varying vec2 textureCoordinate;                                                    \n"
            + "varying vec2 textureCoordinate2;                                                   \n"
            + "                                                                                   \n"
            + "void main()                                                                        \n"
            + "{                                                                                  \n"
            + "    gl_Position = uMVPMatrix * aPosition;                                          \n"
            + "    textureCoordinate = inputTextureCoordinate;                                    \n"
            + "    textureCoordinate2 = inputTextureCoordinate2;                                  \n"
            + "}                                                                                  \n";

    /**
     * Uniform locations of the two samplers; drawFrameOffScreen points them at texture units 0 and
     * 1.
     */
    private int mInputTextureHandle;
    private int mInputTextureHandle2;
    /**
     * Supplies only the texture coordinates for the second input; positions and the first
     * coordinate set come from the inherited mDrawable2d.
     */
    private final Drawable2d mDrawable2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    /**
     * These locations stay at Java's default 0 until getLocations fills them.
     */
    private int maPositionLoc;
    private int maTextureCoordLoc;
    private int maTextureCoordLoc2;
    private int muMVPMatrixLoc;

    public GLImageBlendSoftLight() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    /**
     * Returns a new full-rectangle instance on each call, the same prefab as mDrawable2.
     */
    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }

    /**
     * Both inputs are unlocked at the end, so each should carry a lock for this call; an unlocked
     * input drops below zero, which FrameBuffer.unlock logs and resets. The returned output
     * carries one lock, which the caller releases with unlock. Each call replaces
     * mOutputFrameBuffer.
     */
    @Override
    public FrameBuffer drawFrameOffScreen(FramebufferCache renderFrameBuffers, FrameBuffer inputFrameBuffer, FrameBuffer inputFrameBuffer2, int width, int height, float[] mvpMatrix) {
        GlUtil.checkGlError("draw start");

        int inputTexture = inputFrameBuffer.getTextureId();
        int inputTexture2 = inputFrameBuffer2.getTextureId();

        // The request matches on size with a framebuffer attached (false). Locking keeps the
        // output out of the cache until the caller unlocks it.
        mOutputFrameBuffer = renderFrameBuffers.requestFramebufferWithProperties(width, height, false);
        mOutputFrameBuffer.lock();
        GlUtil.checkGlError("glBindFramebuffer");

        // Binds the output FBO and sets the viewport to its size. Clearing to transparent black
        // leaves alpha 0 wherever the strip does not cover.
        mOutputFrameBuffer.activateFramebufferForRendering();
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        // Sampler uniforms take the texture unit index, not the texture id: unit 0 holds the base
        // and unit 1 the overlay, matching inputImageTexture and inputImageTexture2.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture);
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, inputTexture2);
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, mvpMatrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // Stride 8 is two 4-byte floats, so each vertex reads 2 components, and the same holds for
        // both coordinate attributes below.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false, 8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // The second coordinate set is read from mDrawable2, while positions and the first set
        // come from mDrawable2d.
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false, 8, mDrawable2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        // The vertex count comes from mDrawable2d, so mDrawable2 must hold at least that many
        // coordinates.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);

        // This unbinds only the active unit, GL_TEXTURE1. Restoring framebuffer 0 and program 0
        // stops later GL calls from drawing into the output with this program.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        // The inputs are unlocked only after the draw, so neither returns to its cache while its
        // texture is bound for sampling. An input whose count reaches zero goes back to its cache
        // here.
        inputFrameBuffer.unlock();
        inputFrameBuffer2.unlock();
        return mOutputFrameBuffer;
    }


    /**
     * Looks up each attribute and uniform by its exact GLSL name and passes the result to
     * GlUtil.checkLocation with that name, so renaming a shader variable needs the same rename
     * here.
     */
    @Override
    protected void getLocations() {
        maPositionLoc = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionLoc, "aPosition");
        maTextureCoordLoc = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        GlUtil.checkLocation(maTextureCoordLoc, "inputTextureCoordinate");
        maTextureCoordLoc2 = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate2");
        GlUtil.checkLocation(maTextureCoordLoc2, "inputTextureCoordinate2");
        muMVPMatrixLoc = GLES20.glGetUniformLocation(mProgramHandle, "uMVPMatrix");
        GlUtil.checkLocation(muMVPMatrixLoc, "uMVPMatrix");
        mInputTextureHandle = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture");
        GlUtil.checkLocation(mInputTextureHandle, "inputImageTexture");
        mInputTextureHandle2 = GLES20.glGetUniformLocation(mProgramHandle, "inputImageTexture2");
        GlUtil.checkLocation(mInputTextureHandle2, "inputImageTexture2");
    }
}
