/*
 * Decodes the audio track of a music file and re-encodes it to AAC (MIME_TYPE), writing the
 * encoded frames into a muxer that it shares with the video encoder. prepare() must run first to
 * create both codecs, and then startRecord() posts one task to each of two handler threads. The
 * decode thread feeds extractor samples into the decoder and pushes the decoded PCM into the
 * encoder's input, while the encode thread drains encoder output into the muxer. mAudioInputDone
 * is the shared stop flag for both loops, and release() tears down each side on its own thread.
 */
package com.galviza.lannetro.mv.media;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;

import com.galviza.lannetro.mv.extractor.MvAudioExtractor;
import com.galviza.lannetro.effect.log.LogHelper;

import java.io.IOException;
import java.nio.ByteBuffer;

public class MvAudioEncoder {
    private static final String TAG = "MvAudioEncoder";
    /**
     * Wait of 10,000 µs (10 ms) used for every dequeue call on both codecs, so neither loop blocks
     * for long before rechecking mAudioInputDone.
     */
    private static final long TIMEOUT_US = 10000;
    private static final String MIME_TYPE = "audio/mp4a-latm";

    private MediaFormat mAudioMediaFormat;

    private final MvMediaMuxer mMvMediaMuxer;

    private MediaCodec mAudioDecodeCodec;
    private int mInputBufferSize;

    private MvAudioExtractor mMvAudioExtractor;
    private final long mStartPresentationTime;

    private MediaCodec mAudioEncodeCodec;

    /**
     * Volatile because stopRecord, release and the encode thread write it while the decode and
     * encode loops read it on other threads.
     */
    private volatile boolean mAudioInputDone;
    private int mTrackIndex;

    private Handler mDecodeHandler;
    private Handler mEncodeHandler;

    private long startTime;
    private long endTime;
    private boolean encodeMode;

    private long musicSourceTime;
    private boolean seekControl = true;
    private long prePts2 = 0; //seek后的参考pts
    private long prePts3 = 0; //seek前的pts
    private long pts = 0;
    /**
     * Starts at 1; from the second looped sample it holds the gap between the first two sample
     * times, which is then used as one frame step in the pts arithmetic.
     */
    private long utime = 1;
    private int seekNums = 0;//seek次数
    private int loopNums = 0;//循环次数,为了获取差值
    private long fistTime;//首个点的时间

    /**
     * The timing values are kept as given and are only read by the looping input path and by the
     * mode choice in the decode task.
     */
    MvAudioEncoder(MvMediaMuxer mediaMuxer, String path, long startPresentationTime,
                   long startTime, long endTime, long musicSourceTime, boolean encodeMode) throws IOException {
        mMvMediaMuxer = mediaMuxer;
        // Counts this encoder toward the number the muxer waits for before it starts.
        mMvMediaMuxer.addEncoder();
        this.encodeMode = encodeMode;
        this.startTime = startTime;
        this.endTime = endTime;
        this.musicSourceTime = musicSourceTime;
        mMvAudioExtractor = new MvAudioExtractor(path, "audio/");
        mStartPresentationTime = startPresentationTime;

        Log.e(TAG, "------->MvAudioEncoder: startTime: " + this.startTime + " endTime: " + this.endTime + " sourceTime: " + this.musicSourceTime);

        // Decoding and encoding each get their own looper thread, so mInputAudioTask and
        // mOutputAudioTask can block on their codecs independently; release() quits both loopers.
        HandlerThread decodeThread = new HandlerThread("DecodeThread");
        decodeThread.start();
        mDecodeHandler = new Handler(decodeThread.getLooper());

        HandlerThread encodeThread = new HandlerThread("EncodeThread");
        encodeThread.start();
        mEncodeHandler = new Handler(encodeThread.getLooper());
    }

