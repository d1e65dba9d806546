/*
 * Callback that MvPlayer invokes when a non-preview playback completes.
 */
package com.rentevo.mvlibrary.newmv;

public interface PlaybackListener {
    void onPlaybackComplete();
}
