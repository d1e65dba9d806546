/*
 * Collects encoded tracks into one MP4 file written by MediaMuxer. The file is named by the
 * current milliseconds inside an "mv" folder under the app storage directory. Producers call
 * addTrack, then start, then poll isStarted, and finally writeSampleData. The muxer only starts
 * once the expected track count is reached (1 unless setExpectedTrackCount changed it). stop ends
 * the file and releases the muxer.
 */
package com.rentevo.mvlibrary.audio;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;

import app.mv.common.AppContext;

import com.rentevo.mvlibrary.utils.StorageUtils2;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * <per>
 *     媒体合成：音频 视频合成
 */
public class MediaMuxerEngine {

    /**
     * Stays null if the MediaMuxer could not be created, and addTrack then throws.
     */
    private MediaMuxer muxer;

    /**
     * Set by start and cleared by stop. Samples written while it is false are dropped.
     */
    private boolean started = false;
    private int addedTrackCount;
    private int expectedTrackCount;

    public String outputPath;

    public MediaMuxerEngine() {
        outputPath = StorageUtils2.getStorageDir(AppContext.getContext())+File.separator+"ho.mp4";
        expectedTrackCount = 1;
        //在mv文件夹下按当前时间创建输出文件
        try {
            File outputDir = new File(StorageUtils2.getStorageDir(AppContext.getContext())+File.separator+"mv");
            if(!outputDir.exists()){
                outputDir.mkdirs();
            }
            outputPath = outputDir.getAbsolutePath()+File.separator+System.currentTimeMillis()+".mp4";
            // On an IOException only the stack trace is printed, muxer stays null and outputPath
            // names the file that could not be created.
            muxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
        } catch (IOException e){
            e.printStackTrace();
        }
    }

    public int addTrack(MediaFormat trackFormat) {
        if (muxer == null) {
            throw new IllegalStateException("Output file could not be created: " + outputPath);
        }
        int trackIndex = muxer.addTrack(trackFormat);
        Log.d("TAG", "addFormat: "+trackIndex);
        addedTrackCount++;
        return trackIndex;
    }

    /**
     * Does nothing until the added tracks equal the expected count. With 2 expected, the first
     * track's call does nothing and the second starts the muxer. Calls after that do nothing.
     */
    public void start() {
        if (addedTrackCount == expectedTrackCount && !started) {
            muxer.start();
            started = true;
        }
    }

    /**
     * started is cleared before muxer.stop. The finally block releases the muxer even if stop
     * throws.
     */
    public synchronized void stop() {
        try {
            if (started) {
                started = false;
                muxer.stop();
            }
        } finally {
            if (muxer != null) {
                muxer.release();
            }
        }
    }

    public synchronized void writeSampleData(int trackIndex, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (started) {
            Log.d("TAG", "writeSampleData: "+trackIndex+":"+bufferInfo.presentationTimeUs);
            muxer.writeSampleData(trackIndex, byteBuf, bufferInfo);
        }
    }

    public boolean isStarted() {
        return started;
    }

    /**
     * Must be set before the last producer's start call, because start compares against this
     * value.
     */
    public void setExpectedTrackCount(int mCount) {
        this.expectedTrackCount = mCount;
    }
}
