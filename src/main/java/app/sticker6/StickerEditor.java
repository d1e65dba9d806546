/*
 * Declares an editor for a sticker clip. It reads the index, sticker, duration, position, speed
 * and text, changes the speed and clip duration, adds clips, and applies a sticker with render and
 * undo flags. It also controls playback through play, pause, seek, volume, reset and release.
 */
package app.sticker6;

import com.talriza.chat.expose.camera.bean.Sticker;

public interface StickerEditor {

    int getIndex();

    Sticker getSticker();

    long getDuration();

    long getPosition();

    float getSpeed();

    String getText();

    void setSpeed(float speed);

    void setClipDuration(long duration);

    void addClip(ClipInfo clipInfo);

    void applySticker(Sticker sticker, boolean render, boolean undoable);

    void play();

    void pause();

    void seekTo(long position);

    void setVolume(int volume);

    void reset();

    void release();

    /**
     * Holds a clip's url, title, start and end as passed to the constructor; only url and start
     * have getters.
     */
    class ClipInfo {

        private String title;

        private String url;

        private int start;

        private int end;

        public ClipInfo(String url, String title, int start, int end) {
            this.url = url;
            this.title = title;
            this.start = start;
            this.end = end;
        }

        public int getStart() {
            return start;
        }

        public String getUrl() {
            return url;
        }
    }
}
