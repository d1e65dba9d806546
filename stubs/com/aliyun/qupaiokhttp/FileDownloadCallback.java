// Stand-in for the Aliyun short-video SDK (proprietary, not served): progress and result of a file download (on the main thread).
package com.aliyun.qupaiokhttp;

public abstract class FileDownloadCallback {
    public void onStart() {
    }

    public void onProgress(int progress, long total) {
    }

    public void onFailure() {
    }

    public void onDone() {
    }
}
