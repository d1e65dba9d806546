/*
 * Re-encodes the audio track of a media file to AAC and writes it into a shared MediaMuxerEngine,
 * using two threads. The constructor opens the extractor and creates a decoder from the track's
 * format. It then creates an AAC encoder that reuses the track's sample rate, channel count and
 * bit rate. startRecoder starts this thread's run, which feeds extractor samples to the decoder
 * and decoded PCM to the encoder. It also starts a second thread in onEncodeOut, which drains the
 * encoder, adds the muxer track and writes samples. The flags isStart and mIsPause, and the
 * monitors mStartAsyn and mPauseAsyn, are shared by both threads. The encoder's end-of-stream
 * clears isStart, and onEncodeOut then releases both codecs and the extractor.
 */
package com.rentevo.mvlibrary.audio;

import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import crash.CrashHandler;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * <per>
 *     视频音轨合并
 *     AudioPlayer2 audioPlayer2 = new AudioPlayer2("路径",mvlibrary)
 *     audioPlayer2.startRecoder();
 */
public class AudioPlayer2 extends Thread {
    private static final String TAG = "AudioPlayer2";
    private static final String MIME_TYPE = MediaFormat.MIMETYPE_AUDIO_AAC;
    private static final int SAMPLE_RATE = 44100;    // 44.1[KHz] is only setting guaranteed to be available on all devices.
    private static final int BIT_RATE = 64000;
    /**
     * Timeout, in microseconds (10 ms), for each dequeue call on either codec.
     */
    private static final long TIMEOUT_US = 10000;
    private static final long duration = 15000000L;
    /**
     * Added to every encoded sample's presentationTimeUs before it is muxed, so it is read as
     * microseconds, not milliseconds.
     */
    public long mStartMs;

    /**
     * run waits on this monitor until onEncodeOut has started the muxer and calls notifyAll.
     */
    private final Object mStartAsyn = new Object();
    /**
     * run waits on this monitor while paused, and resumeRecoder notifies it.
     */
    private final Object mPauseAsyn = new Object();

    private boolean isStart;//开始是否
    private boolean mIsPause; //暂停判断
    private MediaExtractorEngine mExtractorEngine; //音频采样
    protected MediaCodec mMediaDecodeCodec, mMediaEncodeCodec; //编码器 解码器
    private MediaMuxerEngine mMediaMuxerEngine; // 混合器
    /**
     * mTrackIndex is set from the muxer in the encoder output thread. The other three are copied
     * from the source format and reused to configure the encoder.
     */
    private int mTrackIndex,mAudioBitRate,mAudioChannels,mAudioSampleRate; // 输出影响：string.mp4 第一个音轨
    private boolean mIsAudioEOS, mIsEOS;//音频采集完成， 合并完成
    private MediaFormat mMediaFormat;//格式化信息

    /**
     * Used in run as the size of the receiver array when the decoder's first output buffer reports
     * no capacity.
     */
    private int mInputBufferSize;//采样长度
    private Thread mEncodeThread;//编码线程
    /**
     * totalNans is subtracted from System.nanoTime in getPTSUs. mPerFrameTime holds bytes per
     * second of 16-bit PCM.
     */
    private long mTotalByte,mPerFrameTime,totalNans=0L; // 预计大小
    long ptsOffset =0; /*时间偏移*/
    private long audioPts;
    private int playRate;

    private int inputFrameCount =0;//送入编码器的帧数
    private int outputFrameCount;//编码输出的帧数

    /**
     * The order is required. The decoder reads its format from the extractor, and
     * initEncodeMediaCodec reads the channel count, sample rate and bit rate that
     * initDecodeMediaCodec stores.
     */
    public AudioPlayer2(String path, MediaMuxerEngine mediaMuxerEngine) throws IOException {
        mExtractorEngine = new MediaExtractorEngine(path, "audio/");
        mMediaMuxerEngine = mediaMuxerEngine;
        initDecodeMediaCodec();
        initEncodeMediaCodec();
    }

