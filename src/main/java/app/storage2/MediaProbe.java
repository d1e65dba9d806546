/*
 * Opens a media file with MediaExtractor and returns the frame rate declared by a video track. It
 * returns 0 when no video track declares one or when the file cannot be opened.
 */
package app.storage2;

import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;

public class MediaProbe {

    public static int getVideoFrameRate(String filePath) {
        int frameRate = 0;
        MediaExtractor mediaExtractor = new MediaExtractor();
        try {
            mediaExtractor.setDataSource(filePath);
            int count = mediaExtractor.getTrackCount();
            // Every track is scanned, so when several video tracks declare a frame rate, the last
            // one wins.
            for (int i = 0; i < count; i++) {
                MediaFormat format = mediaExtractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime != null) {
                    if (mime.startsWith("video/")) {
                        if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) {
                            // The frame rate may be stored as a float. In that case getInteger
                            // throws ClassCastException and the float is rounded instead, for
                            // example 29.97 becomes 30.
                            try {
                                frameRate = format.getInteger(MediaFormat.KEY_FRAME_RATE);
                            } catch (ClassCastException e) {
                                frameRate = Math.round(format.getFloat(MediaFormat.KEY_FRAME_RATE));
                            }
                        }
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Runs in finally so the extractor's native resources are freed on success and on
            // failure.
            mediaExtractor.release();
        }
        return frameRate;
    }

}
