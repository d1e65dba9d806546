/*
 * Supplies fixed-size RecyclableBitmap objects to a pool. A returned bitmap is reset and reused;
 * otherwise a new one is made with the pool's recycler. Only release frees the underlying Bitmap.
 */
package com.talriza.chat.camera.recorder.common.media;

import com.aliyun.common.buffer.Allocator;
import com.aliyun.common.buffer.Recycler;

public class MediaBitmapAllocator implements Allocator<RecyclableBitmap> {
    private final int width;
    private final int height;

    public MediaBitmapAllocator(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public RecyclableBitmap allocate(Recycler<RecyclableBitmap> recycler, RecyclableBitmap existing) {
        if (existing != null) {
            existing.reset();
            return existing;
        }
        return new RecyclableBitmap(recycler, width, height);
    }

    /**
     * Returning a bitmap to the pool needs no work here, so the Bitmap stays alive for reuse.
     */
    @Override
    public void recycle(RecyclableBitmap ts) {
    }

    @Override
    public void release(RecyclableBitmap ts) {
        ts.getBitmap().recycle();
    }
}
