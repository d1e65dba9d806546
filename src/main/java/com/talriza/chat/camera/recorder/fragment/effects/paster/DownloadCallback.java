/*
 * Receives a download's start, progress, success and failure, each keyed by paster id.
 */
package com.talriza.chat.camera.recorder.fragment.effects.paster;

public interface DownloadCallback {
    public void onStart(int id);

    public void onSuccess(int id);

    public void onFailed(int id, int errorCode);

    public void onProgress(int id, int progress);
}
