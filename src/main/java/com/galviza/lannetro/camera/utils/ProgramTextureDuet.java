/*
 * Draws textures into an offscreen framebuffer or onto the screen with one GLES 2.0 shader pair,
 * and can combine two textures in a single pass. The vertex shader passes each vertex's z value
 * through as a selector. The fragment shader samples the first texture where z is 0.0, the second
 * where it is 1.0, and outputs opaque black otherwise. getLocations looks up the shader handles
 * and loads the vertex and UV arrays. Each draw method then binds the program, feeds those arrays,
 * draws, and unbinds its state. The two-texture draw feeds z to the shader, while the one-texture
 * draws pass only x and y.
 */
package com.galviza.lannetro.camera.utils;

import android.opengl.GLES20;

import com.galviza.lannetro.tool.opengl.Drawable2d;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.Program;

import java.nio.ShortBuffer;

public class ProgramTextureDuet extends Program {

    /**
     * The vertex data holds 3 floats per vertex: x, y and the texture selector z.
     */
    private int maPositionAttr;

    private int mInputTextureCoordinateAttr;

    private int mInputTextureCoordinateLoc;
    private int mInputTextureCoordinate2Loc;

    /**
     * Texture coordinates for two quads of four vertices each, both spanning the whole texture
     * from (0,0) to (1,1); the i-th pair here goes with the i-th position vertex.
     */
    private final static float[] UV_DATA = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,

            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f};

    /**
     * Vertices 0,1,2 and 1,3,2 make the first quad and 4,5,6 and 5,7,6 the second, 12 indices in
     * all, matching the count passed to glDrawElements.
     */
    private final static short[] INDEX_DATA = {
            0, 1, 2, 1, 3, 2,
            4, 5, 6, 5, 7, 6
    };

    private final static ShortBuffer INDICES_DATA_ARRAY = VertexUtil.createShortBuffer(INDEX_DATA);

    /**
     * Only x and y set the clip-space position, so z does not act as depth and is carried to the
     * fragment shader as zTextureCoordinate instead.
     */
    private final static String VERTEX_SHADER = "attribute vec4 aPosition;                  \n" +
            "attribute vec2 inputTextureCoordinate;     \n" +
            "varying float zTextureCoordinate;          \n" +
            "varying vec2 textureCoordinate;            \n" +
            "void main() {                              \n" +
            "    zTextureCoordinate = aPosition.z;      \n" +
            "    textureCoordinate = inputTextureCoordinate;\n" +
            "    gl_Position = vec4(aPosition.xy, 0.0, 1.0);\n" +
            "}                                          \n";

    /**
     * The varying is interpolated across each triangle, so a quad samples one texture only when
     * all its vertices share a z of exactly 0.0 or 1.0; any other value renders black.
     */
    private static final String FRAGMENT_SHADER_2D =
            "precision mediump float;                   \n" +
            "varying vec2 textureCoordinate;            \n" +
            "varying float zTextureCoordinate;          \n" +
            "uniform sampler2D inputTextureCoordinate;  \n" +
            "uniform sampler2D inputTextureCoordinate2; \n" +
            "void main() {                              \n" +
            "   if (zTextureCoordinate == 0.0)          \n" +
            "   {                                       \n" +
            "       gl_FragColor = texture2D(inputTextureCoordinate, textureCoordinate);  \n" +
            "   }                                                       \n" +
            "   else if (zTextureCoordinate == 1.0)                     \n" +
            "   {                                                       \n" +
            "       gl_FragColor = texture2D(inputTextureCoordinate2, textureCoordinate); \n" +
            "   }                                                       \n" +
            "   else                                                    \n" +
            "   {                                                       \n" +
            "       gl_FragColor = vec4(0.0, 0.0, 0.0, 1.0);            \n" +
            "   }                                                       \n" +
            "}                                                          \n";


    public ProgramTextureDuet() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_2D);
    }

    @Override
    protected Drawable2d getDrawable2d() {
        return new Drawable2d(Drawable2d.Prefab.FULL_RECTANGLE);
    }

    @Override
    protected void getLocations() {
        // Each handle is looked up by the name declared in the shader sources above, so renaming a
        // shader variable means changing the matching string here as well.
        maPositionAttr = GLES20.glGetAttribLocation(mProgramHandle, "aPosition");
        GlUtil.checkLocation(maPositionAttr, "aPosition");

        mInputTextureCoordinateAttr = GLES20.glGetAttribLocation(mProgramHandle, "inputTextureCoordinate");
        GlUtil.checkLocation(mInputTextureCoordinateAttr, "inputTextureCoordinate");

        // These sampler uniforms are set to texture units 0 and 1 only in the two-texture draw.
        mInputTextureCoordinateLoc = GLES20.glGetUniformLocation(mProgramHandle, "inputTextureCoordinate");
        GlUtil.checkLocation(mInputTextureCoordinateLoc, "inputTextureCoordinate");

        mInputTextureCoordinate2Loc = GLES20.glGetUniformLocation(mProgramHandle, "inputTextureCoordinate2");
        GlUtil.checkLocation(mInputTextureCoordinate2Loc, "inputTextureCoordinate2");

        // Positions from VertexUtil must use 3 floats per vertex to match the 12-byte stride used
        // by every draw; UV_DATA supplies 2 floats per vertex.
        updateVertexArray(VertexUtil.getVideoVertexArray(0, 360, 640));
        updateTexCoordArray(UV_DATA);
    }


    /**
     * Draws both quads into the offscreen framebuffer in one call, sampling mainTex on unit 0 and
     * subTex on unit 1; width and height set the viewport, and the id in mFrameBufferTextures[0]
     * is returned.
     */
    public int drawFrameOffScreen(int mainTex, int subTex, int width, int height) {
        initFrameBufferIfNeed(width, height);
        GlUtil.checkGlError("initFrameBufferIfNeed");

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        // The framebuffer is bound before glClear and glViewport so that both apply to the
        // offscreen target and not the screen.
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");

        // Clears to fully transparent black, so pixels that no quad covers stay transparent.
        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);

        // Sampler uniforms take texture unit numbers, not texture ids: unit 0 carries mainTex and
        // unit 1 carries subTex.
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mainTex);
        GLES20.glUniform1i(mInputTextureCoordinateLoc, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE1);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, subTex);
        GLES20.glUniform1i(mInputTextureCoordinate2Loc, 1);

        GLES20.glEnableVertexAttribArray(maPositionAttr);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Size 3 lets z reach the shader to pick the texture; the stride of 3 * 4 = 12 bytes
        // matches 3 floats per vertex.
        GLES20.glVertexAttribPointer(maPositionAttr, 3, GLES20.GL_FLOAT, false, 3 * 4, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(mInputTextureCoordinateAttr);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        GLES20.glVertexAttribPointer(mInputTextureCoordinateAttr, 2, GLES20.GL_FLOAT, false, 2 * 4, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        // The 12 indices draw 4 triangles, two per quad, from the 8 vertices.
        GLES20.glDrawElements(GLES20.GL_TRIANGLES, 12, GLES20.GL_UNSIGNED_SHORT, INDICES_DATA_ARRAY);
        GlUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(maPositionAttr);
        GLES20.glDisableVertexAttribArray(mInputTextureCoordinateAttr);

        // Unbinding leaves the default framebuffer and no program for later GL users; the active
        // unit is still TEXTURE1, so this clears the unit 1 binding while unit 0 keeps mainTex.
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        return this.mFrameBufferTextures[0];
    }

    @Override
    public int drawFrameOffScreen(int textureId, int width, int height, float[] texMatrix) {
        initFrameBufferIfNeed(width, height);
        GlUtil.checkGlError("initFrameBufferIfNeed");

        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFrameBuffers[0]);
        GlUtil.checkGlError("glBindFramebuffer");

        GLES20.glClearColor(0.0F, 0.0F, 0.0F, 0.0F);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glViewport(0, 0, width, height);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);
        GlUtil.checkGlError("glBindTexture");

        GLES20.glEnableVertexAttribArray(maPositionAttr);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        // Size 2 with a 12-byte stride reads x and y and skips z, so GL supplies z as 0.0 and the
        // shader samples inputTextureCoordinate. That sampler is not set here and stays at unit 0,
        // either by default or from the two-texture draw, and unit 0 is where textureId is bound.
        GLES20.glVertexAttribPointer(maPositionAttr, 2, GLES20.GL_FLOAT, false, 3 * 4, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(mInputTextureCoordinateAttr);
        GlUtil.checkGlError("glEnableVertexAttribArray");

        GLES20.glVertexAttribPointer(mInputTextureCoordinateAttr, 2, GLES20.GL_FLOAT, false, 2 * 4, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");


        // The vertex count is the float count divided by 3; for example, 12 floats give 4 strip
        // vertices, which make one quad.
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexArray().capacity() / 3);
        GlUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(maPositionAttr);
        GLES20.glDisableVertexAttribArray(mInputTextureCoordinateAttr);

        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(0);

        return this.mFrameBufferTextures[0];
    }

    @Override
    public void drawFrameOnScreen(int textureId, int width, int height, float[] texMatrix) {
        GlUtil.checkGlError("draw start");

        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glUseProgram(mProgramHandle);
        GlUtil.checkGlError("glUseProgram");
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textureId);

        GLES20.glEnableVertexAttribArray(maPositionAttr);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(maPositionAttr, 2, GLES20.GL_FLOAT, false, 3 * 4, mDrawable2d.getVertexArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        GLES20.glEnableVertexAttribArray(mInputTextureCoordinateAttr);
        GlUtil.checkGlError("glEnableVertexAttribArray");
        GLES20.glVertexAttribPointer(mInputTextureCoordinateAttr, 2, GLES20.GL_FLOAT, false, 2 * 4, mDrawable2d.getTexCoordArray());
        GlUtil.checkGlError("glVertexAttribPointer");

        // The viewport is set just before drawing; width and height should be the size of the
        // target surface.
        GLES20.glViewport(0, 0, width, height);
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mDrawable2d.getVertexArray().capacity() / 3);
        GlUtil.checkGlError("glDrawArrays");

        GLES20.glDisableVertexAttribArray(maPositionAttr);
        GLES20.glDisableVertexAttribArray(mInputTextureCoordinateAttr);
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        GLES20.glUseProgram(0);
    }
}
