/*
 * Keeps decoded bitmaps in memory by string key and evicts the least recently used ones once their
 * total bytes exceed an eighth of the heap limit.
 */
package app.cache;

import android.graphics.Bitmap;

import android.util.LruCache;

import java.util.concurrent.CopyOnWriteArrayList;

public class BitmapMemoryCache {
    private final LruCache<String, Bitmap> lruCache;
    private final CopyOnWriteArrayList<String> keys = new CopyOnWriteArrayList<>();

    public BitmapMemoryCache() {
        // sizeOf counts bytes, so a 256 MB heap limit gives a 32 MB budget.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 8);
        lruCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    public void putBitmap(String key, Bitmap bitmap) {
        // LruCache rejects null keys and values, so these are dropped silently instead.
        if (key != null && bitmap != null) {
            lruCache.put(key, bitmap);
            keys.add(key);
        }
    }

    public Bitmap getBitmap(String key) {
        return lruCache.get(key);
    }
}
