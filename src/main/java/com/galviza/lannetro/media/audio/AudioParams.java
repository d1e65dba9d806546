package com.galviza.lannetro.media.audio;

import com.galviza.lannetro.media.model.SpeedMode;

/**
 * Settings of an audio recording: output file, the longest allowed length (microseconds) and
 * the recording speed.
 */
public class AudioParams {

    private String audioPath;
    private long maxDuration;
    private SpeedMode speedMode = SpeedMode.MODE_NORMAL;

    public String getAudioPath() {
        return audioPath;
    }

    public void setAudioPath(String audioPath) {
        this.audioPath = audioPath;
    }

    public long getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(long maxDuration) {
        this.maxDuration = maxDuration;
    }

    public SpeedMode getSpeedMode() {
        return speedMode;
    }

    public void setSpeedMode(SpeedMode speedMode) {
        this.speedMode = speedMode;
    }
}
