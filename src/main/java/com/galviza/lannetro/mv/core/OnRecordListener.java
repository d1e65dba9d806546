package com.galviza.lannetro.mv.core;

/**
 * Progress and result of recording (exporting) an MV: the video and cover paths on success, an
 * error code on failure.
 */
public interface OnRecordListener {
    void onSuccess(String videoPath, String coverPath);

    void onFailed(int errorCode);

    void onProgress(int progress);
}
