/*
 * Shared MediaCodec decode skeleton that subclasses fill in with an extractor, format parsing and
 * codec configuration. prepare runs fixed steps in order: file check, subclass check, extractor,
 * duration and subclass params, codec creation and start, then render setup. Any failing step
 * calls onFailed and returns false, and only full success reports onPrepared with a DecodeInfo.
 * start posts an input loop to a dedicated HandlerThread that feeds samples until input
 * end-of-stream or stop. Output is drained separately by frameAvailable on the caller's thread,
 * which releases one output buffer per call and reports onFinished at output end-of-stream.
 */
package com.galviza.lannetro.media.decode;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;
import android.text.TextUtils;

import com.galviza.lannetro.media.extractor.IExtractor;
import com.galviza.lannetro.media.utils.FileUtil;
import com.galviza.lannetro.media.utils.RenderEnum;
import com.galviza.lannetro.effect.log.LogHelper;

import java.nio.ByteBuffer;

public abstract class BaseDecoder implements IDecoder {

    private final String TAG = "BaseDecoder";

    /**
     * 文件路径
     */
    private final String mFilePath;
    /**
     * 解码器
     */
    protected MediaCodec mMediaCodec = null;
    /**
     * 音视频数据提取器
     */
    protected IExtractor mExtractor = null;

    protected final IDecoderListener mIDecoderListener;
    /**
     * 输入数据 buffer
     */
    protected ByteBuffer mInputBuffers = null;
    protected RenderEnum mRender;
    /**
     * Written by stop, release and frameAvailable and read by the input loop on the HandlerThread,
     * hence volatile.
     */
    private volatile boolean mIsStopRequested = false;

    /**
     * 解码数据缓存 info
     */
    private final MediaCodec.BufferInfo mBufferInfo;
    /**
     * 音视频时长
     */
    protected long mDuration = 0;

    private long mEndPos = 0;

    /**
     * Set once input end-of-stream has been queued and never reset, so a later start posts a loop
     * that exits at once.
     */
    private boolean mIsEOS = false;

    protected int mVideoWidth = 0;

    protected int mVideoHeight = 0;

    protected int mFps = 0;
    /**
     * 视频解码开始时间戳
     */
    protected long mStartPresentationTimeUs = 0;
    /**
     * 视频解码结束时间戳
     */
    protected long mEndPresentationTimeUs = 0;

    /**
     * Bound to the HandlerThread made in the constructor; release sets it to null, after which
     * runOnDequeueInputThread does nothing.
     */
    protected Handler mDequeueInputHandler;

