/*
 * Shows video from two ExoPlayer video components through OpenGL ES 2 and redraws only on request.
 * Each player decodes into its own external OES texture. That texture is wrapped in a
 * SurfaceTexture and Surface that are built on the GL thread in onSurfaceCreated and handed to the
 * player through posts to a Handler on a supplied Looper. The view's public setters forward to the
 * inner renderer, which either stores state for the next onDrawFrame or passes it to
 * EffectSDKVideoProcessor. Each frame latches new decoder images, draws one texture, or both
 * blended during a transition, through the processor, and can read pixels back for getCurrentFrame
 * and mirror the result to an extra EGL window surface. Callers set volatile flags from their own
 * threads, and the GL thread consumes them.
 */
package com.galviza.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.util.TimedValueQueue;
import com.galviza.Clip;
import com.galviza.bean.ClipVideoModel;
import com.galviza.effect.bg.AbstractAnimBackgroud;
import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.EffectSDKVideoProcessor;
import com.galviza.filter.VideoProcessor;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.renderer.gles.core.MatrixState;
import com.galviza.utils.Logger;
import com.galviza.view.egl.EditorEGLCore;

import java.math.RoundingMode;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.text.DecimalFormat;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Only the Handler's thread writes the Surface and player fields, while the GL thread creates the
 * textures behind them, so every handoff between the two goes through mainHandler.
 */
public class LannetroFilterDoubleGLSurfaceView extends GLSurfaceView {
    /**
     * 转场模式
     */
    private int mCurrentTransitionModel = -1;
    private VideoRenderer renderer;
    private EditorEGLCore eglCore;
    private SurfaceTexture surfaceTexture;
    private SurfaceTexture surfaceTexture1;
    private Surface surface;
    private Surface surface1;
    private ExoPlayer.VideoComponent videoComponent;
    private ExoPlayer.VideoComponent videoComponent1;
    /**
     * Selects which decoder is drawn: 0 picks the first texture and any other value picks the
     * second. During a transition it also decides which of the two textures is the current one.
     */
    private int renderSurface;
    private Handler mainHandler;
    private boolean shouldDiscard;
    private ViewListener mViewListener;
    private ViewListener mViewListenerUI;
    private static final int EGL_PROTECTED_CONTENT_EXT = 0x32C0;

    public LannetroFilterDoubleGLSurfaceView(Context context) {
        super(context);
        // Starts with no processor and no handler, so onDrawFrame returns early until
        // setVideoProcess supplies a processor, and Surfaces only reach the players once setLooper
        // provides a handler.
        initEGL(null, false);
        mainHandler = null;
    }

