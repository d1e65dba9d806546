/*
 * Contract for single-input frame filters: configure from a TextureInfo and window size, process a
 * FrameBuffer into a new one, and release resources.
 */
package com.galviza.lannetro.mv.component;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.model.TextureInfo;

public interface IComponent {
    FrameBuffer processTexture(FramebufferCache cache, FrameBuffer input, int outWidth, int outHeight, float[] percent);
    void release();

    public void setParameters(TextureInfo textureInfo, int windowWidth, int windowHeight);
}
