package com.galviza.lannetro.tool.opengl;

import android.opengl.GLES11Ext;
import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;

/**
 * Draws an external (camera / video decoder) texture.
 */
public class ProgramTextureOES extends ProgramTexture2d {

    private static final String FRAGMENT_SHADER_EXT =
            "#extension GL_OES_EGL_image_external : require\n" +
            "precision mediump float;\n" +
            "varying vec2 vTextureCoord;\n" +
            "uniform samplerExternalOES sTexture;\n" +
            "void main() {\n" +
            "    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
            "}\n";

    public ProgramTextureOES() {
        super(VERTEX_SHADER, FRAGMENT_SHADER_EXT);
    }

    @Override
    protected int textureTarget() {
        return GLES11Ext.GL_TEXTURE_EXTERNAL_OES;
    }

    /**
     * Draws the input framebuffer's external texture into a framebuffer from the cache, which is
     * returned locked for the next stage.
     */
    public FrameBuffer drawFrameOffScreen(FramebufferCache cache, FrameBuffer input, int width, int height, float[] mvpMatrix) {
        FrameBuffer output = cache.requestFramebufferWithProperties(width, height, false);
        output.lock();
        output.activateFramebufferForRendering();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawFrame(input.getTextureId(), GlUtil.IDENTITY_MATRIX, mvpMatrix);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return output;
    }
}
