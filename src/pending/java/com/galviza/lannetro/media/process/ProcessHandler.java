/*
 * Builds one MP4 from two source files on its own thread: the camera file and the video file are
 * each played into an external OES texture, drawn offscreen, composited by ProgramTextureMutil
 * onto the encoder's input surface, and the video file's audio samples are copied into the muxer
 * when recording stops. Messages on mHandler fix the order of work: INIT sets up the encoder, EGL,
 * surfaces and decoders, then the second onPrepared posts START, and each matched pair of frame
 * callbacks posts UPDATE. STOP comes from a decoder finishing, a decoder failure or onStop, and
 * drains and releases the pipeline; RELEASE frees the surfaces and quits the looper. Frame
 * counters and an fps ratio let the faster source advance more often than the slower one, and
 * progress, finish and failure go to the listener held in ProcessInfo.
 */
package com.galviza.lannetro.media.process;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaFormat;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.view.Surface;

import com.galviza.lannetro.media.decode.AudioDecoder;
import com.galviza.lannetro.media.decode.DecodeInfo;
import com.galviza.lannetro.media.decode.IDecoderListener;
import com.galviza.lannetro.media.decode.VideoDecoder;
import com.galviza.lannetro.media.utils.RenderEnum;
import com.galviza.lannetro.media.utils.SDCardUtil;
import com.galviza.lannetro.media.video.VideoParams;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTextureMutil;
import com.galviza.lannetro.tool.opengl.ProgramTextureOesDuet;
import com.galviza.lannetro.tool.opengl.gles.EglCore;
import com.galviza.lannetro.tool.opengl.gles.WindowSurface;
import com.galviza.lannetro.tool.utils.Rotation;
import com.galviza.lannetro.tool.utils.SizeParams;
import com.galviza.lannetro.tool.utils.TextureRotationUtil;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 视频合成处理类
 */
public final class ProcessHandler extends HandlerThread implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback, IDecoderListener {
    private static final String TAG = "ProcessHandler";

    /**
     * Default output sizes, used when ProcessInfo gives a width or height of 0; the PIP pair
     * applies to duet type 2 and the other pair to every other type.
     */
    public static final int TYPE_LEFT_OR_RIGHT_WIDTH = 720;
    public static final int TYPE_LEFT_OR_RIGHT_HEIGHT = 640;
    public static final int TYPE_PIP_WIDTH = 540;
    public static final int TYPE_PIP_HEIGHT = 960;

    /**
     * Message codes handled in handleMessage; all pipeline work runs on this thread's looper.
     */
    private static final int MSG_CODEC_INIT = 0;
    private static final int MSG_CODEC_UPDATE = 1;
    private static final int MSG_CODEC_RELEASE = 2;
    private static final int MSG_CODEC_START = 3;
    private static final int MSG_CODEC_STOP = 4;
    /**
     * Composite transform, set at INIT to identity rotated 180 degrees and then passed through
     * GlUtil.flip.
     */
    private final float[] mMvpMatrix = new float[16];
    private final float[] mCameraMatrix = new float[16];
    private final float[] mVideoMatrix = new float[16];
    public final Handler mHandler;
    private String mMp4File;
    private int mProgress;
    private ProcessMuxer mProcessMuxer;
    private ProcessEncoder mProcessEncoder;
    private EglCore mEglCore;
    private WindowSurface mWindowSurface;
    private ProgramTextureOesDuet mCameraProgramTextureOES;
    private ProgramTextureOesDuet mVideoProgramTextureOES;
    private ProgramTextureMutil mProgramTextureMutil;
    private int mCameraSurfaceTextureId;
    private int mVideoSurfaceTextureId;
    /**
     * Holds a nanosecond value despite its name: a SurfaceTexture timestamp plus mStartTimeStamp
     * from System.nanoTime(). Only the faster source updates it, and it stamps each composited
     * frame.
     */
    private long mPresentationTimeUs = 0;
    /**
     * Taken from the STOP message's obj, the finishing decoder's last timestamp; it stays 0 when
     * STOP came from onStop or onFailed. replaceAudioFile copies audio up to this time.
     */
    private long mEndPresentationTimeUs = 0;
    /**
     * System.nanoTime() taken at INIT; it is the common base for video frame times and, divided by
     * 1000, for audio sample times.
     */
    private long mStartTimeStamp = 0;
    /**
     * Count of frames that have arrived from each source, compared through mFpsRatio to decide
     * when the slower source should advance.
     */
    private int mVideoFrame = 0;
    private int mCameraFrame = 0;
    /**
     * Set when a source has a new frame; UPDATE is posted only when the other source's flag is
     * also set, and a flag is cleared when its decoder is allowed to deliver again.
     */
    private volatile boolean mIsVideoFrame = false;
    private volatile boolean mIsCameraFrame = false;
    /**
     * True when the video file's fps is higher. The ratio is always at least 1: video 60 and
     * camera 30 give true and 2.0, while equal rates give false and 1.0.
     */
    private volatile boolean mVideoFpsLarge;
    private float mFpsRatio;
    /**
     * True when the camera file is shorter, so progress follows the shorter source; with equal
     * durations the video file drives progress.
     */
    private volatile boolean mUserCameraProgress;

