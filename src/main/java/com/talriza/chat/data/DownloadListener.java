/*
 * Callback contract for a file download: progress and completion must be implemented, while the
 * error, task-start and response-header hooks default to doing nothing.
 */
package com.talriza.chat.data;

import android.os.AsyncTask;

import java.io.File;

import okhttp3.Headers;

public interface DownloadListener {
    void onProgress(final long progress, long total, long byteStep);

    void onComplete(File downloadFile);

    /**
     * Forwards to onError with a null message, so overriding onError alone also receives bare
     * error codes.
     */
    default void onErrorCode(int errorCode) {
        onError(errorCode, null);
    }

    default void onError(int errorCode, String msg) {}

    /**
     * @param task 异步任务
     */
    default void onTaskStart(AsyncTask<?, Long, ?> task) {}

    /**
     * 下载对象的Headers。
     */
    default void onResponseHeaders(final String url, final Headers responseHeaders) {}
}
