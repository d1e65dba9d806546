/*
 * Plays one video file through ExoPlayer into a SurfaceTexture bound to an external OES texture,
 * then draws the latest decoded frame into a FrameBuffer on request. The class is its own
 * HandlerThread. Public control methods post message codes to a Handler on its looper, and
 * handleMessage runs the matching private step, so every player call happens on this one thread in
 * posting order. The GL objects are made directly in the constructor on the calling thread, and
 * processTexture also runs on the caller's thread. The expected order is setStatus to read the
 * video metadata, setmVideoWandH, setVideoSurface (which prepares the player), then onStartPlay
 * once OnMovieListener.onPlayerPrepared fires.
 */
package com.galviza.lannetro.mv.component;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;
import android.view.Surface;

import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MergingMediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.EventLogger;
import com.google.android.exoplayer2.video.VideoFrameMetadataListener;
import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.mv.opengl.GLImageTextureOES;
import com.galviza.lannetro.mv.opengl.GLImageTransform;
import com.galviza.lannetro.tool.opengl.GlUtil;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class GLMovieComponent extends HandlerThread implements SurfaceTexture.OnFrameAvailableListener, Handler.Callback {
    protected static final int ERROR_FRAME = -1;

    private static final String TAG = "GLMovieComponent";

    /**
     * Message codes posted by the public methods and dispatched in handleMessage; the handler
     * thread runs them in the order they were posted.
     */
    private static final int MSG_START_EXO = 1;

    private static final int MSG_EXO_INIT = 0;

    private static final int MSG_PAUSE_EXO = 2;

    private static final int MSG_RELEASE_EXO = 3;

    private static final int MSG_SETSURFACE = 4;

    private static final int MSG_SEEK_EXO = 5;

    private static final int MSG_RELEASE = 6;

    private Handler mHandler;

    private Surface mVideoSurface;

    private Context mContext;

    /**
     * Path of the video; it is the data source for both MediaMetadataRetriever and the player's
     * MediaItem.
     */
    private String mFolder;

    private SurfaceTexture mVideoSurfaceTexture;

    private int mVideoWidth;

    private int mVideoHeight;

    /**
     * Playback window in milliseconds: onStartExo and the loop both seek to startTime, and the
     * metadata listener compares each frame's time with endTime. The 5000 ms default stays until
     * setTimeScale or calculateVideoSize(false) replaces it.
     */
    private long startTime = 0;

    private long endTime = 5000L;

    private int mWindowWidth;

    private int mWindowHeight;

    private int mVideoTextureId = -1;

    /**
     * Column-major 4x4 projection passed to every draw; it stays identity until setmVideoWandH
     * fits the video into the window.
     */
    private final float[] mOESMatrix = new float[16];

    private int mTotalFrames = 0;

    private FrameBuffer mInputFramebuffer;

    private SimpleExoPlayer mSimpleExoPlayer;

    private static int mMvReferenceCount;

    private Handler mExoPlayerManagerHandler;

    private OnMovieListener mOnMovieListener = null;

    private Map<Long, Integer> mMovieFrameMap;

    private long mVideoDuration;

    // Seeks back to the start time once playback passes the end time
    private final VideoFrameMetadataListener mMetadataListener = (presentationTimeUs, releaseTimeNs, format, mediaFormat) -> {
        // The seek is posted to this component's handler so that it runs on the same thread as
        // every other player call.
        runOnExoThread(() -> {
            // Example: with endTime 5000, a frame at 5,000,000 µs gives 5000 >= 5000, so playback
            // jumps back to startTime and loops the range.
            if (presentationTimeUs / 1000 >= endTime) {
                if (mSimpleExoPlayer != null) {
                    mSimpleExoPlayer.seekTo(startTime);
                }
            }
        });
    };
    private GLImageTextureOES mGLImageTextureOES;
    private boolean playerPrepare = false;

    /**
     * Four x,y texture coordinate pairs handed to GLImageTextureOES; setFragmentScale overwrites
     * them in place.
     */
    private float[] cutMatrix = {
            0f, 1.0f,
            1f, 1.0f,
            0, 0,
            1f, 0
    };
    private GLImageTransform mGLImagetest;

    public GLMovieComponent(String folder, Context context) {
        // -19 is passed as this thread's scheduling priority.
        super("GLMovieComponent", -19);
        // start() must come before getLooper(), which waits until the thread has prepared its
        // looper.
        start();
        // Runs on the constructing thread, before calculateVideoSize, so the FrameBuffer built
        // here sees a video width and height of 0.
        onInitGL();
        mContext = context;
        mHandler = new Handler(getLooper(), this);
        mFolder = folder;
        // This is posted only after mHandler exists, and it is the first message, so the player is
        // built before any later control message is handled.
        onCreatePlayer();
        android.opengl.Matrix.setIdentityM(mOESMatrix, 0);
        mMovieFrameMap = new ConcurrentHashMap<>();
    }

    /**
     * Reads width, height and duration (milliseconds) from the file. If a key is missing, the
     * parse throws and is logged, and the earlier values stay. The retriever is released in every
     * case.
     */
    private void calculateVideoSize(boolean isInserMedia) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(mFolder);

            mVideoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mVideoDuration = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            // A false flag makes the loop end at the full duration; a true flag keeps the endTime
            // set by setTimeScale or the default.
            if (!isInserMedia) {
                endTime = mVideoDuration;
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "MediaMetadataRetriever extractMetadata: ", e);
        } finally {
            try {
                retriever.release();
            } catch (Exception e) {
                LogHelper.e(TAG, "MediaMetadataRetriever release: ", e);
            }
        }
        LogHelper.d(TAG, "video width = " + mVideoWidth + " video height = " + mVideoHeight);
    }

    private void onCreateExo() {
        String url = mFolder;
        DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(mContext);
        ProgressiveMediaSource videoSource = new ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(MediaItem.fromUri(url));
        // A MergingMediaSource that wraps a single progressive source, built from the file path.
        MergingMediaSource source = new MergingMediaSource(videoSource);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(mContext);
        SimpleExoPlayer.Builder builder = new SimpleExoPlayer.Builder(mContext);
        builder.setTrackSelector(trackSelector);
        mSimpleExoPlayer = builder.build();
        // The player is muted, does not start on prepare and does not repeat; looping comes only
        // from the metadata listener's seek.
        mSimpleExoPlayer.setPlayWhenReady(false);
        mSimpleExoPlayer.setRepeatMode(Player.REPEAT_MODE_OFF);
        mSimpleExoPlayer.setMediaSource(source);
        mSimpleExoPlayer.addAnalyticsListener(new EventLogger(trackSelector));
        mSimpleExoPlayer.setVolume(0f);
        mSimpleExoPlayer.addListener(new Player.EventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // playerPrepare is set only by onPrepare, so
                // onPlayerPrepared fires once per prepare and not on every later return to ready.
                if (playbackState == Player.STATE_READY) {
                    if (mOnMovieListener != null) {
                        if (playerPrepare) {
                            Log.e(TAG, "@@@@@@@@@@@@@onPlayerStateChanged:  listener come in!!!!!!!!!!!");
                            mOnMovieListener.onPlayerPrepared();
                            playerPrepare = false;
                        }
                    }
                }
            }
        });
        // The metadata listener sees every rendered frame's timestamp, which drives the
        // end-of-range loop.
        mSimpleExoPlayer.getVideoComponent().setVideoFrameMetadataListener(mMetadataListener);
    }

    private void onPauseExo() {
        if (mSimpleExoPlayer != null) {
            mSimpleExoPlayer.pause();
        }
    }

    private void onPrepare() {
        if (mSimpleExoPlayer != null) {
            playerPrepare = true;
            mSimpleExoPlayer.prepare();
        }
    }

    private void onProcessTexture() {
        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.updateTexImage();
        }
    }

    private void onReleaseExo() {
        // Nothing happens unless a listener is set. Nulling the player afterwards makes a repeated
        // release message do nothing.
        if (mSimpleExoPlayer != null && mOnMovieListener != null) {
            mSimpleExoPlayer.stop();
            mSimpleExoPlayer.pause();
            mSimpleExoPlayer.release();
            Log.e(TAG, "onReleaseExo: ------------->release final!!");
            mOnMovieListener.onPlayerReleased();
            mSimpleExoPlayer = null;
        }
    }

    private void onSetVideoSurface(Surface surface) {
        if (mSimpleExoPlayer != null) {
            // The surface is attached before prepare, so the first STATE_READY already renders
            // into the OES texture.
            mSimpleExoPlayer.setVideoSurface(surface);
            onPrepare();
        }
    }

    private void onStartExo() {
        if (mSimpleExoPlayer != null) {
            // Each start seeks to startTime first, so playback restarts from the window start and
            // does not resume from the paused position.
            mSimpleExoPlayer.seekTo(startTime);
            mSimpleExoPlayer.play();
        }
    }

    private void reStartExo() {
        if (mSimpleExoPlayer != null) {
            // Only seeks; the play/pause state is left as it is.
            mSimpleExoPlayer.seekTo(startTime);
        }
    }

    private void releaseComponent() {
        // -1 marks that no texture is held, which keeps a repeat call from deleting the id twice.
        if (mVideoTextureId != -1) {
            int[] textures = new int[1];
            textures[0] = mVideoTextureId;
            GLES20.glDeleteTextures(1, textures, 0);
            mVideoTextureId = -1;
        }
        if (mVideoSurface != null) {
            // The Surface is released before the SurfaceTexture that backs it.
            mVideoSurface.release();
            mVideoSurface = null;
        }

        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }
        LogHelper.i(TAG, "release render source");
    }

    /**
     * Silently drops the runnable while no handler exists.
     */
    private void runOnExoThread(Runnable runnable) {
        if (mHandler != null) {
            mHandler.post(runnable);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_EXO_INIT:
                onCreateExo();
                break;
            case MSG_START_EXO:
                onStartExo();
                break;
            case MSG_PAUSE_EXO:
                onPauseExo();
                break;
            case MSG_RELEASE_EXO:
                onReleaseExo();
                break;
            case MSG_SETSURFACE:
                setExoVideoSurface();
                break;
            case MSG_SEEK_EXO:
                reStartExo();
                break;
            case MSG_RELEASE:
                releaseComponent();
                break;
            default:
        }

        // Returning false lets the Handler's own handleMessage run as well, which does nothing for
        // a plain Handler.
        return false;
    }

    public void onInitGL() {
        LogHelper.i(TAG, "onInitGL");

        // The SurfaceTexture and the Surface built on it both feed this one OES texture id, which
        // mInputFramebuffer also wraps.
        mVideoTextureId = GlUtil.getExternalOESTextureID();
        mVideoSurfaceTexture = new SurfaceTexture(mVideoTextureId);
        mVideoSurfaceTexture.setOnFrameAvailableListener(this);
        mVideoSurface = new Surface(mVideoSurfaceTexture);

        mGLImageTextureOES = new GLImageTextureOES(false);
        mGLImageTextureOES.setNewTextureData(cutMatrix);
        mInputFramebuffer = new FrameBuffer(mVideoWidth, mVideoHeight, GLES11Ext.GL_TEXTURE_EXTERNAL_OES, true, null, true, mVideoTextureId);
    }

    public FrameBuffer processTexture(FramebufferCache cache, FrameBuffer input, float percent, int outWidth, int outHeight) {
        // updateTexImage latches the newest decoded frame into the OES texture, and it needs the
        // GL context of the calling thread. The input and percent arguments are not used.
        onProcessTexture();
        return mGLImageTextureOES.drawFrameOffScreenCut(cache, mInputFramebuffer, outWidth, outHeight, mOESMatrix);
    }

    public void release() {
        // The handler frees the texture and surfaces first, then the player. The draw helpers and
        // framebuffers below are released at once on the caller's thread.
        Message.obtain(mHandler, MSG_RELEASE).sendToTarget();

        Message.obtain(mHandler, MSG_RELEASE_EXO).sendToTarget();

        if (mGLImageTextureOES != null) {
            mGLImageTextureOES.release();
            mGLImageTextureOES = null;
        }

        if (mInputFramebuffer != null) {
            mInputFramebuffer.release();
            mInputFramebuffer = null;
        }

        if (mGLImagetest != null) {
            mGLImagetest.release();
            mGLImagetest = null;
        }
    }

    public void setExoVideoSurface() {
        LogHelper.i(TAG, "set video surface");
        onSetVideoSurface(mVideoSurface);
    }

    public void setFragmentScale(float[] cutMatrix) {
        if (cutMatrix == null) {
            return;
        }
        // Swaps the first two coordinate pairs with the last two: input {a0..a7} is stored as
        // {a4,a5,a6,a7,a0,a1,a2,a3}. At least 8 values are read.
        this.cutMatrix[0] = cutMatrix[4];
        this.cutMatrix[1] = cutMatrix[5];

        this.cutMatrix[2] = cutMatrix[6];
        this.cutMatrix[3] = cutMatrix[7];

        this.cutMatrix[4] = cutMatrix[0];
        this.cutMatrix[5] = cutMatrix[1];

        this.cutMatrix[6] = cutMatrix[2];
        this.cutMatrix[7] = cutMatrix[3];

        mGLImageTextureOES.setNewTextureData(this.cutMatrix);
    }

    public void setTimeScale(long startTime, long endTime) {
        this.startTime = startTime;
        // Takes effect at the next seek; nothing is re-seeked here.
        this.endTime = endTime;
    }

    public void setmVideoWandH(int width, int height) {
        mWindowWidth = width;
        mWindowHeight = height;

        // The video height is fitted to the window, and the x range is widened by the ratio.
        // Example: a 1920x1080 window and a 720x720 video give a scaled width of 1080, so x spans
        // ±1.778 and the video fills the middle. A 1280x720 video gives ±1, an exact fit. The
        // video size must already be read.
        if (mWindowWidth > mWindowHeight) {
            Matrix.orthoM(mOESMatrix, 0, -(float) mWindowWidth / ((float) mWindowHeight / mVideoHeight * mVideoWidth), (float) mWindowWidth / ((float) mWindowHeight / mVideoHeight * mVideoWidth), -1, 1, -1, 1);
        } else {
            Matrix.orthoM(mOESMatrix, 0, -1, 1, -(float) mWindowHeight / ((float) mWindowWidth / mVideoWidth * mVideoHeight), (float) mWindowHeight / ((float) mWindowWidth / mVideoWidth * mVideoHeight), -1, 1);
        }
    }

    public void onCreatePlayer() {
        Message.obtain(mHandler, MSG_EXO_INIT).sendToTarget();
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {

    }

    public void onPause() {
        Message.obtain(mHandler, MSG_PAUSE_EXO).sendToTarget();
    }

    public void onRestartPlay() {
        Message.obtain(mHandler, MSG_SEEK_EXO).sendToTarget();
    }

    public void onStartPlay() {
        Message.obtain(mHandler, MSG_START_EXO).sendToTarget();
    }

    public void setMovieListener(OnMovieListener onMovieListener) {
        mOnMovieListener = onMovieListener;
    }

    public void setStatus(boolean setVolume) {
        // The flag is passed as calculateVideoSize's isInserMedia, so true keeps the trimmed
        // endTime.
        calculateVideoSize(setVolume);
    }

    public void setVideoScale(float scaleX, float scaleY) {
        mGLImagetest.updateScale(scaleX, scaleY);
    }

    public void setVideoSurface() {
        Message.obtain(mHandler, MSG_SETSURFACE).sendToTarget();
    }

    public void setmTotalFrames(int totalFrames) {
        mTotalFrames = totalFrames;
    }
}
