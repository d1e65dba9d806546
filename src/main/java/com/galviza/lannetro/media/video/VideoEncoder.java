package com.galviza.lannetro.media.video;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.view.Surface;

import com.galviza.lannetro.media.recoder.MediaMuxerWrapper;
import com.galviza.lannetro.effect.log.LogHelper;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;

/**
 * Encode the frames captured by OpenGL ES to H264 video
 */
public final class VideoEncoder {

    private static final String TAG = "VideoEncoder";

    private final OnEncodingListener mRecordingListener;
    /**
     * Microseconds, so 10000 is 10 ms per dequeue attempt.
     */
    private static final int TIMEOUT_USEC = 10000;
    private MediaCodec mMediaCodec;
    // Surface as the input source of mediaCodec
    private final Surface mInputSurface;
    private final MediaCodec.BufferInfo mBufferInfo;
    private final WeakReference<MediaMuxerWrapper> mWeakMuxer;
    private int mTrackIndex;
    private boolean mMuxerStarted;
    private final VideoParams mVideoParams;
    private long mDuration;
    private long mStartTimeStamp;
    private long mLastTimeStamp;

    public VideoEncoder(MediaMuxerWrapper muxer, VideoParams videoParams, OnEncodingListener onEncodingListener)
            throws IOException {
        mWeakMuxer = new WeakReference<>(muxer);
        // The muxer counts this encoder before any track is added, and drainEncoder relies on that
        // when muxer.start() reports not ready.
        muxer.addEncoder();

        mVideoParams = videoParams;
        mRecordingListener = onEncodingListener;
        mBufferInfo = new MediaCodec.BufferInfo();

        // Odd dimensions are rounded down to even because AVC encoders expect even sizes. For
        // example, 721x405 becomes 720x404.
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC,
                videoParams.getVideoWidth() % 2 == 0 ? videoParams.getVideoWidth() : videoParams.getVideoWidth() - 1,
                videoParams.getVideoHeight() % 2 == 0 ? videoParams.getVideoHeight() : videoParams.getVideoHeight() - 1);

