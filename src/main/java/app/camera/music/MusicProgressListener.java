/*
 * Single-method callback that receives playback progress as a percent value.
 */
package app.camera.music;

public interface MusicProgressListener {
    void onProgressUpdated(int percent);
}
