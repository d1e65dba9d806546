// Stand-in for the Aliyun short-video SDK (proprietary, not served; the transcoding engine is not
// rebuilt): a cropper that reads a video's duration (MediaMetadataRetriever, in microseconds) but cannot
// crop: startCrop/startCropAudio return ERROR_ENGINE_UNAVAILABLE and report it to the CropCallback.
package com.aliyun.crop;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.crop.struct.CropParam;
import com.aliyun.crop.supply.AliyunICrop;
import com.aliyun.crop.supply.CropCallback;

public final class AliyunCropCreator {
    public static final int ERROR_ENGINE_UNAVAILABLE = -1;

    private AliyunCropCreator() {
    }

    public static AliyunICrop createCropInstance(Context context) {
        return new Crop();
    }

    private static final class Crop implements AliyunICrop {
        private final Handler main = new Handler(Looper.getMainLooper());
        private CropCallback callback;

        /**
         * The stub drops the crop parameters, whereas the SDK's cropper keeps them for startCrop
         * to use. Nothing here reads them, since startCrop always fails.
         */
        @Override
        public void setCropParam(CropParam param) {
        }

        @Override
        public void setCropCallback(CropCallback callback) {
            this.callback = callback;
        }

        private int fail() {
            final CropCallback cb = callback;
            if (cb != null) {
                main.post(() -> cb.onError(ERROR_ENGINE_UNAVAILABLE));
            }
            return ERROR_ENGINE_UNAVAILABLE;
        }

        @Override
        public int startCrop() {
            return fail();
        }

        @Override
        public int startCropAudio(String inputPath, String outputPath, long startTime, long endTime) {
            return fail();
        }

        @Override
        public long getVideoDuration(String path) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(path);
                String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                return ms == null ? 0 : Long.parseLong(ms) * 1000;
            } catch (RuntimeException e) {
                return 0;
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                    // released anyway
                }
            }
        }

        @Override
        public void cancel() {
            final CropCallback cb = callback;
            if (cb != null) {
                main.post(cb::onCancelComplete);
            }
        }

        @Override
        public void dispose() {
            callback = null;
        }
    }
}
