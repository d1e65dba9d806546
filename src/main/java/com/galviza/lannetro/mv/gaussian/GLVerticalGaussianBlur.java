/*
 * Blurs along the y axis by stepping one texel vertically per sample offset.
 */
package com.galviza.lannetro.mv.gaussian;

import com.galviza.lannetro.tool.opengl.GlUtil;

public class GLVerticalGaussianBlur extends GLGaussianBlurBase {

    public GLVerticalGaussianBlur(int radius, float sigma) {
        super(radius, sigma);
    }

    @Override
    protected void runOnDrawTasks() {
        setFloat("texelWidthOffset", 0.0f);
        // The step is one pixel height in texture space and no horizontal step.
        setFloat("texelHeightOffset", 1.0f / mFrameBufferHeight);
        GlUtil.checkGlError("texelHeightOffset");
    }
}
