package com.melvirex.sdk.model;

import android.graphics.Bitmap;

/**
 * One loaded push image: the url it came from and the decoded bitmap (PushImageLoader hands a
 * list of these to MessageModel.cacheBitmaps).
 */
public class MessageBitmap {
    private final String url;
    private final Bitmap bitmap;

    public MessageBitmap(String url, Bitmap bitmap) {
        this.url = url;
        this.bitmap = bitmap;
    }

    public String getUrl() {
        return url;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
