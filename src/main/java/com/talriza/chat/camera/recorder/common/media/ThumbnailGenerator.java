/*
 * Loads MediaStore thumbnails on a three-thread pool and delivers them through a Handler bound to
 * the thread that built the generator. Each request stores its callback under a key made from type
 * and id, and a worker decodes the thumbnail. The posted result then removes that key and calls
 * the stored callback, or only removes the key when decoding produced nothing.
 */
package com.talriza.chat.camera.recorder.common.media;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.provider.MediaStore;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThumbnailGenerator {
    private Executor executor;
    private Handler handler;
    private ContentResolver resolver;
    /**
     * Holds one callback per key. A second request for the same type and id replaces the first, so
     * only the latest caller receives the bitmap.
     */
    private Map<Integer, ThumbnailCallback> thumbnailCallbacks = new HashMap<Integer, ThumbnailCallback>();

    public ThumbnailGenerator(Context context) {
        // Uses the constructing thread's Looper, so results and map removals happen on that
        // thread.
        handler = new Handler();
        executor = Executors.newFixedThreadPool(3);
        resolver = context.getContentResolver();
    }

    /**
     * data is used as the MediaStore id only when id is -1.
     */
    public void loadThumbnail(int type, int id, int data, ThumbnailCallback callback) {
        int key = makeKey(type, id);
        Runnable task = new ThumbnailTask(type, id, data);
        thumbnailCallbacks.put(key, callback);

        executor.execute(task);
    }

    public static int makeKey(int type, int id) {
        // Puts type in the upper bits: type 1 and id 5 give 65536 | 5 = 65541. Keys stay distinct
        // only while id fits in 16 bits.
        return type << 16 | id;
    }

    /**
     * Accepts no new tasks but lets queued ones finish, and their results are still posted to the
     * handler.
     */
    public void shutdown() {
        ((ExecutorService) executor).shutdown();
    }

    public interface ThumbnailCallback {
        public void onBitmapReady(int key, Bitmap b);
    }

    private class ThumbnailTask implements Runnable {
        private int resId;
        private int id;
        private int type;

        public ThumbnailTask(int type, int id, int resId) {
            this.type = type;
            this.id = id;
            this.resId = resId;
        }

        @Override
        public void run() {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.RGB_565;

            Bitmap bitmap = null;
            // Any exception from the lookup is swallowed and leaves bitmap null, which leads to
            // the removal path below.
            try {
                // Type 1 requests an image micro thumbnail; any other type is treated as video and
                // requests a mini thumbnail.
                if (this.type == 1) {
                    bitmap = MediaStore.Images.Thumbnails.getThumbnail(resolver,
                            (id == -1) ? resId : id, MediaStore.Images.Thumbnails.MICRO_KIND, options);
                } else {
                    bitmap = MediaStore.Video.Thumbnails.getThumbnail(resolver,
                            id == -1 ? resId : id, MediaStore.Video.Thumbnails.MINI_KIND, options);
                }
            } catch(Exception e) {

            }

            final int key = makeKey(type, id);

            // 如果解析图片发生异常，则从列表删除任务
            if (bitmap == null) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        thumbnailCallbacks.remove(key);
                    }
                });
                return;
            }

            final Bitmap b = bitmap;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The key may have been given a new callback since this task started;
                        // whichever callback is stored now receives the bitmap.
                        if (thumbnailCallbacks.containsKey(key)) {
                            ThumbnailCallback callback = thumbnailCallbacks.remove(key);
                            if (callback != null) {
                                callback.onBitmapReady(key, b);
                            }
                        }
                    }
                });
        }
    }
}