    /**
     * Muxer track for audio, left at -1 unless the audio format was added; replaceAudioFile only
     * runs when it is 0 or more.
     */
    private int mAudioTrack = -1;
    private int mVideoWidth = 0;
    private int mVideoHeight = 0;

    private SurfaceTexture mCameraSurfaceTexture;
    private Surface mCameraSurface;
    private VideoDecoder mCameraDecoder;


    private SurfaceTexture mVideoSurfaceTexture;
    private Surface mVideoSurface;
    private VideoDecoder mVideoDecoder;
    private AudioDecoder mAudioDecoder;

    /**
     * Counts onPrepared calls; it is created at INIT, before the decoders exist, and START is
     * posted when it reaches 2.
     */
    private AtomicInteger mStartedCount;
    /**
     * True from START until STOP; queued UPDATE messages that arrive after STOP are ignored, so
     * nothing is drawn through released GL objects.
     */
    private volatile boolean mEnableUpdateRender;

    private DecodeInfo mCameraInfo;
    private DecodeInfo mVideoInfo;

    private final Context mContext;
    private final ProcessInfo mProcessInfo;
    /**
     * Reused buffer for each compressed audio sample read in replaceAudioFile.
     */
    private final ByteBuffer mByteBuffer = ByteBuffer.allocate(1024 * 1204);

    /**
     * start() must run before getLooper(), which needs a started thread. INIT is posted only after
     * context and info are assigned, so all codec and GL setup runs on this thread with both
     * fields set.
     */
    public ProcessHandler(Context context, ProcessInfo info) {
        super("ProcessHandler", Process.THREAD_PRIORITY_URGENT_AUDIO);
        start();
        this.mContext = context;
        this.mProcessInfo = info;
        mHandler = new Handler(getLooper(), this);
        Message.obtain(mHandler, MSG_CODEC_INIT).sendToTarget();
    }

    /**
     * Sets the vertex and texture-coordinate arrays for both inputs from the duet type, used as an
     * index into DuetType.values(), so it must be a valid ordinal. It reads mCameraInfo and
     * mVideoInfo, which is why it runs only after the second onPrepared.
     */
    private void adjustCameraViewPort() {
        if (mProcessInfo == null) {
            LogHelper.e(TAG, "DuetMediaInfo is null");
            return;
        }

        TextureRotationUtil.DuetType duetType = TextureRotationUtil.DuetType.values()[mProcessInfo.getDuetType()];
        float[] vertex = TextureRotationUtil.getCameraVertexArray(duetType);
        mProgramTextureMutil.updateVertexArray(vertex);

        int minWidth = mCameraInfo.getVideoWidth();
        int minHeight = mCameraInfo.getVideoHeight();

        // For type 2 the camera crop is computed against the output size instead of the camera's
        // own size.
        if (mProcessInfo.getDuetType() == 2) {
            minWidth = mVideoWidth;
            minHeight = mVideoHeight;
        }

        float[] fragment = TextureRotationUtil.getTextureArray(mCameraInfo.getVideoWidth(), mCameraInfo.getVideoHeight(), minWidth, minHeight);
        mProgramTextureMutil.updateTexCoordArray(fragment);

        SizeParams sizeParams = new SizeParams(mCameraInfo.getVideoWidth(), mCameraInfo.getVideoHeight(), mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight());
        float[] videoVertex = TextureRotationUtil.getVideoVertexArray(duetType, sizeParams);

        mProgramTextureMutil.updateVideoVertexArray(videoVertex);

        // Type 2 crops the video with getPipTextureArray; other types use getTextureArray with the
        // video at its full size.
        fragment = (mProcessInfo.getDuetType() != 2) ? TextureRotationUtil.getTextureArray(mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight(), mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight()) : TextureRotationUtil.getPipTextureArray(mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight(), mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight());

        mProgramTextureMutil.updateVideoTexCoordArray(fragment);
        mProgramTextureMutil.updateVideoSize(mVideoWidth, mVideoHeight);
    }