    public LannetroFilterDoubleGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initEGL(null, false);
        mainHandler = null;
    }

    public LannetroFilterDoubleGLSurfaceView(Context context, boolean protectedContent,
                                          VideoProcessor videoProcessor, Looper looper) {
        super(context);
        initEGL(videoProcessor, protectedContent);
        mainHandler = new Handler(looper);
    }

    /**
     * GLSurfaceView needs the config chooser, client version and EGL factories before setRenderer,
     * and the render mode after it, so these calls must stay in this order.
     */
    private void initEGL(VideoProcessor videoProcessor, boolean protectedContent) {
        // Requests 8 bits each for red, green, blue and alpha, with no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        eglCore = new EditorEGLCore();

        setEGLContextClientVersion(2);
        setEGLContextFactory(eglCore);
        setEGLWindowSurfaceFactory(eglCore);

        renderer = new VideoRenderer(videoProcessor);
        renderer.setEglCore(eglCore);
        setRenderer(renderer);
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Either argument may be null. The texture is released before the Surface that wraps it.
     */
    private static void releaseSurface(SurfaceTexture oldSurfaceTexture,
                                       Surface oldSurface) {
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    /**
     * The cleanup runs on the handler's own looper. It drops pending posts, then quitSafely lets
     * messages already due finish. Clearing mainHandler makes every later post-based method do
     * nothing. Failures while quitting are ignored.
     */
    public void releaseHandler() {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                try {
                    mainHandler.removeCallbacksAndMessages(null);
                    mainHandler.getLooper().quitSafely();
                } catch (Exception e) {
                    // 退出失败时忽略
                } finally {
                    mainHandler = null;
                }
            });
        }
    }

    /**
     * Passing the same instance again returns at once. Otherwise the swap is posted so it is
     * ordered with onSurfaceTextureAvailable's posts. Without a handler the call has no effect.
     */
    public void setVideoComponent(ExoPlayer.VideoComponent newVideoComponent) {
        if (newVideoComponent == videoComponent) {
            return;
        }
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The old component's surface is cleared only when both it and the surface exist. The
                    // new one is given the surface even while it is still null.
                    if (videoComponent != null && surface != null) {
                        videoComponent.clearVideoSurface(surface);
                    }
                    videoComponent = newVideoComponent;
                    if (videoComponent != null) {
                        videoComponent.setVideoSurface(surface);
                    }
                }
            });
        }
    }

    /**
     * Same handoff as setVideoComponent, for the second player and surface1.
     */
    public void setVideoComponent1(ExoPlayer.VideoComponent newVideoComponent) {
        if (newVideoComponent == videoComponent1) {
            return;
        }

        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (videoComponent1 != null && surface1 != null) {
                        videoComponent1.clearVideoSurface(surface1);
                    }
                    videoComponent1 = newVideoComponent;
                    if (videoComponent1 != null) {
                        videoComponent1.setVideoSurface(surface1);
                    }
                }
            });
        }
    }

    /**
     * Called from the GL thread in onSurfaceCreated. The new Surface goes to the player before the
     * old texture and Surface are released, so the player is never left holding a released
     * Surface.
     */
    private void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture) {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                SurfaceTexture oldSurfaceTexture = LannetroFilterDoubleGLSurfaceView.this.surfaceTexture;
                Surface oldSurface = LannetroFilterDoubleGLSurfaceView.this.surface;
                LannetroFilterDoubleGLSurfaceView.this.surfaceTexture = surfaceTexture;
                Surface surface = new Surface(surfaceTexture);
                LannetroFilterDoubleGLSurfaceView.this.surface = surface;
                if (videoComponent != null) {
                    videoComponent.setVideoSurface(surface);
                }
                releaseSurface(oldSurfaceTexture, oldSurface);
            });
        }
    }

    /**
     * Only the old Surface is released here. The old SurfaceTexture1 is released by a separate
     * post queued from onSurfaceCreated after this one, so the same handler runs them in order.
     */
    private void onSurfaceTextureAvailable1(SurfaceTexture surfaceTexture) {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                Surface oldSurface1 = LannetroFilterDoubleGLSurfaceView.this.surface1;
                LannetroFilterDoubleGLSurfaceView.this.surfaceTexture1 = surfaceTexture;
                Surface surface = new Surface(surfaceTexture);
                LannetroFilterDoubleGLSurfaceView.this.surface1 = surface;
                if (videoComponent1 != null) {
                    videoComponent1.setVideoSurface(surface);
                }
                releaseSurface(null, oldSurface1);
            });
        }
    }

    public void setVideoScaleRatio(float xRatio, float yRatio) {
        setVideoScaleRatio(xRatio, yRatio, true);
    }

    public void setVideoScaleRatio(float xRatio, float yRatio, boolean change) {
        this.renderer.setVideoScaleRatio(xRatio, yRatio, change);
    }

    public int setAnimatedBackground(String background) {
        return this.setAnimatedBackground(background, true);
    }

    public int setAnimatedBackground(String background, boolean change) {
        return renderer.setAnimatedBackground(background, change);
    }

    /**
     * Queues creation of the extra window surface on the GL thread and returns 0 without waiting
     * for the result.
     */
    public int attachToPlayer(SurfaceTexture surfaceTexture, int surfaceWidth,
                              int surfaceHeight) {
        return renderer.attachToPlayer(surfaceTexture, surfaceWidth, surfaceHeight);
    }

    public int detachFromPlayer(SurfaceTexture surfaceTexture) {
        return renderer.detachFromPlayer(surfaceTexture);
    }

    public void clearScreen() {
        this.renderer.clearScreen();
    }

    /**
     * The Future's value arrives after the GL thread reads the next drawn frame. The call returns
     * null when the effect SDK is not initialised.
     */
    public Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
        return this.renderer.getCurrentFrame();
    }

    public void setRotationAngle(float angle) {
        this.setRotationAngle(angle, true);
    }

    public void setRotationAngle(float angle, boolean change) {
        this.renderer.setRotationAngle(angle, change);
    }

    public void setScaleFactor(float factor) {
        this.setScaleFactor(factor, true);
    }

    public void setScaleFactor(float factor, boolean change) {
        this.renderer.setScaleFactor(factor, change);
    }

    public void setTransition(int transId) {
        this.setTransition(transId, true);
    }

    public void setTransition(int transId, int videoWidth, int videoHeight) {
        setTransition(transId, videoWidth, videoHeight, true);
    }

    /**
     * Recording the id turns on the two-texture blend in onDrawFrame. The value -1 is the only one
     * that draws a single texture.
     */
    public void setTransition(int transId, int videoWidth, int videoHeight, boolean change) {
        this.renderer.setTransition(transId, videoWidth, videoHeight, change);
        this.mCurrentTransitionModel = transId;
    }

    /**
     * Without an explicit frame size, the renderer uses the current canvas size as the
     * transition's target size.
     */
    public void setTransition(int transId, boolean change) {
        this.renderer.setTransition(transId, change);
        this.mCurrentTransitionModel = transId;
    }

    public int prepareTransition(ClipVideoModel clipVideoModel) {
        return this.renderer.prepareTransition(clipVideoModel);
    }

    public void setAnimation(int animationId) {
        this.renderer.setAnimation(animationId);
    }

    public void updateAnimation(double animationKey0, double animationKey1) {
        this.renderer.updateAnimationPower(animationKey0, animationKey1);
    }

    public void setSourceRotation(int angle) {
        this.renderer.setSourceRotation(angle);
    }

    public int getRenderSurface() {
        return this.renderSurface;
    }

    /**
     * Takes effect at the next onDrawFrame, which reads this field to pick the texture.
     */
    public void setRenderSurface(int renderSurface) {
        this.renderSurface = renderSurface;
    }

    public void setTranslate(float x, float y, boolean change) {
        this.renderer.setTranslate(x, y, change);
    }

    public void setVideoProcess(VideoProcessor videoProcessor) {
        this.renderer.setVideoProcessor(videoProcessor);
    }

    public void setBackgroudSize(int backgroudWidth, int backgroudHeight, boolean change) {
        this.renderer.setBackgroundSize(backgroudWidth, backgroudHeight, change);
    }

    public void setBackgroundBitmap(String pathName, boolean keepRatio, boolean change) {
        this.renderer.setBackgroundBitmap(pathName, keepRatio, change);
    }

    public void setEnableBlur(boolean enableBlur, boolean change) {
        this.renderer.setEnableBlur(enableBlur, change);
    }

    public void setColor(String colorHex) {
        this.renderer.setColor(colorHex);
    }

    /** ARGB colour the canvas is cleared to behind the video (transparent by default). */
    private volatile int fillBackgroundColor = Color.TRANSPARENT;

    /** Sets the canvas fill colour behind the video; seen from the next drawn frame. */
    public void setFillBackgroundColor(int color) {
        // Needed because the view is in RENDERMODE_WHEN_DIRTY, so nothing redraws until a render
        // is requested.
        fillBackgroundColor = color;
        requestRender();
    }

    /** glClearColor with the fill colour; called on the GL thread before each frame is drawn. */
    private void applyFillClearColor() {
        // The colour is read once so all four channels come from one value even if another thread
        // changes it. For example, 0x80FF0000 gives red 1, green 0, blue 0 and alpha 128/255,
        // about 0.502.
        final int fill = fillBackgroundColor;
        GLES20.glClearColor(Color.red(fill) / 255f, Color.green(fill) / 255f, Color.blue(fill) / 255f, Color.alpha(fill) / 255f);
    }

    public boolean isShouldDiscard() {
        return shouldDiscard;
    }

    public void setShouldDiscard(boolean shouldDiscard) {
        this.shouldDiscard = shouldDiscard;
    }

    /**
     * Changes only the transition's target frame size and leaves the transition id as it was.
     */
    public void steTransitionToFrameSize(int frameWidth, int frameHeight) {
        this.renderer.setToFrameSize(frameWidth, frameHeight);
    }

    public void updateTransitionProgress(float progress) {
        this.renderer.updateTransitionProgress(progress);
    }

    public void onDestroy() {
        renderer.destroy();
    }

    public void setVideoSize(int width, int height) {
        this.renderer.setVideoSize(width, height);
    }

    /**
     * Replaces the handler. Runnables already posted to the previous handler still run on its
     * looper.
     */
    public void setLooper(Looper looper) {
        this.mainHandler = new Handler(looper);
    }

    public void setViewListener(ViewListener mViewListener) {
        this.mViewListener = mViewListener;
    }

    public void setViewListenerUI(ViewListener mViewListenerUI) {
        this.mViewListenerUI = mViewListenerUI;
    }

    public void setSwitchClip(boolean switchClip, Clip clip) {
        this.renderer.setSwitchClip(switchClip, clip);
    }

    public void setTransitionLink(boolean transitionLink) {
        this.renderer.setTransitionLink(transitionLink);
    }

    /**
     * Runs all GL work. onSurfaceCreated builds the programs and both OES textures,
     * onSurfaceChanged records the canvas size, and onDrawFrame consumes the flags set by the
     * setters.
     */
    private final class VideoRenderer implements GLSurfaceView.Renderer,
            AbstractAnimBackgroud.OnBackgroundBitmapAvailableListener {

        /**
         * The SurfaceTexture listener sets this, and onDrawFrame clears it with compareAndSet, so
         * updateTexImage runs once for each signalled frame.
         */
        private final AtomicBoolean frameAvailable;
        private final AtomicBoolean frameAvailable1;
        private final TimedValueQueue<Long> sampleTimestampQueue;
        private int mVideoTextureId;
        private int mVideoTextureId1;
        private ProgramTexture2d mProgramTexture2d;
        private ProgramTextureOES mProgramTextureOes;
        /**
         * Replaced with MatrixState.getFinalMatrix whenever the sizes, background or scale reset
         * force a recompute.
         */
        private float[] mMvpMatrix = new float[16];
        /**
         * Set to identity in the constructor and passed to every draw call.
         */
        private float[] mTexMatrix = new float[16];
        private float mAngle = 0;
        private long lastFrameTime = 0;
        private long lastFrameTime1 = 0;
        private int mSourceRotation = 0;
        private int mCurrentRotation = 0;
        /**
         * Scale 1 with translation 0.5, 0.5 is the centred, unscaled state that
         * compareFrameAndCanvasRatio requires.
         */
        private float mScale = 1f;
        private float mTranslateX = 0.5f;
        private float mTranslateY = 0.5f;
        private int mBgWidth;
        private int mBgHeight;
        /**
         * Holds -1 until onSurfaceChanged supplies the canvas size used for the viewport, the MVP
         * and glReadPixels.
         */
        private int width;
        private int height;
        private boolean hasBackground = false;
        private boolean enableBlur = false;
        private boolean initialized;

        private EditorEGLCore eglCore;
        private VideoProcessor videoProcessor;
        private SurfaceTexture surfaceTexture;
        private long lastFrameTimestampNs;
        private long frameTimestampUs;
        private int mToFrameWidth;
        private int mToFrameHeight;
        /**
         * These are the applied sizes. Because newVideoWidth and newVideoHeight start at 0, the
         * first onDrawFrame always finds a mismatch and computes the MVP.
         */
        private int videoWidth = 540;
        private int videoHeight = 960;
        private final String TAG = VideoRenderer.class.getSimpleName();
        private int newVideoWidth;
        private int newVideoHeight;
        /**
         * Rounds up to two decimals, set in the constructor, so ratios are compared as strings.
         * For example, 540/960 and 1080/1920 both give "0.57", and 1080/2340 gives "0.47".
         */
        private DecimalFormat decFormat = new DecimalFormat("0.00");
        //是否是横屏
        private volatile boolean rotateLandscape;
        /**
         * While this is true, the next MVP recompute shrinks the video scale by 0.1 until
         * requestRenderRunnable clears it.
         */
        private volatile boolean needScale = false;
        /**
         * Created lazily on its own HandlerThread the first time the ratios match. destroy quits
         * it.
         */
        private Handler revertHandler;

        /**
         * 触发渲染还原缩放
         */
        private Runnable requestRenderRunnable = () -> {
            Logger.d("还原缩放");
            // Forces the next frame to recompute the MVP. Because needScale is now false, that
            // recompute uses the full scale ratio.
            this.needRestVideoScale = true;
            this.needScale = false;
            requestRender();
        };
        /**
         * Any setter that sets this makes the next frame recompute the MVP. onDrawFrame clears it
         * afterwards.
         */
        private volatile boolean needRestVideoScale;
        /**
         * Set by getCurrentFrame and consumed after the next draw, which reads the pixels back.
         */
        private volatile boolean requestFrame;
        /**
         * Set by clearScreen. doClearScreen keeps it until a decoder delivers a frame.
         */
        private volatile boolean clearColor;
        /**
         * Marks that the background or canvas changed, so the MVP must be recomputed.
         */
        private volatile boolean bgSizeChanged;
        /**
         * Set with willPlayClip by setSwitchClip. onDrawFrame applies the clip and then clears it.
         */
        private volatile boolean switchClip;
        /**
         * While true and no transition model is set, onDrawFrame returns without drawing. Applying
         * a clip switch clears it.
         */
        private volatile boolean transitionLink;

        public VideoRenderer(VideoProcessor videoProcessor) {
            this.videoProcessor = videoProcessor;
            frameAvailable = new AtomicBoolean();
            frameAvailable1 = new AtomicBoolean();
            sampleTimestampQueue = new TimedValueQueue<>();
            width = -1;
            height = -1;
            decFormat.setRoundingMode(RoundingMode.UP);
            android.opengl.Matrix.setIdentityM(mTexMatrix, 0);
        }

        /**
         * Returns true only when the video is unscaled, centred, and its frame ratio matches the
         * canvas ratio to two decimals. In landscape it compares against height/width instead. For
         * example, a 1080x1920 frame gives "0.57", and a 1280x720 canvas in landscape gives
         * 720/1280, also "0.57", so needScale is set.
         */
        private boolean compareFrameAndCanvasRatio() {
            if (mScale != 1f) return false;
            if (mTranslateX != 0.5f || mTranslateY != 0.5f) return false;
            String frameRatio = decFormat.format((float) videoWidth / (float) videoHeight);
            String canvasRatio = decFormat.format((float) width / (float) height);

            if (rotateLandscape) {
                canvasRatio = decFormat.format((float) height / (float) width);
            }

            Logger.i(String.format(Locale.getDefault(), "帧比率:%s   画布比率:%s", frameRatio, canvasRatio));
            if (frameRatio.equals(canvasRatio)) {
                this.needScale = true;

                if (null == revertHandler) {
                    HandlerThread revertThread = new HandlerThread("ts:revert");
                    revertThread.start();
                    revertHandler = new Handler(revertThread.getLooper());
                }
                return true;
            }
            return false;
        }

        /**
         * Cancels any pending restore and posts a new one 800 ms later, so repeated calls push the
         * restore back. It does nothing before revertHandler exists.
         */
        private void revertScale() {
            if (null != this.revertHandler) {
                this.revertHandler.removeCallbacks(requestRenderRunnable, null);
                this.revertHandler.postDelayed(requestRenderRunnable, 800);
            }
        }

        /**
         * While a clear is pending and neither decoder has a new frame, this clears to a fixed
         * colour and returns true so onDrawFrame draws nothing else. The first frame from either
         * decoder drops the flag, and that frame draws normally.
         */
        private boolean doClearScreen() {
            if (clearColor && !frameAvailable.get() && !frameAvailable1.get()) {
                Logger.i("----清屏状态--->");
                GLES20.glClearColor(0.098f, 0.098f, 0.137f, 0);
                GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
            } else if (clearColor && (frameAvailable.get() || frameAvailable1.get())) {
                Logger.i("----清屏状态 退出--->");
                clearColor = false;
            }
            return clearColor;
        }

        /**
         * Goes from 0 to 1 on the first bitmap, so only the first bitmap after
         * setAnimatedBackground resets it marks bgSizeChanged.
         */
        private int animFrame = 0;
        /**
         * Guarded by readLock. The GL thread signals readFinish after it stores a new bitmap here.
         */
        private Bitmap readBitmap = null;
        private ReentrantLock readLock = new ReentrantLock();
        private Condition readFinish = readLock.newCondition();

        /**
         * The processor is cast to EffectSDKVideoProcessor without a check, so this callback
         * requires that type. Bitmaps are dropped with a warning until the effect SDK is
         * initialised.
         */
        @Override
        public void onBackgroundBitmapAvailable(Bitmap bitmap, String pathName) {
            EffectSDKVideoProcessor edp = (EffectSDKVideoProcessor) videoProcessor;
            if (edp.isEffectSDKInit()) {
                if (animFrame == 0) {
                    animFrame++;
                    bgSizeChanged = true;
                }
                edp.setAnimatedBackgroundBitmap(bitmap, pathName);
            } else {
                Logger.w("SDK未初始化的调用-->setBackgroundBitmap");
            }
        }

        /**
         * Order of each frame: wait until the programs and processor exist, honour a pending
         * clear, apply a clip switch, recompute the MVP if needed, latch decoder images, draw
         * through the processor, draw to the screen, optionally read pixels, then mirror to the
         * extra surface.
         */
        @Override
        public void onDrawFrame(GL10 gl) {
            if (this.videoProcessor == null || mProgramTexture2d == null || mProgramTextureOes == null) {
                return;
            }
            if (doClearScreen()) {
                return;
            }
            // The clip switch runs on the GL thread before the size check below, so the sizes and
            // flags set by switchClip take effect in this same frame.
            if (switchClip) {
                Logger.i("本帧已切分段-->decoder-0:" + frameAvailable.get() + " decoder-1:" + frameAvailable1.get() + " renderSurface-->" + renderSurface);
                switchClip(willPlayClip);
                switchClip = false;
                willPlayClip = null;
                transitionLink = false;
            }
            //更新videoSzie
            if (newVideoWidth != videoWidth || newVideoHeight != videoHeight || bgSizeChanged || needRestVideoScale) {
                // Runs when the pending size differs from the applied size, or a background change
                // or scale reset was requested. It first makes the pending size the applied one.
                videoProcessor.setSurfaceSize(newVideoWidth, newVideoHeight);
                videoWidth = newVideoWidth;
                videoHeight = newVideoHeight;
                // 1.无背景和模糊时，根据画布和帧大小计算MVP
                if (!hasBackground && !enableBlur) {
                    // With no background and no blur, the MVP depends only on the canvas and frame
                    // sizes.
                    MatrixState.computeMatrix(width, height, videoWidth, videoHeight);
                } else {
                    // 2.有背景和模糊时，需要根据帧大小和旋转角度计算mvp
                    float[] ratio;
                    // In landscape the frame's width and height are swapped before the scale ratio
                    // is computed.
                    if (rotateLandscape) {
                        ratio = MatrixState.calcVideoScaleLandscapeRatio(width, height, videoHeight, videoWidth, mScale);
                    } else {
                        ratio = MatrixState.calcVideoScaleRatio(width, height, videoWidth, videoHeight, mScale);
                    }
                    Logger.d(String.format(Locale.getDefault(), "%s-->scaleRatio-->%s", ((rotateLandscape) ? "横屏" : "竖屏"), logMatrix(ratio)));
                    // When the ratios matched, each axis is reduced by 0.1. For example, {1.0,
                    // 0.8} becomes {0.9, 0.7} until revertScale's runnable asks for the full
                    // ratio. setVideoScaleRatio also sets needRestVideoScale, but that flag is
                    // cleared again below, so this does not loop.
                    if (needScale) {
                        // 先减0.1缩放大小，稍后由revertScale触发还原
                        setVideoScaleRatio(ratio[0] - 0.1f, ratio[1] - 0.1f, false);
                        revertScale();
                    } else {
                        setVideoScaleRatio(ratio[0], ratio[1], false);
                    }
                    // The camera sits at z=4 (see onSurfaceChanged), so the video plane at z=0 is
                    // 4 units away, inside the 3 to 7 near and far range.
                    MatrixState.setProjectOrtho(-1, 1, -1, 1, 3, 7);
                    Logger.d("原Mvp-->\n" + logMatrix(this.mMvpMatrix));
                }
                this.mMvpMatrix = MatrixState.getFinalMatrix();
                bgSizeChanged = false;
                needRestVideoScale = false;
                Logger.d("重新计算Mvp-->\n" + logMatrix(this.mMvpMatrix));
            }

            // The negated source rotation about the z axis is applied only when it differs from
            // the last applied rotation, tracked in mCurrentRotation.
            if (this.mCurrentRotation != this.mSourceRotation) {
                android.opengl.Matrix.setRotateM(this.mMvpMatrix, 0, -this.mSourceRotation, 0f, 0f, 1f);
                this.mCurrentRotation = this.mSourceRotation;
            }

            int pureTextureId;

            // The texture picked here is also the fallback that the OES program draws when the
            // processor yields no texture.
            if (renderSurface == 0) {
                pureTextureId = this.mVideoTextureId;
            } else {
                pureTextureId = this.mVideoTextureId1;
            }

            // compareAndSet pairs with the listener: a frame that arrives after this check stays
            // flagged, and its own requestRender draws it. Here surfaceTexture is the renderer's
            // field, while surfaceTexture1 below is the view's.
            if (frameAvailable.compareAndSet(true, false)) {
                // 得到最新的GL图像
                surfaceTexture.updateTexImage();
            }

            if (frameAvailable1.compareAndSet(true, false)) {
                // updateTexImage must run on this thread, where the context that owns the texture
                // is current.
                surfaceTexture1.updateTexImage();
            }

            int textureId;
            int usingTextureId;
            // 转场处理
            if (mCurrentTransitionModel != -1) {
                // textureId gets the texture that renderSurface does not select, and
                // usingTextureId gets the selected one. The processor blends them using the
                // applied video size and the transition target size, then returns the texture to
                // show.
                if (renderSurface == 0) {
                    textureId = mVideoTextureId1;
                    usingTextureId = mVideoTextureId;
                } else {
                    textureId = mVideoTextureId;
                    usingTextureId = mVideoTextureId1;
                }
                // The viewport is reset to the canvas before the processor draws, since an earlier
                // extra-surface draw may have left it at another size.
                GLES20.glViewport(0, 0, width, height);
                usingTextureId = videoProcessor.draw(textureId, videoWidth, videoHeight,
                        usingTextureId, mToFrameWidth, mToFrameHeight, frameTimestampUs);
            } else {
                // During a transition link with no transition model, the frame is abandoned before
                // anything is drawn.
                if (transitionLink) {
                    Logger.w("转场切换，还未重设参数-->renderSurface:" + renderSurface + "  usingTextureId:" + pureTextureId);
                    Logger.i("decoder-0:" + frameAvailable.get() + " decoder-1:" + frameAvailable1.get());
                    return;
                }
                // Without a transition, only the texture selected by renderSurface goes through
                // the processor.
                usingTextureId = videoProcessor.draw(pureTextureId, frameTimestampUs);
            }


            // 设置背景透明, 初始化帧缓存
            applyFillClearColor();
            GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
            // A positive id from the processor is drawn with the 2D program. Otherwise the raw OES
            // texture is drawn directly.
            if (usingTextureId > 0 && mProgramTexture2d != null) {
                GLES20.glViewport(0, 0, width, height);
                mProgramTexture2d.drawFrame(usingTextureId, mTexMatrix, mMvpMatrix);
            } else {
                // 无滤镜效果直接绘制原始图像到屏幕
                if (mProgramTextureOes != null) {
                    mProgramTextureOes.drawFrame(pureTextureId, mTexMatrix, mMvpMatrix);
                }
            }

            // Pixels are read here, after drawing and before renderAnotherSurface switches the
            // current surface, so the bitmap shows the main surface.
            if (requestFrame) {
                Logger.i("-------请求读取当前Frame--------");
                onGLThreadReadPixels();
                requestFrame = false;
            }
            // 绘制到附加Surface
            renderAnotherSurface(gl, usingTextureId);
        }

        /**
         * With a client version below 3, the texture is redrawn at the extra surface's own size
         * using its projection. Otherwise eglCore draws the frame after makeCurrentFromRead.
         * Either way the main surface is made current again, so the next frame's draw calls land
         * on it.
         */
        private void renderAnotherSurface(GL10 gl, int textureId) {
            if (null != this.eglCore && this.eglCore.hasAnotherSurface()) {
                //支持3.0版本，附属Surface的绘图与主Surface完全相同
                if (this.eglCore.getEGLContextClientVersion() < 3) {
                    this.eglCore.makeCurrentSecondSurface();
                    gl.glClearColor(0f, 0f, 0f, 0f);
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

                    GLES20.glViewport(0, 0, this.eglCore.getSecSurfaceWidth(), this.eglCore.getSecSurfaceHeight());
                    // 重新根据附加Surface的尺寸进行绘图
                    mProgramTexture2d.drawFrame(textureId, mTexMatrix, this.eglCore.getProjectionMatrix(width, height));
                    this.eglCore.swapSecondSurfaceBuffers();
                } else {
                    this.eglCore.makeCurrentFromRead();
                    gl.glClearColor(0f, 0f, 0f, 0f);
                    gl.glClear(GL10.GL_COLOR_BUFFER_BIT);

                    this.eglCore.drawFrame(width, height);
                }
                this.eglCore.makeCurrent();
            }
        }

        /**
         * Prints four values per row, so a 16-value matrix appears as four lines.
         */
        private String logMatrix(float[] matrix) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, max = matrix.length; i < max; i++) {
                sb.append(matrix[i]);
                if ((i + 1) % 4 == 0) {
                    sb.append("\n");
                } else {
                    sb.append("  ");
                }
            }
            return sb.toString();
        }

        /**
         * Stores the canvas size, puts the camera at z=4 looking at the origin with Y up, and sets
         * bgSizeChanged so the next frame recomputes the MVP for the new size.
         */
        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            GLES20.glViewport(0, 0, width, height);
            this.width = width;
            this.height = height;
            //创建用于观察的摄像机
            MatrixState.setCamera(
                    0, //摄像机位置x
                    0, //摄像机位置y
                    4,//摄像机位置z
                    0,//摄像机目标点x
                    0, //摄像机目标点y
                    0,//摄像机目标点z
                    0,  //摄像机UP向量X
                    1,  //摄像机UP向量Y
                    0); //摄像机UP向量Z
            // Logs the size with its ratio. For example, 1080x1920 logs 0.562500.
            Logger.d(String.format(Locale.getDefault(), "onSurfaceChanged--->%dx%d-->%f", width, height, ((float) width / (float) height)));
            bgSizeChanged = true;
        }

        /**
         * Runs each time the EGL context is created. Both textures, their SurfaceTextures and the
         * programs are rebuilt, so every earlier texture id belongs to the old context.
         */
        @Override
        public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Logger.i("GLES support version : " + GLES20.glGetString(GLES20.GL_VERSION));
            if (videoProcessor != null) {
                Logger.d("onSurfaceCreated--->init");
                ((EffectSDKVideoProcessor) videoProcessor).setEnableBlur(false, false);
            }
            mProgramTexture2d = new ProgramTexture2d();
            mProgramTextureOes = new ProgramTextureOES();
            mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

            // The frame listener is attached before the Surface is handed out, so the first
            // decoded frame raises frameAvailable and requests a render.
            surfaceTexture = new SurfaceTexture(mVideoTextureId);
            // 设置帧可用监听，设置后才能收到 onFrameAvailable 回调
            surfaceTexture.setOnFrameAvailableListener(surface -> {
                frameAvailable.set(true);
                requestRender();
            });
            // 当SurfaceTexture可用后，初始化显示通道
            onSurfaceTextureAvailable(surfaceTexture);

            // The second decoder gets its own OES texture and SurfaceTexture, built the same way
            // as the first.
            mVideoTextureId1 = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);

            // The previous SurfaceTexture1 is kept so it can be released on the handler after the
            // new Surface has been handed to the second player.
            final SurfaceTexture oldSurfaceTexture1 = surfaceTexture1;
            surfaceTexture1 = new SurfaceTexture(mVideoTextureId1);

            surfaceTexture1.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surface) {
                    frameAvailable1.set(true);
                    requestRender();
                }
            });

            onSurfaceTextureAvailable1(surfaceTexture1);
            // Posted after onSurfaceTextureAvailable1's post, so the same handler hands over the
            // new Surface before the old texture is released.
            if (mainHandler != null && oldSurfaceTexture1 != null) {
                mainHandler.post(() -> releaseSurface(oldSurfaceTexture1, null));
            }

            // Listeners are told only after both textures and their SurfaceTextures exist.
            if (mViewListener != null) {
                mViewListener.onSurfaceCreate();
            }

            if (mViewListenerUI != null) {
                mViewListenerUI.onSurfaceCreate();
            }
        }

        public void setEglCore(EditorEGLCore eglCore) {
            this.eglCore = eglCore;
        }

        public void setVideoProcessor(VideoProcessor videoProcessor) {
            this.videoProcessor = videoProcessor;
        }

        public void setSourceRotation(int angle) {
            this.mSourceRotation = angle;
        }

        public float getRotationAngle() {
            return this.mAngle;
        }

        public void setRotationAngle(float angle, boolean change) {
            // Has an effect only with an EffectSDKVideoProcessor. The angle is compared exactly,
            // so only 90 and 270 count as landscape. For example, -90 or 450 is treated as
            // portrait.
            if (this.videoProcessor instanceof EffectSDKVideoProcessor) {
                this.mAngle = angle;
                if (angle == 90 || angle == 270) {
                    rotateLandscape = true;
                } else {
                    rotateLandscape = false;
                }
                // Forces the next frame to recompute the MVP with the new orientation.
                needRestVideoScale = true;
                Logger.d(String.format(Locale.getDefault(), "setRotationAngle--->%f %s", angle, ((rotateLandscape) ? "横屏" : "竖屏")));
                ((EffectSDKVideoProcessor) this.videoProcessor).setRotation(angle, change);
            }
        }

        public void setScaleFactor(float factor, boolean change) {
            if (this.videoProcessor instanceof EffectSDKVideoProcessor) {
                float[] scaleRatio;
                // Uses the pending video size, with width and height swapped in landscape, so the
                // scale matches the size that the next frame will apply.
                if (rotateLandscape)
                    scaleRatio = MatrixState.calcVideoScaleLandscapeRatio(width, height, newVideoHeight, newVideoWidth, factor);
                else
                    scaleRatio = MatrixState.calcVideoScaleRatio(width, height, newVideoWidth, newVideoHeight, factor);
                ((EffectSDKVideoProcessor) this.videoProcessor).setScale(scaleRatio[0], scaleRatio[1], change);
                // A factor of 0 is still passed to the processor but is not stored, so mScale
                // keeps its previous value.
                if (factor != 0)
                    this.mScale = factor;
            }
        }

        public float getScaleFactor() {
            return this.mScale;
        }

        public void setTranslate(float x, float y, boolean change) {
            if (this.videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) this.videoProcessor).setPosition(x,
                        y, change);
            }
            // The position is stored even without an EffectSDKVideoProcessor.
            // compareFrameAndCanvasRatio reads it.
            this.mTranslateX = x;
            this.mTranslateY = y;
        }

        public float getTranslateX() {
            return this.mTranslateX;
        }

        public float getTranslateY() {
            return this.mTranslateY;
        }

        public int getSourceRotation() {

            return this.mSourceRotation;
        }

        public void setToFrameSize(int frameWidth, int frameHeight) {
            this.mToFrameWidth = frameWidth;
            this.mToFrameHeight = frameHeight;
        }

        public void setTransition(int transId, int frameWidth, int frameHeight, boolean change) {
            this.mToFrameWidth = frameWidth;
            this.mToFrameHeight = frameHeight;

            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setTransition(transId, change);
            }
        }

        public void setTransition(int transId, boolean change) {
            this.mToFrameWidth = width;
            this.mToFrameHeight = height;

            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setTransition(transId, change);
            }
        }

        /**
         * Returns 0 after forwarding, or -1 while the effect SDK is not initialised. The processor
         * is cast without a check.
         */
        public int prepareTransition(ClipVideoModel clipVideoModel) {
            EffectSDKVideoProcessor edp = (EffectSDKVideoProcessor) videoProcessor;
            if (edp.isEffectSDKInit()) {
                edp.prepareTransition(clipVideoModel);
                return 0;
            }
            Logger.w("SDK未初始化的调用-->setBackgroundBitmap");
            return -1;
        }

        public int setAnimatedBackground(String background, boolean change) {
            // An empty or null name stops the animated background and drops the background flag.
            if (TextUtils.isEmpty(background)) {
                AnimatedBackground.getInstance().stop();
                hasBackground = false;
            } else {
                // While AnimatedBackground reports state 8, the call is ignored. Every path
                // returns 0.
                if (AnimatedBackground.getInstance().getState() == 8) {
                    Logger.d("动态背景已在播放过程中，本次忽略");
                    return 0;
                }
                // Reset so the first bitmap from the new animation marks bgSizeChanged.
                animFrame = 0;
                hasBackground = true;
                AnimatedBackground.getInstance().start(background, this::onBackgroundBitmapAvailable);
            }
            return 0;
        }

        public void setAnimation(int animationId) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setAnimation(animationId);
            }
        }

        public void updateAnimationPower(double animationKey0, double animationKey1) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).updateAnimationPower(animationKey0, animationKey1);
            }
        }

        public void updateTransitionProgress(float progress) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).updateTransitionProgress(progress);
            }
        }

        public void setBackgroundBitmap(String pathName, boolean keepRatio, boolean change) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                // A background picture counts as a background, so the next MVP is computed with
                // the background-aware ratio.
                hasBackground = true;
                bgSizeChanged = true;
                ((EffectSDKVideoProcessor) videoProcessor).setBackgroundBitmap(pathName, keepRatio, change);
            }
        }

        public void setBackgroundSize(int w, int h, boolean sizeChange) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                // The flag takes the passed value, so sizeChange decides whether the next frame
                // recomputes the MVP.
                this.bgSizeChanged = sizeChange;
                ((EffectSDKVideoProcessor) videoProcessor).setBackgroundSize(w, h, sizeChange);
            }
        }

        public void setEnableBlur(boolean enable, boolean blurChange) {
            // Setting the same value again is ignored before any processor check.
            if (enableBlur == enable) {
                Logger.w("setEnableBlur 当前已设置-->" + this.enableBlur + " 忽略本次设置-->" + enable);
                return;
            }
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                // The stored state changes only with an EffectSDKVideoProcessor. Enabling blur
                // requests an MVP recompute, and disabling it sets bgSizeChanged to false.
                this.enableBlur = enable;
                this.bgSizeChanged = enable;
                ((EffectSDKVideoProcessor) videoProcessor).setEnableBlur(enable, blurChange);
            }
        }

        public void setVideoScaleRatio(float xRatio, float yRatio, boolean change) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                // Any scale ratio change forces the next frame to recompute the MVP.
                needRestVideoScale = true;
                ((EffectSDKVideoProcessor) videoProcessor).setVideoScaleRatio(xRatio, yRatio, change);
            }
        }

        public void setColor(String color) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                ((EffectSDKVideoProcessor) videoProcessor).setColorBitmap(color);
            }
        }

        public int detachFromPlayer(SurfaceTexture surfaceTexture) {

            // Removes the extra surface on the calling thread and always returns 0.
            if (null != eglCore) {
                this.eglCore.removeAnotherSurface();
            }
            return 0;
        }

        public void setVideoSize(int newVideoWidth, int newVideoHeight) {
            Logger.i("setVideoSize-->" + newVideoWidth + "x" + newVideoHeight + "-->" + ((float) newVideoWidth / (float) newVideoHeight));
            // Only the pending size is stored here. onDrawFrame applies it when it differs from
            // videoWidth and videoHeight.
            this.newVideoWidth = newVideoWidth;
            this.newVideoHeight = newVideoHeight;
            if (this.videoProcessor != null) {
                this.videoProcessor.setSurfaceSize(newVideoWidth, newVideoHeight);
            }
        }

        public void clearScreen() {
            Logger.w("---------清除屏幕--------->");
            // The request is what makes doClearScreen run, because the view redraws only when
            // asked.
            clearColor = true;
            requestRender();
        }

        /**
         * Bitmaps and the revert thread are released on the caller thread. EGL and GL objects are
         * released on the GL thread, where the context is current.
         */
        public void destroy() {
            // Bitmaps and the revert thread are released on the caller's thread.
            if (null != readBitmap && !readBitmap.isRecycled()) {
                readBitmap.recycle();
                readBitmap = null;
            }
            if (revertHandler != null) {
                Logger.d("-----------revertHandler退出---------");
                revertHandler.removeCallbacksAndMessages(null);
                // quit discards any pending scale restore instead of running it.
                revertHandler.getLooper().quit();
                revertHandler = null;
            }
            queueEvent(new Runnable() {
                @Override
                public void run() {
                    // The processor is uninitialised first, while the GL context is still valid.
                    // eglCore is released last, after every GL object. Here surfaceTexture is the
                    // renderer's field, while surface, surfaceTexture1 and surface1 are the
                    // view's.
                    if (videoProcessor != null) {
                        videoProcessor.unInitialize();
                    }
                    if (mVideoTextureId != 0) {
                        GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
                        mVideoTextureId = 0;
                    }
                    if (mProgramTexture2d != null) {
                        mProgramTexture2d.release();
                        mProgramTexture2d = null;
                    }
                    if (mProgramTextureOes != null) {
                        mProgramTextureOes.release();
                        mProgramTextureOes = null;
                    }
                    if (surfaceTexture != null) {
                        surfaceTexture.release();
                        surfaceTexture = null;
                    }
                    if (surface != null) {
                        surface.release();
                        surface = null;
                    }
                    if (surfaceTexture1 != null) {
                        surfaceTexture1.release();
                        surfaceTexture1 = null;
                    }
                    if (surface1 != null) {
                        surface1.release();
                        surface1 = null;
                    }
                    if (mVideoTextureId1 != 0) {
                        GLES20.glDeleteTextures(1, new int[]{mVideoTextureId1}, 0);
                        mVideoTextureId1 = 0;
                    }
                    if (eglCore != null) {
                        eglCore.release();
                        eglCore = null;
                    }
                }
            });
        }

        private void switchClip(Clip playClip) {
            // A null clip leaves every setting unchanged.
            if (null == playClip) {
                return;
            }
            int videoWidth = playClip.getWidth();
            int videoHeight = playClip.getHeight();
            int videoRotation = playClip.getVideoRotation();
            float rotation = playClip.getRotation();
            float scaleFactor = playClip.getScale();
            float translateX = playClip.getTranslateX();
            float translateY = playClip.getTranslateY();

            int bgWidth = playClip.getBackgroundWidth();
            int bgHeight = playClip.getBackgroundHeight();
            boolean enableBlur = playClip.isBackgroundEnableBlur();
            String bgPic = playClip.getBackgroundPic();
            String animBg = playClip.getAnimBackground();
            // The video size is set first because setScaleFactor reads newVideoWidth and
            // newVideoHeight. Rotation comes before scale because scale reads rotateLandscape.
            setVideoSize(videoWidth, videoHeight);
            setBackgroundSize(bgWidth, bgHeight, false);
            // Background priority: blur, then the picture, then the animated background. With none
            // of these, blur is enabled.
            if (enableBlur) {
                setEnableBlur(true, false);
            } else if (!TextUtils.isEmpty(bgPic)) {
                setBackgroundBitmap(bgPic, false, false);
            } else if (!TextUtils.isEmpty(animBg)) {
                int state = AnimatedBackground.getInstance().getState();
                //动态背景正在播放时不重新设置
                if (state != 8) {
                    // Reaches setAnimatedBackground, which resets animFrame and marks the
                    // background as present.
                    setAnimatedBackground(animBg, false);
                }
            } else {
                setEnableBlur(true, false);
            }
            // Source rotation is the decoded stream's rotation, applied by onDrawFrame.
            // setRotationAngle is the user rotation passed to the processor.
            setSourceRotation(videoRotation);
            setRotationAngle(rotation, false);
            setScaleFactor(scaleFactor, false);
            setTranslate(translateX, translateY, false);
        }

        public void setSwitchClip(boolean enable, Clip playClip) {
            if (enable) {
                Logger.w("---------切分段--------->");
            }
            // The clip is applied on the GL thread at the next onDrawFrame, which then clears both
            // fields.
            this.switchClip = enable;
            willPlayClip = playClip;
        }

        private Clip willPlayClip;

        public void setTransitionLink(boolean enable) {
            if (enable) {
                Logger.w("---------转场结束衔接 开始--------->");
            } else if (this.transitionLink) {
                Logger.w("---------转场结束衔接 结束--------->");
            }
            this.transitionLink = enable;
        }

        /**
         * GL线程里去读取像素
         */
        private void onGLThreadReadPixels() {
            // Holding the lock while storing and signalling means the waiting reader sees the new
            // bitmap as soon as it wakes.
            this.readLock.lock();
            try {
                readBitmap = glReadBitmap();
                this.readFinish.signal();
            } finally {
                this.readLock.unlock();
            }
        }

        private Bitmap glReadBitmap() {
            long start = SystemClock.elapsedRealtime();
            // Uses 4 bytes per pixel. For example, 720x1280 needs 3,686,400 bytes.
            ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
            buf.order(ByteOrder.LITTLE_ENDIAN);
            // Reads RGBA bytes from the current framebuffer, bottom row first.
            GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
            buf.rewind();
            Logger.d(String.format(Locale.getDefault(), "读取一帧耗时-->%d ms", (SystemClock.elapsedRealtime() - start)));
            // ARGB_8888 stores bytes in RGBA order, so the buffer is copied in without converting
            // channels.
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(buf);
            // flip the Y-axis
            Matrix matrix = new Matrix();
            // Scaling Y by -1 flips the rows, since GL's rows run bottom to top and the bitmap's
            // run top to bottom.
            matrix.postScale(1f, -1f);

            Bitmap reverseBmp = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, false);
            bitmap.recycle(); // Be sure to recycle the pre-flipped image
            return reverseBmp;
        }

        public Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
            // Returns null while the effect SDK is not initialised. Any processor of another type
            // counts as ready.
            boolean isSdkInit = true;
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                if (!((EffectSDKVideoProcessor) videoProcessor).isEffectSDKInit()) {
                    isSdkInit = false;
                    Logger.w("SDK未初始化的调用-->getCurrentFrame");
                }
            }
            if (!isSdkInit)
                return null;
            // The previous bitmap is recycled so the waiting task cannot return a stale frame.
            if (null != readBitmap && !readBitmap.isRecycled()) {
                readBitmap.recycle();
                readBitmap = null;
            }
            // The flag is set before requesting a render so the next draw performs the read.
            requestFrame = true;
            requestRender();
            // 创建一个Future任务
            FutureTask<Bitmap> futureBitmap = new FutureTask<>(() -> {
                readLock.lock();
                try {
                    // The loop re-checks after each wake-up, so the task returns only once a live
                    // bitmap is present.
                    while (null == readBitmap || readBitmap.isRecycled()) {
                        Logger.d("读取线程-挂起，等待GL线程readPixels");
                        readFinish.await();
                        Logger.d("读取线程-唤起");
                    }
                    return readBitmap;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } finally {
                    readLock.unlock();
                }
                // Reached after an interrupt, and returns whatever readBitmap holds, which may be
                // null.
                return readBitmap;
            });
            // 新线程中执行该任务
            new Thread(futureBitmap).start();
            // The task runs on its own thread, so the caller can block on get without stalling the
            // GL thread.
            return futureBitmap;
        }

        /**
         * 开启第二surface
         *
         * @param surfaceTexture 附加的surface来源
         * @param width          渲染宽
         * @param height         渲染高
         * @return 0
         */
        public int attachToPlayer(SurfaceTexture surfaceTexture, int width, int height) {
            LannetroFilterDoubleGLSurfaceView.this.queueEvent(() -> {
                // Runs on the GL thread, where eglCore's context is current. A failure is only
                // logged.
                boolean isOk = eglCore.createAnotherWindowSurface(surfaceTexture, width, height);
                if (!isOk) {
                    Logger.e("创建第二个surface失败");
                }
            });
            return 0;
        }
    }
}
