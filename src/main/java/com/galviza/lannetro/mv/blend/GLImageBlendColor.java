/*
 * Renders one blended frame off screen from two framebuffers: the base (sup) goes to texture unit
 * 0 and the overlay (sub) to unit 1, and a full rectangle is drawn into a locked framebuffer taken
 * from the cache. The fragment shader is built once per subclass around its colorBlend function.
 * drawFrameOffScreen relies on the attribute and uniform handles that getLocations stores, so
 * those must be looked up on the linked program before any draw. The two inputs are unlocked at
 * the end of each draw, while the output is returned still locked.
 */
package com.galviza.lannetro.mv.blend;

import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

/**
 * A two-input blend of the MV pipeline (GLImageBlendFactory's modes): the overlay (second input) is
 * un-premultiplied, combined with the base by the subclass's GLSL colorBlend(overlay, base), and
 * mixed over the base by the overlay's alpha; the base alpha is kept. The draw code is the same as
 * GLImageBlendAdd's.
 */
public abstract class GLImageBlendColor extends GLImageBlendBase {
    private int muMVPMatrixLoc;
    private int mInputTextureHandle;
    private int mInputTextureHandle2;
    private int maPositionLoc;
    private int maTextureCoordLoc;
    private int maTextureCoordLoc2;
    /**
     * Supplies the overlay's texture coordinates; it is the same FULL_RECTANGLE1 prefab used for
     * the base, so both inputs are sampled at matching points.
     */
    private final Drawable2d mDrawable2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    /**
     * Transforms only the position by uMVPMatrix; both coordinate sets pass through unchanged, so
     * the matrix moves the quad without shifting what either texture shows.
     */
    private final static String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                                           \n" +
            "                                                                                   \n" +
            "attribute vec4 aPosition;                                                          \n" +
            "attribute vec2 inputTextureCoordinate;                                             \n" +
            "attribute vec2 inputTextureCoordinate2;                                            \n" +
            "                                                                                   \n" +
            "varying vec2 textureCoordinate;                                                    \n" +
            "varying vec2 textureCoordinate2;                                                   \n" +
            "                                                                                   \n" +
            "void main()                                                                        \n" +
            "{                                                                                  \n" +
            "    gl_Position = uMVPMatrix * aPosition;                                          \n" +
            "    textureCoordinate = inputTextureCoordinate;                                    \n" +
            "    textureCoordinate2 = inputTextureCoordinate2;                                  \n" +
            "}                                                                                  \n";

    /**
     * The overlay is premultiplied, so its rgb is divided by alpha before blending. For example,
     * an overlay of (0.2, 0.2, 0.2, 0.5) becomes 0.4; under Normal the result is 0.4, and over a
     * base of 0.8 the mix gives 0.8 + (0.4 - 0.8) * 0.5 = 0.6. An alpha of 0 skips the division by
     * zero and keeps the base pixel. colorBlend is placed after the uniforms and before main so
     * that main can call it.
     */
    private static String fragmentShader(String colorBlend) {
        return "precision mediump float;\n" +
                "varying highp vec2 textureCoordinate;\n" +
                "varying highp vec2 textureCoordinate2;\n" +
                "uniform sampler2D inputImageTexture;\n" +
                "uniform sampler2D inputImageTexture2;\n" +
                colorBlend +
                "void main()\n" +
                "{\n" +
                "    lowp vec4 supColor = texture2D(inputImageTexture, textureCoordinate);\n" +
                "    lowp vec4 subColor = texture2D(inputImageTexture2, textureCoordinate2);\n" +
                "    if (subColor.a > 0.0)\n" +
                "    {\n" +
                "        lowp vec3 result = colorBlend(subColor.rgb / subColor.a, supColor.rgb);\n" +
                "        gl_FragColor = vec4(mix(supColor.rgb, result, subColor.a), supColor.a);\n" +
                "    }\n" +
                "    else\n" +
                "    {\n" +
                "        gl_FragColor = supColor;\n" +
                "    }\n" +
                "}\n";
    }

    /** colorBlend: GLSL source of vec3 colorBlend(vec3 overlay, vec3 base). */
    protected GLImageBlendColor(String colorBlend) {
        // The fragment source is assembled here, so each subclass gets its own program.
        super(VERTEX_SHADER, fragmentShader(colorBlend));
    }

    @Override
    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer supFrameBuffer, FrameBuffer subFrameBuffer,
            int w, int h, float[] matrix) {

        GlUtil.checkGlError("draw start");
        // The output is locked so that the cache does not hand it out again while this pass and
        // its caller still use it.
        mOutputFrameBuffer = framebufferCache.requestFramebufferWithProperties(w, h, false);
        mOutputFrameBuffer.lock();

        GlUtil.checkGlError("glBindFramebuffer");
        mOutputFrameBuffer.activateFramebufferForRendering();

        // Clearing to transparent black leaves any pixel the quad misses empty, not filled with
        // stale contents.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        // The unit numbers passed to glUniform1i (0 and 1) must match the units the textures are
        // bound to, or the shader would sample the wrong input.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, supFrameBuffer.getTextureId());
        GLES20.glUniform1i(mInputTextureHandle, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, subFrameBuffer.getTextureId());
        GLES20.glUniform1i(mInputTextureHandle2, 1);

        GLES20.glUniformMatrix4fv(muMVPMatrixLoc, 1, false, matrix, 0);
        GlUtil.checkGlError("glUniformMatrix4fv");

        GLES20.glEnableVertexAttribArray(maPositionLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // The stride is 8 bytes, one vertex of two 4-byte floats, matching the size of 2.
        GLES20.glVertexAttribPointer(maPositionLoc, 2, GLES20.GL_FLOAT, false,
                8, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");
        GLES20.glEnableVertexAttribArray(maTextureCoordLoc);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maTextureCoordLoc, 2, GLES20.GL_FLOAT, false,
                8, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(maTextureCoordLoc2);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        // The overlay's coordinates come from mDrawable2, while positions and base coordinates
        // come from mDrawable2d.
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false,
                8, mDrawable2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        // The quad is drawn as a triangle strip over mDrawable2d's vertex count.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        // Disabling the arrays and unbinding the texture, framebuffer and program leaves the GL
        // state neutral for whichever pass runs next.
        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        // The inputs are released once they have been sampled; the caller must not assume they
        // stay reserved after this call.
        supFrameBuffer.unlock();
        subFrameBuffer.unlock();
        return mOutputFrameBuffer;
    }

    @Override
    protected void getLocations() {
        // Each name must match the shader strings exactly; checkLocation reports any that are not
        // found.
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

    @Override
    protected Drawable2d getDrawable2d() {
        // Returns a new full-rectangle drawable on each call.
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
    }
}