    public BaseDecoder(IDecoderListener decoderListener, String path, RenderEnum render) {
        this.mIDecoderListener = decoderListener;
        this.mFilePath = path;
        this.mRender = render;

        mBufferInfo = new MediaCodec.BufferInfo();
        // Each decoder owns this thread from construction until release quits its looper.
        HandlerThread dequeuunhandlerThread = new HandlerThread(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        dequeuunhandlerThread.start();
        mDequeueInputHandler = new Handler(dequeuunhandlerThread.getLooper());

    }

    @Override
    public boolean prepare() {
        LogHelper.d(TAG, "prepare");

        if (TextUtils.isEmpty(mFilePath) || !FileUtil.isFileExists(mFilePath)) {
            LogHelper.d(TAG, "prepare: file not exist : " + mFilePath);
            onFailed();
            return false;
        }
        if (!check()) {
            LogHelper.d(TAG, "prepare: check fail");
            onFailed();
            return false;
        }

        mExtractor = initExtractor(mFilePath);
        // initParams and initCodec both read the extractor's format, so a missing format must fail
        // here first.
        if (mExtractor == null || mExtractor.getFormat() == null) {
            LogHelper.d(TAG, "prepare: check mExtractor fail");
            onFailed();
            return false;
        }

        // initParams runs before initCodec so subclass fields such as width and height are set
        // before the codec is configured.
        if (!initParams()) {
            LogHelper.d(TAG, "prepare: initParams fail");
            onFailed();
            return false;
        }
        if (!initCodec()) {
            LogHelper.d(TAG, "prepare: initCodec fail");
            onFailed();
            return false;
        }

        if (!initRender()) {
            LogHelper.d(TAG, "prepare: initRender fail");
            onFailed();
            return false;
        }

        if (mIDecoderListener != null) {
            mIDecoderListener.onPrepared(mRender, new DecodeInfo(mDuration, mVideoWidth, mVideoHeight, mFps));
        }
        return true;
    }

    @Override
    public void start() {
        LogHelper.d(TAG, "start: ");
        // Clearing the flag lets start resume after stop, though the loop still will not run once
        // mIsEOS is true.
        mIsStopRequested = false;
        // The loop repeats until input EOS, stop() or a failure; a null return slot simply retries
        // after the 1 ms dequeue timeout.
        runOnDequeueInputThread(() ->{
            // 开始解码
            while (!mIsEOS && !mIsStopRequested) {
                try {
                    // dequeueInputDecoder returns true only after queuing the end-of-stream
                    // buffer; a missing input slot returns false and retries.
                    mIsEOS = dequeueInputDecoder();
                } catch (Exception e) {
                    e.printStackTrace();
                    if(mIDecoderListener != null) {
                        mIDecoderListener.onFailed();
                    }
                    // An exception ends the loop without setting the stop flag, so frameAvailable
                    // can still be called afterwards.
                    break;
                }
            }
        });
    }

    @Override
    public void stop() {
        LogHelper.d(TAG, "stop: ");
        // Only raises the flag: the input loop exits on its next check, and the codec and
        // extractor stay alive until release.
        mIsStopRequested = true;
    }

    @Override
    public void release() {
        LogHelper.d(TAG, "release: ");
        mIsStopRequested = true;
        if (mMediaCodec != null) {
            mMediaCodec.stop();
            mMediaCodec.release();
            mMediaCodec = null;
        }
        if (mExtractor != null) {
            mExtractor.stop();
            mExtractor = null;
        }
        if (mDequeueInputHandler != null){
            // Quitting the looper ends the input thread, and removing callbacks drops any loop
            // runs still queued.
            mDequeueInputHandler.getLooper().quitSafely();
            mDequeueInputHandler.removeCallbacksAndMessages(null);
            mDequeueInputHandler = null;
        }
    }


    protected void runOnDequeueInputThread(Runnable runnable) {
        if (mDequeueInputHandler != null) {
            mDequeueInputHandler.post(runnable);
        }
    }


    @Override
    public void frameAvailable() {
        if(mIsStopRequested) {
            LogHelper.d(TAG,"decode EOS");
            return;
        }
        boolean doRender = true;
        while(doRender) {
            int outputBufferIndex = dequeueOutputDecoder();
            if (outputBufferIndex < 0) {
                // 暂无输出，继续等待
            }else{
                LogHelper.d(TAG, "surface decoder given buffer " + outputBufferIndex +
                        " (size = " + mBufferInfo.size + ")");
                // Positive-only, so an end-of-stream buffer stamped 0 does not overwrite the last
                // real frame time reported to onFinished.
                if(mBufferInfo.presentationTimeUs > 0)
                    mEndPresentationTimeUs = mBufferInfo.presentationTimeUs;
                // Render is true only for non-empty buffers; with a surface-configured codec this
                // draws the frame, while the empty end-of-stream buffer is just returned.
                mMediaCodec.releaseOutputBuffer(outputBufferIndex, mBufferInfo.size != 0);
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    LogHelper.d(TAG,"output EOS");
                    mIsStopRequested = true;
                    doRender = false;
                    if(mIDecoderListener != null) {
                        mIDecoderListener.onFinished(mRender,mEndPresentationTimeUs);
                    }
                }
                doRender = false;
            }
        }
    }

    /**
     * 检查子类参数
     *
     * @return 检查结果
     */
    abstract boolean check();

    /**
     * 初始化读取音视频文件的对应的提取器
     *
     * @return IExtractor
     */
    abstract IExtractor initExtractor(String path);

    /**
     * 初始化子类自己需要的参数
     */
    abstract void initSpecParams(MediaFormat format);


    /**
     * Must call configure on the codec and return false to fail prepare; initCodec starts the
     * codec afterwards.
     */
    abstract boolean configCodec(MediaCodec mediaCodec, MediaFormat format);

    /**
     * 初始化渲染器
     */
    abstract boolean initRender();

    /**
     * 读取数据
     */
    public abstract int readBuffer(ByteBuffer byteBuffer);

