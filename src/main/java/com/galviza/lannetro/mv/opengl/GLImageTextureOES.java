package com.galviza.lannetro.mv.opengl;

import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;

/**
 * The MV pipeline's pass for an external (decoder) texture. setNewTextureData sets the part of
 * the video frame to show (8 texture coordinates, the crop of the MV slot); flipVertical turns
 * those coordinates upside down. drawFrameOffScreenCut draws that part with the decoder's
 * texture matrix into a framebuffer from the cache.
 */
public class GLImageTextureOES extends ProgramTextureOES {

    private final boolean mFlipVertical;

    public GLImageTextureOES(boolean flipVertical) {
        mFlipVertical = flipVertical;
    }

    public void setNewTextureData(float[] texCoords) {
        if (texCoords == null) {
            return;
        }
        float[] coords = texCoords.clone();
        if (mFlipVertical) {
            for (int i = 1; i < coords.length; i += 2) {
                coords[i] = 1.0f - coords[i];
            }
        }
        updateTexCoordArray(coords);
    }

    public FrameBuffer drawFrameOffScreenCut(FramebufferCache cache, FrameBuffer input, int width, int height, float[] texMatrix) {
        FrameBuffer output = cache.requestFramebufferWithProperties(width, height, false);
        output.lock();
        output.activateFramebufferForRendering();
        GLES20.glViewport(0, 0, width, height);
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        drawFrame(input.getTextureId(), texMatrix, GlUtil.IDENTITY_MATRIX);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        return output;
    }
}
