/*
 * Contract for color filters that change a frame by key: set up per-name parameters, process a
 * FrameBuffer with a second buffer and extra floats, and free GL resources.
 */
package com.galviza.lannetro.mv.component;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.model.TextureInfo;

public interface IColorComponent {

    public FrameBuffer processTexture(FramebufferCache cache, FrameBuffer input, FrameBuffer preFramebuffer, int outWidth, int outHeight, String key, int textureId, float[] boxCornerPoint);

    public void release();

    public void setMultiParameters(TextureInfo textureInfo, int windowWidth, int windowHeight);

    public void setParameters(TextureInfo textureInfo, int windowWidth, int windowHeight);
}
