/*
 * Wraps a GL texture and, unless the framebuffer is marked missing, a framebuffer object attached
 * to it, along with a retain count. lock and unlock adjust the count. When unlock brings it to
 * zero, the buffer goes back to the cache that created it. That cache is held through a weak
 * reference, so the buffer does not keep it alive. The hash groups buffers by width, height and
 * the missing flag so they can be reused.
 */
package com.galviza.lannetro.mv.cache;

import android.opengl.GLES20;

import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;

import java.lang.ref.WeakReference;

public class FrameBuffer {
    private static final String TAG = "FrameBuffer";
    private final long hash;
    private final WeakReference<FramebufferCache> cache;
    private final int texture;
    private final int framebuffer;
    private final int width;
    private final int height;
    /**
     * True when the caller supplied the texture id; release then leaves that texture undeleted.
     */
    private final boolean textureOverride;
    private int framebufferRetainCount;

    public FrameBuffer(int width, int height, int textureTarget, boolean missingFramebuffer, FramebufferCache framebufferCache, boolean overriddenTexture, int inputTextureId) {
        this.width = width;
        this.height = height;
        this.cache = framebufferCache != null ? new WeakReference<FramebufferCache>(framebufferCache) : null;
        this.hash = hashForFramebufferWithProperties(width, height, missingFramebuffer);
        if (overriddenTexture) {
            textureOverride = true;
            this.texture = inputTextureId;
        } else {
            this.textureOverride = false;
            this.texture = GlUtil.createTextureObject(textureTarget);
        }

        // A missing framebuffer is stored as -1, which activateFramebufferForRendering treats as
        // nothing to bind.
        if (!missingFramebuffer) {
            this.framebuffer = GlUtil.generateFramebufferForTexture(this.texture, width, height);
        } else {
            this.framebuffer = -1;
        }
    }

    public void activateFramebufferForRendering() {
        int local_framebuffer = this.framebuffer;
        if (local_framebuffer > 0) {
            GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, local_framebuffer);
            GLES20.glViewport(0, 0, width, height);
        }
    }

    public void release() {
        if (!textureOverride) {
            GlUtil.deleteTextureId(new int[]{this.texture});
        }

        GlUtil.deleteFBO(new int[]{this.framebuffer});
    }

    /**
     * Going from 1 to 0 returns the buffer to its cache if that cache is still alive. Below zero,
     * the count is reset to 0 without caching, and a warning is logged only when a cache was
     * given.
     */
    public void unlock() {
        --framebufferRetainCount;
        if (framebufferRetainCount < 1) {
            if (framebufferRetainCount < 0) {
                if (cache != null) {
                    LogHelper.e(TAG, "WARNING: Tried to overrelease a framebuffer");
                }
                framebufferRetainCount = 0;
                return;
            }
            FramebufferCache owner = cache != null ? cache.get() : null;
            if (owner != null) {
                owner.returnToCache(this);
            }
        }
    }

    /**
     * Example: 1280×720 with a framebuffer gives 31·1 + 1280 = 1311, then 31·1311 + 720 = 41361,
     * then 31·41361 + 1237 = 1283428.
     */
    public static long hashForFramebufferWithProperties(int width, int height, boolean missingFramebuffer) {
        long result = 1;
        result = 31 * result + width;
        result = 31 * result + height;
        result = 31 * result + (missingFramebuffer ? 1231 : 1237);
        return result;
    }

    public long getHash() {
        return hash;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public int getTextureId() {
        return texture;
    }

    public void lock() {
        framebufferRetainCount++;
    }
}
