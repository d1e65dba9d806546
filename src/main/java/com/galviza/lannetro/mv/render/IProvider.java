package com.galviza.lannetro.mv.render;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;

import java.util.List;

/**
 * Source of MV frames. Call onInitParameters first; the layer width, height, frame count and rate
 * describe the parsed MV. processTexture is called per frame with a frame index, and release or
 * destroy free resources.
 */
public interface IProvider {

    /**
     * parse mv
     * @param mvRoot source path
     * @return true parse success
     *          false parse fail
     */
    boolean onInitParameters(List<String> mvRoot,int width,int height);

    /**
     * process the texture of the given frame
     * @param bufferCache texture buffer
     * @param fb current frame buffer
     * @param currentFrame current frame
     * @return  frame buffer
     */
    FrameBuffer processTexture(FramebufferCache bufferCache,
                                      FrameBuffer fb, int currentFrame);

    /**
     *
     * @return mv total frame
     */
     int getTotalFrame();

    /**
     *
     * @return mv frame rate
     */
     int getFrameRate();

    /**
     *
     * @return mv width
     */
    int getLayerWidth();
    /**
     *
     * @return mv height
     */
    int getLayerHeight();

    /**
     * release resource
     */
    void release();


    /**
     * set frame callback
     * @param callback  frame callback
     */
    void setFrameCallback(final FrameCallback callback);

    /**
     * release resource
     */
    void destroy();

}
