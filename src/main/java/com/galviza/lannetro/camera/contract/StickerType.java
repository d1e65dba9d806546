package com.galviza.lannetro.camera.contract;

/**
 * desc 贴纸类型
 */
public enum StickerType {
    /**
     * TS sticker
     */
    TS_STICKER_TYPE,
    /**
     *  BE sticker
     */
    BE_STICKER_TYPE
}
