/*
 * Recording lifecycle callbacks: start, progress and segments, and stop with duration;
 * onFailedRecord defaults to doing nothing.
 */
package com.galviza.lannetro.camera.listener;

public interface OnRecodeListener {

    void onStartRecord();

    void addProgressSegment(float progress);

    void deleteProgressSegment();

    void onProgress(float progress);

    void onStopRecord(long duration);

    default void onFailedRecord() {};

}
