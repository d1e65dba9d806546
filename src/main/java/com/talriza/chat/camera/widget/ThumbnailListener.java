/*
 * Callback that receives a generated thumbnail with its video path and cache key.
 */
package com.talriza.chat.camera.widget;

import android.graphics.Bitmap;

public interface ThumbnailListener {

    void onThumbGenerated(String videoPath, String cacheKey,
                          Bitmap thumb);
}