    private void calculateFrameRatio() {
        mVideoFpsLarge = (mVideoInfo.getFps() > mCameraInfo.getFps());
        mFpsRatio = mVideoInfo.getFps() * 1.0f / mCameraInfo.getFps();
        if (mFpsRatio < 1) {
            mFpsRatio = 1.0f / mFpsRatio;
        }
    }

    /**
     * Makes the encoder-backed EGL surface current, composites both textures, stamps and swaps the
     * frame into the encoder, then drains the encoder without end of stream so its output reaches
     * the muxer.
     */
    private void drawFrame(int cameraTextureId, int videoTextureId, final long timeStamp) {
        mWindowSurface.makeCurrent();
        mProgramTextureMutil.drawFrameOnDoubleInput(cameraTextureId, videoTextureId, mMvpMatrix);
        mWindowSurface.setPresentationTime(timeStamp);
        mWindowSurface.swapBuffers();
        mProcessEncoder.drainEncoder(false);

    }

    /**
     * Failure codes used here: -2 for an encoder setup IOException, -3 for a decoder failure, -4
     * for an exception during stop.
     */
    private void onFailedListener(int exception) {
        if (mProcessInfo != null) {
            mProcessInfo.getProcessListener().onFailed(exception);
        }
    }

    /**
     * Needs mCameraSurface and mVideoSurface from onInitRender and mProcessMuxer from
     * onInitEncoder, so INIT calls it last. The audio comes from the video file and is added to
     * the muxer only if it has a track index of 0 or more and a non-null format.
     */
    private void onInitDecoder() {
        if (mProcessInfo == null) {
            LogHelper.e(TAG, "DuetMediaInfo is null");
            return;
        }

        mCameraDecoder = new VideoDecoder(mCameraSurface, this, mProcessInfo.getCameraFile(), RenderEnum.CAMERA);
        mCameraDecoder.prepare();

        mVideoDecoder = new VideoDecoder(mVideoSurface, this, mProcessInfo.getVideoFile(), RenderEnum.VIDEO);
        mVideoDecoder.prepare();

        mAudioDecoder = new AudioDecoder(null, mProcessInfo.getVideoFile(), null);
        mAudioDecoder.prepare();

        MediaFormat audioFormat = mAudioDecoder.getMediaFormat();
        int audioTrack = mAudioDecoder.getTrack();
        LogHelper.d(TAG, "AudioTrack = " + mAudioTrack);
        if (audioTrack >= 0 && audioFormat != null) {
            mAudioTrack = mProcessMuxer.addTrack(audioFormat);
        }
    }

    /**
     * Wraps the encoder's input surface in an EGL window surface, so it requires onInitEncoder to
     * have run first.
     */
    private void onInitEgl() {
        mEglCore = new EglCore(null, 1);
        mWindowSurface = new WindowSurface(mEglCore, mProcessEncoder.getInputSurface(), true);
        mWindowSurface.makeCurrent();
    }

