// Stand-in for the Aliyun short-video SDK (proprietary, not served): the H.264 encoders to choose from.
package com.aliyun.svideo.sdk.external.struct.encoder;

public enum VideoCodecs {
    H264_HARDWARE,
    H264_SOFT_OPENH264,
    H264_SOFT_FFMPEG
}
