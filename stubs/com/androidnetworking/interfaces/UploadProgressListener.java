// Stand-in for Fast Android Networking (not served by the registry): upload progress, on the main thread.
package com.androidnetworking.interfaces;

public interface UploadProgressListener {
    void onProgress(long bytesUploaded, long totalBytes);
}