    private void onInitEncoder() {
        try {
            if (mProcessInfo == null) {
                LogHelper.e(TAG, "DuetMediaInfo is null");
                return;
            }
            mVideoWidth = mProcessInfo.getVideoWidth();
            mVideoHeight = mProcessInfo.getVideoHeight();
            // If either dimension is 0, both are replaced: for example, width 0 and height 1280
            // with type 1 becomes 720x640.
            if (mVideoWidth == 0 || mVideoHeight == 0) {
                if (mProcessInfo.getDuetType() == 2) {
                    mVideoWidth = TYPE_PIP_WIDTH;
                    mVideoHeight = TYPE_PIP_HEIGHT;
                } else {
                    mVideoWidth = TYPE_LEFT_OR_RIGHT_WIDTH;
                    mVideoHeight = TYPE_LEFT_OR_RIGHT_HEIGHT;
                }
            }

            VideoParams videoParams = new VideoParams();
            videoParams.setVideoWidth(mVideoWidth);
            videoParams.setVideoHeight(mVideoHeight);
            mMp4File = SDCardUtil.getVideoPath(mContext);
            videoParams.setVideoPath(mMp4File);
            mProcessMuxer = new ProcessMuxer(mMp4File);
            mProcessEncoder = new ProcessEncoder(mProcessMuxer, videoParams, null);
        } catch (IOException e) {
            onFailedListener(-2);
            throw new RuntimeException(e);
        }
    }

    /**
     * Creates one external OES texture per source, each wrapped in a SurfaceTexture and Surface
     * for a decoder to render into. This object listens on both, and onFrameAvailable tells them
     * apart by identity. It runs after onInitEgl, with the EGL context current.
     */
    private void onInitRender() {
        mCameraSurfaceTextureId = GlUtil.getExternalOESTextureID();
        mCameraSurfaceTexture = new SurfaceTexture(mCameraSurfaceTextureId);
        mCameraSurface = new Surface(mCameraSurfaceTexture);
        mCameraSurfaceTexture.setOnFrameAvailableListener(this);

        mVideoSurfaceTextureId = GlUtil.getExternalOESTextureID();
        mVideoSurfaceTexture = new SurfaceTexture(mVideoSurfaceTextureId);
        mVideoSurface = new Surface(mVideoSurfaceTexture);
        mVideoSurfaceTexture.setOnFrameAvailableListener(this);

        mCameraProgramTextureOES = new ProgramTextureOesDuet();
        mVideoProgramTextureOES = new ProgramTextureOesDuet();
        mProgramTextureMutil = new ProgramTextureMutil();
    }

