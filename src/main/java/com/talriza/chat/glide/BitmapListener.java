package com.talriza.chat.glide;

import android.graphics.Bitmap;

/**
 * Result of a bitmap load (GlideUtil.getNotificationCover and its size-limited form):
 * onResult gets a usable bitmap; onStart is the failure signal, called when the load fails or
 * delivers no usable bitmap.
 */
public interface BitmapListener {

    void onStart();

    void onResult(Bitmap bitmap);
}
