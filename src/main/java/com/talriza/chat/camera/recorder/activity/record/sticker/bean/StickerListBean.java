/*
 * Sticker entry from the sticker list response, whose identity is reduced to its chartlet id.
 */
package com.talriza.chat.camera.recorder.activity.record.sticker.bean;

import androidx.annotation.Keep;

import com.talriza.chat.expose.camera.bean.Sticker;

import java.util.Objects;

@Keep
public class StickerListBean extends Sticker {

    /**
     * Equal only to objects of exactly this class with the same chartlet id, so entries that
     * differ in other fields still count as duplicates; hashCode hashes that same id to stay
     * consistent.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        StickerListBean sticker = (StickerListBean) o;
        return getChartletId() == sticker.getChartletId();
    }

    @Override
    public int hashCode() {
        return Objects.hash(getChartletId());
    }

    @Override
    public Sticker cloneSticker() {
        return super.cloneSticker();
    }
}