    /**
     * Frees only the SurfaceTextures and Surfaces; the encoder, GL objects and muxer are released
     * in onStopRecord.
     */
    private void onRelease() {
        LogHelper.d(TAG, "onRelease surface");
        if (mCameraSurfaceTexture != null) {
            mCameraSurfaceTexture.release();
            mCameraSurfaceTexture = null;
        }
        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }
        if (mCameraSurface != null) {
            mCameraSurface.release();
            mCameraSurface = null;
        }

        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }


    }

    /**
     * The encoder is drained with end of stream before release. GL programs and textures are
     * deleted while the EGL context still exists, and only then are the window surface and EGL
     * core released. Audio is written before the muxer is stopped, and onFinished is reported only
     * if none of the last steps throws; otherwise -4 is reported.
     */
    private void onStopRecord() {
        if (mProcessEncoder != null) {
            mProcessEncoder.drainEncoder(true);
            mProcessEncoder.release();
            mProcessEncoder = null;
        }

        if (mCameraProgramTextureOES != null) {
            mCameraProgramTextureOES.release();
            mCameraProgramTextureOES = null;
        }

        if (mVideoProgramTextureOES != null) {
            mVideoProgramTextureOES.release();
            mVideoProgramTextureOES = null;
        }
        if (mProgramTextureMutil != null) {
            mProgramTextureMutil.release();
            mProgramTextureMutil = null;
        }

        // -1 marks a texture id that was already deleted.
        if (mCameraSurfaceTextureId != -1) {
            GlUtil.deleteTextureId(new int[]{mCameraSurfaceTextureId});
            mCameraSurfaceTextureId = -1;
        }
        if (mVideoSurfaceTextureId != -1) {
            GlUtil.deleteTextureId(new int[]{mVideoSurfaceTextureId});
            mVideoSurfaceTextureId = -1;
        }

        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }

        if (mEglCore != null) {
            mEglCore.release();
            mEglCore = null;
        }

        try {
            if (mAudioTrack >= 0) {
                replaceAudioFile();
            }

            if (mProcessMuxer != null) {
                mProcessMuxer.stop();
                mProcessMuxer = null;
            }

            if (mAudioDecoder != null) {
                mAudioDecoder.release();
                mAudioDecoder = null;
            }

            mProcessInfo.getProcessListener().onFinished(mMp4File);
        } catch (Exception e) {
            e.printStackTrace();
            LogHelper.e(TAG, "replaceAudioFile Exception");
            onFailedListener(-4);
        }
    }

    /**
     * Copies compressed samples from the audio decoder until readBuffer returns a negative size.
     * Each sample is shifted onto the video's time base: a start of 5,000,000,000 ns adds
     * 5,000,000 us, so a sample at 40,000 us is written at 5,040,000. The end check runs before
     * each read, so the first sample past mEndPresentationTimeUs is still written.
     */
    private void replaceAudioFile() {
        LogHelper.d(TAG, "replaceAudioFile---->AudioTrack = " + mAudioTrack);
        int size = 0;
        long presentationTimeUs = 0;
        while (mAudioTrack >= 0 && presentationTimeUs <= mEndPresentationTimeUs) {
            size = mAudioDecoder.readBuffer(mByteBuffer);
            if (size < 0) {
                mAudioDecoder.release();
                break;
            }
            presentationTimeUs = mAudioDecoder.getCurrentTimestamp();
            MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
            info.offset = 0;
            info.size = size;
            info.presentationTimeUs = mStartTimeStamp / 1000 + presentationTimeUs;
            if ((mAudioDecoder.getSampleFlag() & MediaCodec.BUFFER_FLAG_KEY_FRAME) != 0) {
                info.flags = MediaCodec.BUFFER_FLAG_KEY_FRAME;
            }
            mProcessMuxer.writeSampleData(mAudioTrack, mByteBuffer, info);
        }
    }

    /**
     * Clamps to 100 and drops any value not above the last one, so the listener sees only rising
     * progress; 37 arriving after 40 is ignored.
     */
    private void updateProgress(int progress) {
        if (progress >= 100) {
            progress = 100;
        }
        if (progress <= mProgress) {
            return;
        }
        mProgress = progress;
        if (mProcessInfo != null) {
            mProcessInfo.getProcessListener().onProgress(progress);
        }
    }

    /**
     * Latches the newest frame of each source, renders each offscreen with its transform, and
     * composites them.
     */
    private void updateTexImage() {
        if (!mEnableUpdateRender) {
            LogHelper.i(TAG, "update render is finish!!!");
            return;
        }

        mCameraSurfaceTexture.updateTexImage();
        mCameraSurfaceTexture.getTransformMatrix(mCameraMatrix);
        //音视频时间戳是以onFrameAvailable为基准
        int cameraTextureId = mCameraProgramTextureOES.drawFrameOffScreen(mCameraSurfaceTextureId, mCameraInfo.getVideoWidth(), mCameraInfo.getVideoHeight(), mCameraMatrix);

        mVideoSurfaceTexture.updateTexImage();
        mVideoSurfaceTexture.getTransformMatrix(mVideoMatrix);
        int videoTextureId = mVideoProgramTextureOES.drawFrameOffScreen(mVideoSurfaceTextureId, mVideoInfo.getVideoWidth(), mVideoInfo.getVideoHeight(), mVideoMatrix);

        drawFrame(cameraTextureId, videoTextureId, this.mPresentationTimeUs);

        // The faster source is released every time, and the slower one only once its count falls
        // behind. With a ratio of 2 and one frame from each source, video frames 2 and 3 reuse the
        // held camera frame; the camera advances once mVideoFrame reaches 3, above 1 x 2.
        if (mVideoFpsLarge) {
            if (mVideoFrame > mCameraFrame * mFpsRatio) {
                mIsCameraFrame = false;
                mCameraDecoder.frameAvailable();
            }
            mIsVideoFrame = false;
            mVideoDecoder.frameAvailable();
        } else {
            if (mCameraFrame > mVideoFrame * mFpsRatio) {
                mIsVideoFrame = false;
                mVideoDecoder.frameAvailable();
            }
            mIsCameraFrame = false;
            mCameraDecoder.frameAvailable();
        }
    }


    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // Order matters: the encoder supplies the surface for EGL, EGL must be current for the
            // textures, and the decoders render into those textures' Surfaces.
            case MSG_CODEC_INIT:
                mStartTimeStamp = System.nanoTime();
                mStartedCount = new AtomicInteger(0);
                Matrix.setIdentityM(mMvpMatrix, 0);
                GlUtil.rotate(mMvpMatrix, Rotation.ROTATION_180.asInt());
                GlUtil.flip(mMvpMatrix, true, false);

                Matrix.setIdentityM(mCameraMatrix, 0);
                Matrix.setIdentityM(mVideoMatrix, 0);

                onInitEncoder();
                onInitEgl();
                onInitRender();
                onInitDecoder();
                break;
            case MSG_CODEC_UPDATE:
                updateTexImage();
                break;
            case MSG_CODEC_RELEASE:
                onRelease();
                // quitSafely lets messages already due be handled before the looper ends.
                getLooper().quitSafely();
                break;
            case MSG_CODEC_START:
                // Both sources are primed once so each delivers its first frame.
                mProgress = 0;
                mEnableUpdateRender = true;
                mCameraDecoder.start();
                mVideoDecoder.start();

                mCameraDecoder.frameAvailable();
                mVideoDecoder.frameAvailable();
                break;
            case MSG_CODEC_STOP:
                // obj is present only when a decoder finished; STOP from onStop or onFailed keeps
                // the previous end time.
                if (msg.obj != null) {
                    mEndPresentationTimeUs = (long) msg.obj;
                }

                mIsCameraFrame = false;
                mEnableUpdateRender = false;
                mCameraDecoder.stop();
                mVideoDecoder.stop();
                onStopRecord();
                break;
        }
        return false;
    }

    @Override
    public void onFailed() {
        // STOP is posted without a timestamp, and -3 is reported on the calling thread.
        Message.obtain(mHandler, MSG_CODEC_STOP).sendToTarget();
        onFailedListener(-3);
    }

    @Override
    public void onFinished(RenderEnum type, final long presentationTimeUs) {
        LogHelper.d(TAG, "onFinished--------->" + presentationTimeUs);
        // Whichever source finishes first ends the whole output, passing its last timestamp as the
        // audio cutoff.
        Message.obtain(mHandler, MSG_CODEC_STOP, presentationTimeUs).sendToTarget();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // Only the faster source sets mPresentationTimeUs, so output frame times follow the faster
        // stream.
        if (surfaceTexture == mCameraSurfaceTexture) {
            mCameraFrame += 1;
            mIsCameraFrame = true;
            if (!mVideoFpsLarge) {
                mPresentationTimeUs = surfaceTexture.getTimestamp() + mStartTimeStamp;
            }
            if (mIsVideoFrame) {
                Message.obtain(mHandler, MSG_CODEC_UPDATE).sendToTarget();
            }
        } else {
            mVideoFrame += 1;
            mIsVideoFrame = true;
            if (mVideoFpsLarge) {
                mPresentationTimeUs = surfaceTexture.getTimestamp() + mStartTimeStamp;
            }
            if (mIsCameraFrame) {
                Message.obtain(mHandler, MSG_CODEC_UPDATE).sendToTarget();
            }
        }
    }

    @Override
    public void onPrepared(RenderEnum type, DecodeInfo format) {
        // asInt() of 0 is treated as the camera source and any other value as the video source.
        if (type.asInt() == 0) {
            LogHelper.d(TAG, "Camera " + format);
            mCameraInfo = format;
        } else {
            LogHelper.d(TAG, "Video " + format);
            mVideoInfo = format;
        }

        if (mStartedCount.incrementAndGet() == 2) {
            calculateFrameRatio();
            adjustCameraViewPort();
            // Decides which source's onProgress drives updateProgress.
            mUserCameraProgress = mCameraInfo.getDuration() < mVideoInfo.getDuration();
            //相机视频解码器初始化完成后
            Message.obtain(mHandler, MSG_CODEC_START).sendToTarget();
        }
    }

    @Override
    public void onProgress(RenderEnum type, int progress) {
        if (mUserCameraProgress) {
            if (type.asInt() == 0) {
                updateProgress(progress);
            }
        } else {
            if (type.asInt() == 1) {
                updateProgress(progress);
            }
        }
    }

    /**
     * A STOP from here carries no end timestamp.
     */
    public void onStop() {
        mHandler.sendEmptyMessage(MSG_CODEC_STOP);
    }

    public void release() {
        mHandler.sendEmptyMessage(MSG_CODEC_RELEASE);
    }
}
