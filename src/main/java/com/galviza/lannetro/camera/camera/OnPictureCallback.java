/*
 * Reports a still capture's start, its failure, or its image bytes with dimensions.
 */
package com.galviza.lannetro.camera.camera;

public interface OnPictureCallback {
    void onPhotoFailed();

    void onPhotoStart();

    void onPictureTaken(byte[] data, int width, int height);
}
