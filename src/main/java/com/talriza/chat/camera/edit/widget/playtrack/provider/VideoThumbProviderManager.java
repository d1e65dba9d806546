/*
 * Supplies thumbnail bitmaps for video clips on a timeline. It returns a cached bitmap or a
 * placeholder at once and produces missing frames in the background. A request checks an LRU cache
 * first, then (in generateThumbnail) the ThumbnailManager pool, and otherwise posts a
 * GenerateThumbRunnable to a single HandlerThread; pendingKeys stops a key from being posted
 * twice. The runnable pulls a frame with a shared MediaMetadataRetriever, scales it to the thumb
 * size, caches it and notifies the registered ThumbnailListeners so callers can redraw. The
 * instance is a lazily created singleton, and cancelPending and release tear down queued work, the
 * retriever and the pool link.
 */
package com.talriza.chat.camera.edit.widget.playtrack.provider;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import androidx.core.content.res.ResourcesCompat;

import com.talriza.chat.R;
import com.talriza.chat.VshowApplication;
import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.camera.edit.bean.ClipEditInfo;
import com.talriza.chat.camera.widget.ThumbnailGenerator2;
import com.talriza.chat.camera.widget.ThumbnailListener;

import java.util.ArrayList;
import java.util.concurrent.CopyOnWriteArrayList;

import app.clip.ThumbnailCacheListener;
import app.clip.ThumbnailManager;

import app.view2.BitmapUtils;

import android.util.LruCache;

public class VideoThumbProviderManager implements ThumbnailGenerator2, ThumbnailCacheListener {

    public static final String TAG = "VideoThumbProvider";
    /**
     * Keyed by thumbnail key and holds at most 120 bitmaps. Every bitmap that leaves the cache is
     * recycled, so a caller must not draw a returned bitmap after it may have been evicted or
     * replaced.
     */
    private volatile LruCache<String, Bitmap> cache;

    private volatile MediaMetadataRetriever retriever;
    private int thumbWidth;
    private int thumbHeight;

    private Bitmap placeholder;
    private Handler handler;

    private static volatile VideoThumbProviderManager instance;
    /**
     * Keys already posted to the handler. A key leaves this list only after a frame is scaled and
     * cached, or when cancelPending clears it, so a failed key is not posted again until then.
     */
    private CopyOnWriteArrayList<String> pendingKeys = new CopyOnWriteArrayList<>();
    private ArrayList<ThumbnailListener> listeners = new ArrayList<>();
    private ThumbnailManager thumbnailManager;

    private CopyOnWriteArrayList<ThumbRequest> requests = new CopyOnWriteArrayList<>();

    /**
     * Routes each finished thumbnail through notifyThumbGenerated to every registered listener.
     */
    private ThumbnailListener thumbListener = (key, videoId, bitmap) -> VideoThumbProviderManager.this
            .notifyThumbGenerated(key, videoId, bitmap);

