// Stand-in for the Aliyun short-video SDK (proprietary, not served): kinds of effect an editor can reset.
package com.aliyun.editor;

public enum EffectType {
    EFFECT_TYPE_MIX,
    EFFECT_TYPE_TIME
}
