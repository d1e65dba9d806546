package com.galviza.lannetro.mv.media;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.galviza.lannetro.effect.log.LogHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * The MV export's video track: an AVC encoder fed through its input surface (the recorder draws
 * each frame into it), whose output goes to the muxer shared with MvAudioEncoder. Like the audio
 * encoder it registers with the muxer on creation and waits for the muxer to start once its
 * track is added. Timestamps are made relative to the shared start time.
 */
public class MvVideoEncoderExt {

    private static final String TAG = "MvVideoEncoderExt";
    private static final int FRAME_RATE = 25;
    private static final int I_FRAME_INTERVAL = 1;
    private static final long TIMEOUT_US = 10000;

    private final MvMediaMuxer mMuxer;
    private final long mStartPresentationTime;
    private final MediaCodec.BufferInfo mBufferInfo = new MediaCodec.BufferInfo();
    private MediaCodec mMediaCodec;
    private Surface mInputSurface;
    private int mTrackIndex = -1;
    private boolean mMuxerStarted;

    public MvVideoEncoderExt(MvMediaMuxer muxer, int width, int height, int bitRate, long startPresentationTime)
            throws IOException {
        mMuxer = muxer;
        mStartPresentationTime = startPresentationTime;
        muxer.addEncoder();
        // AVC encoders expect even sizes.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                width - width % 2, height - height % 2);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitRate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, I_FRAME_INTERVAL);
        mMediaCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_VIDEO_AVC);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mMediaCodec.createInputSurface();
        mMediaCodec.start();
    }

    public Surface getInputSurface() {
        return mInputSurface;
    }

    /**
     * Moves every encoded frame that is ready to the muxer. With endOfStream the encoder is told
     * the input has ended and this returns once the end of the stream comes out.
     */
    public void drainEncoder(boolean endOfStream) {
        if (mMediaCodec == null) {
            return;
        }
        if (endOfStream) {
            mMediaCodec.signalEndOfInputStream();
        }
        while (true) {
            int index = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_US);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    break;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    LogHelper.e(TAG, "format changed twice");
                    continue;
                }
                mTrackIndex = mMuxer.addTrack(mMediaCodec.getOutputFormat());
                if (!mMuxer.start()) {
                    // isStarted() stays true until every encoder has started the muxer.
                    synchronized (mMuxer) {
                        while (mMuxer.isStarted()) {
                            try {
                                mMuxer.wait(100);
                            } catch (InterruptedException e) {
                                Thread.currentThread().interrupt();
                                return;
                            }
                        }
                    }
                }
                mMuxerStarted = true;
            } else if (index >= 0) {
                ByteBuffer data = mMediaCodec.getOutputBuffer(index);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The config data went to the muxer with the format.
                    mBufferInfo.size = 0;
                }
                if (mBufferInfo.size != 0 && mMuxerStarted && data != null) {
                    data.position(mBufferInfo.offset);
                    data.limit(mBufferInfo.offset + mBufferInfo.size);
                    mBufferInfo.presentationTimeUs = Math.max(0, System.nanoTime() / 1000 - mStartPresentationTime);
                    mMuxer.writeSampleData(mTrackIndex, data, mBufferInfo);
                }
                mMediaCodec.releaseOutputBuffer(index, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    break;
                }
            }
        }
    }

    public void release() {
        if (mMediaCodec != null) {
            try {
                mMediaCodec.stop();
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "stop failed: " + e.getMessage());
            }
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mInputSurface != null) {
            mInputSurface.release();
            mInputSurface = null;
        }
        if (mMuxerStarted) {
            mMuxerStarted = false;
            mMuxer.stop();
        }
    }
}
