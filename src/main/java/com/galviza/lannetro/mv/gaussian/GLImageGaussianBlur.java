/*
 * Applies a full two-dimensional Gaussian blur as two one-axis passes that share the same radius
 * and sigma. A vertical pass renders into an intermediate cache buffer, and a horizontal pass
 * reads that buffer and produces the result. The setters and release forward to both passes and
 * skip any pass already released.
 */
package com.galviza.lannetro.mv.gaussian;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;

public class GLImageGaussianBlur {

    private GLVerticalGaussianBlur mGLVerticalGaussianBlur;
    private GLHorizontalGaussianBlur mGLHorizontalGaussianBlur;

    public GLImageGaussianBlur(int radius, float sigma) {
        mGLVerticalGaussianBlur = new GLVerticalGaussianBlur(radius, sigma);
        mGLHorizontalGaussianBlur = new GLHorizontalGaussianBlur(radius, sigma);
    }

    public FrameBuffer drawFrameOffScreen(FramebufferCache framebufferCache, FrameBuffer inFrameBuffer, int width, int height, float[] matrix) {
        // The vertical result stays locked until the horizontal pass unlocks it as its input.
        FrameBuffer midFrameBuffer = mGLVerticalGaussianBlur.drawFrameOffScreen(framebufferCache, inFrameBuffer, width, height, matrix);
        // The returned buffer is locked, and the caller holds that lock.
        return mGLHorizontalGaussianBlur.drawFrameOffScreen(framebufferCache, midFrameBuffer, width, height, matrix);
    }

    /**
     * Fields are set to null after release, so a second call does nothing; a later draw would
     * throw NullPointerException.
     */
    public void release() {
        if (mGLVerticalGaussianBlur != null) {
            mGLVerticalGaussianBlur.release();
            mGLVerticalGaussianBlur = null;
        }
        if (mGLHorizontalGaussianBlur != null) {
            mGLHorizontalGaussianBlur.release();
            mGLHorizontalGaussianBlur = null;
        }
    }

    public void setRadius(int radius) {
        if (mGLVerticalGaussianBlur != null) {
            mGLVerticalGaussianBlur.setRadius(radius);
        }
        if (mGLHorizontalGaussianBlur != null) {
            mGLHorizontalGaussianBlur.setRadius(radius);
        }
    }

    /**
     * Each pass rounds sigma and derives its own radius, so both always end with identical
     * settings.
     */
    public void setSigma(float sigma) {
        if (mGLVerticalGaussianBlur != null) {
            mGLVerticalGaussianBlur.setSigma(sigma);
        }
        if (mGLHorizontalGaussianBlur != null) {
            mGLHorizontalGaussianBlur.setSigma(sigma);
        }
    }
}
