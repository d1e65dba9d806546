/*
 * Defines integer codes for the camera menu options: flash, grid, mode, countdown, shadow, aspect
 * ratio and speed. It also holds the chosen countdown, shadow, ratio and speed, with defaults.
 */
package com.talriza.chat.camera.recorder.common.model;

import androidx.annotation.Keep;

@Keep
public class MoreMenuSetting {

    /**
     * -1 is kept apart from off, so flash can be marked unusable rather than just switched off.
     */
    public static final int flash_not_use = -1;
    public static final int flash_off = 0;
    public static final int flash_on = 1;

    public static final int grid_off = 0;
    public static final int grid_on = 1;

    public static final int mode_record = 0;
    public static final int mode_photo = 1;

    public static final int trim_off = 0;
    /**
     * These are ordinal codes, not seconds: trim_10 holds 3, so a code must be mapped to its
     * duration before it is used.
     */
    public static final int trim_3 = 1;
    public static final int trim_5 = 2;
    public static final int trim_10 = 3;

    public static final int shadow_off = 0;
    public static final int shadow_on = 1;

    /**
     * Ratio codes run from 0 to 5 with no gaps.
     */
    public static final int ratio_origin = 0;// 原始比例
    public static final int ratio_lannetro = 1;//vskit默认比例
    public static final int ratio_ins = 2;// ins默认比例
    public static final int ratio_ins2 = 3;// ins2默认比例
    public static final int ratio_facebook = 4;// facebook默认比例
    public static final int ratio_youtube = 5; // youtube 默认比例

    /**
     * Speed codes are symmetric around normal at 0, from -2 for the slowest to 2 for the fastest.
     */
    public static final int speed_min_slow = -2;
    public static final int speed_slow = -1;
    public static final int speed_normal = 0;
    public static final int speed_fast = 1;
    public static final int speed_very_fast = 2;

    public int trim = trim_off;// 倒计时默认关闭
    public int shadow = shadow_off; //默认关闭
    /**
     * The default is code 1, not ratio_origin.
     */
    public int ratio = ratio_lannetro;
    public int speed = speed_normal;
}
