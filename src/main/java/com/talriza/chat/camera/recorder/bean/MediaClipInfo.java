/*
 * Extends a recorded MediaInfo clip with its sticker and music settings, exposed through plain
 * getters and setters.
 */
package com.talriza.chat.camera.recorder.bean;

import com.galviza.lannetro.media.recoder.MediaInfo;

public class MediaClipInfo extends MediaInfo {
    private int stickerId;
    private String musicPath;
    private long musicOffset;
    private long musicStartOffset;
    private boolean isLoop;// 是否循环播放
    private float speed;
    private String musicId;

    public MediaClipInfo(MediaInfo mi, int stickerId) {
        // Only the file name and duration are copied from mi. The music fields start as null, zero
        // or false, and speed starts at 0 rather than 1 until setSpeed is called.
        super(mi.getFileName(), mi.getDuration());
        this.stickerId = stickerId;
    }

    public String getMusicId() {
        return musicId;
    }

    public void setMusicId(String musicId) {
        this.musicId = musicId;
    }

    public int getStickerId() {
        return stickerId;
    }

    public void setStickerId(int stickerId) {
        this.stickerId = stickerId;
    }

    public String getMusicPath() {
        return musicPath;
    }

    public void setMusicPath(String musicpath) {
        this.musicPath = musicpath;
    }

    public long getMusicOffset() {
        return musicOffset;
    }

    public void setMusicOffset(long musicOffset) {
        this.musicOffset = musicOffset;
    }

    public long getMusicStartOffset() {
        return musicStartOffset;
    }

    public void setMusicStartOffset(long musicStartOffset) {
        this.musicStartOffset = musicStartOffset;
    }

    public boolean isLoop() {
        return isLoop;
    }

    public void setLoop(boolean loop) {
        isLoop = loop;
    }

    public float getSpeed() {
        return speed;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public String toString() {
        // Lists this class's own fields except musicId; the inherited file name and duration are
        // left out.
        return "MediaClipInfo{" +
                "stickerId=" + stickerId +
                ", musicPath='" + musicPath + '\'' +
                ", musicOffset=" + musicOffset +
                ", musicStartOffset=" + musicStartOffset +
                ", isLoop=" + isLoop +
                ", speed=" + speed +
                '}';
    }
}
