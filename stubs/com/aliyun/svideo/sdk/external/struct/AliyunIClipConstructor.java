// Stand-in for the Aliyun short-video SDK (proprietary, not served): the editable list of source clips of an edit.
package com.aliyun.svideo.sdk.external.struct;

import com.aliyun.svideo.sdk.external.struct.common.AliyunClip;

import java.util.List;

public interface AliyunIClipConstructor {
    List<AliyunClip> getAllClips();

    AliyunClip getMediaPart(int index);

    void updateMediaClip(int index, AliyunClip clip);
}
