/*
 * Selects which effect setBeautyTypeStatus switches on or off: whitening or skin smoothing.
 */
package com.galviza.lannetro.effect.beauty;

public enum BeautyType {
    /**
     * 美白
     */
    BEAUTY_WHITE,
    /**
     * 磨皮
     */
    BEAUTY_BLUR;
}
