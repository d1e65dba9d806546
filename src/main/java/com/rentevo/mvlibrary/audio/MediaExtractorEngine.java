/*
 * Reads the compressed samples of one track from a media file through an Android MediaExtractor.
 * The constructor opens the path and selects the track whose MIME type begins with the given
 * prefix. Callers then loop: readSample fills a buffer, getSampleTime gives that sample's time,
 * and advance moves on. release frees the extractor and must be the last call.
 */
package com.rentevo.mvlibrary.audio;

import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.util.Log;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MediaExtractorEngine {

    private final MediaExtractor extractor ;
    private MediaFormat trackFormat;

    /**
     * If setting the source or selecting the track throws an IOException or a RuntimeException,
     * the extractor is released before the exception is rethrown, so a failed constructor does not
     * keep it open.
     */
    public MediaExtractorEngine(String path, String audio) throws IOException {
        extractor = new MediaExtractor();
        try {
            extractor.setDataSource(path);
            extractor.selectTrack(selectTrack(extractor, audio));
        } catch (IOException | RuntimeException e) {
            extractor.release();
            throw e;
        }
    }

    /**
     * Scans every track without breaking, so the last match wins and its format is kept in
     * trackFormat. For tracks video/avc and audio/mp4a-latm with prefix "audio/", it returns 1.
     * With no match it returns -1 and trackFormat stays null.
     */
    private int selectTrack(MediaExtractor extractor, String audio) {
        int numTracks = extractor.getTrackCount();
        int trackIndex = -1;
        for (int i = 0; i < numTracks; i++) {
            final MediaFormat format = extractor.getTrackFormat(i);
            String mime = format.getString(MediaFormat.KEY_MIME);
            Log.d("TAG", "selectTrack: "+mime);
            if (mime.startsWith(audio)) {
                trackIndex = i;
                trackFormat = format;
            }
        }
        return trackIndex;
    }

    /**
     * 获取每帧数据
     * @param byteBuffer
     * @return 读取的字节数，没有数据时为负数
     */
    public int readSample(ByteBuffer byteBuffer) {
        Log.d("TAG", "MediaExtractorEngine: "+extractor.getSampleTime()+"::"+extractor.getCachedDuration()+":"+extractor.getSampleTrackIndex());
        // Offset 0 means the sample is written from the start of byteBuffer.
        return extractor.readSampleData(byteBuffer, 0);
    }

    /**
     * advance到下一帧
     */
    public void advance() {
        extractor.advance();
    }

    /**
     * 返回媒体格式
     */
    public MediaFormat getFormat() {
        return trackFormat;
    }

    /**
     * 返回当前帧的播放时间
     */
    public long getSampleTime() {
        return extractor.getSampleTime();
    }
    /**
     * 释放MediaExtractor
     */
    public void release() {
        extractor.release();
    }
}
