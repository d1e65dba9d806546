/*
 * Supplies the background buffer for the render chain. Once setParameters has run, processTexture
 * draws the source framebuffer off-screen through a 2D image renderer whose texture coordinates
 * come from the texture info. Until then, processTexture builds a texture from a bitmap of the
 * requested size on its first call and keeps returning one framebuffer around it. release frees
 * whichever of these resources exist, so a later call starts over.
 */
package com.galviza.lannetro.mv.component;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.model.TextureInfo;
import com.galviza.lannetro.mv.opengl.GLImageTexture2d;
import com.galviza.lannetro.mv.utils.TextureUtil;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.utils.BitmapUtil;

public class GLBackgroundComponent implements IComponent {

    private GLImageTexture2d mBackgroundRender;

    /**
     * -1 means no fallback texture exists yet; release puts the value back so the next fallback
     * call builds a new one.
     */
    private int mBackgroundTexture = -1;

    private FrameBuffer mOutputFramebuffer;

    @Override
    public FrameBuffer processTexture(FramebufferCache frameBufferCache,
                                      FrameBuffer srcBuffer, int width, int height,
                                      float[] mvpMatrix) {
        if (mBackgroundRender != null) {
            return mBackgroundRender.drawFrameOffScreen(frameBufferCache, srcBuffer, width, height, mvpMatrix);
        } else {
            // The fallback is built only on the first call. Later calls reuse it even if width or
            // height change, because only the -1 sentinel is checked.
            if (mBackgroundTexture == -1) {
                Bitmap bitmap = BitmapUtil.getBitmapFromSize(width, height);
                int textureId = GlUtil.createImageTexture(bitmap);
                mBackgroundTexture = textureId;
                boolean isLastTexture = true;
                // The framebuffer is given the id of the texture just created instead of taking
                // one from the cache, so releasing it and deleting the texture both happen in
                // release.
                mOutputFramebuffer = new FrameBuffer(width, height,
                        GLES20.GL_TEXTURE_2D, true, null, isLastTexture, textureId);
            }
            return mOutputFramebuffer;
        }
    }

    @Override
    public void release() {
        // Freeing the texture and the framebuffer and resetting the sentinel returns the component
        // to its unconfigured state.
        if (mBackgroundTexture > -1) {
            GlUtil.deleteTextureId(new int[]{mBackgroundTexture});
            mBackgroundTexture = -1;
        }
        if (mBackgroundRender != null) {
            mBackgroundRender.release();
            mBackgroundRender = null;
        }
        if (mOutputFramebuffer != null) {
            mOutputFramebuffer.release();
            mOutputFramebuffer = null;
        }
    }

    @Override
    public void setParameters(final TextureInfo textureInfo, int width,
                              int height) {
        // Each call makes a new renderer, and from then on processTexture always takes the
        // renderer path.
        mBackgroundRender = new GLImageTexture2d();
        float[] texureArr = TextureUtil.getTextureArray(textureInfo,
                width, height);
        mBackgroundRender.updateTexCoordArray(texureArr);
    }
}
