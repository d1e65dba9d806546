/*
 * Produces a video by decoding merge.mp4 from the given folder onto an external OES texture,
 * passing each frame through an animation provider, and drawing the result into the input surface
 * of an encoder that also receives an audio file. Work runs on the recorder's own handler thread:
 * startRecorder queues initialization, each decoded frame queues an update, and stop or release
 * queue teardown. The EGL context is made current on that thread and used there for texture
 * creation, drawing and teardown. Per frame, progress is sent to the listener as a percentage of
 * the provider's total frame count. On success the listener gets the video path and any saved
 * snapshot path; on failure it gets a negative code.
 */
package com.galviza.lannetro.mv.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.component.OnMovieStateListener;
import com.galviza.lannetro.mv.core.OnMvListener;
import com.galviza.lannetro.mv.core.OnRecordListener;
import com.galviza.lannetro.mv.decoder.MvVideoDecoder;
import com.galviza.lannetro.mv.decoder.OnDecodeListener;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.mv.media.MvMediaEncoder;
import com.galviza.lannetro.mv.opengl.GLImageTexture2d;
import com.galviza.lannetro.mv.opengl.GLImageTextureOES;
import com.galviza.lannetro.mv.render.FrameCallback;
import com.galviza.lannetro.mv.render.GLAnimationProvider;
import com.galviza.lannetro.media.utils.FileUtil;
import com.galviza.lannetro.mv.utils.SDCardUtil;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;
import com.galviza.lannetro.tool.utils.BitmapUtil;
import com.galviza.lannetro.tool.utils.Rotation;
import com.galviza.lannetro.tool.utils.TextureRotationUtil;

import java.io.FileNotFoundException;
import java.util.List;

/**
 * Serves as its own handler thread and handler callback, and receives frame-available events from
 * the decode SurfaceTexture, snapshot bitmaps from the animation provider, and decoder callbacks.
 */
