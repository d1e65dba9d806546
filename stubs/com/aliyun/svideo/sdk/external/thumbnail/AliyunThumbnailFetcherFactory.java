// Stand-in for the Aliyun short-video SDK (proprietary, not served): thumbnails read with
// MediaMetadataRetriever on a worker thread (times in ms from the source start), scaled to the requested
// size, delivered on the main thread.
package com.aliyun.svideo.sdk.external.thumbnail;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class AliyunThumbnailFetcherFactory {
    public static final int ERROR_NO_FRAME = -1;

    private AliyunThumbnailFetcherFactory() {
    }

    public static AliyunIThumbnailFetcher createThumbnailFetcher() {
        return new Fetcher();
    }

    private static final class Fetcher implements AliyunIThumbnailFetcher {
        private final ExecutorService worker = Executors.newSingleThreadExecutor();
        private final Handler main = new Handler(Looper.getMainLooper());
        private String path;
        private long startTime;
        private int width;
        private int height;

        @Override
        public int addVideoSource(String path, long startTime, long endTime, long overlapTime) {
            this.path = path;
            this.startTime = startTime;
            return 0;
        }

        @Override
        public int setParameters(int width, int height, CropMode mode, VideoDisplayMode displayMode, int cacheSize) {
            this.width = width;
            this.height = height;
            return 0;
        }

        @Override
        public int requestThumbnailImage(final long[] times, final OnThumbnailCompletion callback) {
            final String source = path;
            worker.execute(() -> {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                try {
                    retriever.setDataSource(source);
                    for (final long t : times) {
                        Bitmap frame = retriever.getFrameAtTime((startTime + t) * 1000,
                                MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
                        if (frame == null) {
                            main.post(() -> callback.onError(ERROR_NO_FRAME));
                            continue;
                        }
                        final Bitmap out = width > 0 && height > 0
                                ? Bitmap.createScaledBitmap(frame, width, height, true) : frame;
                        main.post(() -> callback.onThumbnailReady(out, t));
                    }
                } catch (RuntimeException e) {
                    main.post(() -> callback.onError(ERROR_NO_FRAME));
                } finally {
                    try {
                        retriever.release();
                    } catch (Exception ignored) {
                        // released anyway
                    }
                }
            });
            return 0;
        }

        @Override
        public void release() {
            worker.shutdown();
        }
    }
}