    private VideoThumbProviderManager() {
        retriever = null;
        // Reads the thumb size and scales the placeholder to it, so placeholders and generated
        // thumbs have the same dimensions.
        Resources resources = VshowApplication.getInstance().getResources();
        thumbWidth = resources.getDimensionPixelSize(R.dimen.short_video_ugc_thumb_width);
        thumbHeight = resources.getDimensionPixelSize(R.dimen.short_video_ugc_thumb_height);
        placeholder = ((BitmapDrawable) ResourcesCompat.getDrawable(resources, R.drawable.ic_vshow_default,
                null))
                .getBitmap();
        placeholder = BitmapUtils.scaleBitmap(placeholder, thumbWidth, thumbHeight);
        // All generation tasks run one at a time, in post order, on this one thread, so only one
        // task uses the shared retriever at a time.
        HandlerThread handlerThread = new HandlerThread("VideoThumbProvider", 0);
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        cache = new LruCache<String, Bitmap>(120) {
            @Override
            protected void entryRemoved(boolean evicted, String key, Bitmap oldValue,
                    Bitmap newValue) {
                super.entryRemoved(evicted, key, oldValue, newValue);
                // Runs on eviction, explicit removal and replacement by put with the same key,
                // recycling the outgoing bitmap in each case.
                if (!oldValue.isRecycled()) {
                    oldValue.recycle();
                }
            }

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // Counts each live bitmap as 1, so the 120 limit is a number of bitmaps rather
                // than bytes.
                return bitmap.isRecycled() ? 0 : 1;
            }
        };
    }

    /**
     * Caches a scaled copy of a pool bitmap. If the size already matches, or scaling returns null,
     * the pool bitmap is returned uncached, so the next request for that key goes to the pool
     * again.
     */
    private Bitmap scaleAndCache(String key, Bitmap bitmap) {
        if (bitmap.getWidth() != thumbWidth || bitmap.getHeight() != thumbHeight) {
            Bitmap scaledBitmap = BitmapUtils.scaleBitmap(bitmap, thumbWidth, thumbHeight);
            if (scaledBitmap != null) {
                cache.put(key, scaledBitmap);
                bitmap = scaledBitmap;
            }
        }
        return bitmap;
    }

    /**
     * Double-checked locking on a volatile field makes only one instance even when several threads
     * call this at once.
     */
    public static VideoThumbProviderManager getInstance() {
        if (instance == null) {
            synchronized (VideoThumbProviderManager.class) {
                if (instance == null) {
                    instance = new VideoThumbProviderManager();
                }
            }
        }
        return instance;
    }

    /**
     * The end bound is display duration plus trim-out, and computeFrameTime rounds to whole
     * seconds before the key is built from that value times 1000. Example: time 2300 at speed 1
     * gives 2000, so the key uses 2000000.
     */
    public static String getTimeText(long time, ClipEditInfo clipEditInfo) {
        long selectEndTime = clipEditInfo.getDisplayDuration() + clipEditInfo.getTrimOut();
        long currentTime = VideoThumbProviderManager.getInstance()
                .computeFrameTime(time, selectEndTime, clipEditInfo.getPlaySpeedOrOne());
        String key = ThumbnailManager.buildFileKey(clipEditInfo.getId(),
                currentTime * 1000);
        return key;
    }

    /**
     * Synchronized with add and remove so the list is not changed mid-iteration. Listeners run on
     * the caller's thread, which is the handler thread for generated frames.
     */
    private synchronized void notifyThumbGenerated(String key, String videoId, Bitmap bitmap) {
        for (ThumbnailListener listener : listeners) {
            listener.onThumbGenerated(key, videoId, bitmap);
        }
    }

    @Override
    public synchronized void removeListener(ThumbnailListener listener) {
        listeners.remove(listener);
    }

    @Override
    public synchronized void addListener(ThumbnailListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    /**
     * Drops every queued task that has not started and forgets pending keys so they can be posted
     * again. A task already running still finishes and notifies.
     */
    public void cancelPending() {
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        if (pendingKeys != null) {
            pendingKeys.clear();
        }
    }

    @Override
    public Bitmap generateThumbnail(long timeMs, String id, String videoId, ClipEditInfo data) {
        if (data == null) {
            return placeholder;
        }
        String mPath = data.getId();
        if ((thumbHeight == 0 && thumbWidth == 0) || TextUtils.isEmpty(mPath)) {
            return placeholder;
        }
        if (thumbnailManager == null) {
            thumbnailManager = ThumbnailManager.getInstance();
            thumbnailManager.setListener(this);
        }

        // Cheapest source first: the local cache, then the shared pool, then background
        // generation.
        Bitmap bitmap = cache.get(id);
        if (bitmap != null) {
            return bitmap;
        }

        bitmap = thumbnailManager.getPool().get(id);
        if (bitmap != null) {
            return scaleAndCache(id, bitmap);
        }

        // Posts at most one task per key. The placeholder is returned meanwhile, and the real
        // bitmap arrives later through the listeners.
        if (!pendingKeys.contains(id)) {
            pendingKeys.add(id);
            handler.post(new GenerateThumbRunnable(timeMs, videoId, mPath, id));
        }
        return placeholder;
    }

    /**
     * Forwards a newly pooled bitmap to listeners for each stored request with the same key, then
     * removes those requests. Indices are inserted at position 0, so they come out in descending
     * order and each removal leaves the lower indices valid. Example: matches at 1 and 4 give [4,
     * 1], removing index 4 before index 1.
     */
    @Override
    public synchronized void onThumbnailCached(String key,
            Bitmap bitmap) {
        ArrayList<Integer> completedList = new ArrayList<>();
        int i = 0;
        for (ThumbRequest request : requests) {
            if (TextUtils.equals(key, request.key)) {
                thumbListener.onThumbGenerated(request.key, request.videoId, bitmap);
                completedList.add(0, i);
            }
            i++;
        }

        for (int index : completedList) {
            requests.remove(index);
        }
    }

    private static class ThumbRequest {

        long startTime;
        String videoId;
        String path;
        String key;

        ThumbRequest(long startTime, String videoId, String path, String key) {
            this.startTime = startTime;
            this.videoId = videoId;
            this.path = path;
            this.key = key;
        }
    }

    /**
     * Reuses the ThumbRequest fields as the task's own data; startTime is in milliseconds.
     */
    private class GenerateThumbRunnable extends ThumbRequest implements Runnable {

        GenerateThumbRunnable(long startTime, String videoId, String path, String key) {
            super(startTime, videoId, path, key);
        }

        /**
         * When the exact frame is null, tries n = 1, 2 and 3 seconds before (clamped to 0) and
         * then after the request, stopping at the first frame found. Example: startTime 1500 tries
         * 500000, 2500000, 0, 3500000, 0 and 4500000 microseconds.
         */
        private Bitmap retry(MediaMetadataRetriever retriever, Bitmap result) {
            Bitmap bitmap = result;
            if (bitmap != null) {
                return bitmap;
            }
            // Try frames one, two and three seconds before and after the requested time
            int retryCount = 3;
            int index = 0;
            int step = 1000;
            while (index < retryCount) {
                long beforeUs = this.startTime * 1000 - step * (index + 1) * 1000;
                if (beforeUs < 0) {
                    beforeUs = 0;
                }
                bitmap = retriever.getFrameAtTime(beforeUs,
                        MediaMetadataRetriever.OPTION_CLOSEST);
                if (bitmap != null) {
                    break;
                } else {
                    long afterUs = this.startTime * 1000 + step * (index + 1) * 1000;
                    bitmap = retriever.getFrameAtTime(afterUs,
                            MediaMetadataRetriever.OPTION_CLOSEST);
                    if (bitmap != null) {
                        break;
                    }
                }
                index++;
            }
            return bitmap;
        }

        @Override
        public void run() {
            // Exceptions from setDataSource or frame extraction are logged and treated as no
            // frame.
            MediaMetadataRetriever retriever = getRetriever();
            Bitmap bitmap = null;
            try {
                retriever.setDataSource(path);
                bitmap = retriever
                        .getFrameAtTime(this.startTime * 1000, MediaMetadataRetriever.OPTION_CLOSEST);
                bitmap = retry(retriever, bitmap);
            } catch (Exception e) {
                LogUtils.error(TAG, "retriever error " + e);
            }

            Bitmap temp = null;
            // On failure listeners receive the placeholder and nothing is cached.
            if (bitmap == null) {
                LogUtils.info(TAG, "can not retrieve thumbnail bitmap");
                temp = placeholder;
            } else {
                // The full-size frame is recycled after scaling; the cache owns the scaled copy
                // and recycles it on eviction.
                int size = bitmap.getAllocationByteCount();
                temp = BitmapUtils.scaleBitmap(bitmap, thumbWidth, thumbHeight);
                bitmap.recycle();
                if (temp != null) {
                    LogUtils.info(TAG, this.key + " before scale bytes=" + size + " compress bytes=" + temp
                            .getAllocationByteCount() + ", bm W = " + temp
                            .getWidth() + ", bm H = " + temp
                            .getHeight() + ", mWidth = " + thumbWidth + ", mHeight = " + thumbHeight);
                    cache.put(this.key, temp);
                    pendingKeys.remove(this.key);
                }
            }
            // Listeners are notified in every outcome, on the handler thread.
            thumbListener.onThumbGenerated(this.key, this.videoId, temp != null ? temp : bitmap);
        }
    }

    /**
     * Keys here are path-time. On a miss it queues generation and returns the nearest cached
     * frame: earlier times in 1000 steps down to 0, then later times up to 8000 ahead, else the
     * placeholder. Example: 5000 checks 4000 down to 0, then 6000 to 13000.
     */
    public Bitmap getThumbnailAt(long currentTime, String videoId, String path) {
        if ((thumbHeight == 0 && thumbWidth == 0) || TextUtils.isEmpty(path)) {
            return placeholder;
        }
        Bitmap thumbnail = null;
        String key = path + "-" + currentTime;
        thumbnail = cache.get(key);
        if (thumbnail != null) {
            return thumbnail;
        }

        if (!pendingKeys.contains(key)) {
            pendingKeys.add(key);
            handler.post(new GenerateThumbRunnable(currentTime, videoId, path, key));
        }

        for (long time = currentTime - 1 * 1000;
                time >= 0; time = time - 1 * 1000) {
            key = path + "-" + time;
            thumbnail = cache.get(key);
            if (thumbnail != null) {
                return thumbnail;
            }
        }

        for (long time = currentTime + 1 * 1000;
                time <= currentTime + 8 * 1000; time = time + 1 * 1000) {
            key = path + "-" + time;
            thumbnail = cache.get(key);
            if (thumbnail != null) {
                return thumbnail;
            }
        }
        return placeholder;
    }


    /**
     * Synchronized with releaseRetriever so lazy creation and release cannot interleave.
     */
    synchronized MediaMetadataRetriever getRetriever() {
        if (retriever == null) {
            retriever = new MediaMetadataRetriever();
        }
        return retriever;
    }

    /**
     * Affects only later scaling; bitmaps already cached keep their old size. The old placeholder
     * is recycled unless it is the drawable's own bitmap.
     */
    public void setThumbSize(int width, int height) {
        thumbWidth = width;
        thumbHeight = height;
        Bitmap tempPlaceholder = ((BitmapDrawable) ResourcesCompat
                .getDrawable(VshowApplication.getInstance().getResources(), R.drawable.ic_vshow_default,
                        null)).getBitmap();
        if (placeholder != null && tempPlaceholder != placeholder) {
            placeholder.recycle();
        }
        placeholder = BitmapUtils.scaleBitmap(tempPlaceholder, thumbWidth, thumbHeight);
    }

    /**
     * Evicts, and so recycles, every cached bitmap only when id is null or empty; any other id
     * keeps the cache. It always drops the retriever and the ThumbnailManager link, so the next
     * generateThumbnail reconnects.
     */
    public void release(String id) {
        if (TextUtils.isEmpty(id)) {
            cache.evictAll();
        }
        releaseRetriever();
        if (thumbnailManager != null) {
            thumbnailManager.setListener(null);
            thumbnailManager = null;
        }
    }


    /**
     * Release errors are ignored, and the field is nulled so getRetriever builds a fresh retriever
     * next time.
     */
    synchronized void releaseRetriever() {
        if (retriever == null) {
            return;
        }
        try {
            retriever.release();
        } catch (Exception e) {
        }
        retriever = null;
    }

    // Scales the time by the play speed, keeps it before the clip end and rounds it to the nearest second
    public long computeFrameTime(long currentTime, long selectEndTime, float playSpeed) {
        long preTime = (long) (currentTime * playSpeed);
        if (preTime < 0) {
            preTime = 0;
        }
        // A time past the scaled end is pulled to 100 before it. Example: endTime 9000 and preTime
        // 9500 give 8900, which the rounding below turns into 9000.
        long endTime = (long) (selectEndTime * playSpeed);
        long maxEnableTime = endTime - 100;
        if (preTime > endTime) {
            preTime = maxEnableTime;
        }
        // Rounds half up to the nearest 1000: 3450 becomes 3000 and 3500 becomes 4000.
        preTime = (preTime % 1000 < 500) ? (preTime - preTime % 1000) : (preTime + (1000
                - preTime % 1000));
        return preTime;
    }

}
