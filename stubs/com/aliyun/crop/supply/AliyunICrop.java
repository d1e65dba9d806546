// Stand-in for the Aliyun short-video SDK (proprietary, not served): the cropper/transcoder.
package com.aliyun.crop.supply;

import com.aliyun.crop.struct.CropParam;

public interface AliyunICrop {
    void setCropParam(CropParam param);

    void setCropCallback(CropCallback callback);

    int startCrop();

    int startCropAudio(String inputPath, String outputPath, long startTime, long endTime);

    long getVideoDuration(String path);

    void cancel();

    void dispose();
}
