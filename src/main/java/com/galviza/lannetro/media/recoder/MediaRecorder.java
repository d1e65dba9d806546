/*
 * Records one segment using three threads. The caller's thread starts and stops it, a
 * HandlerThread owns the EGL context and VideoEncoder, and AudioCapture runs the microphone loop.
 * Frames reach the video thread as posted messages, so setup, every frame and the final drain run
 * in posting order. Both tracks share one MediaMuxerWrapper: the audio track registers when it is
 * built, and its thread waits until the muxer has started. The volatile flags mRecording and
 * mVideoEnded are how the threads see a stop or a video failure. The listener may get one
 * onRecordFinish per track, each from its own thread.
 */
package com.galviza.lannetro.media.recoder;

import android.annotation.SuppressLint;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaRecorder.AudioSource;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;

import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.media.audio.AudioParams;
import com.galviza.lannetro.media.listener.OnRecordStateListener;
import com.galviza.lannetro.media.model.SpeedMode;
import com.galviza.lannetro.media.video.VideoEncoder;
import com.galviza.lannetro.media.video.VideoParams;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Records one camera segment into one MP4 file: the preview's final texture goes, frame by frame,
 * through a GL context shared with the preview into VideoEncoder; when audio is enabled the
 * microphone goes through an AAC encoder into the same file. The listener hears the start, the
 * recorded video time (microseconds) and, per track, a RecordInfo when the segment is finished
 * (or a failure). Frame times are stretched or compressed by the speed mode; the sound keeps its
 * real time.
 */
public class MediaRecorder implements VideoEncoder.OnEncodingListener {

    private static final String TAG = "MediaRecorder";

    private final String mPath;
    private final OnRecordStateListener mListener;
    /**
     * Read only by startRecord, so a change made during a recording applies to the next one.
     */
    private boolean mEnableAudio = true;
    /**
     * Volatile because it is written on the caller's thread and read on the preview's GL thread
     * and on the video thread.
     */
    private volatile boolean mRecording;
    /**
     * Set once the video side has failed or finished; it lets the audio thread stop waiting for a
     * muxer start that will not come.
     */
    private volatile boolean mVideoEnded;

    private MediaMuxerWrapper mMuxer;
    private HandlerThread mVideoThread;
    private Handler mVideoHandler;
    private VideoEncoder mVideoEncoder;
    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    private ProgramTexture2d mProgram;
    private VideoParams mVideoParams;
    /**
     * -1 until the first frame is drawn; presentation times are scaled by their distance from this
     * frame.
     */
    private long mFirstFrameNs = -1;
    private AudioCapture mAudioCapture;

    public MediaRecorder(String path, OnRecordStateListener listener) {
        mPath = path;
        mListener = listener;
    }

    public void setEnableAudio(boolean enable) {
        mEnableAudio = enable;
    }

    public boolean enableAudio() {
        return mEnableAudio;
    }

    public boolean isRecording() {
        return mRecording;
    }

    public void startRecord(VideoParams videoParams, AudioParams audioParams) {
        // A second start during a recording is ignored.
        if (mRecording) {
            return;
        }
        mVideoParams = videoParams;
        try {
            mMuxer = new MediaMuxerWrapper(mPath);
            // The audio encoder registers with the muxer before the video encoder can start it.
            if (mEnableAudio) {
                mAudioCapture = new AudioCapture(mMuxer);
            }
        } catch (IOException | RuntimeException e) {
            // If the audio encoder fails here, the muxer was never started: stop takes its started
            // count from 0 to -1, and since that is at most 0 and the muxer is not started, it
            // only releases the muxer.
            LogHelper.e(TAG, "start failed: " + e.getMessage());
            if (mMuxer != null) {
                mMuxer.stop();
            }
            notifyFailed();
            return;
        }
        // Every video GL and encoder call happens on this thread, which holds the EGL context that
        // prepareVideo makes current.
        mVideoThread = new HandlerThread(TAG);
        mVideoThread.start();
        mVideoHandler = new Handler(mVideoThread.getLooper());
        // Set before posting, so frames from frameAvailable can queue up behind prepareVideo; the
        // Handler runs them after setup.
        mRecording = true;
        mVideoHandler.post(this::prepareVideo);
        if (mAudioCapture != null) {
            // The audio thread starts at once; its first output format makes it take part in the
            // muxer start handshake.
            mAudioCapture.start();
        }
        if (mListener != null) {
            mListener.onRecordStart();
        }
    }

