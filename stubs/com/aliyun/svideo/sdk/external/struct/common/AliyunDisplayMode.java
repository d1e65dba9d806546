// Stand-in for the Aliyun short-video SDK (proprietary, not served): how an imported clip is fitted.
package com.aliyun.svideo.sdk.external.struct.common;

public enum AliyunDisplayMode {
    DEFAULT,
    FILL,
    SCALE
}
