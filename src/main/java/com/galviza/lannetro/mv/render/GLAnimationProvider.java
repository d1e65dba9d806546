/*
 * Adapts a GLCompositionContainer to the IProvider interface by forwarding each call to it. Setup,
 * per-frame texture processing and the metadata getters all come from the container. release frees
 * the container's GL resources, and destroy then drops the container itself.
 */
package com.galviza.lannetro.mv.render;

import android.content.Context;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.component.OnMovieStateListener;

import java.io.FileNotFoundException;
import java.util.List;

public class GLAnimationProvider implements IProvider {

    private GLCompositionContainer mGLCompositionContainer;


    /**
     * Throws FileNotFoundException when the container cannot open the composition files in the
     * folder.
     */
    public GLAnimationProvider(Context context, String folder, List<String> images)
        throws FileNotFoundException {
        mGLCompositionContainer = new GLCompositionContainer(context, folder, images);
    }


    @Override
    public void release() {
        if (mGLCompositionContainer != null) {
            mGLCompositionContainer.release();
        }
    }

    /**
     * Does not release anything, so call release first; after this, every other method is called
     * on a null container.
     */
    @Override
    public void destroy(){
        mGLCompositionContainer = null;
    }

    @Override
    public int getFrameRate() {
        return mGLCompositionContainer.getFrameRate();
    }

    @Override
    public int getLayerHeight() {
        return mGLCompositionContainer.getLayerHeight();
    }

    @Override
    public int getLayerWidth() {
        return mGLCompositionContainer.getLayerWidth();
    }

    @Override
    public int getTotalFrame() {
        return mGLCompositionContainer.getTotalFrame();
    }

    @Override
    public boolean onInitParameters(List<String> images, int width, int height) {
        return mGLCompositionContainer.onInitParameters(images, width, height);
    }

    @Override
    public FrameBuffer processTexture(FramebufferCache cache, FrameBuffer frameBuffer, int indexFrame) {
        return mGLCompositionContainer.processTexture(cache, frameBuffer, indexFrame);
    }

    @Override
    public void setFrameCallback(FrameCallback frameCallback) {
        mGLCompositionContainer.setFrameCallback(frameCallback);
    }

    public void setMovieStateListener(OnMovieStateListener listener) {
        mGLCompositionContainer.setMovieStateListener(listener);
    }
}
