/*
 * Holds the flash, grid and mode choices, which default to off, off and record, using
 * MoreMenuSetting codes.
 */
package com.talriza.chat.camera.recorder.common.model;

import androidx.annotation.Keep;

@Keep
public class MoreMenuSettingC {
    public int flash = MoreMenuSetting.flash_off;// 闪光默认关闭
    public int grid = MoreMenuSetting.grid_off; //默认关闭
    public int mode = MoreMenuSetting.mode_record;
}
