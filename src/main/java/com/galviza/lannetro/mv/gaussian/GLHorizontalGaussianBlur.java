/*
 * Blurs along the x axis by stepping one texel horizontally per sample offset.
 */
package com.galviza.lannetro.mv.gaussian;

import com.galviza.lannetro.tool.opengl.GlUtil;

public class GLHorizontalGaussianBlur extends GLGaussianBlurBase {

    public GLHorizontalGaussianBlur(int radius, float sigma) {
        super(radius, sigma);
    }

    @Override
    protected void runOnDrawTasks() {
        // The step is one pixel width in texture space and no vertical step.
        setFloat("texelWidthOffset", 1.0f / mFrameBufferWidth);
        setFloat("texelHeightOffset", 0.0f);
        GlUtil.checkGlError("texelWidthOffset");
    }
}
