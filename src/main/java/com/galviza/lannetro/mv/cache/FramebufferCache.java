/*
 * Pools FrameBuffer objects in lists keyed by their size-and-flag hash.
 * requestFramebufferWithProperties takes the most recently returned match or builds a new buffer
 * tied to this cache. returnToCache, called from FrameBuffer.unlock, appends a buffer back to its
 * list.
 */
package com.galviza.lannetro.mv.cache;

import android.opengl.GLES20;

import com.galviza.lannetro.effect.log.LogHelper;

import java.util.ArrayList;
import java.util.HashMap;

public class FramebufferCache {
    private static final String TAG = "FramebufferCache";
    private final HashMap<Long, ArrayList<FrameBuffer>> mFramebufferCache;

    {
        mFramebufferCache = new HashMap<>();
    }

    public FramebufferCache() {

    }

    /**
     * Deletes GL objects only for buffers currently in the pool, leaving buffers still locked
     * elsewhere untouched, then drops every list.
     */
    public void release() {
        for (Long hash :
                mFramebufferCache.keySet()) {
            ArrayList<FrameBuffer> list = mFramebufferCache.get(hash);
            for (FrameBuffer frameBuffer :
                    list) {
                if (frameBuffer != null) {
                    frameBuffer.release();
                }
            }
        }
        mFramebufferCache.clear();
        LogHelper.i(TAG, "Release FrameBufferCache");
    }

    public FrameBuffer requestFramebufferWithProperties(int width, int height, boolean missingFramebuffer) {
        FrameBuffer result = null;

        long appliedHash = FrameBuffer.hashForFramebufferWithProperties(width, height, missingFramebuffer);
        ArrayList<FrameBuffer> frameBufferList =
                mFramebufferCache.get(appliedHash);

        if (frameBufferList != null && frameBufferList.size() > 0) {
            // Taking from the end makes each list act as a stack, and removing the last element
            // needs no shifting.
            int targetIndex = frameBufferList.size() - 1;
            result = frameBufferList.get(targetIndex);
            frameBufferList.remove(targetIndex);
        } else {
            // New buffers own their texture, and a framebuffer unless one is marked missing; they return to this cache.
            result = new FrameBuffer(width, height, GLES20.GL_TEXTURE_2D, missingFramebuffer, this, false, 0);
        }

        return result;
    }

    /**
     * Creates the list for a hash on its first return; a buffer returned twice would appear in the
     * list twice.
     */
    public void returnToCache(FrameBuffer frameBuffer) {
        ArrayList<FrameBuffer> frameBufferList =
                mFramebufferCache.get(frameBuffer.getHash());
        if (frameBufferList != null) {
            frameBufferList.add(frameBuffer);
        } else {
            frameBufferList = new ArrayList<>();
            frameBufferList.add(frameBuffer);
            mFramebufferCache.put(frameBuffer.getHash(), frameBufferList);
        }
    }
}
