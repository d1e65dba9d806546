/*
 * Callback that DuetMediaPlayer invokes when its player renders the first video frame.
 */
package com.galviza.lannetro.camera.duet;

/**
 * 首次播放回调
 */
public interface OnFirstFrameLister {
    void onRenderedFirstFrame();
}
