/*
 * Blends a foreground framebuffer over a background one with a single blend renderer. Either
 * setter creates that renderer on demand: setParameters loads the second texture coordinate set
 * and setAlphaParameters loads the third, both computed from texture info and size. Until a setter
 * runs, processTexture returns the background unchanged. release frees the renderer and brings
 * back that pass-through behaviour.
 */
package com.galviza.lannetro.mv.component;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.model.TextureInfo;
import com.galviza.lannetro.mv.opengl.GLImageForegroundBlend;
import com.galviza.lannetro.mv.utils.TextureUtil;

public class GLForegroundComponent {

    private GLImageForegroundBlend mGLImageForegroundBlend;

    public FrameBuffer processTexture(FramebufferCache frameBufferCache,
                                      FrameBuffer foregroundBuffer,
                                      FrameBuffer backgroundBuffer, int width, int height,
                                      float[] mvpMatrix) {
        if (mGLImageForegroundBlend != null) {
            // The draw call takes the background before the foreground, which is the reverse of
            // this method's parameter order.
            return mGLImageForegroundBlend.drawFrameOffScreen(frameBufferCache, backgroundBuffer,
                    foregroundBuffer, width, height, mvpMatrix);
        } else {
            return backgroundBuffer;
        }
    }

    public void release() {
        if (mGLImageForegroundBlend != null) {
            mGLImageForegroundBlend.release();
            mGLImageForegroundBlend = null;
        }
    }

    public void setAlphaParameters(final TextureInfo textureInfo, int width,
                                   int height) {
        // Both setters create the shared renderer if it is missing, so they can be called in any
        // order and their coordinate sets land on the same instance.
        if (mGLImageForegroundBlend == null) {
            mGLImageForegroundBlend = new GLImageForegroundBlend();
        }
        float[] texureArr = TextureUtil.getTextureArray(textureInfo,
                width, height);
        mGLImageForegroundBlend.updateTexCoordArray3(texureArr);
    }

    public void setParameters(final TextureInfo textureInfo, int width,
                              int height) {
        if (mGLImageForegroundBlend == null) {
            mGLImageForegroundBlend = new GLImageForegroundBlend();
        }
        float[] texureArr = TextureUtil.getTextureArray(textureInfo,
                width, height);
        mGLImageForegroundBlend.updateTexCoordArray2(texureArr);
    }
}
