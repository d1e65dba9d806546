// Stand-in for the Aliyun short-video SDK (proprietary, not served): how video is fitted to the output size (SCALE: letterbox, FILL: crop).
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoDisplayMode {
    SCALE,
    FILL
}