    /**
     * Runs on the video thread. The EGL context is built from the preview's context in the video
     * params, so the preview texture ids passed to frameAvailable can be drawn here. It renders
     * into the encoder's input surface.
     */
    private void prepareVideo() {
        try {
            mVideoEncoder = new VideoEncoder(mMuxer, mVideoParams, this);
            mEglCore = new EglCore(mVideoParams.getEglContext(), EglCore.FLAG_RECORDABLE);
            mWindowSurface = new WindowSurface(mEglCore, mVideoEncoder.getInputSurface(), true);
            mWindowSurface.makeCurrent();
            mProgram = new ProgramTexture2d();
        } catch (IOException | RuntimeException e) {
            LogHelper.e(TAG, "video setup failed: " + e.getMessage());
            // Clearing mRecording drops later frames, mVideoEnded releases an audio thread that is
            // waiting on the muxer, and requestStop ends the audio loop.
            mRecording = false;
            mVideoEnded = true;
            if (mAudioCapture != null) {
                mAudioCapture.requestStop();
            }
            notifyFailed();
        }
    }

    /** Called on the preview's GL thread with the frame's final 2D texture and its time (ns). */
    public void frameAvailable(final int textureId, final long timestampNs) {
        // Copied to a local because release may null the field from another thread.
        Handler handler = mVideoHandler;
        if (!mRecording || handler == null) {
            return;
        }
        handler.post(() -> drawFrame(textureId, timestampNs));
    }

    private void drawFrame(int textureId, long timestampNs) {
        if (!mRecording || mWindowSurface == null) {
            return;
        }
        // The first frame keeps its own time; every later time is measured from it.
        if (mFirstFrameNs < 0) {
            mFirstFrameNs = timestampNs;
        }
        GLES20.glViewport(0, 0, mVideoParams.getVideoWidth(), mVideoParams.getVideoHeight());
        mProgram.drawFrame(textureId, GlUtil.IDENTITY_MATRIX, GlUtil.IDENTITY_MATRIX);
        SpeedMode speedMode = mVideoParams.getSpeedMode();
        float speed = speedMode != null ? speedMode.getSpeed() : 1f;
        // Example at 2x speed: first frame at 1,000,000,000 ns, this frame at 1,040,000,000 ns;
        // the 40,000,000 ns gap becomes 20,000,000, so the time is 1,020,000,000 ns. At 0.5x the
        // gap would double instead.
        mWindowSurface.setPresentationTime(mFirstFrameNs + (long) ((timestampNs - mFirstFrameNs) / speed));
        mWindowSurface.swapBuffers();
        // A non-blocking drain after each frame passes the finished output to the muxer as it is
        // produced.
        mVideoEncoder.drainEncoder(false);
    }

    @Override
    public void onEncoding(long duration) {
        if (mListener != null) {
            mListener.onRecording(duration);
        }
    }

    /** Ends the segment; each track reports its RecordInfo when its encoder has finished. */
    public void stopRecord() {
        if (!mRecording) {
            return;
        }
        // Cleared first, so frames still queued on the video thread return early in drawFrame;
        // finishVideo is posted behind them.
        mRecording = false;
        if (mAudioCapture != null) {
            // The audio thread notices this flag at its next loop, then sends end of stream and
            // finishes on its own.
            mAudioCapture.requestStop();
        }
        Handler handler = mVideoHandler;
        if (handler != null) {
            handler.post(this::finishVideo);
        }
    }

