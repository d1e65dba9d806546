// Stand-in for the Aliyun/Qupai media parser (com.duanqu, proprietary, not served): metadata through
// MediaMetadataRetriever. Key 14 is the video rotation; the GOP size cannot be read here and is reported
// as unknown (Integer.MAX_VALUE), so callers treat the stream as not directly invertible.
package com.duanqu.transcode;

import android.media.MediaMetadataRetriever;

public class NativeParser {
    public static final int VIDEO_ROTATION = 14;
    private MediaMetadataRetriever retriever;

    public int init(String path) {
        retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            return 0;
        } catch (RuntimeException e) {
            return -1;
        }
    }

    public String getValue(int key) {
        if (retriever == null || key != VIDEO_ROTATION) {
            return null;
        }
        try {
            return retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public int getMaxGopSize() {
        return Integer.MAX_VALUE;
    }

    public void release() {
        if (retriever != null) {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // released anyway
            }
            retriever = null;
        }
    }

    public void dispose() {
        release();
    }
}
