/*
 * Plays an audio file through an AudioTrack and re-encodes the decoded PCM to AAC for a shared
 * muxer, using two threads. This thread's run pulls samples from the extractor into the decoder,
 * writes each decoded chunk to the AudioTrack and then hands the same buffer to the encoder. A
 * second thread, started by encodeThread, drains the encoder, adds the track and starts the muxer
 * on the first format change, and writes samples to it. isStart stops both loops, mStartAsyn holds
 * decoding back until the muxer has started, and mPauseAsyn parks decoding while paused. Callers
 * construct the player, call startRecoder, and later call stopRecoder, after which the encode
 * thread releases every resource.
 */
package com.rentevo.mvlibrary.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.SystemClock;
import android.util.Log;

import com.rentevo.mvlibrary.utils.StorageUtils2;

import crash.CrashHandler;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class AudioPlayer extends Thread{
    private static final String TAG = "AudioPlayer";
    private static final String MIME_TYPE = "audio/mp4a-latm";
    /**
     * Wait limit in microseconds for each dequeue call, so 10 ms.
     */
    private static final long TIMEOUT_US = 10000;
    private MediaExtractorEngine mExtractorEngine;
    protected MediaCodec mMediaDecodeCodec;
    protected MediaCodec mMediaEncodeCodec;
    private MediaMuxerEngine mMediaMuxerEngine;
    private AudioTrack audioTrack;

    private MediaFormat mMediaFormat;
    private int mInputBufferSize;
    private int mAudioChannels;
    private int mAudioSampleRate;
    private int mAudioBitRate;
    private int mTrackIndex;
    private long mPerFrameTime;

    private boolean mIsEOS;
    private boolean mIsAudioEOS;
    private boolean mIsPause;
    private long audioPts;
    private boolean isStart;
    /**
     * Lock that run waits on while paused and that resumeRecoder notifies.
     */
    private final Object mPauseAsyn = new Object();
    private final Object mStartAsyn = new Object();
    private Thread mEncodeThread;
    private int inputFrameCount;
    private int outputFrameCount;
    private int playRate;

    /**
     * Subtracted from System.nanoTime() in getPTSUs. Nothing in this class assigns it, so at 0
     * timestamps are the monotonic clock in microseconds.
     */
    private long totalNans = 0;
    long ptsOffset = 0;
    private long mStartMs;

    private long mTotalByte;

    /**
     * The decoder is set up before the encoder because the encoder format uses the channel count,
     * sample rate and bit rate read from the source track. If opening the source throws
     * IOException, mExtractorEngine is left null, and run then returns at once.
     */
    public AudioPlayer(MediaMuxerEngine engine) {
        String path = StorageUtils2.basePath + "1.mp3";
        try {
            mExtractorEngine = new MediaExtractorEngine(path, "audio/");
            mMediaMuxerEngine = engine;
            initDecodeMediaCodec();
            initEncodeMediaCodec();
        } catch (IOException e) {
            mExtractorEngine = null;
            e.printStackTrace();
        }
    }

    /**
     * Polls in 10 ms sleeps until the chunk's timestamp is no later than getPTSUs() minus delayMs.
     * For example, with a timestamp of 500000 and getPTSUs() - delayMs at 400000, it sleeps until
     * the clock has moved on by about 100000 µs. An interrupt ends the wait early.
     */
    private void decodeDelay(MediaCodec.BufferInfo info,long delayMs) {
        while(true) {
            if (info.presentationTimeUs > getPTSUs() - delayMs) {
                try {
                    Thread.sleep(10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    break;
                }
                continue;
            }
            break;
        }
    }

    /**
     * Feeds at most one compressed sample per call. If no input buffer frees up within 10 ms,
     * nothing is read and false is returned. A negative read size queues an empty buffer flagged
     * END_OF_STREAM and returns true, which run keeps in mIsAudioEOS so it stops feeding.
     */
    private boolean decodeMediaData(MediaExtractorEngine extractorEngine, MediaCodec mediaCodec, ByteBuffer[] inputBuffers) {
        boolean isEOS =false;
        int inputIndex = mediaCodec.dequeueInputBuffer(TIMEOUT_US);
        if(inputIndex >= 0) {
            ByteBuffer buffer = inputBuffers[inputIndex];
            int offset = 0;
            int dataSize = extractorEngine.readSample(buffer);
            long times = extractorEngine.getSampleTime();
            if(dataSize < 0) {
                mediaCodec.queueInputBuffer(inputIndex,0,0,0L,MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                isEOS = true;
            } else {
                ((Buffer) buffer).position(offset);
                MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
                info.offset = offset;
                info.size = dataSize;
                info.presentationTimeUs = System.nanoTime()/1000;

                // The codec gets the extractor's own sample time. The extractor advances only
                // after queuing, so the next call reads the following sample.
                mediaCodec.queueInputBuffer(inputIndex,offset,dataSize,extractorEngine.getSampleTime(),0);
                extractorEngine.advance();
            }
        }
        return isEOS;
    }
    /**
     * Must run after initDecodeMediaCodec has filled the audio fields. If no encoder supports AAC,
     * it returns early and leaves mMediaEncodeCodec null.
     */
    private void initEncodeMediaCodec() throws IOException {
        /*格式为AAC*/
        MediaCodecInfo codecInfo = selectAudioCodec(MIME_TYPE);
        if (codecInfo == null) {
            Log.e(TAG, "Unable to find an appropriate codec for " + MIME_TYPE);
            return;
        }
        Log.d(TAG, "selected codec: " + codecInfo.getName());

        MediaFormat format = MediaFormat.createAudioFormat(MIME_TYPE,mAudioSampleRate,mAudioChannels);
        /*AAC最低就设置为LC*/
        format.setInteger(MediaFormat.KEY_AAC_PROFILE,MediaCodecInfo.CodecProfileLevel.AACObjectLC);
        /*KEY_CHANNEL_MASK= CHANNEL_OUT_MONO(单声道) 4,CHANNEL_OUT_STEREO(双声道)12*/
        format.setInteger(MediaFormat.KEY_CHANNEL_MASK,mAudioChannels == 1 ? AudioFormat.CHANNEL_OUT_MONO:AudioFormat
            .CHANNEL_OUT_STEREO);
        format.setInteger(MediaFormat.KEY_BIT_RATE,mAudioBitRate);
        /*音频解码频道数 1:单声道，2:立体声*/
        format.setInteger(MediaFormat.KEY_CHANNEL_COUNT,mAudioChannels);

        /*设置缓存区大小*/
        format.setInteger(MediaFormat.KEY_MAX_INPUT_SIZE,100*1024);

        // Bytes per second of 16-bit PCM, e.g. 44100 Hz stereo gives 44100*2*2 = 176400.
        mPerFrameTime = mAudioSampleRate * 2 * mAudioChannels;
        Log.d(TAG, "format: " + format);
        mMediaEncodeCodec = MediaCodec.createEncoderByType(MIME_TYPE);
        mMediaEncodeCodec.configure(format,null,null,MediaCodec.CONFIGURE_FLAG_ENCODE);
        mMediaEncodeCodec.start();
    }
    /*初始化AudioTrack解码器*/
    private void initDecodeMediaCodec() {
        mMediaFormat = mExtractorEngine.getFormat();
        String mime = mMediaFormat.getString(MediaFormat.KEY_MIME);

        mAudioChannels = getInteger(MediaFormat.KEY_CHANNEL_COUNT,0);
        mAudioSampleRate = getInteger(MediaFormat.KEY_SAMPLE_RATE,0);
        mAudioBitRate = getInteger(MediaFormat.KEY_BIT_RATE,0);
        int mChannelMast = getInteger(MediaFormat.KEY_CHANNEL_MASK,0);
        int pcmEncoding = getInteger(MediaFormat.KEY_PCM_ENCODING,0);
        Log.d(TAG,"initDecodeMediaCodec: " + mMediaFormat);

        int bufferSize = AudioTrack.getMinBufferSize(mAudioSampleRate,mAudioChannels == 1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat
                .CHANNEL_OUT_STEREO,AudioFormat
                .ENCODING_PCM_8BIT);
        int maxBufferSize = getInteger(MediaFormat.KEY_MAX_INPUT_SIZE, 200 * 1024);
        // Uses four times the platform minimum when that is positive, else the track's max input
        // size (default 200 KiB).
        mInputBufferSize = (bufferSize > 0)?bufferSize * 4:maxBufferSize;
        // Rounds down to whole 16-bit frames of channels*2 bytes. For stereo, 14114 becomes 14112.
        mInputBufferSize = mInputBufferSize/(mAudioChannels *2)*(mAudioChannels *2);
        audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,mAudioSampleRate,mAudioChannels == 1?AudioFormat.CHANNEL_OUT_MONO:AudioFormat
        .CHANNEL_OUT_STEREO,AudioFormat
        .ENCODING_PCM_16BIT,mInputBufferSize,AudioTrack.MODE_STREAM);
        // Playback starts here, so later writes in run are heard as they arrive.
        audioTrack.play();
        try {
            // On IOException mMediaDecodeCodec stays null, and run returns without decoding.
            mMediaDecodeCodec = MediaCodec.createDecoderByType(mime);
            mMediaDecodeCodec.configure(mMediaFormat,null,null,0);
            mMediaDecodeCodec.start();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    /**
     * Copies one decoded PCM buffer into an encoder input buffer, timestamped with the current
     * clock rather than the source time. If no input buffer frees up within 10 ms, the chunk is
     * skipped for encoding, though it has already been played.
     */
    private void encode(ByteBuffer buffer, MediaCodec.BufferInfo info) {
        ByteBuffer[] inputBuffers = mMediaEncodeCodec.getInputBuffers();
        ((Buffer) buffer).position(0);
        final int TIMEOUT_USEC = 10000;
        int inputBufIndex = mMediaEncodeCodec.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputBufIndex >= 0) {
            inputFrameCount++;
            final ByteBuffer inputBuffer = inputBuffers[inputBufIndex];
            ((Buffer) inputBuffer).clear();
            // Copies from the decoded buffer's position (reset to 0 above) to its limit; the
            // queued size is info.size.
            inputBuffer.put(buffer);
            Log.d(TAG,"encode: " + info.offset + ":" + getPTSUs() + ":" + info.size);
            mMediaEncodeCodec.queueInputBuffer(inputBufIndex, 0, info.size, getPTSUs(), 0);
        }
    }

    /**
     * Runs on the encode thread until stopRecoder clears isStart or the thread is interrupted.
     * After the loop it stops and releases both codecs, the extractor, the AudioTrack and the
     * muxer.
     */
    private void onEncodeOut() {
        Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler());
        ByteBuffer[] outputBuffers = mMediaEncodeCodec.getOutputBuffers();
        while (!Thread.interrupted() && isStart) {
            MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
            int encoderStatus = mMediaEncodeCodec.dequeueOutputBuffer(bufferInfo,TIMEOUT_US);
            switch (encoderStatus) {
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    // no output available yet
                    break;
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = mMediaEncodeCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    // The muxer track can only be added once the encoder reports its real output
                    // format, so the muxer is started here rather than earlier.
                    mTrackIndex = mMediaMuxerEngine.addTrack(mMediaEncodeCodec.getOutputFormat());
                    mMediaMuxerEngine.start();
                    synchronized (mStartAsyn) {
                        // run waits on mStartAsyn before decoding until the muxer reports started;
                        // this is the only notify, sent once it has.
                        while (!mMediaMuxerEngine.isStarted()) {
                            SystemClock.sleep(10);
                        }
                        mStartAsyn.notifyAll();
                    }
                    break;
                default:

                    ByteBuffer outBuffer = outputBuffers[encoderStatus];
                    if (bufferInfo.size > 0){
                        outputFrameCount++;
                        Log.d(TAG,"onEncodeOut: " + bufferInfo.presentationTimeUs + ":" + bufferInfo.offset + ":" + bufferInfo.size);
                        // The written timestamp is replaced with the clock at write time, not the
                        // encoder's value.
                        bufferInfo.presentationTimeUs = getPTSUs();
                        mMediaMuxerEngine.writeSampleData(mTrackIndex,outBuffer,bufferInfo);
                        ((Buffer) outBuffer).clear();
                    }
                    // Every dequeued index is returned to the codec, including empty ones, so the
                    // encoder does not run out of output buffers.
                    mMediaEncodeCodec.releaseOutputBuffer(encoderStatus,false);
                    break;
            }
        }
        mMediaDecodeCodec.stop();
        mMediaDecodeCodec.release();

        mMediaEncodeCodec.stop();
        mMediaEncodeCodec.release();

        mExtractorEngine.release();
        audioTrack.stop();
        audioTrack.release();
        mMediaMuxerEngine.stop();
    }
    /**
     * Returns the first encoder in the codec list whose supported types match mimeType ignoring
     * case, or null if none does.
     */
    private static final MediaCodecInfo selectAudioCodec(String mimeType) {
        MediaCodecInfo result = null;
        final int numCodecs = MediaCodecList.getCodecCount();
        for (int i = 0; i < numCodecs; i++) {
            final MediaCodecInfo codecInfo = MediaCodecList.getCodecInfoAt(i);
            if (codecInfo.isEncoder()) {
                final String[] types = codecInfo.getSupportedTypes();
                for (int j = 0; j < types.length; j++) {
                    if (types[j].equalsIgnoreCase(mimeType)) {
                        result = codecInfo;
                        return result;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Starts at most one drain thread; later calls do nothing while mEncodeThread is set.
     */
    public void encodeThread() {
        if (mEncodeThread == null){
            mEncodeThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    onEncodeOut();
                }
            });
            mEncodeThread.start();
        }
    }

    /**
     * Clock time in microseconds, minus totalNans; used for both encoder input and muxer
     * timestamps.
     */
    protected long getPTSUs() {
        long result = (System.nanoTime() - totalNans)/1000L;
        return result;
    }
    /**
     * Notifies only when paused, waking run, the only waiter on mPauseAsyn.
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
     * Decode-and-play loop. It returns at once if the extractor or decoder failed to initialise.
     */
    @Override public void run() {
        Thread.currentThread().setUncaughtExceptionHandler(new CrashHandler());
        if (mExtractorEngine==null||mMediaDecodeCodec==null){
            return;
        }
        mIsAudioEOS = false;
        int bufferCapacity = mMediaDecodeCodec.getOutputBuffers()[0].capacity();
        // Scratch array sized to the decoder's output buffer capacity, or mInputBufferSize if that
        // is 0; it grows below when a chunk is larger.
        byte[] chunk = new byte[(bufferCapacity > 0) ? bufferCapacity : mInputBufferSize];
        ByteBuffer[] inputBuffers = mMediaDecodeCodec.getInputBuffers();
        ByteBuffer[] outputBuffers = mMediaDecodeCodec.getOutputBuffers();
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        // Blocks until onEncodeOut has started the muxer; the check shares the lock with its
        // notify, so a start before this point is not waited for.
        synchronized (mStartAsyn) {
            try {
                if (!mMediaMuxerEngine.isStarted()) {
                    mStartAsyn.wait();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Clock time when decoding begins, passed to decodeDelay as the delay to subtract.
        mStartMs = getPTSUs();
        while(!Thread.interrupted() && isStart) {
            if (!mIsAudioEOS) {
                mIsAudioEOS = decodeMediaData(mExtractorEngine, mMediaDecodeCodec, inputBuffers);
            }
            // Checked after feeding input, so one sample may be queued before the thread blocks
            // until resumeRecoder.
            if (mIsPause) {
                synchronized (mPauseAsyn) {
                    try {
                        mPauseAsyn.wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            int outputIndex = mMediaDecodeCodec.dequeueOutputBuffer(info,TIMEOUT_US);
            switch (outputIndex) {
                case MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED:
                    outputBuffers = mMediaDecodeCodec.getOutputBuffers();
                    break;
                case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
                    break;
                case MediaCodec.INFO_TRY_AGAIN_LATER:
                    break;
                default:
                    ByteBuffer buffer = outputBuffers[outputIndex];
                    if (info.size > 0) {
                        // Holds each chunk back until the clock catches up, pacing output to real
                        // time.
                        decodeDelay(info,mStartMs);
                        if (chunk.length < info.size)
                            chunk = new byte[info.size];
                        ((Buffer) buffer).position(0);
                        // 读取ByteBuffer中的数据
                        buffer.get(chunk, 0, info.size);
                        if (audioTrack != null) {
                            // 往Audio中写数据
                            audioTrack.write(chunk, 0, info.size);
                        }
                        playRate++;
                        Log.d(TAG,"run: " + info.presentationTimeUs + ":" + playRate +":"+info.size);
                        // buffer.get advanced the position, so encode resets it to 0 before
                        // copying the same PCM to the encoder.
                        encode(buffer,info);
                        ((Buffer) buffer).clear();
                    }
                    mMediaDecodeCodec.releaseOutputBuffer(outputIndex,false);
                    break;
            }
        }
    }

	/*AudioPlayer start*/
    public void startRecoder() {
        // Must be set before either thread starts, or both loops would exit at once.
        isStart = true;
        super.start();
        encodeThread();
    }
    /**
     * Returns def when the format lookup throws NullPointerException or ClassCastException.
     */
    public final int getInteger(String name, int def) {
        try {
            return mMediaFormat.getInteger(name);
        } catch (NullPointerException e) { /* no such field */
        } catch (ClassCastException e) { /* field of different type */
        }
        return def;
    }

    public void pauseRecoder() {
        // Only sets the flag; run blocks at its next pause check.
        mIsPause = true;
    }
	/*AudioPlayer stop*/

    public void stopRecoder() {
        // Both loops see this at their next iteration; the encode thread then tears everything
        // down.
        isStart = false;
    }

}
