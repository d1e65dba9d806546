/*
 * Wraps one ARGB_8888 bitmap in a shareable holder so it can be reused: when onLastRef runs, the
 * holder goes back to its recycler, or the bitmap is freed if there is none.
 */
package com.talriza.chat.camera.recorder.common.media;

import android.graphics.Bitmap;

import com.aliyun.common.buffer.AbstractAtomicShareable;
import com.aliyun.common.buffer.Recycler;

public class RecyclableBitmap extends AbstractAtomicShareable<RecyclableBitmap> {
    private final Bitmap bitmap;

    public RecyclableBitmap(Recycler<RecyclableBitmap> recycler, int width, int height) {
        super(recycler);
        // ARGB_8888 uses 4 bytes per pixel, so 720x1280 allocates 3,686,400 bytes.
        bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    @Override
    protected void onLastRef() {
        if(mRecycler != null) {
            mRecycler.recycle(this);
        } else {
            bitmap.recycle();
        }
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
