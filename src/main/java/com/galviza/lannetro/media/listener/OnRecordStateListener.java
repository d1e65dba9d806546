/*
 * Receives a recorder's start, elapsed duration while it runs, its finished result, and any
 * failure.
 */
package com.galviza.lannetro.media.listener;

import com.galviza.lannetro.media.recoder.RecordInfo;

public interface OnRecordStateListener {
    void onRecordStart();

    void onRecordFinish(RecordInfo recordInfo);

    void onRecording(long duration);

    void onRecordFailed();
}
