/*
 * Process-wide LRU cache of Drawables keyed by Integer, with a budget measured in kilobytes.
 * Bitmap drawables cost their pixel allocation in KB, layer drawables cost one plus the cost of
 * each layer, and any other drawable costs one. The singleton is created lazily and emptied by
 * clearCache, while getDrawable2 loads a resource directly and never reads or fills the cache.
 */
package com.talriza.chat.base.glide;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.LruCache;

import com.talriza.chat.base.app.BaseApp;
import com.talriza.chat.base.log.LogUtils;

import app.util2.AndroidUtils;

public class DrawableMemoryCache {
    private static volatile DrawableMemoryCache instance;

    private final LruCache<Integer, Drawable> cache;

    private DrawableMemoryCache() {
        // 3072 is in the units sizeOf returns, so the cache holds about 3 MB of bitmaps before
        // evicting the least recently used entry.
        cache = new LruCache<Integer, Drawable>(1024 * 3) {

            @Override
            protected int sizeOf(Integer key, Drawable value) {
                if (value instanceof BitmapDrawable) {
                    return getBitmapSizeKb((BitmapDrawable) value);
                } else if (value instanceof ColorDrawable) {
                    return 1;
                } else if (value instanceof LayerDrawable) {
                    LayerDrawable layerDrawable = (LayerDrawable) value;

                    final int nLayers = layerDrawable.getNumberOfLayers();
                    // Starts at 1 for the container itself: a layer drawable holding a 10 KB
                    // bitmap and a color layer costs 1 + 10 + 1 = 12.
                    int bitmapSize = 1;

                    for (int i = 0; i < nLayers; i++) {
                        Drawable layer = layerDrawable.getDrawable(i);
                        if (layer instanceof BitmapDrawable) {
                            bitmapSize += getBitmapSizeKb((BitmapDrawable) layer);
                        } else {
                            bitmapSize++;
                        }
                    }
                    return bitmapSize;
                } else {
                    return 1;
                }
            }
        };
    }

    @TargetApi(19)
    private int getBitmapSizeKb(BitmapDrawable bitmapDrawable) {
        int bitmapByteCount = 0;
        Bitmap bitmap = bitmapDrawable.getBitmap();
        if (bitmap != null) {
            // The byte count comes from one of three Bitmap measures, chosen by the AndroidUtils
            // checks; a null bitmap leaves it at 0.
            if (AndroidUtils.isEnabled2()) {
                bitmapByteCount = bitmap.getAllocationByteCount();
            } else if (AndroidUtils.isSupported()) {
                bitmapByteCount = bitmap.getByteCount();
            } else {
                bitmapByteCount = bitmap.getRowBytes() * bitmap.getHeight();
            }
        }

        int sizeKb = bitmapByteCount / 1024;
        // Integer division rounds down, so a 500-byte bitmap gives 0 and is charged 1; every entry
        // costs at least one unit.
        return sizeKb != 0 ? sizeKb : 1;
    }

    public static DrawableMemoryCache getInstance() {
        // Double-checked locking; the volatile field makes the fully built instance visible to
        // threads that skip the lock.
        if (instance == null) {
            synchronized (DrawableMemoryCache.class) {
                if (instance == null) {
                    instance = new DrawableMemoryCache();
                }
            }
        }

        return instance;
    }

    public void clearCache() {
        if (cache != null) {
            cache.evictAll();
            LogUtils.debug("Memory cache cleared");
        }
    }

    public Drawable getDrawable2(Context context, int drawableRes){
        // Falls back to the application instance when no context is given, and returns null only
        // when neither is available.
        if (context == null){
            context = BaseApp.getInstance();
        }
        if (context == null) return null;

        return context.getResources().getDrawable(drawableRes);
    }

}
