// Stand-in for the Aliyun short-video SDK (proprietary, not served): crop/transcode progress and result.
package com.aliyun.crop.supply;

public interface CropCallback {
    void onProgress(int percent);

    void onError(int errorCode);

    void onComplete(long duration);

    void onCancelComplete();
}
