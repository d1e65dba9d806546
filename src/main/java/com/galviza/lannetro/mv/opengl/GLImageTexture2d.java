package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;

/**
 * A 2D texture pass of the MV pipeline: draws a framebuffer's texture into a new framebuffer from
 * the cache (returned locked for the next stage), or on screen (ProgramTexture2d).
 */
public class GLImageTexture2d extends ProgramTexture2d {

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
