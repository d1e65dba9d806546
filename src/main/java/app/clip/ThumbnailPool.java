/*
 * Holds thumbnail bitmaps in an LRU cache limited by total byte size and keyed by item key, plus a
 * map from file-key aliases to those item keys. Any bitmap that leaves the cache is recycled, so
 * code holding one from get must check isRecycled.
 */
package app.clip;

import android.graphics.Bitmap;
import android.util.Log;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ThumbnailPool {

    private volatile androidx.collection.LruCache<String, Bitmap> cache = null;

    /**
     * Item keys in put order; written by put and emptied by clear.
     */
    private CopyOnWriteArrayList<String> keyOrder;
    /**
     * Maps each file key to the item key its bitmap was stored under.
     */
    private Map<String, String> aliasMap;

    public ThumbnailPool(int divider) {
        this.keyOrder = new CopyOnWriteArrayList<>();
        this.aliasMap = new ConcurrentHashMap<>();
        // maxMemory divided by divider, in bytes, because sizeOf returns each bitmap's byte count;
        // divider 8 gives one eighth of the heap.
        int cacheSize = (int) (Runtime.getRuntime().maxMemory() / divider);
        cache = new androidx.collection.LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                if (oldValue != null) {
                    oldValue.recycle();
                }
                Log.e("ThumbnailPool", " removed  " + key);
            }

            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getByteCount();
            }
        };
    }

    /**
     * Counts consecutive cached frames from startMs, stepping interval*1000 and stopping at the
     * first gap or recycled bitmap. Probes are inclusive up to duration*1000. Example: startMs 0,
     * interval 1000, duration 3000 probes 0, 1000000, 2000000 and 3000000, so the result is at
     * most 4.
     */
    public int countCachedFrames(ClipSegment clipSegment, long interval, long startMs) {
        int count = 0;
        long offset = startMs;

        long duration = clipSegment.getDuration() * 1000;

        String fileKey;
        for (; offset <= duration; offset += interval * 1000) {
            fileKey = ThumbnailManager.buildFileKey(clipSegment.getPath(), offset);
            Bitmap cachedBitmap = cache.get(fileKey);
            if (cachedBitmap == null || cachedBitmap.isRecycled()) {
                break;
            }
            count++;
        }
        return count;
    }

    public synchronized Bitmap getByAlias(String alias) {
        String key = aliasMap.get(alias);
        if (key == null) {
            return null;
        }
        return cache.get(key);
    }

    /**
     * A null item key or a null bitmap is ignored.
     */
    public synchronized void put(String itemKey, String fileKey, Bitmap bitmap) {
        if (itemKey == null || bitmap == null) {
            return;
        }
        cache.put(itemKey, bitmap);
        keyOrder.add(itemKey);
        aliasMap.put(fileKey, itemKey);
        Log.e("ThumbnailPool", " put  " + itemKey);
    }

    /**
     * evictAll recycles every cached bitmap through entryRemoved.
     */
    public void clear() {
        cache.evictAll();
        aliasMap.clear();
        keyOrder.clear();
    }

    public Bitmap get(String key) {
        return cache.get(key);
    }


}
