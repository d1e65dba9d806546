/*
 * Splits a source video into separate video and audio files on a background thread and reports the
 * output paths and duration through a listener; getVideoTotalTime reads the duration stored in the
 * file's metadata.
 */
package com.galviza.lannetro.camera.utils;

import android.content.Context;
import android.media.MediaMetadataRetriever;

import com.galviza.lannetro.media.utils.SDCardUtil;

public final class ReEncodeUtil {

    private ReEncodeUtil() {
    }

    public interface ReEncodeListener {
        void onSuccess(String videoPath, String audioPath, long duration);

        void onFailed();
    }

    /**
     * The work runs on a new thread, so both listener callbacks arrive off the calling thread. If
     * reading the duration throws, onFailed is called.
     */
    public static void reEncodeVideo(Context context, String srcVideoPath, ReEncodeListener listener) {
        new Thread(() -> {
            // The listener later receives these paths with .mp4 and .aac appended.
            final String destReEncodeVideoPath = SDCardUtil.getDuetVideoPath(context);
            final String destReEncodeAudioPath = SDCardUtil.getDuetAudioPath(context);

            // The duration is read before splitting, so a file whose metadata cannot be read
            // reports failure before split runs.
            final long duration;
            try {
                duration = ReEncodeUtil.getVideoTotalTime(srcVideoPath);
            } catch (Exception e) {
                listener.onFailed();
                return;
            }

            SplitMediaFile splitMediaFile = new SplitMediaFile();
            boolean success = splitMediaFile.split(srcVideoPath, destReEncodeVideoPath, destReEncodeAudioPath);

            if (success) {
                listener.onSuccess(destReEncodeVideoPath + ".mp4", destReEncodeAudioPath + ".aac", duration);
            } else {
                listener.onFailed();
            }
        }).start();
    }

    /**
     * Returns the duration metadata, in milliseconds, parsed as a Long; Long.valueOf throws
     * NumberFormatException when the value is null or not numeric, and that exception reaches the
     * caller.
     */
    public static Long getVideoTotalTime(String path){
        try {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            String totalTime;
            try {
                retriever.setDataSource(path);

                totalTime = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            } finally {
                // Placed in finally so the retriever is released even when setDataSource or
                // extractMetadata throws.
                retriever.release();
            }

            return Long.valueOf(totalTime);
        } catch (Throwable t) {
            // release() may declare a checked exception; pass it on unchanged
            throw sneakyThrow(t);
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
