/*
 * Video specialization of the base decoder that renders decoded frames straight onto a supplied
 * Surface. check requires that surface, and configCodec attaches it to the codec. initSpecParams
 * reads the size and frame rate, defaulting to 30 fps, and derives the per-frame time the base
 * class uses to number frames.
 */
package com.galviza.lannetro.mv.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.view.Surface;

import com.galviza.lannetro.mv.extractor.IExtractor;
import com.galviza.lannetro.mv.extractor.MvVideoExtractor;
import com.galviza.lannetro.effect.log.LogHelper;

public class MvVideoDecoder extends MvBaseDecoder {
    private final String TAG = "MvVideoDecoder";
    private final Surface mOutputSurface;

    public MvVideoDecoder(Surface surface, String path, OnDecodeListener listener) {
        super(path, listener);
        this.mOutputSurface = surface;
    }


    @Override
    boolean check() {
        LogHelper.d(TAG, "check: ");
        return this.mOutputSurface != null;
    }

    @Override
    boolean configCodec(MediaCodec codec, MediaFormat format) {
        LogHelper.d(TAG, "configCodec: configure");
        // A null crypto object and flags of 0 set up a plain decoder whose output buffers render
        // to the surface when released with render set to true.
        codec.configure(format, this.mOutputSurface, null, 0);
        return true;
    }

    @Override
    IExtractor initExtractor(String path) {
        LogHelper.d(TAG, "initExtractor: ");
        return new MvVideoExtractor(path);
    }

    @Override
    void initSpecParams(MediaFormat format) {
        mVideoWidth = format.getInteger(MediaFormat.KEY_WIDTH);
        mVideoHeight = format.getInteger(MediaFormat.KEY_HEIGHT);
        // This replaces the base class's millisecond duration with whole seconds, truncating:
        // 4,500,000 µs becomes 4.
        this.mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000000;

        try {
            mFps = format.getInteger(MediaFormat.KEY_FRAME_RATE);

        } catch (Exception e) {
            // Used when the format yields no integer frame rate and getInteger throws.
            mFps = 30;

        }
        // At 30 fps this gives 33.33 ms per frame.
        perFrameTime = 1000f / mFps;

        LogHelper.d(TAG, "initSpecParams mVideoWidth: " + mVideoWidth + " mVideoHeight: " + mVideoHeight + " mDuration : " + mDuration + " Fps: " + mFps);
    }

    public int getMovieFps() {
        return mFps;
    }


    public float getperFrameTime() {
        return perFrameTime;
    }

    @Override
    boolean initRender() {
        LogHelper.d(TAG, "initRender: ");
        return true;

    }


}
