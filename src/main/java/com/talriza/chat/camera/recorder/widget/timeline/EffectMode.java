/*
 * Chooses whether TimeLineView draws filter spans or a time-effect window.
 */
package com.talriza.chat.camera.recorder.widget.timeline;

public enum EffectMode {

    // 滤镜效果
    FILTER_EFFECT,

    // 时间效果
    TIME_EFFECT

}
