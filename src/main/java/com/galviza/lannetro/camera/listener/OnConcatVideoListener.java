package com.galviza.lannetro.camera.listener;

import java.util.List;

/**
 * Joining the recorded segments into one video: the start, its progress, and the outcome (the
 * segment paths on success, an error code on failure).
 */
public interface OnConcatVideoListener {

    void onStartConcat();

    void onProgress(int progress);

    void onSuccess(List<String> videos);

    void onFailed(int errorCode);
}