    /**
     * Keys missing from the track format read as 0 through getInteger. If createDecoderByType
     * throws, only the stack trace is printed and mMediaDecodeCodec stays null, which makes run
     * return at once.
     */
    private void initDecodeMediaCodec() {
        mMediaFormat = mExtractorEngine.getFormat();
        String string = mMediaFormat.getString(MediaFormat.KEY_MIME);
        mAudioChannels = getInteger(MediaFormat.KEY_CHANNEL_COUNT, 0);
        mAudioSampleRate = getInteger(MediaFormat.KEY_SAMPLE_RATE, 0);
        mAudioBitRate = getInteger(MediaFormat.KEY_BIT_RATE, 0);
        int mAudioMask = getInteger(MediaFormat.KEY_CHANNEL_MASK, 0);
        int mAudioPcm_encoding = getInteger(MediaFormat.KEY_PCM_ENCODING, 0);
        Log.d(TAG, "initDecodeMediaCodec: "+mMediaFormat);
        int minBufferSize = AudioTrack.getMinBufferSize(mAudioSampleRate,
                mAudioChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO : AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_8BIT);
        int maxInputSize = getInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 200 << 10);
        // A positive AudioTrack minimum size for 8-bit PCM wins, multiplied by 4. Otherwise the
        // format's KEY_MAX_INPUT_SIZE is used, or 200 << 10 = 204800 bytes.
        if (minBufferSize > 0) {
            maxInputSize = minBufferSize * 4;
        }
        mInputBufferSize = maxInputSize;
        // Rounds down to a whole number of 16-bit frames across all channels. For example, 1022
        // bytes in stereo gives 1022 / 4 * 4 = 1020.
        mInputBufferSize = mInputBufferSize / (2 * mAudioChannels) * (2 * mAudioChannels);
        try {
            mMediaDecodeCodec = MediaCodec.createDecoderByType(string);

            mMediaDecodeCodec.configure(mMediaFormat, null, null, 0);
            mMediaDecodeCodec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    /**
     * 遍历系统支持的编码器，音频MIME为audio/mp4a-latm ，视频MIME为 video/avc
     * COLOR_FormatSurface
     */
    private void initEncodeMediaCodec() throws IOException {
        final MediaCodecInfo audioCodecInfo = selectAudioCodec(MIME_TYPE);
        if (audioCodecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        Log.d(TAG, "selected codec: " + audioCodecInfo.getName());

        final MediaFormat audioFormat = MediaFormat.createAudioFormat(MIME_TYPE, mAudioSampleRate, mAudioChannels);
        audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE,
                MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_MASK, mAudioChannels == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO);
        audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, mAudioBitRate);
        audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, mAudioChannels);
        // Each encoder input buffer may hold up to 102400 bytes (100 KiB).
        audioFormat.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 102400);
        // For example, 44100 Hz × 2 bytes × 2 channels = 176400 bytes per second.
        mPerFrameTime = mAudioSampleRate * 2 * mAudioChannels; /* 传输比率 * 通道数 * 通道2个字节  */

        Log.d(TAG, "format: " + audioFormat);
        mMediaEncodeCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaEncodeCodec.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaEncodeCodec.start();

    }

    /**
     * 等待直到当前时间追上该帧的显示时间
     */
    private void decodeDelay(MediaCodec.BufferInfo bufferInfo, long startTime) {
        while (bufferInfo.presentationTimeUs > getPTSUs() - startTime) {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                e.printStackTrace();
                break;
            }
        }
    }


    /**
     * Runs on mEncodeThread until it is interrupted or isStart is cleared. When the output format
     * changes, it adds the track, calls start and spins in 10 ms sleeps until the muxer reports
     * started. With more than one expected track, that depends on another producer's addTrack and
     * start. It then wakes run through notifyAll.
     */
    private void onEncodeOut() {

        if (mMediaEncodeCodec == null)
            return;
        ByteBuffer[] outputBuffers = mMediaEncodeCodec.getOutputBuffers();
        while (!Thread.interrupted() && isStart ) {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int outputBufferIndex = mMediaEncodeCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            Log.d(TAG, "onEncodeOut: " + outputBufferIndex);
            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = mMediaEncodeCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    mTrackIndex = mMediaMuxerEngine.addTrack(mMediaEncodeCodec.getOutputFormat());
                    synchronized (mStartAsyn) {
                        mMediaMuxerEngine.start();
                        while (!mMediaMuxerEngine.isStarted()) {
                            SystemClock.sleep(10);
                        }
                        mStartAsyn.notifyAll();
                    }
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER://out of time..try again later
                    break;
                default:
                    ByteBuffer encodeOutBuffer = outputBuffers[outputBufferIndex];
                    // The codec-config buffer is given size 0, so it is released without being
                    // written as an audio sample.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        bufferInfo.size = 0;
                    }
                    if (bufferInfo.size > 0) {
                        outputFrameCount++;
                        // The encoder's own timestamp is shifted by mStartMs. writeSampleData
                        // drops the sample if the muxer has not started.
                        bufferInfo.presentationTimeUs += mStartMs;
                        Log.d(TAG, "onEncodeOut: " + bufferInfo.presentationTimeUs + ":" + outputFrameCount+":"+mStartMs);
                        mMediaMuxerEngine.writeSampleData(mTrackIndex, encodeOutBuffer, bufferInfo);
                        encodeOutBuffer.clear();
                    }
                    mMediaEncodeCodec.releaseOutputBuffer(outputBufferIndex, false);
                    // The encoder's end-of-stream follows its last frame and ends both loops.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        stopRecoder();
                    }
                    break;
            }
        }
        // This thread owns teardown: both codecs and the extractor are stopped or released here.
        // The muxer is left running, and its stop is not called anywhere in this class.
        mMediaDecodeCodec.stop();;
        mMediaDecodeCodec.release();
        mMediaEncodeCodec.stop();
        mMediaEncodeCodec.release();
        mExtractorEngine.release();
    }

    /**
     * select the first codec that match a specific MIME type
     * @param mimeType
     * @return null if no codec matched
     */
    @SuppressWarnings("deprecation")
    private static final MediaCodecInfo selectAudioCodec(final String mimeType) {
        MediaCodecInfo result = null;
        // get the list of available codecs

        final int numCodecs = MediaCodecList.getCodecCount();
        LOOP:for (int i = 0; i < numCodecs; i++) {
            // 先通过 MediaCodecList访问多媒体编解码器的线程去检索多媒体信息，然后通过  MediaCodecInfo对象检索该多媒体编解码器支持的多媒体类型
            /* 是否是编码于类型*/
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (!codecInfo.isEncoder()) {    // skipp decoder
                continue;
            }
            final String[] types = codecInfo.getSupportedTypes();
            for (int j = 0; j < types.length; j++) {
                if (types[j].equalsIgnoreCase(mimeType)) {
                    result = codecInfo;
                    break LOOP;
                }
            }
        }
        return result;
    }

    /**
     * 编码线程
     */
    public void encodeThread() {
        if (mEncodeThread == null) {
            this.mEncodeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    onEncodeOut();
                }
            });
            this.mEncodeThread.start();
        }
    }

    /**
     * Converts nanoseconds to microseconds after subtracting totalNans. For example, 2,500,000 ns
     * gives 2500 µs.
     */
    protected long getPTSUs() {
        long time = System.nanoTime()-totalNans ;
        return time / 1000L;
    }
    /**
     * 恢复录制
     */
    public void resumeRecoder() {
        if (mIsPause) {
            synchronized (mPauseAsyn) {
                mPauseAsyn.notify();
            }
        }
        mIsPause = false;
    }

    /**
     * 解码采集input buffer
     * @return 是否已读到结尾
     */
    private boolean decodeMediaData(MediaExtractorEngine extractorEngine, MediaCodec codec, ByteBuffer[] buffers) {
        boolean isEnd = false;
        int index = codec.dequeueInputBuffer(TIMEOUT_US);
        if (index >= 0) {
            ByteBuffer buffer = buffers[index];
            int size = extractorEngine.readSample(buffer);
            long sampleTime = extractorEngine.getSampleTime();
            Log.d(TAG, "decodeMediaData: " + size);
            if (size < 0) {
                codec.queueInputBuffer(index, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                isEnd = true;
            } else {//剩余没采样的
                buffer.position(0);
                MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
                bufferInfo.offset = 0;
                bufferInfo.size = size;
                bufferInfo.presentationTimeUs = System.nanoTime() / 1000;
                codec.queueInputBuffer(index, bufferInfo.offset, bufferInfo.size, extractorEngine.getSampleTime(), 0);
                extractorEngine.advance();
            }
        }
        return isEnd;
    }
    /**
     * 将解码数据送入编码器
     * @param data 解码的input buffer 等待编码
     */
    private void encode(ByteBuffer data, MediaCodec.BufferInfo bufferInfo) {
        if (mMediaEncodeCodec == null)
            return;
        ByteBuffer[] inputBuffers = mMediaEncodeCodec.getInputBuffers();
        data.position(0);
        int inputBufferIndex = mMediaEncodeCodec.dequeueInputBuffer(TIMEOUT_US);
        if (inputBufferIndex >= 0) {
            inputFrameCount++;
            ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
            inputBuffer.clear();
            inputBuffer.put(data);//填充 receiver byte []
                Log.d(TAG, "encode: :" + getPTSUs());

                mMediaEncodeCodec.queueInputBuffer(inputBufferIndex, 0, bufferInfo.size, bufferInfo.presentationTimeUs, 0);
        }
    }

    /**
     * Before decoding, the thread blocks on mStartAsyn unless the muxer has already started. Each
     * pass then feeds at most one extractor sample, stops at a pending pause, and handles at most
     * one decoder output. encode rewinds the decoder buffer itself, so the copy into receiver does
     * not change what gets encoded.
     */
    @Override
    public void run() {
        Thread currentThread = Thread.currentThread();
        currentThread.setUncaughtExceptionHandler(new CrashHandler());
        if (mExtractorEngine == null || mMediaDecodeCodec == null)
            return;
        mIsAudioEOS = false;
        ByteBuffer byteBuffer = mMediaDecodeCodec.getOutputBuffers()[0];
        int capacity = byteBuffer.capacity();
        byte[] receiver = new byte[capacity > 0 ? capacity : mInputBufferSize];
        ByteBuffer[] inputBuffers = mMediaDecodeCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaDecodeCodec.getOutputBuffers();
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        synchronized (mStartAsyn) {
            try {
                if (!mMediaMuxerEngine.isStarted()) {
                    mStartAsyn.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        while (!Thread.interrupted() && isStart ) {
            if (!mIsAudioEOS) {
                mIsAudioEOS = decodeMediaData(mExtractorEngine, mMediaDecodeCodec, inputBuffers);
            }
            // The pause is checked once per pass. resumeRecoder or an interrupt ends the wait.
            if (mIsPause) {
                synchronized (mPauseAsyn) {
                    try {
                        mPauseAsyn.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
            int outputBufferIndex = mMediaDecodeCodec.dequeueOutputBuffer(bufferInfo, TIMEOUT_US);
            switch (outputBufferIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = mMediaDecodeCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                case MediaCodec.INFO_TRY_AGAIN_LATER://out of time..try again later
                    break;
                default:
                    ByteBuffer buffer = outputBuffers[outputBufferIndex];
                    int size = bufferInfo.size;
                    if (size > 0) {
                        if (receiver.length < size) {
                            receiver = new byte[size];
                        }
                        buffer.position(0);
                        buffer.get(receiver, 0, bufferInfo.size);//File buffer
                        encode(buffer, bufferInfo);
                        buffer.clear();
                    }
                    mMediaDecodeCodec.releaseOutputBuffer(outputBufferIndex, false);
                    // Decoder end-of-stream is passed on to the encoder; onEncodeOut() clears
                    // isStart once the encoder's own end-of-stream has come out, so its last
                    // frames are written. Without an encoder, or once stopped, it is cleared here.
                    if ((bufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        int eosIndex = -1;
                        // The empty body retries 10 ms dequeues until the encoder gives an input
                        // buffer or isStart is cleared.
                        while (isStart && mMediaEncodeCodec != null
                                && (eosIndex = mMediaEncodeCodec.dequeueInputBuffer(TIMEOUT_US)) < 0) {
                        }
                        if (eosIndex >= 0) {
                            mMediaEncodeCodec.queueInputBuffer(eosIndex, 0, 0, bufferInfo.presentationTimeUs, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        } else {
                            stopRecoder();
                        }
                        // Either way this thread ends here. Releasing the codecs is left to
                        // onEncodeOut.
                        return;
                    }
                    break;
            }
        }

    }


    /**
     * isStart is set first because both loops test it on entry. A second call fails in
     * Thread.start with IllegalThreadStateException.
     */
    public void startRecoder() {
        isStart = true;
        super.start();
        encodeThread();
    }

    /**
     * A NullPointerException (a null format or an absent key) or a ClassCastException (a value of
     * another type) yields defaultValue.
     */
    public final int getInteger(final String name, final int defaultValue) {
        try {
            return mMediaFormat.getInteger(name);
        } catch (final NullPointerException e) {    // mFormat is null
        } catch (final ClassCastException e) {
        }
        return defaultValue;
    }
    /**
     * Only sets the flag. run parks at its next pass after feeding one sample, while the encoder
     * output thread keeps draining.
     */
    public void pauseRecoder() {
        mIsPause = true;
    }
    /**
     * 结束录制
     */
    public void stopRecoder() {
        // to finish decoding
        isStart = false;
    }
}
