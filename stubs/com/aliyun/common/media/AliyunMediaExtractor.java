// Stand-in for the Aliyun short-video SDK (proprietary, not served): reads a video's rotation with
// MediaMetadataRetriever.
package com.aliyun.common.media;

import android.media.MediaMetadataRetriever;

public class AliyunMediaExtractor {
    private int rotation;

    public void setDataSource(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String r = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);
            rotation = r == null ? 0 : Integer.parseInt(r);
        } catch (RuntimeException e) {
            rotation = 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
                // released anyway
            }
        }
    }

    public int getVideoRotation() {
        return rotation;
    }
}
