/*
 * An abstract GLSurfaceView renderer that layers an animation over a decoded video: the video is
 * decoded into a SurfaceTexture on an external OES texture, and each frame is drawn offscreen,
 * processed by GLAnimationProvider for one animation frame index, and drawn to the window. The
 * constructor sets the view to GLES 2 with on-demand rendering, builds the animation provider and
 * reads the size and duration of merge.mp4. onSurfaceCreated then builds the GL objects on the GL
 * thread. Each new video frame arrives on a private handler thread and requests a render.
 * Subclasses own the player through setVideoSurface, sleepTime, updateFrameProgress and
 * releasePlay. The flags mIsPaused and mAnimationInit gate drawing, and onPause and updateResource
 * tear down or rebuild the GL state on the GL thread.
 */
package com.galviza.lannetro.mv.core;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.component.OnMovieStateListener;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.mv.opengl.GLImageTexture2d;
import com.galviza.lannetro.mv.opengl.GLImageTextureOES;
import com.galviza.lannetro.mv.render.FrameCallback;
import com.galviza.lannetro.mv.render.GLAnimationProvider;
import com.galviza.lannetro.tool.opengl.GlUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base renderer for the mv preview
 *
 */
public abstract class MvPreview implements OnPreviewControl,
        GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener,
        FrameCallback{

    protected static final String TAG = "MvPreview";
    protected static final int ERROR_FRAME = -1;

    protected GLSurfaceView mGLSurfaceView;
    protected Context mContext;

    /**
     * Volatile because onPause and onResume write it on the caller's thread while onDrawFrame and
     * onSurfaceChanged read it on the GL thread.
     */
    protected volatile boolean mIsPaused = false;
    private GLImageTextureOES mGLImageTextureOES;
    private GLImageTexture2d mGLImageTexture2d;
    private GLAnimationProvider mGLAnimationProvider;

    protected String mFolder;
    protected List<String> mBitmaps;
    private SurfaceTexture mVideoSurfaceTexture;
    private Surface mVideoSurface;

    /**
     * Maps a SurfaceTexture timestamp to an animation frame index; calculateCurrentFrame reads
     * each entry once and removes it. It is created as a ConcurrentHashMap in the constructor and
     * set to null by onDestroy.
     */
    protected Map<Long, Integer> mVideoFrameHashMap;
    protected int mVideoFrameCount;
    protected long mVideoDuration;
    protected long mPreviousTime;

    protected int mTotalFrames;
    private int mVideoWidth, mVideoHeight;
    private int mLayerWidth, mLayerHeight;
    private int mWindowWidth, mWindowHeight;
    /**
     * -1 means no texture exists; onRelease deletes the texture and resets the id to -1, so a
     * second release does not delete it again.
     */
    private int mVideoTextureId = -1;
    /**
     * Identity until onSurfaceChanged or updateResource replaces it with the matrix GlUtil builds
     * from the window size and the animation layer size.
     */
    private float[] mMvpMatrix = new float[16];
    /**
     * Set to identity in the constructor and passed as the texture transform for the offscreen OES
     * draw.
     */
    private final float[] mOESMatrix = new float[16];
    private FrameBuffer mInputFramebuffer;
    /**
     * True only after onInitParameters reports success; onPause clears it, so nothing is drawn
     * until the next onSurfaceCreated or updateResource succeeds.
     */
    private volatile boolean mAnimationInit = false;
    private boolean isFirstFrame = false;
    /**
     * When true, the frame index comes from the timestamp map; otherwise the provider gets the
     * movie state listener and onDrawFrame uses mCurrentFrame as it stands.
     */
    private boolean mvModeSelect = false;

    private Handler mHandler;

    protected int mCurrentFrame = 0;
    private FramebufferCache mFramebufferCache;

    private OnMvListener mvListener = null;
    /**
     * movieRelease frees the video surface only when this is true; it is set through
     * setcodechasPrepared.
     */
    private boolean codechasPrepared = false;
    protected boolean isNeedPause = false;

    protected boolean isNeedLaterPauseMusic = false;
    protected boolean isMediaPlayerPrepared = false;

    /**
     * Calculate the animation frame corresponding to the video frame
     *
     * @return the current animation frame
     */
    private int calculateCurrentFrame() {
        // The timestamp belongs to the frame latched by the last updateTexImage, so this must run
        // after it. For example, with {33333333 -> 1} in the map and that timestamp, it returns 1
        // and drops the entry, and a second call for the same timestamp returns -1.
        long timestamp = mVideoSurfaceTexture.getTimestamp();
        Integer frame = mVideoFrameHashMap.get(timestamp);
        mVideoFrameHashMap.remove(timestamp);
        return frame == null ? -1 : frame;
    }

    /**
     * Calculate video size
     */
    private void calculateVideoSize() {
        // mFolder always ends with a separator, so this names merge.mp4 inside the resource
        // folder.
        MediaMetadataRetriever mmr = new MediaMetadataRetriever();
        try {
            mmr.setDataSource(mFolder + "merge.mp4");
            String rotationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
            // A missing key gives null, and parseInt then throws. The catch logs it, and every
            // field not yet assigned keeps its old value (0 on first use); if height fails,
            // duration is not read either.
            mVideoWidth = Integer.parseInt(rotationStr);
            rotationStr = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
            mVideoHeight = Integer.parseInt(rotationStr);
            String videoDuration = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            mVideoDuration = Long.parseLong(videoDuration);
        } catch (Exception e) {
            LogHelper.e(TAG, "MediaMetadataRetriever extractMetadata: ", e);
        } finally {
            try {
                // Runs on every path so the retriever is freed even when extraction failed.
                mmr.release();
            } catch (Exception e) {
                LogHelper.e(TAG, "MediaMetadataRetriever release: ", e);
            }
        }
        LogHelper.d(TAG, "video width = " + mVideoWidth + " video height = " + mVideoHeight);
    }

    /**
     * Initialize animation information
     */
    private void onInitAnimation() {
        try {
            // If this throws, the field keeps its previous value, which is null in both callers.
            // onSurfaceCreated then skips onInitParameters, so mAnimationInit stays false and
            // nothing is drawn.
            mGLAnimationProvider = new GLAnimationProvider(mContext, mFolder, mBitmaps);
            mLayerWidth = mGLAnimationProvider.getLayerWidth();
            mLayerHeight = mGLAnimationProvider.getLayerHeight();
            mTotalFrames = mGLAnimationProvider.getTotalFrame();
            if (!mvModeSelect){
                mGLAnimationProvider.setMovieStateListener(mOnMovieStateListener);
            }
        } catch (FileNotFoundException e) {
            mAnimationInit = false;
            e.printStackTrace();
            LogHelper.e(TAG, "FileNotFoundException");
        }
        LogHelper.i(TAG, "onInitAnimation");
    }

    /**
     * Initialize opengl related data
     */
    private void onInitGL() {
        LogHelper.i(TAG, "onInitGL");
        // Each call starts a new thread for frame-available callbacks; onRelease quits its looper.
        HandlerThread handlerThread = new HandlerThread("surface");
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper());
        // step1 input
        if (mVideoSurface != null) {
            mVideoSurface.release();
        }
        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.release();
        }
        // Must run on the GL thread with a current context. The decoder writes into this texture
        // through the SurfaceTexture and Surface built on it.
        mVideoTextureId = GlUtil.getExternalOESTextureID();
        mVideoSurfaceTexture = new SurfaceTexture(mVideoTextureId);
        mVideoSurfaceTexture.setOnFrameAvailableListener(MvPreview.this, mHandler);
        mVideoSurface = new Surface(mVideoSurfaceTexture);
        mGLImageTextureOES = new GLImageTextureOES(false);
        // step2 output
        mGLImageTexture2d = new GLImageTexture2d();
        // step3 framebuffer
        mInputFramebuffer = new FrameBuffer(
                mVideoWidth,
                mVideoHeight,
                GLES11Ext.GL_TEXTURE_EXTERNAL_OES,
                true,
                null,
                true,
                mVideoTextureId);
        mFramebufferCache = new FramebufferCache();
    }

    /**
     * Release resources which generate in onInit method
     */
    private void onRelease() {
        Log.e(TAG, "###########################onRelease: " );
        if (mVideoTextureId != -1) {
            // GL deletion needs the GL thread, which is why onPause and updateResource run
            // onRelease through runOnGLThread.
            GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
            mVideoTextureId = -1;
        }
        if (mGLImageTextureOES != null) {
            mGLImageTextureOES.release();
            mGLImageTextureOES = null;
        }
        if (mGLImageTexture2d != null) {
            mGLImageTexture2d.release();
            mGLImageTexture2d = null;
        }
        if (mGLAnimationProvider != null) {
            // Released but kept, not nulled, so onSurfaceCreated can call onInitParameters on it
            // again after a resume.
            mGLAnimationProvider.release();
        }
        if (mInputFramebuffer != null) {
            mInputFramebuffer.release();
            mInputFramebuffer = null;
        }
        if (mFramebufferCache != null) {
            mFramebufferCache.release();
            mFramebufferCache = null;
        }

        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            // quitSafely lets messages already due finish before the surface thread ends.
            mHandler.getLooper().quitSafely();
        }
        LogHelper.i(TAG, "release render source");
        Log.e(TAG, "##release render source");
    }

    @Override
    public void isFirstFrameFinish(int flag) {
        // Only flag 1 marks the first frame done; any other value clears it.
        if (flag == 1) {
            isFirstFrame = true;
        } else {
            isFirstFrame = false;
        }
    }

    @Override
    public void onDestroy() {
        LogHelper.i(TAG, "Mv preview onDestroy");

        if (mGLAnimationProvider != null) {
            mGLAnimationProvider.destroy();
            mGLAnimationProvider = null;
        }
        // After this, mGLSurfaceView is null, so runOnGLThread and onFrameAvailable do nothing and
        // onResume returns early.
        if (mVideoFrameHashMap != null) {
            mVideoFrameHashMap.clear();
            mVideoFrameHashMap = null;
        }
        mGLSurfaceView = null;
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (mIsPaused || !mAnimationInit) {
            return;
        }
        // Latches the newest decoded frame into the OES texture and sets the timestamp that
        // calculateCurrentFrame looks up.
        mVideoSurfaceTexture.updateTexImage();
        if (mvModeSelect) {
            mCurrentFrame = calculateCurrentFrame();
            // A frame with no mapped index is skipped without clearing or drawing.
            if (mCurrentFrame < 0) {
                return;
            }
        }
        // Clears to fully transparent black before the composite is drawn.
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

        // Three passes: the video goes into a cached offscreen framebuffer, the provider combines
        // it with animation frame mCurrentFrame, and the result is drawn to the window with
        // mMvpMatrix.
        FrameBuffer oesFrameBuffer = mGLImageTextureOES.drawFrameOffScreen(mFramebufferCache, mInputFramebuffer, mVideoWidth, mVideoHeight, mOESMatrix);
        FrameBuffer aniFrameBuffer = mGLAnimationProvider.processTexture(mFramebufferCache, oesFrameBuffer, mCurrentFrame);
        mGLImageTexture2d.drawFrameOnScreen(aniFrameBuffer, mWindowWidth, mWindowHeight, mMvpMatrix);
        if (!mvModeSelect){
            updateFrameProgress();
        }
    }

    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        if (mGLSurfaceView != null) {
            // The view renders only when dirty, so without this request no new video frame is
            // drawn.
            mGLSurfaceView.requestRender();
        }
        // Runs on the surface handler thread right after each request, before the next frame
        // callback on that thread.
        sleepTime();
    }

    @Override
    public void onFrameCallback(Bitmap bitmap) {

    }

    @Override
    public void onPause() {
        LogHelper.i(TAG, "Mv preview onPause");
        // Both flags are set before the release is queued, so a draw already queued on the GL
        // thread returns early instead of touching freed objects.
        mIsPaused = true;
        mAnimationInit = false;
        runOnGLThread(this::onRelease);
        if (mGLSurfaceView != null) {
            mGLSurfaceView.onPause();
        }
    }


    @Override
    public void onResume() {
        LogHelper.i(TAG, "Mv preview onResume");
        // Does nothing after onDestroy has cleared the view.
        if (mGLSurfaceView == null) {
            return;
        }
        mIsPaused = false;
        mGLSurfaceView.onResume();
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        LogHelper.i(TAG, "Mv preview onSurfaceChanged width = " + width + ", height = " + height);
        Log.e(TAG, "Mv preview onSurfaceChanged width = " + width + " height = " + height + "winW: " + mWindowWidth + " winH: " + mWindowHeight);
        // When gated, the window size and matrix are left as they were, and updateResource later
        // reuses the stored size.
        if (mIsPaused || !mAnimationInit) {
            return;
        }
        mWindowWidth = width;
        mWindowHeight = height;
        mMvpMatrix = GlUtil.changeMVPMatrixInside(width, height, mLayerWidth, mLayerHeight);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        LogHelper.i(TAG, "Mv preview onSurfaceCreated");
        Log.e(TAG, "#####----->Mv preview onSurfaceCreated: " + mvModeSelect);
        // Playback flags are reset on every surface creation, including the one after a resume.
        isNeedPause = false;
        isNeedLaterPauseMusic = false;
        isMediaPlayerPrepared = false;
        onInitGL();
        if (mvModeSelect){
            // In mv mode the surface goes to the player at once; otherwise moviePrepareSucess
            // hands it over once the movie has prepared.
            setVideoSurface(mVideoSurface);
        }
        if (mGLAnimationProvider != null) {
            mAnimationInit = mGLAnimationProvider.onInitParameters(mBitmaps, mVideoWidth, mVideoHeight);
            // Only this path registers the frame callback; updateResource keeps the provider's new
            // instance without it.
            mGLAnimationProvider.setFrameCallback(this);
            LogHelper.i(TAG, "onInitParameters = " + mAnimationInit);
        }
    }

    /**
     * Update playback progress after a frame is drawn
     */
    protected abstract void updateFrameProgress();

    /**
     * Releasing the video player
     */
    protected abstract void releasePlay();

    /**
     * Video rendering interval
     */
    protected abstract void sleepTime();

    /**
     * Set what the video renders to Surface
     */
    protected abstract void setVideoSurface(Surface surface);

    /**
     * Queue an operation on the GL thread
     *
     * @param runnable opengl operation
     */
    protected void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            // If the view is null, the runnable is dropped and never runs.
            mGLSurfaceView.queueEvent(runnable);
        }
    }

    @Override
    public void updateContents(List<String> bitmaps) {
        // Only stores the list; it takes effect at the next onInitParameters call in
        // onSurfaceCreated or updateResource.
        this.mBitmaps = bitmaps;
    }

    @Override
    public void updateResource(String path, List<String> bitmaps) {
        LogHelper.i(TAG, "updateResource: " + path);
        // Stops the player on the caller's thread. The rebuild below then runs in order on the GL
        // thread: free GL objects, destroy the old provider, clear pending timestamps, load the
        // new animation, read the new video size, rebuild GL at that size, init parameters, give
        // the player the new surface, and recompute the matrix.
        releasePlay();
        mFolder = path + File.separator;
        mBitmaps = bitmaps;
        runOnGLThread(() -> {
            onRelease();
            if (mGLAnimationProvider != null) {
                mGLAnimationProvider.destroy();
                mGLAnimationProvider = null;
            }
            if (mVideoFrameHashMap != null){
                mVideoFrameHashMap.clear();
            }
            onInitAnimation();
            calculateVideoSize();
            onInitGL();
            if (mGLAnimationProvider != null) {
                mAnimationInit = mGLAnimationProvider.onInitParameters(mBitmaps, mVideoWidth, mVideoHeight);
                LogHelper.i(TAG, "onInitParameters = " + mAnimationInit);
            }
            setVideoSurface(mVideoSurface);
            // Uses the last stored window size, which stays 0 by 0 if onSurfaceChanged was always
            // gated.
            mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth, mWindowHeight, mLayerWidth, mLayerHeight);
        });
    }

    public boolean isFirstFrameFinish(){
        return isFirstFrame;
    }

    /**
     * Collects the settings; build makes an MvPreviewImpl and buildM an MvPreviewImplM. The
     * MvPreview constructor does not read the music, display or record fields.
     */
    public static class Builder {
        public Context context;
        public GLSurfaceView glSurfaceView;
        public String resource;
        public List<String> bitmaps;
        public boolean mvMode;
        public OnDisplayListener onDisplayListener;
        public OnRecordListener onRecordListener;
        public OnMvListener onMvListener = null;

        public String musicPath = null;
        public long startTime;
        public long endTime;


        public Builder(Context context) {
            this.context = context;
        }

        public Builder setGLSurfaceView(GLSurfaceView glSurfaceView) {
            this.glSurfaceView = glSurfaceView;
            return this;
        }

        public Builder setImageResource(List<String> bitmaps) {
            this.bitmaps = bitmaps;
            return this;
        }

        public Builder setMusicInfo(String musicPath,long startTime,long endTime) {
            this.musicPath = musicPath;
            this.startTime = startTime;
            this.endTime = endTime;
            return this;
        }

        public Builder setMvMode(boolean mvMode) {
            this.mvMode = mvMode;
            return this;
        }

        public Builder setOnDisplayListener(OnDisplayListener onDisplayListener) {
            this.onDisplayListener = onDisplayListener;
            return this;
        }

        public Builder setOnMvListener(OnMvListener onMvListener) {
            this.onMvListener = onMvListener;
            return this;
        }

        public Builder setOnRecordListener(OnRecordListener onRecordListener) {
            this.onRecordListener = onRecordListener;
            return this;
        }

        public Builder setResource(String resource) {
            this.resource = resource;
            return this;
        }

        public MvPreviewImpl build(){
            return new MvPreviewImpl(this);
        }

        public MvPreviewImplM buildM(){
            return new MvPreviewImplM(this);
        }
    }

    public MvPreview(Builder builder) {
        mContext = builder.context;
        mGLSurfaceView = builder.glSurfaceView;
        mFolder = builder.resource + File.separator;
        mBitmaps = builder.bitmaps;
        mvModeSelect = builder.mvMode;
        mvListener = builder.onMvListener;
        // GLSurfaceView needs the client version set before setRenderer, and setRenderer may be
        // called only once per view; glSurfaceView must not be null here.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        Matrix.setIdentityM(mMvpMatrix, 0);
        Matrix.setIdentityM(mOESMatrix, 0);
        mVideoFrameHashMap = new ConcurrentHashMap<>();
        // Both run on the caller's thread without GL, so the sizes are ready before
        // onSurfaceCreated calls onInitGL.
        onInitAnimation();
        calculateVideoSize();
    }

    /**
     * Handles movie player state changes; surface work is queued on the GL thread
     */
    private final OnMovieStateListener mOnMovieStateListener = new OnMovieStateListener() {
        @Override
        public void movieRelease() {
            Log.e(TAG, "----->#######The movieRelease finish! ");
            // The listener is told right away; the surface release is queued and may run later on
            // the GL thread.
            runOnGLThread(() -> {
                if (codechasPrepared) {
                    Log.e(TAG, "----->#######The movieRelease finish!mVideoSurface: " + mVideoSurface );
                    if (null != mVideoSurface) {
                        mVideoSurface.release();
                        mVideoSurface = null;
                    }
                    if (null != mVideoSurfaceTexture) {
                        mVideoSurfaceTexture.release();
                        mVideoSurfaceTexture = null;
                    }
                }

            });
            if (mvListener != null) {
                mvListener.onPlayerReleased();
            }
        }

        @Override
        public void moviePrepareSucess() {
            runOnGLThread(() -> {
                Log.e(TAG, "moviePrepareSucess: -------------------->mVideoSurface1=" + mVideoSurface);
                if (mVideoSurface == null) {
                    Log.e(TAG, "moviePrepareSucess: -------------------->setVideoSurface is null ");
                }
                if (mVideoSurface != null) {
                    Log.e(TAG, "moviePrepareSucess: -------------------->setVideoSurface is :  " + mVideoSurface.isValid());
                }
                // Makes a new SurfaceTexture and Surface on the existing OES texture when the old
                // one was released or is no longer valid.
                if (mVideoSurface == null || !mVideoSurface.isValid()) {
                    mVideoSurfaceTexture = new SurfaceTexture(mVideoTextureId);
                    mVideoSurfaceTexture.setOnFrameAvailableListener(MvPreview.this, mHandler);
                    mVideoSurface = new Surface(mVideoSurfaceTexture);
                    Log.e(TAG, "moviePrepareSucess: -------------------->mVideoSurface2=" + mVideoSurface);
                }
                // Handing over the surface and notifying the listener both happen on the GL
                // thread, after any rebuild above.
                setVideoSurface(mVideoSurface);
                if (mvListener != null) {
                    mvListener.onPlayerPrepared();
                }

            });

        }
    };

    /**
     * Controls whether movieRelease frees the video surface and its texture.
     */
    protected void setcodechasPrepared(boolean prepared) {
        codechasPrepared = prepared;
    }
}
