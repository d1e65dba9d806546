/*
 * Releases whichever manager the owner's mode selects, calling the listener's onReady in MVPREVIEW
 * mode, then wakes every thread waiting on the owner's lock.
 */
package com.rentevo.mvlibrary.picvideo;

import com.rentevo.mvlibrary.model.MVMode;

class SurfaceViewCallback$3 implements Runnable {
    SurfaceViewCallback owner;

    @Override
    public void run() {
        if (MVMode.MVPREVIEW == owner.mode) {
            owner.previewManager.release();
            if (owner.listener != null) {
                owner.listener.onReady();
            }
        } else {
            owner.previewManager2.release();
        }

        synchronized (owner.lock) {
            owner.lock.notifyAll();
        }
    }

    SurfaceViewCallback$3(SurfaceViewCallback owner) {
        this.owner = owner;
    }
}
