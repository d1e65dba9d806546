/*
 * Holds beauty and filter parameters as public fields with defaults; BeautyEntity stores the whole
 * object as JSON, and @Keep keeps the field names stable under code shrinking so saved JSON still
 * maps back.
 */
package com.talriza.chat.camera.recorder.common.model;

import androidx.annotation.Keep;

import java.util.HashMap;
import java.util.Map;

/**
 * 美颜的参数
 */

@Keep
public class BeautyLevel {

    //滤镜的强度定值，0.8
    public static final float FILTER_LEVEL = 0.8f;
    /**
     * 美型相关参数
     */
    //美型总开关
    public boolean isBeautyOn = true;

    //美白开关
    public float mWhitenLevel = 0.3f;
    /**
     * Most effects pair a float level with an on/off flag; the level is kept even when its flag is
     * off.
     */
    public boolean isBrightensOn = true;

    //磨皮开关
    public float mSmoothLevel = 0.5f;
    public boolean isSmoothOn = true;

    //清晰
    public float mContoursLevel = 0.3f;
    public boolean isContoursOn = true;
    public boolean isBloom = false;

    //去黑眼圈
    public float mDarkCirclesLevel = 0.7f;
    public boolean isPouchOn = true;

    //去法令纹
    public float mExpressionLinesLevel = 0.6f;
    public boolean isSmilesFoldsOn = true;

    //瘦鼻
    public float mLeanNoseLevel = 0f;
    public boolean isNoseLeanOn = false;

    //画质
    public boolean isFaceRetouch = false;

    //美牙
    public float mWhitenTeethLevel = 0.00f;
    public boolean isWhitenTeethOn = false;

    //锐化
    public float mSharpenLevel = 0f;

    /**
     * Defaults to 0, unlike the preset levels above.
     */
    public float mBeautyLevel = 0.0f;

    //滤镜
    public String mFilterName = "fennen3";
    public int mFilterIndex = 0;
    /**
     * Gson reads the declared Integer key type from this field, so the JSON string keys come back
     * as Integers.
     */
    public Map<Integer, Float> mFilterMap = new HashMap<>();

}
