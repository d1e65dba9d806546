/*
 * Callback pair that a music player signals when playback starts and when it stops.
 */
package app.camera.music;

public interface MusicPlaybackCallback {
    void onStart();
    void onStop();
}
