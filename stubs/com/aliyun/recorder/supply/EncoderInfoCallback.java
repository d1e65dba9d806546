// Stand-in for the Aliyun short-video SDK (proprietary, not served; the recording/editing engine is not rebuilt): encoder information.
package com.aliyun.recorder.supply;

import com.aliyun.svideo.sdk.external.struct.encoder.EncoderInfo;

public interface EncoderInfoCallback {
    void onEncoderInfoBack(EncoderInfo info);
}
