/*
 * Contract for producing a bitmap thumbnail of a video at a given frame time, plus registration of
 * listeners for generated thumbnails.
 */
package com.talriza.chat.camera.widget;

import android.graphics.Bitmap;

import com.talriza.chat.camera.edit.bean.ClipEditInfo;

public interface ThumbnailGenerator2 {

    /**
     * 获取指定位置的缩略图
     */
    Bitmap generateThumbnail(long frameTimeUs, String cacheKey, String videoPath, ClipEditInfo clipEditInfo);


    void addListener(ThumbnailListener listener);

    void removeListener(ThumbnailListener listener);


}