    /** 向解码器送入一帧数据，到达末尾时返回 true */
    private boolean dequeueInputDecoder() {

        // 输入缓冲区索引
        int inputIndex = mMediaCodec.dequeueInputBuffer(1000);
        // Negative when no input slot frees within the 1000 µs timeout; the caller's loop simply
        // asks again.
        if (inputIndex < 0) {
            return false;
        }
        mInputBuffers = mMediaCodec.getInputBuffer(inputIndex);

        int sampleSize = mExtractor.readBuffer(mInputBuffers);
        LogHelper.d(TAG, "pushBufferToDecoder sampleSize: " + sampleSize);
        // A negative read means the extractor has no more samples, so an empty buffer carrying the
        // end-of-stream flag is queued instead.
        if (sampleSize < 0) {
            mMediaCodec.queueInputBuffer(inputIndex, 0, 0, 0,
                    MediaCodec.BUFFER_FLAG_END_OF_STREAM);
            // 传入 EOS，仍需输出，此时不做处理
            LogHelper.d(TAG, "sent input EOS");
            return true;
        } else {
            long timestamp = mExtractor.getCurrentTimestamp();
            mMediaCodec.queueInputBuffer(inputIndex, 0, sampleSize, timestamp, 0);
            // The first non-zero sample time becomes the progress origin.
            if(mStartPresentationTimeUs == 0) {
                mStartPresentationTimeUs = timestamp;
            }
            if (mIDecoderListener != null) {
                // Duration is treated as seconds and scaled to µs: with mDuration 10, start 0 and
                // timestamp 2,500,000, progress is 2.5e6 * 100 / 1e7 = 25.
                int progress = (int) ((timestamp - mStartPresentationTimeUs) * 100.0f / (mDuration * 1000 * 1000));
                mIDecoderListener.onProgress(mRender, progress);
                LogHelper.d(TAG, "decode progress: " + progress);
            }
        }
        return false;
    }

    /** 取队列输出 */
    private int dequeueOutputDecoder() {
        int outputIndex = mMediaCodec.dequeueOutputBuffer(mBufferInfo, 1000);
        // These informational codes are negative and returned unchanged, so frameAvailable keeps
        // waiting.
        if (outputIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet
            LogHelper.d(TAG, "no output from decoder available");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            LogHelper.d(TAG, "decoder output buffers changed");
        } else if (outputIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            try {
                MediaFormat newFormat = mMediaCodec.getOutputFormat();
                LogHelper.d(TAG, "decoder output format changed: " + newFormat);
            } catch (Exception e) {
                LogHelper.e(TAG, "getOutputFormat: " + e.getMessage());
            }
        } else if (outputIndex < 0) {
            // Any other negative code reports failure and then throws to frameAvailable's caller.
            onFailed();
            throw new RuntimeException(
                    "unexpected result from decoder.dequeueOutputBuffer: " + outputIndex);
        }
        return outputIndex;
    }

    private boolean initCodec() {
        try {
            // 获取文件类型
            String type = mExtractor.getFormat().getString(MediaFormat.KEY_MIME);
            LogHelper.d(TAG, "initCodec codec type: " + type);
            // The decoder is chosen from the track's MIME type; creation or configure errors are
            // caught below and turn into a false return.
            mMediaCodec = MediaCodec.createDecoderByType(type);
            if (!configCodec(mMediaCodec, mExtractor.getFormat())) {
                LogHelper.d(TAG, "initCodec configCodec: ");
                return false;
            }

            // MediaCodec must be configured before start, which is why start follows configCodec.
            mMediaCodec.start();
        } catch (Exception e) {
            LogHelper.d(TAG, "initCodec exception: " + e.getMessage());
            return false;
        }
        return true;
    }

    /**
     * 初始化参数
     */
    private boolean initParams() {
        try {
            // 解析音视频参数
            MediaFormat mediaFormat = mExtractor.getFormat();
            // KEY_DURATION is in µs, so 10,500,000 becomes 10500 ms; VideoDecoder's
            // initSpecParams, called next, replaces it with seconds.
            mDuration = mediaFormat.getLong(MediaFormat.KEY_DURATION) / 1000;
            if (mEndPos == 0)
                mEndPos = mDuration;
            initSpecParams(mediaFormat);

        } catch (Exception e) {
            // A missing duration key throws, which fails prepare.
            return false;
        }
        return true;
    }

    @Override
    public MediaFormat getMediaFormat() {
        if (mExtractor != null) {
            return mExtractor.getFormat();
        }
        return null;
    }

    @Override
    public long getDuration() {
        return mDuration;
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
    public int getTrack() {
        if (mExtractor != null) {
            return mExtractor.getTrack();
        }
        return -1;
    }

    public long getCurTimeStamp() {
        // Time of the last dequeued output buffer, converted from µs to ms.
        return mBufferInfo.presentationTimeUs / 1000;
    }

    protected void onFailed() {
        if (mIDecoderListener != null) {
            mIDecoderListener.onFailed();
        }
    }

    public long getSampleFlag(){
        // mExtractor is null before prepare and after release, so this and getCurrentTimestamp
        // need a prepared decoder.
        return mExtractor.getSampleFlag();
    }

    public long getCurrentTimestamp() {
        return mExtractor.getCurrentTimestamp();
    }
}
