/*
 * Controls the duet player's recording segments, playback, pause and resume, teardown, and
 * reported output frame size.
 */
package com.galviza.lannetro.camera.duet;

/**
 * player control
 */
public interface OnPlayerControl {
    void onStartRecord();
    boolean isPlaying();
    void onStopRecord();

    void onPause();

    void onResume();

    void onDeleteLastVideo();

    void onDestroy();

    void onStartPlay();

    void onStopPlay();

    int videoWidth();

    int videoHeight();
}
