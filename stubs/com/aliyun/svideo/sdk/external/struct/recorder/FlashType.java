// Stand-in for the Aliyun short-video SDK (proprietary, not served): camera flash modes.
package com.aliyun.svideo.sdk.external.struct.recorder;

public enum FlashType {
    ON,
    OFF,
    AUTO,
    TORCH
}
