// Stand-in for the Aliyun short-video SDK (proprietary, not served): encoder quality presets, best first.
package com.aliyun.svideo.sdk.external.struct.common;

public enum VideoQuality {
    SSD,
    HD,
    SD,
    LD,
    PD,
    EPD
}
