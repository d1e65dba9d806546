/*
 * Extracts single video frames as 128x128 center-cropped thumbnails drawn into pooled
 * RecyclableBitmap objects. setDataSource opens the video in one shared MediaMetadataRetriever,
 * and each extractFrame call queues a FrameTask on a single-thread executor, so tasks run one at a
 * time and can share the retriever and the one Canvas. Finished bitmaps reach the callback on the
 * main thread, and cancelled ones go back to the pool. release stops the executor before it frees
 * the retriever and the pool.
 */
package com.talriza.chat.camera.recorder.common.media;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.SparseArray;

import com.aliyun.common.buffer.SynchronizedPool;
import com.talriza.chat.VshowApplication;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

public class FrameExtractor {
    private final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
    private final Canvas canvas = new Canvas();
    private final Rect targetRect = new Rect();
    private long durationMs = 0l;
    private String dataSource;
    private SparseArray frameCache = new SparseArray();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Every pooled bitmap is 128x128, the same size as targetRect, so drawBitmap scales each crop
     * to fill it exactly.
     */
    private final SynchronizedPool<RecyclableBitmap> bitmapPool =
            new SynchronizedPool<>(new MediaBitmapAllocator(128, 128));

    public FrameExtractor() {
        targetRect.set(0, 0, 128, 128);
    }

    /**
     * Waits with no time limit until running tasks finish, retrying after each timeout or
     * interrupt, so the retriever and pooled bitmaps are freed only once no task can still use
     * them.
     */
    public void release() {
        executor.shutdownNow();
        for(;;) {
            try {
                if (executor.awaitTermination(1, TimeUnit.SECONDS)) {
                    break;
                }
            } catch (InterruptedException ex) {
                // do nothing
            }
        }

        try {
            retriever.release();
        } catch (Exception ex) {
            // do nothing
        }
        bitmapPool.release();
    }

    // the callback uses a recyclable Bitmap
    public interface FrameCallback2 {
        void onFrameReady(RecyclableBitmap bitmap, long timestamp);
    }

    /**
     * Returns false instead of throwing when the retriever rejects the source. Paths starting with
     * "content" are parsed as a Uri and opened through the application context; any other path is
     * opened directly. The duration is in milliseconds and decides the seek mode in extractFrame.
     */
    public boolean setDataSource(String path, long duration) {
        try {
            this.dataSource = path;
            this.durationMs = duration;
            if (path.startsWith("content")) {
                retriever.setDataSource(VshowApplication.getInstance(), Uri.parse(path));
            } else {
                retriever.setDataSource(path);
            }
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Videos longer than 60000 ms seek to the nearest sync frame, which is quicker but less exact;
     * shorter videos use the closest frame. The returned task can be cancelled to drop a request
     * that is still queued.
     */
    public AsyncTask<Void, Void, RecyclableBitmap> extractFrame(final FrameCallback2 callback, final long timestamp) {
        AsyncTask<Void, Void, RecyclableBitmap> task = new FrameTask(callback, timestamp,
                durationMs > 60000l);
        return task.executeOnExecutor(executor);
    }

    private class FrameTask extends AsyncTask<Void, Void, RecyclableBitmap> {
        /**
         * Holds the caller's timestamp unchanged; doInBackground treats it as nanoseconds, and
         * onPostExecute hands it back exactly as given.
         */
        private final long timeUs;
        private FrameCallback2 callback;
        private boolean syncSeek;

        public FrameTask(FrameCallback2 callback, long timestamp, boolean syncSeek) {
            this.callback = callback;
            this.timeUs = timestamp;
            this.syncSeek = syncSeek;
        }

        @Override
        protected RecyclableBitmap doInBackground(Void... params) {
            // Checked both before and after the slow decode, so a cancelled request skips the work
            // and does not take a pooled bitmap.
            if (isCancelled()) {
                return null;
            }

            // For example, 1,500,000,000 ns becomes 1,500,000 µs, the unit getFrameAtTime expects.
            long timeUs = TimeUnit.NANOSECONDS.toMicros(this.timeUs);
            int option = syncSeek ? MediaMetadataRetriever.OPTION_CLOSEST_SYNC :
                    MediaMetadataRetriever.OPTION_CLOSEST;
            Bitmap frame = retriever.getFrameAtTime(timeUs, option);
            if (frame == null) {
                return null;
            }
            if (isCancelled()) {
                return null;
            }
            RecyclableBitmap outBitmap = bitmapPool.allocate();
            canvas.setBitmap(outBitmap.getBitmap());
            Rect crop = new Rect();
            int frameWidth = frame.getWidth();
            int frameHeight = frame.getHeight();
            // Takes the largest centered square. A 1920x1080 frame gives offset (1920-1080)/2 =
            // 420 and a crop of 420..1500 by 0..1080. A 720x1280 frame gives offset 280 and a crop
            // of 0..720 by 280..1000.
            if (frameWidth >= frameHeight) {
                int offset = (frameWidth - frameHeight) / 2;
                crop.left = offset;
                crop.right = crop.left + frameHeight;
                crop.top = 0;
                crop.bottom = frameHeight;
            } else {
                crop.left = 0;
                crop.right = frameWidth;
                int offset = (frameHeight - frameWidth) / 2;
                crop.top = offset;
                crop.bottom = crop.top + frameWidth;
            }
            canvas.drawBitmap(frame, crop, targetRect, null);
            // The decoded frame is recycled right after drawing, since only the pooled copy leaves
            // this task.
            frame.recycle();

            return outBitmap;
        }

        /**
         * Runs in place of onPostExecute for a cancelled task and returns any bitmap it produced
         * to the pool, so the bitmap is not lost.
         */
        @Override
        protected void onCancelled(RecyclableBitmap bitmap) {
            if (bitmap != null) {
                bitmap.release();
            }
        }

        @Override
        protected void onPostExecute(RecyclableBitmap bitmap) {
            // Runs on the main thread; bitmap is null when the retriever returned no frame.
            callback.onFrameReady(bitmap, timeUs);
        }
    }
}
