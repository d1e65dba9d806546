/*
 * Holds green-screen and multi-color filters keyed by TextureInfo.name and applies them to frames
 * as a two-step chain. setParameters and setMultiParameters build a filter whose texture
 * coordinates come from TextureUtil for the given size, and replace and release any filter already
 * under that name. processTexture runs the green-screen filter first and feeds its output to the
 * multi-color filter for the same key. A step with no filter for the key passes its input through
 * unchanged.
 */
package com.galviza.lannetro.mv.component;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.model.TextureInfo;
import com.galviza.lannetro.mv.opengl.GLImageGreenScreen;
import com.galviza.lannetro.mv.opengl.GLImageMultiColor;
import com.galviza.lannetro.mv.utils.TextureUtil;

import java.util.HashMap;
import java.util.Map;

public class GLMultiColorComponent implements IColorComponent {

    /**
     * Both maps are keyed by TextureInfo.name and own their filters until they are replaced or
     * release() is called.
     */
    private final Map<String, GLImageGreenScreen> mImageGreenScreenMap = new HashMap<>();

    private final Map<String, GLImageMultiColor> mImageMultiColorMap = new HashMap<>();

    private GLImageGreenScreen onCreateGreenScreen(TextureInfo textureInfo, int width, int height) {
        GLImageGreenScreen component = new GLImageGreenScreen();
        component.updateTexCoordArray2(TextureUtil.getTextureArray(textureInfo, width, height));
        return component;
    }

    private GLImageMultiColor onCreateMultiColor(TextureInfo textureInfo, int width, int height) {
        GLImageMultiColor component = new GLImageMultiColor();
        component.updateTexCoordArray2(TextureUtil.getTextureArray(textureInfo, width, height));
        return component;
    }

    /**
     * Returns the input FrameBuffer itself when no multi-color filter is registered for the key.
     */
    private FrameBuffer processColorTexture(FramebufferCache cache, FrameBuffer input, FrameBuffer maskFrameBuffer, int outWidth, int outHeight, String key, int textureId,  float[] percent) {
        FrameBuffer frameBuffer = input;
        GLImageMultiColor multiColor = mImageMultiColorMap.get(key);
        if (multiColor != null) {
            frameBuffer =  multiColor.drawFrameOffScreen(cache, input,  maskFrameBuffer, textureId, outWidth, outHeight, percent);
        }
        return frameBuffer;
    }

    private FrameBuffer processGreenTexture(FramebufferCache cache, FrameBuffer input, FrameBuffer maskFrameBuffer, int outWidth, int outHeight, String key,  float[] percent) {
        FrameBuffer frameBuffer = input;
        GLImageGreenScreen greenScreen = mImageGreenScreenMap.get(key);
        if (greenScreen != null) {
            frameBuffer =  greenScreen.drawFrameOffScreen(cache, input,  maskFrameBuffer, outWidth, outHeight, percent);
        }
        return frameBuffer;
    }

    @Override
    public FrameBuffer processTexture(FramebufferCache cache, FrameBuffer input, FrameBuffer maskFrameBuffer,
                                      int outWidth, int outHeight, String key, int sourceIndex,
                                      float[] percent) {
        // The green-screen result, or the untouched input, is the input of the color pass, so the
        // order of these two calls matters.
        input = processGreenTexture(cache, input, maskFrameBuffer, outWidth, outHeight, key, percent);

        // sourceIndex is forwarded as the color filter's texture id.
        input = processColorTexture(cache, input, maskFrameBuffer, outWidth, outHeight, key, sourceIndex, percent);

        return input;
    }

    @Override
    public void release() {
        for (GLImageGreenScreen green : mImageGreenScreenMap.values()) {
            green.release();
        }
        // Clearing after release means later processTexture calls pass frames through instead of
        // using freed filters.
        mImageGreenScreenMap.clear();

        for (GLImageMultiColor color : mImageMultiColorMap.values()) {
            color.release();
        }
        mImageMultiColorMap.clear();
    }

    @Override
    public void setMultiParameters(TextureInfo textureInfo, int width, int height) {
        // put returns the filter it displaced, whose GL resources are freed only after the new one
        // is stored.
        GLImageMultiColor previous = mImageMultiColorMap.put(textureInfo.name, onCreateMultiColor(textureInfo, width, height));
        if (previous != null) {
            previous.release();
        }
    }

    @Override
    public void setParameters(TextureInfo textureInfo, int width, int height) {
        GLImageGreenScreen previous = mImageGreenScreenMap.put(textureInfo.name, onCreateGreenScreen(textureInfo, width, height));
        if (previous != null) {
            previous.release();
        }
    }
}