    private void finishVideo() {
        long duration = 0;
        if (mVideoEncoder != null) {
            try {
                // An error during the final drain is only logged, so the encoder and the GL
                // objects are still released below.
                mVideoEncoder.drainEncoder(true);
            } catch (RuntimeException e) {
                LogHelper.e(TAG, "drain failed: " + e.getMessage());
            }
            // Read before release, which discards the encoder.
            duration = mVideoEncoder.getDuration();
            mVideoEncoder.release();
            mVideoEncoder = null;
        }
        releaseGl();
        // Set after the GL teardown; an audio thread still waiting for the muxer start sees it and
        // gives up.
        mVideoEnded = true;
        if (mListener != null) {
            // Both tracks report the same file path and differ only by MediaType.
            mListener.onRecordFinish(new RecordInfo(mPath, MediaType.VIDEO, duration));
        }
    }

    private void releaseGl() {
        if (mProgram != null) {
            mProgram.release();
            mProgram = null;
        }
        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }
    }

    /**
     * quitSafely lets messages already posted, including finishVideo from stopRecord, run before
     * the looper ends.
     */
    public void release() {
        stopRecord();
        HandlerThread thread = mVideoThread;
        if (thread != null) {
            thread.quitSafely();
            mVideoThread = null;
            mVideoHandler = null;
        }
    }

    private void notifyFailed() {
        if (mListener != null) {
            mListener.onRecordFailed();
        }
    }

    /**
     * The microphone track: 44.1 kHz mono PCM from AudioRecord, encoded to AAC on its own thread
     * and written to the shared muxer with the same start handshake as the video encoder.
     */
    private final class AudioCapture extends Thread {
        /**
         * 44.1 kHz mono PCM, AAC at 64 kbit/s; codec calls wait up to 10 ms each.
         */
        private static final int SAMPLE_RATE = 44100;
        private static final int BIT_RATE = 64000;
        private static final long TIMEOUT_US = 10000;

        private final MediaMuxerWrapper mAudioMuxer;
        private final MediaCodec mCodec;
        private final MediaCodec.BufferInfo mInfo = new MediaCodec.BufferInfo();
        private volatile boolean mStopRequested;
        /**
         * Stays -1 unless addTrack succeeded; the finally block stops the muxer only in that case.
         */
        private int mTrackIndex = -1;
        private boolean mMuxerStarted;
        private long mFirstPtsUs = -1;
        private long mLastPtsUs;

        AudioCapture(MediaMuxerWrapper muxer) throws IOException {
            super("MediaRecorder-audio");
            mAudioMuxer = muxer;
            // Registering in the constructor means the muxer counts the audio track before the
            // video thread can start it.
            muxer.addEncoder();
            MediaFormat format = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, SAMPLE_RATE, 1);
            format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
            format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
            mCodec = MediaCodec.createEncoderByType(MediaFormat.MIMETYPE_AUDIO_AAC);
            mCodec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        }

        void requestStop() {
            mStopRequested = true;
        }

        @SuppressLint("MissingPermission")
        @Override
        public void run() {
            int minBuffer = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            AudioRecord record = null;
            try {
                record = new AudioRecord(AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                        AudioFormat.ENCODING_PCM_16BIT, Math.max(minBuffer, 4096) * 2);
                if (record.getState() != AudioRecord.STATE_INITIALIZED) {
                    throw new IllegalStateException("microphone unavailable");
                }
                // The codec starts before the microphone, so the first chunk read can be queued at
                // once.
                mCodec.start();
                record.startRecording();
                byte[] pcm = new byte[Math.max(minBuffer, 4096)];
                while (!mStopRequested) {
                    int read = record.read(pcm, 0, pcm.length);
                    if (read > 0) {
                        queue(pcm, read, false);
                    }
                    drain(false);
                }
                // An empty buffer carries the end-of-stream flag, and drain(true) then runs until
                // the codec returns that flag.
                queue(pcm, 0, true);
                drain(true);
            } catch (RuntimeException e) {
                LogHelper.e(TAG, "audio failed: " + e.getMessage());
                // The finally block still frees the microphone, codec and muxer before this
                // return; no audio RecordInfo is sent on failure.
                notifyFailed();
                return;
            } finally {
                if (record != null) {
                    try {
                        record.stop();
                    } catch (IllegalStateException ignored) {
                    }
                    record.release();
                }
                try {
                    mCodec.stop();
                } catch (IllegalStateException ignored) {
                }
                mCodec.release();
                // A set track index means start was called on the muxer, so this stop balances it.
                if (mTrackIndex >= 0) {
                    mAudioMuxer.stop();
                }
            }
            // The span between the first and last written sample times, in microseconds; 0 when
            // nothing was written.
            long duration = mFirstPtsUs < 0 ? 0 : mLastPtsUs - mFirstPtsUs;
            if (mListener != null) {
                mListener.onRecordFinish(new RecordInfo(mPath, MediaType.AUDIO, duration));
            }
        }

        private void queue(byte[] pcm, int length, boolean endOfStream) {
            int index = mCodec.dequeueInputBuffer(TIMEOUT_US);
            // During normal recording, a chunk for which no input buffer frees within 10 ms is not
            // queued. For end of stream the loop drains output until a buffer frees, so the flag
            // is always delivered.
            while (index < 0 && endOfStream) {
                drain(false);
                index = mCodec.dequeueInputBuffer(TIMEOUT_US);
            }
            if (index < 0) {
                return;
            }
            ByteBuffer input = mCodec.getInputBuffer(index);
            if (input == null) {
                return;
            }
            input.clear();
            input.put(pcm, 0, length);
            // Stamped with the wall clock at queue time, which is why the sound keeps real time
            // whatever the speed mode.
            mCodec.queueInputBuffer(index, 0, length, System.nanoTime() / 1000,
                    endOfStream ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
        }

        private void drain(boolean endOfStream) {
            while (true) {
                int index = mCodec.dequeueOutputBuffer(mInfo, TIMEOUT_US);
                // With end of stream pending, the loop keeps polling instead of returning.
                if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                    if (!endOfStream) {
                        return;
                    }
                } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                    // Arrives once, before the first encoded sample. If the video encoder has not
                    // started the muxer yet, the thread waits on the muxer's monitor, which start
                    // wakes with notifyAll. It checks every 100 ms and gives up once video has
                    // ended.
                    mTrackIndex = mAudioMuxer.addTrack(mCodec.getOutputFormat());
                    if (!mAudioMuxer.start()) {
                        synchronized (mAudioMuxer) {
                            while (!mAudioMuxer.isStarted()) {
                                if (mVideoEnded) {
                                    // Returning here leaves mMuxerStarted false, so later samples
                                    // are released without being written.
                                    return;
                                }
                                try {
                                    mAudioMuxer.wait(100);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                    return;
                                }
                            }
                        }
                    }
                    mMuxerStarted = true;
                } else if (index >= 0) {
                    ByteBuffer output = mCodec.getOutputBuffer(index);
                    // Codec config data is not written as a sample; it reaches the muxer through
                    // the output format given to addTrack.
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                        mInfo.size = 0;
                    }
                    if (mInfo.size != 0 && mMuxerStarted && output != null) {
                        // Sample times must grow for the muxer.
                        if (mInfo.presentationTimeUs <= mLastPtsUs) {
                            // Example: last time 5000 µs and a new sample at 5000 µs gives 5001
                            // µs.
                            mInfo.presentationTimeUs = mLastPtsUs + 1;
                        }
                        if (mFirstPtsUs < 0) {
                            mFirstPtsUs = mInfo.presentationTimeUs;
                        }
                        mLastPtsUs = mInfo.presentationTimeUs;
                        // Limits the buffer to the bytes that hold this sample before it is
                        // written.
                        output.position(mInfo.offset);
                        output.limit(mInfo.offset + mInfo.size);
                        mAudioMuxer.writeSampleData(mTrackIndex, output, mInfo);
                    }
                    mCodec.releaseOutputBuffer(index, false);
                    // The end-of-stream sample ends the final drain.
                    if ((mInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                        return;
                    }
                }
            }
        }
    }
}
