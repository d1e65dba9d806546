/*
 * Mutable media reference plus an int offset that starts at -250 unless it is changed.
 */
package app.data.model;

import com.talriza.chat.camera.recorder.common.util.MusicQuery;

public class PlaybackHolder {
    public MusicQuery.MediaEntity media;
    public int offset = -250;
}
