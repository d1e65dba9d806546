/*
 * Receives a long progress value, through onProgress for updates and onSeek for seeks.
 */
package com.talriza.chat.utils;

public interface TimeProgressListener {
    void onProgress(long progress);

    void onSeek(long progress);
}
