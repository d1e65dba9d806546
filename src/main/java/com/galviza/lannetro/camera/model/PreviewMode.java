package com.galviza.lannetro.camera.model;

/**
 * Chooses between photo and video preview.
 */
public enum PreviewMode {

    /**
     * photo preview
     */
    PHOTO_PREVIEW,

    /**
     * video preview
     */
    VIDEO_PREVIEW,
}
