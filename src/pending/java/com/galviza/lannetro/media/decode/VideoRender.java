/*
 * Runs a VideoDecoder on its own Looper thread so that every decoder call happens on that single
 * thread. The constructor starts the thread and blocks until the thread has built its handler. The
 * public methods post message codes that VideoDecodeHandler maps to decoder calls in posting
 * order. onPrepare must be posted first, because the decoder object is created only by the prepare
 * message. release posts a quit message, which releases the decoder and ends the looper.
 */
package com.galviza.lannetro.media.decode;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Surface;

import com.galviza.lannetro.media.utils.RenderEnum;
import com.galviza.lannetro.effect.log.LogHelper;

import java.lang.ref.WeakReference;
import java.util.Objects;

/**
 * 视频 解码
 */
public final class VideoRender implements Runnable {
    private static final String TAG = "VideoRender";

    private final Object mReadyFence = new Object(); // guards ready/running
    private final Surface mSurface;

    private final String mVideoPath;
    private final IDecoderListener mIDecoderListener;
    private final RenderEnum mRender;
    private boolean mReady;
    private boolean mRunning;
    private VideoDecodeHandler mHandler;

    private VideoDecoder mVideoDecoder;


    public VideoRender(Surface surface, String path,
                       IDecoderListener decoderListener, RenderEnum render) {

        this.mSurface = surface;
        this.mVideoPath = path;
        this.mIDecoderListener = decoderListener;
        this.mRender = render;
        synchronized (mReadyFence) {
            if (mRunning) {
                LogHelper.w(TAG, "VideoRender thread already running");
                return;
            }
            mRunning = true;
            new Thread(this, TAG).start();
            // Looping on mReady covers spurious wakeups, and interrupts are ignored, so the
            // constructor returns only after run has created mHandler.
            while (!mReady) {
                try {
                    mReadyFence.wait();
                } catch (InterruptedException ie) {
                    // ignore
                }
            }
        }
    }

    @Override
    public void run() {
        // A Looper must exist on this thread before the handler is built, since the handler binds
        // to the current thread's looper.
        Looper.prepare();
        synchronized (mReadyFence) {
            mHandler = new VideoDecodeHandler(this);
            mReady = true;
            mReadyFence.notify();
        }
        // Blocks here handling messages until MSG_QUIT quits the looper.
        Looper.loop();

        LogHelper.d(TAG, "Video decode thread exiting");
        synchronized (mReadyFence) {
            // Cleared after the loop ends, so a later release finds no handler and does nothing.
            mReady = mRunning = false;
            mHandler = null;
        }
    }

    public void release() {
        if (mHandler != null) {
            mHandler.sendMessage(mHandler.obtainMessage(MSG_QUIT));
        }
    }

    // runs on decoder thread
    private void onPrepareDecoder() {
        // The prepare result is not checked; failures reach the caller only through the listener's
        // onFailed.
        mVideoDecoder = new VideoDecoder(mSurface, mIDecoderListener, mVideoPath,mRender);
        mVideoDecoder.prepare();
    }


    // runs on decoder thread
    private void onStartDecoder() {
        // The input loop runs on the decoder's own HandlerThread, so this thread returns at once
        // and stays free for frame messages.
        mVideoDecoder.start();
    }

    private void onFrameAvailable() {

        // Blocks this thread until the codec yields one output buffer, so frame messages queued
        // behind it wait.
        mVideoDecoder.frameAvailable();
    }

    private void onStopDecoder() {
        mVideoDecoder.stop();
    }

    private void onReleaseDecoder() {
        mVideoDecoder.release();
    }

    /**
     * Handler message codes.
     */
    private static final int MSG_PREPARE_DECODER = 0;
    private static final int MSG_START_DECODER = 1;
    private static final int MSG_STOP_DECODER = 2;
    private static final int MSG_FRAME_AVAILABLE = 3;
    private static final int MSG_QUIT = 4;

    /**
     * mHandler is set only while the thread is running, so these posting methods rely on it being
     * alive.
     */
    public void frameAvailable(){
        mHandler.sendMessage(mHandler.obtainMessage(MSG_FRAME_AVAILABLE));
    }

    public void onPrepare() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_PREPARE_DECODER));
    }

    public void onStart() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_START_DECODER));
    }

    public void onStop() {
        mHandler.sendMessage(mHandler.obtainMessage(MSG_STOP_DECODER));
    }

    /**
     * Handles decoder state change requests.  The handler is created on the decoder thread.
     */
    private static class VideoDecodeHandler extends Handler {
        /**
         * Held weakly so pending messages do not keep the render alive; if it has been collected,
         * messages are dropped with a warning.
         */
        private final WeakReference<VideoRender> mWeakRecorder;

        public VideoDecodeHandler(VideoRender render) {
            mWeakRecorder = new WeakReference<>(render);
        }


        @Override
        public void handleMessage(Message message) {
            int what = message.what;

            VideoRender renderThread = mWeakRecorder.get();
            if (renderThread == null) {
                LogHelper.w(TAG, "VideoDecodeHandler is null");
                return;
            }

            switch (what) {
                case MSG_PREPARE_DECODER:
                    renderThread.onPrepareDecoder();
                    break;
                case MSG_START_DECODER:
                    renderThread.onStartDecoder();
                    break;
                case MSG_STOP_DECODER:
                    renderThread.onStopDecoder();
                    break;
                case MSG_FRAME_AVAILABLE:
                    renderThread.onFrameAvailable();
                    break;
                case MSG_QUIT:
                    renderThread.onReleaseDecoder();
                    // quit, rather than quitSafely, discards any messages still queued behind this
                    // one.
                    Objects.requireNonNull(Looper.myLooper()).quit();
                    break;
                default:
                    // An unknown message code throws on the render thread.
                    throw new RuntimeException("Unhandled msg what=" + what);
            }
        }
    }


}
