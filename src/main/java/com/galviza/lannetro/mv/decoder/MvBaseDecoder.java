/*
 * Template for a MediaCodec decoder fed by an IExtractor. prepare runs fixed steps (file exists,
 * check, initExtractor, initParams with initSpecParams, initCodec with configCodec, initRender)
 * and reports a distinct negative code to OnDecodeListener at the first step that fails. Two pump
 * methods then move extractor samples into the codec and drain output buffers.
 * calculateCurrentFrame rewinds and keeps looping at end of stream and reports timestamps to the
 * listener, while frameAvailable reports end of stream to its caller. mCodecLock serializes
 * pumping against release, and the volatile mIsStopRequested lets stop or release from another
 * thread end a pump loop.
 */
package com.galviza.lannetro.mv.decoder;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.util.Log;

import com.galviza.lannetro.mv.extractor.IExtractor;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.media.utils.FileUtil;

import java.nio.ByteBuffer;

public abstract class MvBaseDecoder implements IDecoder {
    private final String TAG = "MvBaseDecoder";

    protected MediaCodec mMediaCodec;
    private final MediaCodec.BufferInfo mBufferInfo;
    private final String mFilePath;
    protected IExtractor mExtractor;

    protected OnDecodeListener mOnDecodeListener = null;
    /**
     * initParams sets this in milliseconds from the format's microsecond duration, but
     * initSpecParams runs right after and may overwrite it.
     */
    protected long mDuration = 0;
    private long mEndPos = 0;

    protected int mVideoWidth = 0;
    protected int mVideoHeight = 0;
    protected int mFps = 0;

    /**
     * Set once the end-of-stream input buffer is queued; calculateCurrentFrame clears it again
     * when it loops back to the start.
     */
    private boolean mInputDone;
    /**
     * Only frameAvailable sets this, when the end-of-stream output buffer arrives.
     */
    private boolean mOutputDone;

    /**
     * Volatile so a stop or release on another thread is seen by a pump loop on its next
     * iteration.
     */
    private volatile boolean mIsStopRequested = false;

    /**
     * Guards the codec and extractor so release cannot free them while a pump iteration is using
     * them.
     */
    private final Object mCodecLock = new Object();

    /**
     * Frame number passed with each timestamp; it is recomputed only from the first non-zero
     * timestamp after a start or loop restart, while key is true.
     */
    private int frameIndex = 0;
    private boolean key = true;

    /**
     * Milliseconds per frame, filled in by the subclass's initSpecParams and used to turn
     * timestamps into frame numbers.
     */
    protected float perFrameTime;

    public MvBaseDecoder(String filePath, OnDecodeListener listener) {
        this.mFilePath = filePath;
        this.mOnDecodeListener = listener;
        mBufferInfo = new MediaCodec.BufferInfo();
    }

    abstract IExtractor initExtractor(String path);
    abstract void initSpecParams(MediaFormat format);
    abstract boolean initRender();
    abstract boolean configCodec(MediaCodec codec, MediaFormat format);

    abstract boolean check();

    @Override
    public MediaFormat getMediaFormat() {
        return mExtractor.getFormat();
    }

    @Override
    public int getWidth() {
        return mVideoWidth;
    }

    @Override
    public int getHeight() {
        return mVideoHeight;
    }


    @Override
    public long getDuration() {
        return mDuration;
    }

    @Override
    public int getTrack() {
        return mExtractor.getTrack();
    }


    /**
     * The decoder is chosen from the extractor format's MIME type, configured by the subclass,
     * then started; any exception, including none being found for the type, yields false.
     */
    private boolean initCodec() {
        try {
            String type = mExtractor.getFormat().getString(MediaFormat.KEY_MIME);
            LogHelper.d(TAG, "initCodec codec type: " + type);
            mMediaCodec = MediaCodec.createDecoderByType(type);
            if (!configCodec(mMediaCodec, mExtractor.getFormat())) {
                LogHelper.d(TAG, "initCodec configCodec: ");
                return false;
            }

            mMediaCodec.start();
            return true;
        } catch (Exception e) {
            LogHelper.d(TAG, "initCodec exception: " + e.getMessage());
            return false;
        }
    }

