// Stand-in for the Aliyun short-video SDK (proprietary, not served): time effects an edit can carry.
package com.aliyun.editor;

public enum TimeEffectType {
    TIME_EFFECT_TYPE_NONE,
    TIME_EFFECT_TYPE_RATE,
    TIME_EFFECT_TYPE_INVERT,
    TIME_EFFECT_TYPE_REPEAT
}
