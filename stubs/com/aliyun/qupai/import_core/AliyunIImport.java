// Stand-in for the Aliyun short-video SDK (proprietary, not served): collects clips for an edit project and writes the project file.
package com.aliyun.qupai.import_core;

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;
import com.aliyun.svideo.sdk.external.struct.common.AliyunDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.AliyunVideoParam;

public interface AliyunIImport {
    void setVideoParam(AliyunVideoParam param);

    void addMediaClip(AliyunClip clip);

    void addVideo(String path, long startTime, long endTime, Object transition, AliyunDisplayMode mode);

    /** Writes the project file and returns its path. */
    String generateProjectConfigure();
}
