package com.galviza.lannetro.camera.core;

import android.graphics.Bitmap;

/**
 * Take pictures
 *
 */
public interface PictureCallback {
    /**
     * Callback to take a photo
     * @param bitmap
     */
    void onPhotoComplete(Bitmap bitmap);

    void onPhotoStart();

    void onPhotoFailed();
}
