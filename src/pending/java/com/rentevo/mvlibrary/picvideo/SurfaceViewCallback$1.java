/*
 * Runs the first setup step for its SurfaceViewCallback owner. In MVPREVIEW mode it clears the
 * pending flag under the owner's lock and, when a holder exists, builds a PreviewManager on its
 * surface and sets up the preview. In any other mode it builds a PreviewManager2 with the owner's
 * listener and frame limit.
 */
package com.rentevo.mvlibrary.picvideo;

import com.rentevo.mvlibrary.model.MVMode;

class SurfaceViewCallback$1 implements Runnable {
    SurfaceViewCallback owner;

    @Override
    public void run() {
        if (MVMode.MVPREVIEW == owner.mode) {
            synchronized (owner.lock) {
                this.owner.pending = false;
            }
            if (owner.surfaceHolder != null) {

                owner.previewManager = new PreviewManager(owner.surfaceHolder.getSurface(),
                        owner.handler);

                owner.setupPreview(owner.previewIndex, owner.videoPath);

            }
        } else {
            owner.previewManager2 = new PreviewManager2(owner.handler);
            owner.previewManager2.setListener(owner.listener);
            owner.previewManager2.setMaxFrames(owner.maxFrames);
        }
    }

    SurfaceViewCallback$1(SurfaceViewCallback owner) {
        this.owner = owner;
    }
}
