/*
 * Keeps per-instance GL objects for portrait matting. init builds a downscaled texture, its
 * framebuffer, a pixel buffer and a ProgramTexture2d; until init runs (or after destroy) mProgram
 * is null, so both draw methods return at once. getResizeOutputTextureBuffer renders a frame into
 * the small target and reads it back for the detector. drawMattingMask uploads the detector's mask
 * and draws it into the caller's frame-sized texture through a second framebuffer that is reused
 * between calls. destroy frees every object and resets each handle to -1, so init can rebuild
 * after it.
 */
package com.galviza.lannetro.effect.render;

import android.content.Context;
import android.opengl.GLES20;

import com.bytedance.labcv.effectsdk.PortraitMatting;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * GL helpers of portrait matting (GL context current on the calling thread): a downscaled RGBA copy
 * of a frame for the detector (the resize ratio shrinks each side), and writing a detected mask
 * into a texture's alpha channel.
 */
public class OpenGLRender {

    /**
     * Used only by init: a new ratio changes the downscaled size only after the next init.
     */
    private float mResizeRatio = 1.0f;
    private int mResizeWidth;
    private int mResizeHeight;
    private int mFrameWidth;
    private int mFrameHeight;
    /**
     * Each GL handle below is -1 while it does not exist, which is what destroy tests before
     * deleting.
     */
    private int mResizeTexture = -1;
    private int mResizeFramebuffer = -1;
    private int mTargetFramebuffer = -1;
    private int mMaskTexture = -1;
    private ByteBuffer mResizeBuffer;
    private ProgramTexture2d mProgram;

    public OpenGLRender(Context context) {
    }

    public void setResizeRatio(float ratio) {
        mResizeRatio = ratio;
    }

    public float getResizeRatio() {
        return mResizeRatio;
    }

    /** Sets up the downscaled target for frames of width x height. */
    public void init(int width, int height) {
        // Calling init again, for a new size or ratio, first frees the objects from the previous
        // call.
        destroy();
        mFrameWidth = width;
        mFrameHeight = height;
        // Example: a 720x1280 frame at ratio 0.5 gives 360x640; a tiny ratio such as 0.001 gives
        // 0.72, which truncates to 0 and is raised to 1.
        mResizeWidth = Math.max(1, (int) (width * mResizeRatio));
        mResizeHeight = Math.max(1, (int) (height * mResizeRatio));
        mResizeTexture = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
        mResizeFramebuffer = GlUtil.generateFramebufferForTexture(mResizeTexture, mResizeWidth, mResizeHeight);
        // Four bytes per pixel for RGBA, e.g. 360*640*4 = 921600 bytes; it is allocated once per
        // init and reused by every readback.
        mResizeBuffer = ByteBuffer.allocateDirect(mResizeWidth * mResizeHeight * 4).order(ByteOrder.nativeOrder());
        mProgram = new ProgramTexture2d();
    }

    /** The texture drawn at the downscaled size and read back as RGBA bytes. */
    public ByteBuffer getResizeOutputTextureBuffer(int textureId) {
        // Null before init or after destroy.
        if (mProgram == null) {
            return null;
        }
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mResizeFramebuffer);
        GLES20.glViewport(0, 0, mResizeWidth, mResizeHeight);
        mProgram.drawFrame(textureId, GlUtil.IDENTITY_MATRIX, GlUtil.IDENTITY_MATRIX);
        // clear resets the position to 0, so the read starts at the front of the reused buffer.
        mResizeBuffer.clear();
        GLES20.glReadPixels(0, 0, mResizeWidth, mResizeHeight, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, mResizeBuffer);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        // Rewound so the detector reads from the first pixel.
        mResizeBuffer.position(0);
        return mResizeBuffer;
    }

    /** Writes the mask (one byte per pixel) into the alpha channel of the texture, stretched over it. */
    public void drawMattingMask(PortraitMatting.MattingMask mask, int textureId) {
        if (mProgram == null || mask == null || mask.getBuffer() == null) {
            return;
        }
        // Created once and reused; the upload below runs on every call, so the mask size may
        // change between calls.
        if (mMaskTexture == -1) {
            mMaskTexture = GlUtil.createTextureObject(GLES20.GL_TEXTURE_2D);
        }
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, mMaskTexture);
        // Alignment 1 because mask rows are tightly packed single bytes and need no padding,
        // whatever the width.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        GLES20.glTexImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_ALPHA, mask.getWidth(), mask.getHeight(), 0,
                GLES20.GL_ALPHA, GLES20.GL_UNSIGNED_BYTE, ByteBuffer.wrap(mask.getBuffer()));
        GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, 0);
        // Created on first use; on each call it is attached to whichever texture the caller
        // passes.
        if (mTargetFramebuffer == -1) {
            int[] framebuffers = new int[1];
            GLES20.glGenFramebuffers(1, framebuffers, 0);
            mTargetFramebuffer = framebuffers[0];
        }
        int[] viewport = new int[4];
        // Saved here and restored at the end, because the draw below switches to the frame size.
        GLES20.glGetIntegerv(GLES20.GL_VIEWPORT, viewport, 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mTargetFramebuffer);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                GLES20.GL_TEXTURE_2D, textureId, 0);
        // Uses the frame size from init, so the mask is stretched over a texture of that size
        // whatever its own size.
        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);
        // Only the alpha channel is written.
        GLES20.glColorMask(false, false, false, true);
        mProgram.drawFrame(mMaskTexture, GlUtil.IDENTITY_MATRIX, GlUtil.IDENTITY_MATRIX);
        // Restores full writes so that later draws in this context change all four channels again.
        GLES20.glColorMask(true, true, true, true);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(viewport[0], viewport[1], viewport[2], viewport[3]);
    }

    /**
     * Also nulls mProgram, which makes both draw methods no-ops until init runs again.
     */
    public void destroy() {
        if (mResizeFramebuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{mResizeFramebuffer}, 0);
            mResizeFramebuffer = -1;
        }
        if (mTargetFramebuffer != -1) {
            GLES20.glDeleteFramebuffers(1, new int[]{mTargetFramebuffer}, 0);
            mTargetFramebuffer = -1;
        }
        if (mResizeTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{mResizeTexture}, 0);
            mResizeTexture = -1;
        }
        if (mMaskTexture != -1) {
            GLES20.glDeleteTextures(1, new int[]{mMaskTexture}, 0);
            mMaskTexture = -1;
        }
        if (mProgram != null) {
            mProgram.release();
            mProgram = null;
        }
    }
}
