package com.galviza.lannetro.camera.core;

import com.galviza.lannetro.media.model.SpeedMode;
import com.galviza.lannetro.media.recoder.MediaInfo;

import java.util.List;

/**
 * Controller record
 *
 */
public interface RecordControl {

    /**
     * Start recording
     */
    void startRecord();

    /**
     * Stop recording
     */
    void stopRecord();

    /**
     * Delete the last video
     */
    void deleteLastVideo();

    /**
     * delete all video
     *
     * @param deleteFlag true delete video file
     *                   false only clear the recorded list
     */
    void deleteAll(boolean deleteFlag);

    /**
     * Concat video
     */
    void doCombineVideo();

    /**
     * Start playing
     */
    void startPlayer();

    /**
     * Stop Playing
     */
    void stopPlayer();

    /**
     * Set Max Duration (Unit: seconds)
     *
     * @param second
     */
    void setMaxDuration(int second);

    /**
     * Set Max Duration (Unit: millisecond)
     *
     * @param millis
     */
    void setMaxDurationMs(int millis);

    /**
     * Set SpeedMode
     *
     * @param speedMode
     */
    void setSpeedMode(SpeedMode speedMode);


    /**
     * Set whether to save the audio
     *
     * @param enable or not
     */
    void setEnableAudio(boolean enable);

    /**
     * One entry per kept segment, in recording order. CameraDisplayImpl returns its live list,
     * which changes as segments are added or deleted.
     */
    List<MediaInfo> getMediaInfo();

    /**
     * The type is stored even when no duet player exists yet.
     */
    void setDuetType(final int duetType);

    void setDuetSource(final String videoPath, String audioPath);

    /**
     * take a picture when record stopped
     *
     * @param needSave
     */
    void enableSavePictureWhenStopRecording(boolean needSave);

    /**
     * Counts kept segments; zero-length segments are not included.
     */
    int getRecordedVideoSize();

    /**
     * @return True Recording, False  Stop recording
     */
    boolean isRecording();

    /**
     * @return True audio and video playback, False  audio and video stop play
     */
    boolean isPlaying();
}
