// Stand-in for the Aliyun short-video SDK (proprietary, not served; the recording/editing engine is not rebuilt): the recorded parts of a take and its duration limits (ms).
package com.aliyun.recorder.supply;

import java.util.List;

public interface AliyunIClipManager {
    void setMaxDuration(int maxDuration);

    int getMaxDuration();

    void setMinDuration(int minDuration);

    int getMinDuration();

    int getDuration();

    int getPartCount();

    List<String> getVideoPathList();

    void deletePart();

    void deleteAllPart();
}
