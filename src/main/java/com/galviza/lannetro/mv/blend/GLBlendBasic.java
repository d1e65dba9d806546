/*
 * Blends two framebuffer textures on the GPU. A subclass passes GLSL that defines
 * colorBlend(overlay, base); that code is spliced into a shared fragment shader and linked with a
 * shared vertex shader. The constructor compiles the program, builds two full-rectangle quads and
 * then looks up locations. drawFrameOffScreen binds the first framebuffer's texture as the base on
 * unit 0 and the second as the overlay on unit 1. It draws one quad into a fresh framebuffer from
 * the cache and returns that framebuffer. Every GLES20 call here needs a current GL context on the
 * calling thread.
 */
package com.galviza.lannetro.mv.blend;

import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;

public abstract class GLBlendBasic {

    /**
     * Transforms positions by uMVPMatrix and passes both coordinate sets through unchanged, so the
     * matrix moves the quad but not which texels are sampled.
     */
    protected final static String DEFAULT_VERTEX_SHADER =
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

    private int mProgramHandle;
    /**
     * Holds the positions and the first texture coordinates; the two update methods change only
     * this quad.
     */
    private Drawable2d mDrawable2d;
    /**
     * Used only for the second texture coordinates, which nothing in this class changes, so the
     * overlay is always sampled with the prefab's coordinates.
     */
    private Drawable2d mDrawable2d2;
    private int maPositionLoc;
    private int maTextureCoordLoc, maTextureCoordLoc2;
    private int muMVPMatrixLoc;
    private int mInputTextureHandle, mInputTextureHandle2;

    /**
     * The snippet must declare vec3 colorBlend(vec3 overlay, vec3 base), because the generated
     * main calls it by that name.
     */
    public GLBlendBasic(String blendShaderCode){
        this(DEFAULT_VERTEX_SHADER, getFragmentShader(blendShaderCode));
    }

    public GLBlendBasic(String vertexShader, String fragmentShader) {
        mProgramHandle = GlUtil.createProgram(vertexShader, fragmentShader);
        mDrawable2d = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
        mDrawable2d2 = new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE1);
        // Must come after createProgram, because every lookup queries mProgramHandle.
        getLocations();
    }

    /**
     * Texture 1 (sup) is the base and texture 2 (sub) is the overlay. A fully transparent overlay
     * texel leaves the base untouched. Otherwise the overlay is un-premultiplied by dividing by
     * its alpha, then blended, then mixed back by that alpha, and the base alpha is kept. With
     * add, overlay rgba (0.25,0.25,0.25,0.5) over base 0.4 gives overlay 0.5 and result 0.9, so
     * the output is mix(0.4, 0.9, 0.5) = 0.65.
     */
    private static String getFragmentShader(String blendShaderCode) {
        return  "precision mediump float;                                                        \n"+
                "varying highp vec2 textureCoordinate;                                          \n"+
                "varying highp vec2 textureCoordinate2;                                         \n"+
                "uniform sampler2D inputImageTexture;                                           \n"+
                "uniform sampler2D inputImageTexture2;                                          \n"+
                blendShaderCode+
                "void main ()                                                                   \n"+
                "{                                                                              \n"+
                "    lowp vec4 supColor = texture2D(inputImageTexture, textureCoordinate);      \n"+
                "    lowp vec4 subColor = texture2D(inputImageTexture2, textureCoordinate2);    \n"+
                "    if (subColor.a > 0.0) {                                                    \n"+
                "        //是否要处理预乘                                                        \n"+
                "        lowp vec3 result = colorBlend(subColor.rgb / subColor.a, supColor.rgb);\n"+
                "        gl_FragColor = vec4(mix(supColor.rgb, result, subColor.a), supColor.a);\n"+
                "     } else {                                                                  \n"+
                "        gl_FragColor = supColor;                                               \n"+
                "    }                                                                          \n"+
                "}                                                                              \n";
    }

    /**
     * Returns null without drawing if either input is null or has a negative texture id, and on
     * that path neither input is unlocked. Otherwise the output framebuffer is locked here and
     * returned still locked.
     */
    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer supFrameBuffer, FrameBuffer subFrameBuffer,
                                          int width, int height, float[] matrix) {
        if (supFrameBuffer == null || supFrameBuffer.getTextureId() < 0 ||
                subFrameBuffer == null || subFrameBuffer.getTextureId() < 0) {
            return null;
        }
        FrameBuffer frameBuffer = framebufferCache.requestFramebufferWithProperties(width, height, false);
        frameBuffer.lock();

        GlUtil.checkGlError("glBindFramebuffer");
        frameBuffer.activateFramebufferForRendering();

        // Clears to transparent black so that pixels the quad does not cover stay fully
        // transparent.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        // A sampler uniform takes the unit index, not the texture id: unit 0 feeds
        // inputImageTexture (base) and unit 1 feeds inputImageTexture2 (overlay).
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
        // Each vertex has two floats, so the stride is 8 bytes (2 × 4-byte floats); both
        // coordinate sets use the same layout.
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
        GLES20.glVertexAttribPointer(maTextureCoordLoc2, 2, GLES20.GL_FLOAT, false,
                8, mDrawable2d2.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer2");

        // The vertex count comes from mDrawable2d, so the second coordinate array must hold at
        // least as many entries.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexCount());
        GlUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(maPositionLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc);
        GLES20.glDisableVertexAttribArray(maTextureCoordLoc2);

        // Unbinds only the texture on the active unit, which is unit 1 here; unit 0 keeps the base
        // texture bound.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);
        // Releases one lock on each input after sampling.
        supFrameBuffer.unlock();
        subFrameBuffer.unlock();
        return frameBuffer;
    }

    /**
     * Each name must match the shader strings exactly, so renaming a shader variable means
     * changing the string here too.
     */
    private void getLocations(){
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

    /**
     * Changes only the first texture coordinates; the overlay keeps the prefab coordinates in
     * mDrawable2d2.
     */
    public void updateTexCoordArray(float[] texCoords){
        mDrawable2d.updateTexCoordArray(texCoords);
    }

    /**
     * Moves the quad's vertices, which affects both textures because they share these positions.
     */
    public void updateVertexArray(float[] vertex){
        mDrawable2d.updateVertexArray(vertex);
    }


    /**
     * Nulls the drawables, so drawFrameOffScreen and the update methods would throw
     * NullPointerException afterwards; the instance cannot be reused.
     */
    public void release(){
        GLES20.glDeleteProgram(mProgramHandle);
        mProgramHandle = -1;
        mDrawable2d = null;
        mDrawable2d2 = null;
    }

}