public class MvMediaRecorder extends HandlerThread implements Handler.Callback, SurfaceTexture.OnFrameAvailableListener,
        FrameCallback, OnDecodeListener {

    private final static String TAG = "MvMediaRecorder";
    private static final int MSG_CODEC_INIT = 0;
    private static final int MSG_CODEC_UPDATE = 1;
    private static final int MSG_CODEC_RELEASE = 2;
    private static final int MSG_CODEC_STOP = 3;

    /**
     * Timestamp of the latest latched frame, in nanoseconds as SurfaceTexture.getTimestamp returns
     * it, handed to the EGL surface before each swap.
     */
    private long pts;

    private final static int RENDER_PROGRESS = 100;
    private int mCurrentFrame = 0; //current frame index
    /**
     * Divisor of the progress percentage, so it must be non-zero once frames start arriving.
     */
    private int mTotalFrames; // total frame
    private int mFrameRate=30; //current fps

    /**
     * Kept at identity and passed to both draw passes, so frames are drawn with no extra
     * transform.
     */
    private final float[] mMvpMatrix = new float[16];
    private final Context mContext;
    private final Handler mHandler;
    private OnRecordListener mOnRecordListener;
    private String mOutputFile;
    private MvVideoDecoder mVideoDecoder;
    private MvMediaEncoder mMvMediaEncoder;
    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    /**
     * Gates per-frame work: set when decoding starts, and cleared on stop so update messages still
     * in the queue return early; volatile because startAvailable may also run from the
     * movie-prepared callback.
     */
    private volatile boolean mEnableRecorder;
    /**
     * Size of the encoded output, taken from the animation provider; the final on-screen draw uses
     * it.
     */
    private int mLayerWidth;
    private int mLayerHeight;
    /**
     * Decoded video size reported by the decoder; prepareAnimation rejects a zero value.
     */
    private int mVideoWidth;
    private int mVideoHeight;
    private Surface mVideoSurface;
    private int mVideoSurfaceTextureId;
    private SurfaceTexture mVideoSurfaceTexture;
    private GLImageTexture2d mProgramTexture2d;
    private GLImageTextureOES mProgramTextureOES;
    private FrameBuffer mInputFramebuffer;
    private FramebufferCache mFramebufferCache;
    private final String mFolder;
    private final List<String> mBitmaps;
    private GLAnimationProvider mGLAnimationProvider;
    /**
     * Path of the latest bitmap saved from the animation provider; null until one arrives, then
     * reported with the video on success and deleted on stop.
     */
    private String mOutputExtension;
    /**
     * True only through the music constructor: audio then comes from musicPath with the given time
     * range, and decoding waits for the provider's prepared callback instead of starting at the
     * end of onInit.
     */
    private boolean movieMode = false;
    private String musicPath;
    private long audioStartTime;
    private long audioEndTime;
    private long audioSourceTime;
    private OnMvListener onMvListener;
    private long preTimeStamp;
    private long currentTimeStamp;
    /**
     * Registered on the animation provider only in movie mode, where it is the point that starts
     * decoding.
     */
    private final OnMovieStateListener mOnMovieStateListener = new OnMovieStateListener() {
        @Override
        public void moviePrepareSucess() {
            if (onMvListener != null) {
                onMvListener.onPlayerPrepared();
            }
            // Fails with -15, the same code the non-movie start path uses in onInit.
            if (!MvMediaRecorder.this.startAvailable()) {
                LogHelper.e(TAG, "startAvailable failed !!!");
                MvMediaRecorder.this.onFailed(-15);
            }
        }

        @Override
        public void movieRelease() {
            if (onMvListener != null) {
                onMvListener.onPlayerReleased();
            }
        }
    };


    /**
     * The thread is started before the handler is built because getLooper waits for the running
     * thread's looper; audio comes from bg.mp3 in the folder, with the audio time fields left at
     * zero.
     */
    public MvMediaRecorder(Context context, String folder, List<String> bitmaps) {
        super(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        super.start();
        mContext = context;
        mFolder = folder;
        mBitmaps = bitmaps;
        Matrix.setIdentityM(mMvpMatrix, 0);
        mHandler = new Handler(getLooper(), this);
        movieMode = false;
    }

    /**
     * Movie mode: the audio path and time range are passed to the encoder, and onMvListener hears
     * when the provider's player is prepared and released.
     */
    public MvMediaRecorder(Context context, String folder, String musicPath,
                           long startTime, long endTime, long sourceTime, List<String> bitmaps, OnMvListener onMvListener) {
        super(TAG, Process.THREAD_PRIORITY_URGENT_AUDIO);
        super.start();
        mContext = context;
        mFolder = folder;
        mBitmaps = bitmaps;
        audioStartTime = startTime;
        audioEndTime = endTime;
        audioSourceTime = sourceTime;
        this.musicPath = musicPath;
        this.onMvListener = onMvListener;
        movieMode = true;
        Matrix.setIdentityM(mMvpMatrix, 0);
        mHandler = new Handler(getLooper(), this);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_CODEC_INIT:
                onInit();
                break;
            case MSG_CODEC_UPDATE:
                updateTexImage();
                break;
            case MSG_CODEC_RELEASE:
                onRelease();
                // quitSafely lets messages that are already due finish, then stops the looper and
                // ends the thread.
                this.getLooper().quitSafely();
                break;
            case MSG_CODEC_STOP:
                // Cleared first so any queued update message stops at its early return instead of
                // drawing into a stopping encoder.
                mEnableRecorder = false;
                if (mVideoDecoder != null) {
                    mVideoDecoder.stop();
                }
                if (mMvMediaEncoder != null) {
                    mMvMediaEncoder.stopRecord();
                }
                // Release is queued behind this message. The output video and snapshot files are
                // then deleted, so stopping discards the result rather than reporting success.
                mHandler.sendEmptyMessage(MSG_CODEC_RELEASE);
                FileUtil.deleteFile(mOutputFile);
                FileUtil.deleteFile(mOutputExtension);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Order matters: the encoder needs the layer size and frame rate, EGL wraps the encoder's
     * input surface, textures need a current context, and the decoder writes into the surface made
     * in onInitRender. Each stage maps to a failure code: -2 animation, -4 encoder, -5 EGL, -6
     * render, -13 decoder, -14 animation setup, -15 start.
     */
    private void onInit() {
        if (!onInitAnimation()) {
            LogHelper.e(TAG, "InitAnimation failed !!!");
            onFailed(-2);
            return;
        }

        if (!onInitMvRecorder()) {
            LogHelper.e(TAG, "InitMvRecorder failed !!!");
            onFailed(-4);
            return;
        }

        if (!onInitEgl()) {
            LogHelper.e(TAG, "InitEgl failed !!!");
            onFailed(-5);
            return;
        }

        if (!onInitRender()) {
            LogHelper.e(TAG, "InitRender failed !!!");
            onFailed(-6);
            return;
        }
        if (!onInitDecoder()) {
            LogHelper.e(TAG, "InitDecoder failed !!!");
            onFailed(-13);
            return;
        }
        if (!prepareAnimation()) {
            LogHelper.e(TAG, "prepareAnimation failed !!!");
            onFailed(-14);
            return;
        }

        if (!movieMode) {
            if (!startAvailable()) {
                LogHelper.e(TAG, "startAvailable failed !!!");
                onFailed(-15);
            }
        }

        // Created after decoding starts; this is possible because frame updates arrive as
        // messages, which this thread handles only after onInit returns.
        mFramebufferCache = new FramebufferCache();
    }

    private boolean onInitAnimation() {
        try {
            mGLAnimationProvider = new GLAnimationProvider(mContext, mFolder, mBitmaps);
            mLayerWidth = mGLAnimationProvider.getLayerWidth();
            mLayerHeight = mGLAnimationProvider.getLayerHeight();
            mTotalFrames = mGLAnimationProvider.getTotalFrame();
            mFrameRate = mGLAnimationProvider.getFrameRate();
            if (movieMode) {
                mGLAnimationProvider.setMovieStateListener(mOnMovieStateListener);
            }

            LogHelper.d(TAG, "layout width = " + mLayerWidth
                    + ", layout height = " + mLayerHeight
                    + ", total frames = " + mTotalFrames
                    + ", frame rate = " + mFrameRate);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            LogHelper.e(TAG, "FileNotFoundException");
            return false;
        }
        return true;
    }

    private boolean onInitDecoder() {
        try {
            // Decodes into mVideoSurface, so onInitRender must have run before this.
            mVideoDecoder = new MvVideoDecoder(mVideoSurface, mFolder + "merge.mp4", this);
            if (!mVideoDecoder.prepare()) {
                LogHelper.e(TAG, "VideoDecoder prepare error !!!");
                return false;
            }
            mVideoWidth = mVideoDecoder.getWidth();
            mVideoHeight = mVideoDecoder.getHeight();
            LogHelper.d(TAG, "video width = " + mVideoWidth + " video height = " + mVideoHeight);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    private boolean onInitEgl() {
        if (mMvMediaEncoder == null) {
            LogHelper.e(TAG, "MvMediaEncoder is null");
            return false;
        }
        if (mMvMediaEncoder.getInputSurface() == null) {
            LogHelper.e(TAG, "InputSurface is null");
            return false;
        }
        // flag 1: recordable surface for the encoder input
        mEglCore = new EglCore(null, 1);
        mWindowSurface = new WindowSurface(mEglCore, mMvMediaEncoder.getInputSurface(), true);
        // Binds the context to this handler thread; later texture creation and drawing depend on
        // it being current here.
        mWindowSurface.makeCurrent();
        return mWindowSurface != null;
    }

    private boolean onInitMvRecorder() {
        // Without an existing audio file the encoder is never created and init fails with -4.
        String audioPath = movieMode ? musicPath : mFolder + "bg.mp3";
        if (!FileUtil.isFileExists(audioPath)) {
            LogHelper.e(TAG, "Audio file not Exists");
            return false;
        }
        try {
            mOutputFile = SDCardUtil.getVideoPath(mContext);
            // Sized by layer dimensions and frame rate from the animation provider, so
            // onInitAnimation must run first.
            mMvMediaEncoder = new MvMediaEncoder(mOutputFile, audioPath, audioStartTime, audioEndTime, audioSourceTime, mLayerWidth, mLayerHeight, mFrameRate, movieMode);
            mMvMediaEncoder.startRecord();
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "MvMediaEncoder failed");
            return false;
        }
        return true;
    }


    private boolean onInitRender() {
        // The decoder's frames land in this external OES texture through the SurfaceTexture and
        // Surface built on it.
        mVideoSurfaceTextureId = GlUtil.getExternalOESTextureID();
        mVideoSurfaceTexture = new SurfaceTexture(mVideoSurfaceTextureId);
        mVideoSurface = new Surface(mVideoSurfaceTexture);
        mVideoSurfaceTexture.setOnFrameAvailableListener(this);

        mProgramTextureOES = new GLImageTextureOES(false);
        mProgramTextureOES.updateTexCoordArray(
                TextureRotationUtil.getRotation(Rotation.NORMAL.asInt(), false, false));
        mProgramTexture2d = new GLImageTexture2d();

        mInputFramebuffer = new FrameBuffer(mVideoWidth, mVideoHeight, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, true, null, true, mVideoSurfaceTextureId);
        return true;
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // This callback may arrive off the handler thread, so it only posts a message; the GL work
        // in updateTexImage then runs on the thread where the context is current.
        Message.obtain(mHandler, MSG_CODEC_UPDATE).sendToTarget();
    }

    @Override
    public void onPrepared() {

    }

    @Override
    public void isFirstFrameFinish(int layerPos) {

    }

    @Override
    public void setCurrentFramePts(long pts, int layerPos) {

    }

    @Override
    public void onFailed(int errorCode) {
        if (mOnRecordListener != null) {
            mOnRecordListener.onFailed(errorCode);
        }
    }

    @Override
    public void onFrameCallback(Bitmap bitmap) {
        if (null != bitmap) {
            mOutputExtension = SDCardUtil.getImagePath(mContext);
            BitmapUtil.saveBitmap(mOutputExtension, bitmap);
        }
    }

    /**
     * Programs and the decode texture are deleted before the window surface and EGL core are
     * released, while the context still exists.
     */
    private void onRelease() {
        if (mVideoDecoder != null) {
            mVideoDecoder.release();
            mVideoDecoder = null;
        }
        if (mMvMediaEncoder != null) {
            mMvMediaEncoder.release();
            mMvMediaEncoder = null;
        }
        if (mGLAnimationProvider != null) {
            mGLAnimationProvider.release();
            mGLAnimationProvider = null;
        }
        if (mProgramTextureOES != null) {
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }
        if (mProgramTexture2d != null) {
            mProgramTexture2d.release();
            mProgramTexture2d = null;
        }
        if (mVideoSurfaceTextureId != -1) {
            GlUtil.deleteTextureId(new int[]{mVideoSurfaceTextureId});
            mVideoSurfaceTextureId = -1;
        }
        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }
        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }
        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }
        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        if (mFramebufferCache != null) {
            mFramebufferCache.release();
            mFramebufferCache = null;
        }
        LogHelper.i(TAG, "onRelease");
    }

    public void setRecordListener(OnRecordListener listener) {
        mOnRecordListener = listener;
    }


    /**
     * Stops the decoder and encoder and reports success, but leaves the release to a later release
     * call.
     */
    private void onStopRecord() {
        if (mVideoDecoder != null) {
            mVideoDecoder.stop();
        }

        if (mMvMediaEncoder != null) {
            mMvMediaEncoder.stopRecord();
        }

        if (mOnRecordListener != null) {
            mOnRecordListener.onSuccess(mOutputFile, mOutputExtension);
        }
    }


    private boolean prepareAnimation() {
        // Zero means the decoder reported no frame size, so the animation cannot be sized.
        if (mVideoWidth == 0 || mVideoHeight == 0) {
            return false;
        }
        mGLAnimationProvider.onInitParameters(mBitmaps, mVideoWidth, mVideoHeight);
        mGLAnimationProvider.setFrameCallback(this);
        return true;
    }

    private boolean startAvailable() {
        if (mVideoDecoder == null) {
            return false;
        }
        // Set before starting the decoder so the first frame's update message is not dropped.
        mEnableRecorder = true;
        mVideoDecoder.start();
        // The first call asks for the first frame; its return value is ignored here, unlike in
        // updateFrameProgress.
        mVideoDecoder.frameAvailable();
        return true;
    }
    long startTimeStamp = System.nanoTime() / 1000;
    /**
     * Per-frame pipeline: latch the decoded frame, draw it off-screen, let the animation draw over
     * it for the current frame index, draw the result at layer size into the encoder surface,
     * stamp the time, swap, then ask the encoder to drain.
     */
    private void updateTexImage() {
        if (!mEnableRecorder) {
            LogHelper.e(TAG, "disable recorder");
            return;
        }
        mWindowSurface.makeCurrent();
        // Latches the newest decoded frame into the OES texture; this needs the context made
        // current just above.
        mVideoSurfaceTexture.updateTexImage();
        pts = mVideoSurfaceTexture.getTimestamp();
        FrameBuffer frameBuffer = mProgramTextureOES.drawFrameOffScreen(mFramebufferCache, mInputFramebuffer, mVideoWidth, mVideoHeight, mMvpMatrix);
        frameBuffer = mGLAnimationProvider.processTexture(mFramebufferCache, frameBuffer, mCurrentFrame);
        mProgramTexture2d.drawFrameOnScreen(frameBuffer, mLayerWidth, mLayerHeight, mMvpMatrix);
        mWindowSurface.setPresentationTime(pts);
        mWindowSurface.swapBuffers();
        // Called after swapBuffers so the encoder sees the frame just submitted.
        mMvMediaEncoder.drawFrame(false);
        updateFrameProgress();
    }

    /**
     * Advances the frame count, reports progress, requests the next decoded frame, and paces the
     * loop.
     */
    private void updateFrameProgress() {
        if (mCurrentFrame == 0) {
            preTimeStamp = System.nanoTime() / 1000;
            currentTimeStamp = preTimeStamp;
        }
        currentTimeStamp = System.nanoTime() / 1000;
        mCurrentFrame++;
        // Integer percentage: with 300 total frames, frame 150 gives 50 and frame 300 gives 100,
        // which ends the recording.
        int progress = mCurrentFrame * 100 / mTotalFrames;
        LogHelper.d(TAG, "progress = " + progress);

        if (progress >= 100) {
            LogHelper.d(TAG, "onSuccess");
            onStopRecord();
        } else {
            // Requests the next frame; a true return is handled as the decoder's end of stream and
            // also ends the recording.
            if (mVideoDecoder.frameAvailable()) {
                LogHelper.d(TAG, "output EOS");
                onStopRecord();
            }
        }
        if (mOnRecordListener != null) {
            mOnRecordListener.onProgress(progress);
        }
        try {
            // pace frames to roughly 67 ms apart (values in microseconds)
            if (67_000L - (currentTimeStamp - preTimeStamp) > 5_000L && mCurrentFrame > 1) {
                // Sleeps only when the previous interval was under 62 ms and only from the second
                // frame on: an interval of 20,000 µs gives 47,000 µs left and a sleep of 47 + 6 =
                // 53 ms. The sleep blocks this handler thread, so stop and release messages wait
                // behind it.
                sleep((67_000L - (currentTimeStamp - preTimeStamp)) / 1000 + 6);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // Updated after the sleep but to the value captured before it, so the next interval
        // includes this frame's sleep.
        preTimeStamp = currentTimeStamp;
    }

    /**
     * All setup runs on the handler thread; failures reach the listener instead of the caller.
     */
    public void startRecorder() {
        LogHelper.i(TAG, "startRecorder");
        Message.obtain(mHandler, MSG_CODEC_INIT).sendToTarget();
    }

    /**
     * Stopping discards the output files and then releases the recorder, ending its thread.
     */
    public void stopRecorder() {
        LogHelper.i(TAG, "stopRecorder");
        mHandler.sendEmptyMessage(MSG_CODEC_STOP);
    }


    /**
     * Queues teardown and the looper's quit; any messages posted after that are not handled.
     */
    public void release() {
        mHandler.sendEmptyMessage(MSG_CODEC_RELEASE);
    }
}
