/*
 * Applies the given width and height to whichever manager the owner's mode selects. In MVPREVIEW
 * mode it also attaches the encoder, starts drawing and calls onFinish. In any other mode the size
 * also starts recording, followed by preview setup, max frames, audio, the encoder and then the
 * draw loop.
 */
package com.rentevo.mvlibrary.picvideo;

import com.rentevo.mvlibrary.model.MVMode;

class SurfaceViewCallback$2 implements Runnable {
    final int width;
    final int height;
    SurfaceViewCallback owner;

    @Override
    public void run() {
        if (MVMode.MVPREVIEW == owner.mode) {
            // The size is set before setEncoder, because setEncoder passes the stored width and
            // height to the encoder.
            owner.previewManager.setSize(width, height);
            owner.previewManager.setEncoder(owner.encoder);
            owner.previewManager.startDrawLoop();
            if (owner.listener != null) {
                owner.listener.onFinish();
            }
        } else {
            owner.previewManager2.setSize(width, height);

            owner.setupPreview(owner.previewIndex, owner.videoPath);

            owner.previewManager2.setMaxFrames(owner.maxFrames);
            owner.previewManager2.startAudio(owner.audioPath);
            owner.previewManager2.setEncoder(owner.encoder);

            owner.previewManager2.startDrawLoop();
        }
    }

    SurfaceViewCallback$2(SurfaceViewCallback owner, int width, int height) {
        this.owner = owner;
        this.width = width;
        this.height = height;
    }
}
