/*
 * Declares the operations of a photo editor renderer. It covers surface callbacks (created, size
 * change, draw), the photo's size and content, single filters and two-filter storyboard blends
 * with intensity and progress, stickers placed by centre, size and rotation, and export.
 */
package com.galviza.lannetro.photoeditor;

import android.graphics.Bitmap;

public interface PhotoControl {
    void onCreated();

    void onSurfaceChanged(int width, int height);

    void onDraw();

    void setPhotoSize(int w, int h);

    void updatePhoto(Bitmap bitmap);

    void savePhoto();

    void setFilter(String policyPath);

    void updateStoryboardIntensity(float curIntensity, float nexIntensity);

    void setStoryboardFilter(String curFilterPath, String nextFilterPath);

    void updateStoryboardProcess(float progress);

    void updateFilterIntensity(float intensity);

    void loadSticker(String stickerPath, float centerX, float centerY, float stickerWith, float stickerHeight, float rotate);

    void loadStickerBitmap(Bitmap bitmap, float centerX, float centerY, float stickerWith, float stickerHeight, float rotate);

    int getStickerId();

    void removeSticker(int stickerId);

    /**
     * Returns nothing; the bitmap comes back through the PhotoEditor.BitmapStatuListener passed
     * in.
     */
    void getPhotoForBitmap(PhotoEditor.BitmapStatuListener listener);

    void restorePhotoSize();

    float[] getRealPosition(int width, int height, int dx, int dy, int mSurfaceWidth, int mSurfaceHeight, int videoWidth, int videoHeight);
}