        // Set some required properties. The media codec may fail if these aren't defined.
        // It corresponds to the color space Color.COLOR_FormatSurface, which is an Android opaque
        // color format
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
                MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, videoParams.getBitRate());
        // Fixed at 25 fps whatever VideoParams holds.
        format.setInteger(MediaFormat.KEY_FRAME_RATE, 25); // 25 fps
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1); // 1 seconds between I-frames
        LogHelper.d(TAG, "format: " + format);

        // Create a MediaCodec encoder and configure it with our format.  Get a Surface
        // we can use for input.
        String codecName = MediaFormat.MIMETYPE_VIDEO_AVC;
        mMediaCodec = MediaCodec.createEncoderByType(codecName);
        mMediaCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mMediaCodec.createInputSurface();

        try {
            mMediaCodec.start();
        } catch (MediaCodec.CodecException codecException) {
            // A start failure releases the codec and is reported to the caller.
            codecException.printStackTrace();
            LogHelper.e(TAG, "start should not return MediaCodec.CodecException on wrong state:" +
                    codecException.getMessage());
            mInputSurface.release();
            mMediaCodec.release();
            mMediaCodec = null;
            throw new IOException("failed to start video encoder", codecException);
        }
        // -1 means no track has been added yet.
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * Release encoder resources.
     */
    public void release() {
        LogHelper.d(TAG, "releasing encoder objects");
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        // The muxer is only stopped if this encoder saw it started.
        if (mMuxerStarted && mWeakMuxer != null) {
            MediaMuxerWrapper muxer = mWeakMuxer.get();
            if (muxer != null) {
                try {
                    muxer.stop();
                } catch (Exception e) {
                    LogHelper.e(TAG, "failed stopping muxer", e);
                }
            }
        }
    }

    /**
     * Extracts all pending data from the encoder.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it
     * is set, we send EOS to the encoder, and then iterate until we see EOS on the output.
     * Calling this with endOfStream set should be done once, right before stopping the muxer.
     */
    public void drainEncoder(boolean endOfStream) {
        LogHelper.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            LogHelper.d(TAG, "sending EOS to encoder");
            // EOS is sent before the muxer check, so the codec is told to finish even when the
            // muxer is gone.
            mMediaCodec.signalEndOfInputStream();
        }

        MediaMuxerWrapper muxer = mWeakMuxer.get();
        if (muxer == null) {
            LogHelper.e(TAG, "muxer is unexpectedly null");
            return;
        }

        ByteBuffer[] outputBuffers = mMediaCodec.getOutputBuffers();
        while (true) {
            int outputBufferIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (outputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    LogHelper.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                outputBuffers = mMediaCodec.getOutputBuffers();
            } else if (outputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                if (mMuxerStarted) {
                    // A second format change would add a second track to a muxer that is already
                    // running.
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mMediaCodec.getOutputFormat();
                LogHelper.d(TAG, "encoder output format changed: " + newFormat.getString(MediaFormat.KEY_MIME));

                mTrackIndex = muxer.addTrack(newFormat);

                // If the muxer cannot be started right now, wait until it has been started.
                if (!muxer.start()) {
                    // we should wait until muxer is ready
                    synchronized (muxer) {
                        while (!muxer.isStarted()) {
                            try {
                                muxer.wait(100);
                            } catch (final InterruptedException e) {
                                // On interrupt we return with mMuxerStarted still false, so a
                                // later non-empty sample throws "muxer hasn't started".
                                return;
                            }
                        }
                    }
                }
                mMuxerStarted = true;
            } else if (outputBufferIndex < 0) {
                LogHelper.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        outputBufferIndex);
            } else {
                ByteBuffer encodeOutputBuffer = outputBuffers[outputBufferIndex];
                if (encodeOutputBuffer == null) {
                    throw new RuntimeException("encoderOutputBuffer " + outputBufferIndex +
                            " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    LogHelper.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    // Setting size to zero skips the write, but the buffer is still released
                    // below.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // This keeps timestamps strictly increasing for the muxer. A sample earlier
                    // than the last one is moved 10 ms past it, so last 500000 with new 490000
                    // gives 510000. The first sample is never adjusted because mLastTimeStamp is
                    // still 0.
                    if (mLastTimeStamp > 0 && mBufferInfo.presentationTimeUs < mLastTimeStamp) {
                        mBufferInfo.presentationTimeUs = mLastTimeStamp + 10000;
                    }

                    calculateTimeUs(mBufferInfo);

                    // Limit the buffer to the valid bytes reported in mBufferInfo.
                    encodeOutputBuffer.position(mBufferInfo.offset);
                    encodeOutputBuffer.limit(mBufferInfo.offset + mBufferInfo.size);
                    muxer.writeSampleData(mTrackIndex, encodeOutputBuffer, mBufferInfo);
                    if (mRecordingListener != null) {
                        mRecordingListener.onEncoding(mDuration);
                    }
                }

                // Every dequeued index must be released, including empty or config ones, or the
                // codec runs out of output buffers.
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, false);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        LogHelper.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        LogHelper.d(TAG, "end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }

    private void calculateTimeUs(MediaCodec.BufferInfo bufferInfo) {
        mLastTimeStamp = bufferInfo.presentationTimeUs;
        // A start of 0 counts as unset. The first sample written fixes the start and leaves
        // mDuration unchanged, and later durations are measured from it.
        if (mStartTimeStamp == 0) {
            mStartTimeStamp = bufferInfo.presentationTimeUs;
            return;
        }
        mDuration = bufferInfo.presentationTimeUs - mStartTimeStamp;
    }

    public long getDuration() {
        return mDuration;
    }

    /**
     * Returns the encoder's input surface.
     */
    public Surface getInputSurface() {
        return mInputSurface;
    }

    public VideoParams getVideoParams() {
        return mVideoParams;
    }

    public interface OnEncodingListener {
        /**
         * 进度更新
         *
         * @param duration encoded duration in microseconds
         */
        void onEncoding(long duration);
    }
}
