package com.galviza.lannetro.mv.core;

/**
 * Play and record controls of an MV preview: start and pause the preview's playback, start
 * recording (exporting) from the preview's own sources or from the target sources, and stop it.
 */
public interface OnRecordControl {

    void onStartPlay();

    void onPausePlay();

    void onStartRecord();

    void onStartRecord(boolean useTargetSource);

    void onStopRecord();
}
