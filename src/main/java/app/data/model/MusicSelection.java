/*
 * Pairs a MusicQuery.MediaEntity with an int position. The position stays publicly mutable, while
 * the media is read only through getMedia.
 */
package app.data.model;

import com.talriza.chat.camera.recorder.common.util.MusicQuery;

public class MusicSelection {

    public int position;
    private MusicQuery.MediaEntity media;

    public MusicSelection(MusicQuery.MediaEntity media, int position) {
        this.media = media;
        this.position = position;
    }

    public MusicQuery.MediaEntity getMedia() {
        return media;
    }
}