    private boolean initParams() {
        try {
            MediaFormat format = this.mExtractor.getFormat();
            // getLong throws when the format has no duration, which the catch turns into a false
            // result and prepare's -9 code.
            this.mDuration = format.getLong(MediaFormat.KEY_DURATION) / 1000;

            if (this.mEndPos == 0L) {
                this.mEndPos = this.mDuration;
            }

            this.initSpecParams(format);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Blocks until one non-end-of-stream output buffer is handed to the listener, so the caller
     * sets the playback pace by how often it calls this.
     */
    public void calculateCurrentFrame() {
        if (mIsStopRequested) {
            LogHelper.d(TAG, "Stop requested");
            return;
        }

        while (!mIsStopRequested) {
            synchronized (mCodecLock) {
            if (!mInputDone) {
                // continue drops the lock and re-tests the stop flag; release sets that flag
                // before nulling the codec, so once released the loop exits.
                if (mMediaCodec == null) {
                    continue;
                }
                // Waits up to 6000 µs for an input slot and otherwise skips feeding on this pass.
                int inputIndex = mMediaCodec.dequeueInputBuffer(6000);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputIndex);
                    int sampleSize = mExtractor.readBuffer(inputBuffer);
                    // A negative size means the extractor has no more samples, so an empty buffer
                    // carrying the end-of-stream flag is queued.
                    if (sampleSize < 0) {
                        //end input
                        mInputDone = true;
                        mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        LogHelper.d(TAG, "sent input EOS");
                    } else {
                        long timestamp = mExtractor.getCurrentTimestamp();
                        mMediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, timestamp, 0);
                    }
                } else {
                    LogHelper.d(TAG, "input buffer not available");
                }
            }

            if (!mOutputDone) {
                if (mMediaCodec == null) {
                    continue;
                }
                int decoderStatus = this.mMediaCodec.dequeueOutputBuffer(this.mBufferInfo,6000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    LogHelper.d(TAG, "no output from decoder available");
                    // no output available yet
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    LogHelper.d(TAG, "decoder output buffers changed1");
                    // not important for us, since we're using Surface
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = mMediaCodec.getOutputFormat();
                    LogHelper.d(TAG, "decoder output format changed: " + newFormat);
                } else if (decoderStatus < 0) {
                    // The listener hears -12 before the exception propagates out of the pump.
                    onFailed(-12);
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else {
                    // decoderStatus >= 0
                    boolean doRender = (mBufferInfo.size != 0);

                    LogHelper.d(TAG, "surface decoder given buffer " + decoderStatus + " (size = " + mBufferInfo.size + ")");
                    this.mMediaCodec.releaseOutputBuffer(decoderStatus,doRender);

                    // At end of stream the last frame is reported if it has data, then the
                    // extractor is rewound and the codec flushed. The loop keeps running without
                    // returning, so the caller waits for the first frame of the next pass.
                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        LogHelper.d(TAG, "output EOS");
                        if (mOnDecodeListener != null && mBufferInfo.size > 0) {
                            mOnDecodeListener.setCurrentFramePts(mBufferInfo.presentationTimeUs, frameIndex);
                        }
                        // loop playback: rewind the extractor and restart decoding
                        mExtractor.seek(0);
                        mMediaCodec.flush();
                        mInputDone = false;
                        // Setting key again makes the next non-zero timestamp recompute frameIndex
                        // for the new pass.
                        key = true;
                    } else {
                        if (mOnDecodeListener != null) {
                            if (mBufferInfo.presentationTimeUs != 0 && key) {
                                key = false;
                                // For example, at 30 fps perFrameTime is 33.33 ms, so the divisor
                                // is 33333 µs, and a timestamp of 1,000,000 µs gives frame 30.
                                frameIndex = (int) (mBufferInfo.presentationTimeUs / (long) (perFrameTime * 1000));
                            } else {
                                key = false;
                            }
                            mOnDecodeListener.setCurrentFramePts(mBufferInfo.presentationTimeUs,frameIndex);
                        }
                        return;
                    }
                }
            }
            }
        }
    }

    /**
     * Returns true when stopped or when no codec exists. The call that drains the end-of-stream
     * buffer also returns true, and a call that drains a normal frame returns false; nothing is
     * reported to the listener here.
     */
    @Override
    public boolean frameAvailable() {
        if (mIsStopRequested) {
            LogHelper.d(TAG, "Stop requested");
            return mIsStopRequested;
        }

        while (true) {
            synchronized (mCodecLock) {
            if (mIsStopRequested || mMediaCodec == null) {
                return true;
            }
            if (!mInputDone) {
                // Uses 1000 µs timeouts, shorter than the looping pump's.
                int inputIndex = mMediaCodec.dequeueInputBuffer(1000);
                if (inputIndex >= 0) {
                    ByteBuffer inputBuffer = mMediaCodec.getInputBuffer(inputIndex);
                    int sampleSize = mExtractor.readBuffer(inputBuffer);
                    if (sampleSize < 0) {
                        //end input
                        mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        mInputDone = true;
                        LogHelper.d(TAG, "sent input EOS");
                    } else {
                        long timestamp = mExtractor.getCurrentTimestamp();
                        mMediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, timestamp, 0);
                    }
                } else {
                    LogHelper.d(TAG, "input buffer not available");
                }
            }

            if (!mOutputDone) {
                int decoderStatus = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 1000);
                if (decoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    LogHelper.d(TAG, "no output from decoder available");
                    // no output available yet
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                    LogHelper.d(TAG, "decoder output buffers changed");
                    // not important for us, since we're using Surface
                } else if (decoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    MediaFormat newFormat = mMediaCodec.getOutputFormat();
                    LogHelper.d(TAG, "decoder output format changed: " + newFormat);
                } else if (decoderStatus < 0) {
                    onFailed(-12);
                    throw new RuntimeException(
                            "unexpected result from decoder.dequeueOutputBuffer: " + decoderStatus);
                } else {
                    // decoderStatus >= 0
                    boolean doRender = (mBufferInfo.size != 0);

                    LogHelper.d(TAG, "surface decoder given buffer " + decoderStatus + " (size = " + mBufferInfo.size + ")");
                    mMediaCodec.releaseOutputBuffer(decoderStatus, doRender);

                    if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        LogHelper.d(TAG, "output EOS");
                        mOutputDone = true;
                    }
                    return mOutputDone;
                }
            }


            }
        }
    }

    protected void onFailed(int errorCode) {
        if (mOnDecodeListener != null) {
            mOnDecodeListener.onFailed(errorCode);
        }
    }

    @Override
    public boolean prepare() {
        LogHelper.d(TAG, "prepare");

        // The codes grow with each step, from -3 through -11, so the value tells which stage
        // failed. Later steps rely on earlier ones: initCodec needs the extractor's format, and
        // the subclass hooks run only after the path and check pass.
        if (mFilePath.isEmpty() || !FileUtil.isFileExists(mFilePath)) {
            LogHelper.d(TAG, "prepare: file not exist : " + mFilePath);
            onFailed(-3);
            return false;
        }

        if (!check()) {
            LogHelper.d(TAG, "prepare: check fail");
            onFailed(-7);
            return false;
        }


        mExtractor = initExtractor(mFilePath);
        if (mExtractor == null || mExtractor.getFormat() == null) {
            LogHelper.d(TAG, "prepare: check mExtractor fail");
            onFailed(-8);
            return false;
        }


        if (!initParams()) {
            LogHelper.d(TAG, "prepare: initParams fail");
            onFailed(-9);
            return false;
        }


        if (!initCodec()) {
            LogHelper.d(TAG, "prepare: initCodec fail");
            onFailed(-10);
            return false;
        }


        if (!initRender()) {
            LogHelper.d(TAG, "prepare: initRender fail");
            onFailed(-11);
            return false;
        }

        return true;
    }

    /**
     * Raising the stop flag before taking the lock makes a pump loop finish its current iteration
     * and exit instead of competing for the lock. Nulling the fields lets later pump calls see
     * that the codec is gone.
     */
    @Override
    public void release() {
        LogHelper.d(TAG, "release: ");
        Log.e("MvBaseDecoder", "###release1: " + Thread.currentThread().getId());
        mIsStopRequested = true;
        synchronized (mCodecLock) {
            if (mMediaCodec != null) {
                mMediaCodec.release();
                mMediaCodec = null;
            }

            if (mExtractor != null) {
                mExtractor.stop();
                mExtractor = null;
            }
        }
    }

    /**
     * This only clears the stop flag; it does not recreate the codec, so it resumes pumping only
     * while prepare's resources are still held.
     */
    @Override
    public void start() {
        mIsStopRequested = false;
        LogHelper.d(TAG, "start: ");
    }

    /**
     * The codec and extractor stay allocated; only release frees them.
     */
    @Override
    public void stop() {
        mIsStopRequested = true;
        LogHelper.d(TAG, "stop: ");
    }


}