    /**
     * Runs on the decode thread and copies one decoded PCM buffer into an encoder input slot,
     * keeping the decoder's presentation time. If no slot frees up within TIMEOUT_US, that chunk
     * is not queued, and any exception is only logged.
     */
    private void handleInputAudio(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        try {
            ByteBuffer[] inputBuffers = mAudioEncodeCodec.getInputBuffers();
            buffer.position(0);
            int inputBufIndex = mAudioEncodeCodec.dequeueInputBuffer(TIMEOUT_US);
            if (inputBufIndex >= 0) {
                ByteBuffer inputBuf = inputBuffers[inputBufIndex];
                inputBuf.clear();
                inputBuf.put(buffer);
                mAudioEncodeCodec.queueInputBuffer(inputBufIndex,
                        0 /* offset */, info.size,
                        info.presentationTimeUs, 0/* flags */);

            }
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "HandleInputAudio Exception");
        }
    }

    /**
     * Looping input path: it replays the source between startTime and endTime while building a
     * continuous pts. It returns false once it has queued end of stream, either because the
     * extractor has run dry or because pts has passed the music length.
     */
    private boolean internalProcessInput(MediaCodec encode,
                                         MvAudioExtractor extractor,
                                         ByteBuffer[] inputBuffers) {
        boolean moreInput = true;
        int inputBufIndex = encode.dequeueInputBuffer(TIMEOUT_US);
        if (inputBufIndex >= 0) {
            ByteBuffer dstBuf = inputBuffers[inputBufIndex];
            int sampleSize = extractor.readSampleData(dstBuf);
            if (sampleSize <= 0) {
                encode.queueInputBuffer(inputBufIndex, 0, 0,
                        0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                moreInput = false;

            } else {
                //获取第一次pts的值。为了获取差值
                if (loopNums == 0) {
                    fistTime = extractor.getSampleTime();
                }
                if (loopNums == 1) {
                    // The second sample sets utime, the step between samples that is used below.
                    utime = extractor.getSampleTime() - fistTime;
                }
                //首次的pts直接使用
                if (loopNums < 1) {
                    pts = extractor.getSampleTime();
                } else {
                    //seek差值正常计算
                    if (seekControl) {
                        // On the first looped sample, and again after each wrap, the extractor
                        // seeks to startTime scaled by 1000 to match sample times. The sample read
                        // before the seek is overwritten by re-reading the buffer.
                        extractor.seekTo(startTime * 1000);
                        prePts2 = extractor.getSampleTime();//获取seek后的pts
                        sampleSize = extractor.readSampleData(dstBuf);
                        seekControl = false;
                    }

                    //解码时间超过音乐源时长就停止解码；
                    if (pts > (musicSourceTime * 1000
                            + utime * 30)) {
                        // Stops once pts passes musicSourceTime*1000 plus 30 steps. Before
                        // returning, it resets loopNums and seekControl so that a later call would
                        // start over.
                        encode.queueInputBuffer(inputBufIndex, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        loopNums = 0;
                        seekControl = true;
                        return false;
                    }

                    //考虑到最后一帧
                    if (extractor.getSampleTime() > (endTime * 1000 - utime * 3)) {
                        // A sample within three steps of the segment end counts as a wrap: the
                        // next call seeks back, and pts moves on by one step from its last value.
                        seekControl = true;//再次标记差值
                        seekNums++;//记录seek次数
                        prePts3 = extractor.getSampleTime();
                        pts = pts + utime;
                    } else {
                        // Each finished wrap adds the segment length plus one step. Example:
                        // prePts2 = 1,000,000, prePts3 = 3,000,000, utime = 20,000, seekNums = 1
                        // and a sample time of 1,100,000 give (2,000,000 + 20,000) * 1 + 100,000 =
                        // 2,120,000.
                        pts = (prePts3 - prePts2 + utime) * seekNums + (extractor.getSampleTime() - prePts2);//获取差值
                    }
                }

                dstBuf.position(0);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.offset = 0;
                info.size = sampleSize;
                info.presentationTimeUs = System.nanoTime() / 1000;
                // The decoder receives the rebuilt pts rather than the raw sample time, so the
                // looped audio keeps moving forward in time.
                encode.queueInputBuffer(inputBufIndex, 0, sampleSize,
                        pts, 0);

                // Counting samples here is what selects the first-sample and second-sample
                // branches above on later calls.
                loopNums++;
                extractor.advance();
            }
        }

        return moreInput;
    }

    /**
     * Plain path: it forwards each sample with its own extractor time and sends end of stream once
     * readSampleData returns zero or less.
     */
    private boolean internalProcessInputNormal(MediaCodec encode,
                                               MvAudioExtractor extractor,
                                               ByteBuffer[] inputBuffers) {
        boolean moreInput = true;
        int inputBufIndex = encode.dequeueInputBuffer(TIMEOUT_US);
        if (inputBufIndex >= 0) {
            ByteBuffer dstBuf = inputBuffers[inputBufIndex];
            int sampleSize = extractor.readSampleData(dstBuf);
            if (sampleSize <= 0) {
                encode.queueInputBuffer(inputBufIndex, 0, 0,
                        0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return false;
            } else {
                dstBuf.position(0);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.offset = 0;
                info.size = sampleSize;
                info.presentationTimeUs = System.nanoTime() / 1000;
                encode.queueInputBuffer(inputBufIndex, 0, sampleSize,
                        extractor.getSampleTime(), 0);
                extractor.advance();
            }
        }

        return moreInput;
    }

    /**
     * Must run before startRecord(). It reads the channel count, sample rate and bitrate from the
     * source format (0 when absent), starts a decoder for the source MIME type and starts an
     * AAC-LC encoder that has the same rate and channels.
     */
    public void prepare() throws Exception {
        mAudioMediaFormat = mMvAudioExtractor.getMediaFormat();
        int channelCount = getInteger(MediaFormat.KEY_CHANNEL_COUNT, 0);
        int sampleRate = getInteger(MediaFormat.KEY_SAMPLE_RATE, 0);
        int bitrate = getInteger(MediaFormat.KEY_BIT_RATE, 0);
        Log.e(TAG, "prepare: +++++bitrate: " + bitrate);

        int minSize = AudioTrack.getMinBufferSize(sampleRate,
                channelCount == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_8BIT);
        int maxSize = getInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 200 * 1024);
        if (minSize > 0) {
            // A positive AudioTrack minimum overrides the format's max input size with four times
            // that minimum.
            maxSize = minSize * 4;
        }
        // Rounds down to a whole number of 16-bit frames across all channels. For example, 10,001
        // bytes in stereo gives (10,001 / 4) * 4 = 10,000.
        mInputBufferSize = (maxSize / (channelCount * 2)) * (channelCount * 2);

        String mime = mAudioMediaFormat.getString(MediaFormat.KEY_MIME);
        mAudioDecodeCodec = MediaCodec.createDecoderByType(mime);
        mAudioDecodeCodec.configure(mAudioMediaFormat, null, null, 0);
        mAudioDecodeCodec.start();

        MediaFormat outputMediaFormat = MediaFormat.createAudioFormat(
                MIME_TYPE, sampleRate, channelCount);
        outputMediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        outputMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK,
                channelCount == 1
                        ? AudioFormat.CHANNEL_OUT_MONO
                        : AudioFormat.CHANNEL_OUT_STEREO);
        // Carries the source bitrate over to the encoder.
        outputMediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        outputMediaFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channelCount);
        outputMediaFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 1000 * 1024);

        mAudioEncodeCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mAudioEncodeCodec.configure(
                outputMediaFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mAudioEncodeCodec.start();
    }

    /**
     * Setting the flag first makes the running loops exit. Each cleanup is then posted to the
     * thread that uses those objects, so it runs only after that thread's current task has
     * returned. The encode side also stops the shared muxer.
     */
    public void release() {
        mAudioInputDone = true;

        if (mDecodeHandler != null) {
            mDecodeHandler.post(() -> {
                if (mAudioDecodeCodec != null) {
                    mAudioDecodeCodec.stop();
                    mAudioDecodeCodec.release();
                    mAudioDecodeCodec = null;
                }
                if (mMvAudioExtractor != null) {
                    mMvAudioExtractor.release();
                    mMvAudioExtractor = null;
                }
                if (mDecodeHandler != null) {
                    mDecodeHandler.removeCallbacksAndMessages(null);
                    mDecodeHandler.getLooper().quit();
                    mDecodeHandler = null;
                }

                LogHelper.e(TAG, "Audio Decode release---->");
            });
        }

        if (mEncodeHandler != null) {
            mEncodeHandler.post(() -> {
                if (mAudioEncodeCodec != null) {
                    mAudioEncodeCodec.stop();
                    mAudioEncodeCodec.release();
                    mAudioEncodeCodec = null;
                }
                try {
                    if (mMvMediaMuxer != null) {
                        mMvMediaMuxer.stop();
                    }
                } catch (Exception e) {
                    // A failure while stopping the muxer is logged, so the encode looper is still
                    // quit afterwards.
                    LogHelper.e(TAG, "Audio failed stopping muxer--->" + e.getMessage());
                }
                if (mEncodeHandler != null) {
                    mEncodeHandler.removeCallbacksAndMessages(null);
                    mEncodeHandler.getLooper().quit();
                    mEncodeHandler = null;
                }

                LogHelper.e(TAG, "Audio Encode release---->");
            });
        }
    }

    /**
     * Posts both loops and needs prepare() to have created the codecs first.
     */
    public void startRecord() {
        mAudioInputDone = false;
        mDecodeHandler.post(mInputAudioTask);
        mEncodeHandler.post(mOutputAudioTask);

    }

    /**
     * Returns defaultValue when the key is absent or is not stored as an integer.
     */
    private int getInteger(final String name, final int defaultValue) {
        try {
            return mAudioMediaFormat.getInteger(name);
        } catch (final NullPointerException e) { /* ignore */
        } catch (final ClassCastException e) { /* ignore */
        }
        return defaultValue;
    }

    /**
     * Decode loop: it waits on the muxer monitor while isStarted() reports true, which is the case
     * until the muxer's start() calls notifyAll. It then alternates between feeding input and
     * draining decoded output until stopped or until the decoder reports end of stream.
     */
    private final Runnable mInputAudioTask = new Runnable() {
        @Override
        public void run() {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);

            if (mMvAudioExtractor == null || mAudioDecodeCodec == null) {
                return;
            }

            // Sizes the copy buffer from the decoder's first output buffer, falling back to
            // mInputBufferSize. The buffer grows below if a larger chunk arrives.
            int maxSize = mAudioDecodeCodec.getOutputBuffers()[0].capacity();
            if (maxSize <= 0) {
                maxSize = mInputBufferSize;
            }
            byte[] audioBuf = new byte[maxSize];
            ByteBuffer[] inputBuffers = mAudioDecodeCodec.getInputBuffers();
            ByteBuffer[] outputBuffers = mAudioDecodeCodec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            synchronized(mMvMediaMuxer) {
                try {
                    if (mMvMediaMuxer.isStarted()) {
                        mMvMediaMuxer.wait();
                        LogHelper.d(TAG, "decode wait");
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            boolean mSawInputEOS = false;
            while (!mAudioInputDone) {

                if (!mSawInputEOS) {
                    // The looping path is used only in encodeMode when the segment is more than 30
                    // units shorter than musicSourceTime; otherwise the source plays straight
                    // through.
                    if (encodeMode && endTime - startTime < musicSourceTime - 30) {
                        mSawInputEOS = !internalProcessInput(mAudioDecodeCodec, mMvAudioExtractor,
                                inputBuffers);
                    } else {
                        mSawInputEOS = !internalProcessInputNormal(mAudioDecodeCodec, mMvAudioExtractor,
                                inputBuffers);
                    }
                    LogHelper.d(TAG, "internal process input--->" + !mSawInputEOS);
                }
                int outputBufIndex = mAudioDecodeCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                switch (outputBufIndex) {
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        LogHelper.d(TAG, "decode info output format change");
                        break;
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        LogHelper.d(TAG, "decode info try again later");
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        outputBuffers = mAudioDecodeCodec.getOutputBuffers();
                        break;
                    default:
                        ByteBuffer buf = outputBuffers[outputBufIndex];
                        if (info.size > 0) {
                            if (audioBuf.length < info.size) {
                                audioBuf = new byte[info.size];
                            }
                            buf.position(0);
                            buf.get(audioBuf, 0, info.size);
                            // handleInputAudio resets the buffer position to 0, so the get() above
                            // that advanced it does not shorten what the encoder receives.
                            handleInputAudio(buf, info);
                            buf.clear();
                        }
                        mAudioDecodeCodec.releaseOutputBuffer(outputBufIndex, false);

                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            LogHelper.i(TAG, "decode buffer flag end of stream");
                            try {
                                int eosIndex = -1;
                                // Keeps retrying until the encoder has an input slot for end of
                                // stream, unless a stop arrives first. Without this, the encoder
                                // would never emit the EOS that ends the encode loop.
                                while (eosIndex < 0 && !mAudioInputDone) {
                                    eosIndex = mAudioEncodeCodec.dequeueInputBuffer(TIMEOUT_US);
                                }
                                if (eosIndex >= 0) {
                                    mAudioEncodeCodec.queueInputBuffer(eosIndex, 0, 0,
                                            info.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                LogHelper.e(TAG, "Queue encoder end of stream Exception");
                            }
                            return;
                        }
                        break;
                }
            }
        }
    };

    /**
     * Encode loop: it drains AAC output into the shared muxer until it is interrupted, stopped, or
     * the encoder's end of stream sets mAudioInputDone.
     */
    private final Runnable mOutputAudioTask = new Runnable() {

        @Override
        public void run() {
            android.os.Process.setThreadPriority(
                    android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
            ByteBuffer[] encoderOutputBuffers = mAudioEncodeCodec.getOutputBuffers();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

            if (mMvMediaMuxer == null) {
                LogHelper.e(TAG, "muxer is unexpectedly null");
                return;
            }

            encodeLoop:
            while (!Thread.interrupted() && !mAudioInputDone) {
                int encoderStatus = mAudioEncodeCodec.dequeueOutputBuffer(info, TIMEOUT_US);
                switch (encoderStatus) {
                    case MediaCodec.INFO_TRY_AGAIN_LATER:
                        LogHelper.i(TAG, "encode info try again later");
                        break;
                    case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                        LogHelper.i(TAG, "encode info output buffers changed");
                        encoderOutputBuffers = mAudioEncodeCodec.getOutputBuffers();
                        break;
                    case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                        // Should happen before receiving buffers, and should only happen once.
                        LogHelper.i(TAG, "encode info output format changed");
                        MediaFormat newFormat = mAudioEncodeCodec.getOutputFormat();
                        // The track is added before start(). start() returns false until every
                        // registered encoder has called it, and until then this thread polls every
                        // 100 ms while isStarted() reports true.
                        mTrackIndex = mMvMediaMuxer.addTrack(newFormat);
                        if (!mMvMediaMuxer.start()) {
                            synchronized (mMvMediaMuxer) {
                                while (mMvMediaMuxer.isStarted())
                                    try {
                                        mMvMediaMuxer.wait(100);
                                    } catch (final InterruptedException e) {
                                        break encodeLoop;
                                    }
                            }
                        }
                        break;
                    default:
                        ByteBuffer encoderOutputBuffer = encoderOutputBuffers[encoderStatus];
                        // Check whether the MediaCodec handed us a magic byte
                        // sequence that we don't
                        // want to pass on to the muxer.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                            // Codec-config buffers are given size 0 so they are released without
                            // being written as samples.
                            info.size = 0;
                        }
                        if (info.size > 0) {
                            LogHelper.i(TAG, "audio presentationTimeUs: " + info.presentationTimeUs);
                            mMvMediaMuxer.writeSampleData(mTrackIndex, encoderOutputBuffer, info);
                            encoderOutputBuffer.clear();
                        }
                        mAudioEncodeCodec.releaseOutputBuffer(encoderStatus, false);
                        // Encoder EOS also sets the shared flag, which ends the decode loop if it
                        // is still running.
                        if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                            // When EOS come.
                            mAudioInputDone = true;
                            LogHelper.i(TAG, "encode end of stream");
                        }
                        break;
                }
            }
            LogHelper.i(TAG, "AudioTask:finished");
        }
    };

    /**
     * Only raises the stop flag. Codecs and threads stay alive until release().
     */
    public void stopRecord() {
        mAudioInputDone = true;
    }
}
