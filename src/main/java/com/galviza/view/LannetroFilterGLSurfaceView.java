/*
 * Shows decoded video in a GLES 2 view. A player writes frames into an external-OES SurfaceTexture
 * that is created on the GL thread, and each render hands that texture, plus a second one during
 * transitions, to a VideoProcessor. It then draws the processor's output, or the raw video when
 * the processor returns no texture. The outer view owns the player-facing Surfaces and passes them
 * to players on mainHandler's looper, while the inner VideoRenderer owns the GL objects, the MVP
 * and texture matrices, and layout state such as scale, rotation and translation. Most setters
 * reach an EffectSDKVideoProcessor only when it reports itself initialized, and otherwise log a
 * warning. Size, background and rotation changes only raise flags, which the next onDrawFrame
 * reads to resize the processor and rebuild the MVP matrix before drawing.
 */
package com.galviza.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Surface;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.util.Assertions;
import com.google.android.exoplayer2.util.TimedValueQueue;
import com.galviza.bean.ClipVideoModel;
import com.galviza.filter.EffectSDKVideoProcessor;
import com.galviza.filter.VideoProcessor;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.renderer.gles.core.MatrixState;
import com.galviza.utils.Logger;
import com.galviza.lannetro.tool.utils.TextureRotationUtil;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;
import javax.microedition.khronos.opengles.GL10;

/**
 * GLSurfaceView that renders decoded video frames through a {@link VideoProcessor}, with a second
 * {@link SurfaceTexture} used as the alternate video for transitions.
 */
public final class LannetroFilterGLSurfaceView extends GLSurfaceView {

    /**
     * EGL attribute key added, paired with EGL_TRUE, to the window-surface attributes only when
     * the view is built with isProtected; EGL_NONE must stay the last entry of that array.
     */
    private static final int EGL_PROTECTED_CONTENT_EXT = 0x32C0;

    /**
     * Receives the GL callbacks and holds all draw state; the public setters below mostly delegate
     * to it.
     */
    private final VideoRenderer renderer;
    /**
     * Main video SurfaceTexture and its Surface as seen by the player; written only inside tasks
     * posted to mainHandler.
     */
    private SurfaceTexture surfaceTexture;
    private Surface surface;
    private ExoPlayer.VideoComponent videoComponent;
    /**
     * Looper on which Surface swaps and player attachment run. It is null in the two
     * framework-style constructors until setLooper is called, and while it is null those steps are
     * skipped.
     */
    private Handler mainHandler;
    /**
     * Notified on the GL thread from onSurfaceCreated.
     */
    private ViewListener mViewListener;

    //转场的备选视频控制
    private SurfaceTexture surfaceTexture1;
    /**
     * Also written by the renderer's prepareTransition on the GL thread, before its swap is
     * posted.
     */
    private Surface surface1;
    private ExoPlayer.VideoComponent videoComponent1;
    /**
     * -1 means no transition: onDrawFrame passes only the main texture to the processor. Any other
     * value makes it pass both textures.
     */
    private int mCurrentTransitionModel = -1;

    /**
     * Only constructor that takes a processor and a looper, so only views built this way can draw
     * and hand surfaces to players without later setVideoProcess and setLooper calls.
     */
    public LannetroFilterGLSurfaceView(Context context, boolean isProtected, VideoProcessor filterProcessor, Looper looper) {
        super(context);
        renderer = new VideoRenderer(filterProcessor);
        mainHandler = new Handler(looper);
        setEGLContextClientVersion(2);
        // RGBA with 8 bits per channel, no depth or stencil buffer.
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setEGLContextFactory(new LannetroEGLContextFactory(isProtected));
        setEGLWindowSurfaceFactory(new EGLWindowSurfaceFactory() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public EGLSurface createWindowSurface(
                    EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
                // With isProtected the window surface is requested as protected content; otherwise
                // the list holds only the terminator.
                int[] attribs = isProtected ? new int[]{EGL_PROTECTED_CONTENT_EXT, EGL14.EGL_TRUE, EGL14.EGL_NONE}
                        : new int[]{EGL14.EGL_NONE};
                return egl.eglCreateWindowSurface(display, config, nativeWindow, attribs);
            }

            @Override
            public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                egl.eglDestroySurface(display, surface);
            }
        });
        setRenderer(renderer);
        // Frames are drawn only on requestRender, which the main SurfaceTexture's frame listener
        // and setFillBackgroundColor call.
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Builds a view with no processor and no handler: onDrawFrame returns early until
     * setVideoProcess, and surfaces reach no player until setLooper.
     */
    public LannetroFilterGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setEGLContextFactory(new LannetroEGLContextFactory(false));
        setEGLWindowSurfaceFactory(new EGLWindowSurfaceFactory() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public EGLSurface createWindowSurface(
                    EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
                int[] attribs = new int[]{EGL14.EGL_NONE};
                return egl.eglCreateWindowSurface(display, config, nativeWindow, attribs);
            }

            @Override
            public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                egl.eglDestroySurface(display, surface);
            }
        });
        renderer = new VideoRenderer(null);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mainHandler = null;
    }

    public LannetroFilterGLSurfaceView(Context context) {
        super(context);
        setEGLContextClientVersion(2);
        setEGLConfigChooser(8, 8, 8, 8, 0, 0);
        setEGLContextFactory(new LannetroEGLContextFactory(false));
        setEGLWindowSurfaceFactory(new EGLWindowSurfaceFactory() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public EGLSurface createWindowSurface(
                    EGL10 egl, EGLDisplay display, EGLConfig config, Object nativeWindow) {
                int[] attribs = new int[]{EGL14.EGL_NONE};
                return egl.eglCreateWindowSurface(display, config, nativeWindow, attribs);
            }

            @Override
            public void destroySurface(EGL10 egl, EGLDisplay display, EGLSurface surface) {
                egl.eglDestroySurface(display, surface);
            }
        });
        renderer = new VideoRenderer(null);
        setRenderer(renderer);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
        mainHandler = null;
    }

    /**
     * Runs on the GL thread from onSurfaceCreated. The field swap is posted to mainHandler, so
     * with no handler the texture is neither stored nor given to the player.
     */
    private void onSurfaceTextureAvailable(final SurfaceTexture surfaceTexture) {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                SurfaceTexture oldSurfaceTexture = this.surfaceTexture;
                Surface oldSurface = this.surface;
                this.surfaceTexture = surfaceTexture;
                // The new pair is stored before the old pair is released, so the fields never
                // point at released objects.
                this.surface = new Surface(surfaceTexture);
                releaseSurface(oldSurfaceTexture, oldSurface);
                if (videoComponent != null) {
                    videoComponent.setVideoSurface(surface);
                }
            });
        }
    }

    private void onSurfaceTextureAvailable1(final SurfaceTexture surfaceTexture) {
        if (mainHandler != null) {
            mainHandler.post(() -> {
                SurfaceTexture oldSurfaceTexture = this.surfaceTexture1;
                Surface oldSurface = this.surface1;
                this.surfaceTexture1 = surfaceTexture;
                this.surface1 = new Surface(surfaceTexture);
                releaseSurface(oldSurfaceTexture, oldSurface);
                if (videoComponent1 != null) {
                    videoComponent1.setVideoSurface(surface1);
                }
            });
        }
    }

    /**
     * Either argument may be null, as on the first surface creation when nothing came before.
     */
    private static void releaseSurface(SurfaceTexture oldSurfaceTexture, Surface oldSurface) {
        if (oldSurfaceTexture != null) {
            oldSurfaceTexture.release();
        }
        if (oldSurface != null) {
            oldSurface.release();
        }
    }

    /**
     * Sets the video component that renders into this view's main surface.
     */
    public void setVideoComponent(ExoPlayer.VideoComponent videoComponent) {
        // Compared against the value last applied by a posted task.
        if (videoComponent == this.videoComponent) {
            return;
        }
        if (mainHandler != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Detaches only this view's surface from the old player. If the surface is
                    // still null because onSurfaceCreated has not posted yet, the new player gets
                    // null now and gets the surface later from onSurfaceTextureAvailable.
                    if (LannetroFilterGLSurfaceView.this.videoComponent != null && surface != null) {
                        LannetroFilterGLSurfaceView.this.videoComponent.clearVideoSurface(surface);
                    }
                    LannetroFilterGLSurfaceView.this.videoComponent = videoComponent;
                    if (LannetroFilterGLSurfaceView.this.videoComponent != null) {
                        LannetroFilterGLSurfaceView.this.videoComponent.setVideoSurface(surface);
                    }
                }
            });
        }
    }

    /**
     * 设置备选视频用于转场
     */
    public void setVideoComponent1(ExoPlayer.VideoComponent videoComponent1) {
        // Unlike setVideoComponent, this runs directly on the caller's thread rather than through
        // mainHandler.
        if (videoComponent1 == this.videoComponent1) {
            return;
        }
        if (this.videoComponent1 != null && surface1 != null) {
            this.videoComponent1.clearVideoSurface(surface1);
        }
        this.videoComponent1 = videoComponent1;
        if (this.videoComponent1 != null) {
            // surface1 is null until prepareTransition has run, in which case the player gets null
            // here and prepareTransition's swap attaches the real surface afterwards.
            this.videoComponent1.setVideoSurface(surface1);
        }
    }

    /**
     * 独立设置视频缩放
     */
    public void setVideoScaleRatio(float scaleX, float scaleY) {
        // The one-argument variants below all pass isComposite as true.
        setVideoScaleRatio(scaleX, scaleY, true);
    }

    /**
     * {@link #setRotationAngle(float, boolean)}
     */
    public void setRotationAngle(float angle) {
        setRotationAngle(angle, true);
    }

    /**
     * {@link #setScaleFactor(float, boolean)}
     */
    public void setScaleFactor(float scale) {
        setScaleFactor(scale, true);
    }

    /**
     * {@link #setTransition(int, boolean)}
     */
    public void setTransition(int model) {
        setTransition(model, true);
    }

    public void setRotationAngle(float angle, boolean isComposite) {
        renderer.setRotationAngle(angle, isComposite);
    }

    public void setScaleFactor(float factor, boolean isComposite) {
        renderer.setScaleFactor(factor, isComposite);
    }

    /**
     * @param model 转场效果ID
     */
    public void setTransition(int model, boolean isComposite) {
        renderer.setTransition(model, isComposite);
        // Recorded even when the renderer declined to forward the id because the SDK was not
        // ready, so onDrawFrame switches to the two-texture draw regardless.
        mCurrentTransitionModel = model;
    }

    public void setVideoScaleRatio(float videoScaleX, float videoScaleY, boolean isComposite) {
        renderer.setVideoScaleRatio(videoScaleX, videoScaleY, isComposite);
    }

    /**
     * Runs on GL-thread callbacks, while its setters are called from other threads and communicate
     * through fields; the volatile flags mark work for the next frame.
     */
    private final class VideoRenderer implements GLSurfaceView.Renderer {

        /**
         * Set by the main SurfaceTexture's listener and consumed by onDrawFrame. Because it is
         * atomic, a frame signalled during a draw is still seen on the next one.
         */
        private final AtomicBoolean frameAvailable;
        /**
         * Queried with each new frame's SurfaceTexture timestamp; a matching entry becomes
         * frameTimestampUs.
         */
        private final TimedValueQueue<Long> sampleTimestampQueue;
        private ProgramTexture2d mProgramTexture2d;
        private ProgramTextureOES mProgramTextureOes;
        /**
         * Rebuilt in onDrawFrame whenever a size, background or rotation flag is raised.
         */
        private float[] mMvpMatrix = new float[16];
        /**
         * Filled from the main SurfaceTexture's transform on each latched frame and reused for
         * redraws without a new frame.
         */
        private float[] mTexMatrix = new float[16];

        /**
         * External-OES texture ids behind surfaceTexture and surfaceTexture1; destroy deletes them
         * and resets the ids to 0.
         */
        private int mVideoTextureId;
        private int mVideoTextureId1;
        private int mBgWidth, mBgHeight;

        /**
         * Same object the outer view receives through onSurfaceTextureAvailable; kept here so
         * updateTexImage can run on the GL thread.
         */
        private SurfaceTexture surfaceTexture;

        /**
         * Layout state set by the setters and by setClipVideoModel; mScale feeds the scale
         * calculation in onDrawFrame.
         */
        private float mAngle = 0f;
        private float mScale = 1.0f;
        private float mTranslateX = 0f;
        private float mTranslateY = 0f;

        /**
         * Either flag selects the scale-ratio layout in onDrawFrame instead of computeMatrix.
         */
        private boolean hasBackground = false;
        private boolean enableBlur = false;
        private VideoProcessor videoProcessor;
        /**
         * View size from onSurfaceChanged; -1 until it first runs.
         */
        private int width;
        private int height;
        /**
         * Last video size applied to the processor. The newVideo* pair holds the size requested by
         * setVideoSize, and any mismatch triggers a rebuild. Both start at 540x960.
         */
        private int videoWidth = 540;
        private int videoHeight = 960;
        private int newVideoWidth = 540;
        private int newVideoHeight = 960;
        /**
         * Written by setters on other threads and cleared on the GL thread after the MVP rebuild.
         */
        private volatile boolean bgSizeChanged;
        private volatile boolean needRestVideoScale;
        private volatile boolean rotateLandscape;
        private boolean initialized;
        /**
         * Timestamp passed to the processor; it keeps the last matched sample time and starts at
         * 0.
         */
        private long frameTimestampUs;

        /**
         * Fits the video inside the view at a uniform scale. Example: a 1080x1080 view and a
         * 540x960 video give min(2, 1.125) = 1.125 and a 608x1080 fit (607.5 rounds up), so
         * widthRatio is about 0.563 and heightRatio is 1. Even-indexed CUBE entries are divided by
         * heightRatio and stay the same, while odd-indexed ones are divided by widthRatio and grow
         * by about 1.78.
         */
        private float[] calcVertex(int width, int height, int videoWidth, int videoHeight) {
            float ratio = Math.min(width * 1.0f / videoWidth, height * 1.0f / videoHeight);
            int scaledWidth = Math.round(ratio * videoWidth);
            int scaledHeight = Math.round(ratio * videoHeight);
            float widthRatio = scaledWidth * 1.0f / width;
            float heightRatio = scaledHeight * 1.0f / height;
            float[] vtArray = new float[]{
                    TextureRotationUtil.CUBE[0] / heightRatio,
                    TextureRotationUtil.CUBE[1] / widthRatio,
                    TextureRotationUtil.CUBE[2] / heightRatio,
                    TextureRotationUtil.CUBE[3] / widthRatio,
                    TextureRotationUtil.CUBE[4] / heightRatio,
                    TextureRotationUtil.CUBE[5] / widthRatio,
                    TextureRotationUtil.CUBE[6] / heightRatio,
                    TextureRotationUtil.CUBE[7] / widthRatio
            };
            return vtArray;
        }

        public VideoRenderer(VideoProcessor videoProcessor) {
            this.videoProcessor = videoProcessor;
            frameAvailable = new AtomicBoolean();
            sampleTimestampQueue = new TimedValueQueue<>();
            this.width = -1;
            this.height = -1;
        }

        @Override
        public synchronized void onSurfaceCreated(GL10 gl, EGLConfig config) {
            Logger.i("GLES support version : " + GLES20.glGetString(GLES20.GL_VERSION));
            mProgramTexture2d = new ProgramTexture2d();
            mProgramTextureOes = new ProgramTextureOES();

            // Runs for every new EGL context, so a recreated context gets a fresh texture and
            // SurfaceTexture, and the old pair is released through the posted swap.
            mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture = new SurfaceTexture(mVideoTextureId);
            // The listener only flags the frame and requests a render, because updateTexImage must
            // run on the GL thread with the context current, which onDrawFrame provides.
            surfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
                frameAvailable.set(true);
                LannetroFilterGLSurfaceView.this.requestRender();
            });

            // Passes the same SurfaceTexture on to the outer view, which wraps it in a Surface on
            // mainHandler and attaches it to the player.
            onSurfaceTextureAvailable(surfaceTexture);

            // The listener is called on the GL thread.
            if (mViewListener != null) {
                mViewListener.onSurfaceCreate();
            }

            //转场备选视频的创建
            prepareTransition();
        }

        /**
         * Builds the alternate texture, SurfaceTexture and Surface. The previous pair is captured
         * first so it can be released once the player has the new Surface.
         */
        private void prepareTransition() {
            SurfaceTexture oldSurfaceTexture1 = surfaceTexture1;
            Surface oldSurface1 = surface1;
            mVideoTextureId1 = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            surfaceTexture1 = new SurfaceTexture(mVideoTextureId1);
            // Alternate frames are latched at once on the GL thread and do not request a render.
            // They reach the screen with the next render triggered by a main frame or another
            // requestRender call.
            surfaceTexture1.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(final SurfaceTexture surfaceTexture) {
                    queueEvent(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // Reads the field rather than the callback argument, so events
                                // that arrive after destroy has nulled it do nothing. Failures are
                                // only printed.
                                if (surfaceTexture1 != null)
                                    surfaceTexture1.updateTexImage();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });

            // Created here on the GL thread, and handed to the player through mainHandler, as the
            // main surface is.
            surface1 = new Surface(surfaceTexture1);
            final Surface newSurface1 = surface1;
            // Attaches the new surface to the player before releasing the old pair.
            Runnable swap = () -> {
                if (videoComponent1 != null) {
                    videoComponent1.setVideoSurface(newSurface1);
                }
                releaseSurface(oldSurfaceTexture1, oldSurface1);
            };
            // With no handler, the swap runs inline on the GL thread.
            if (mainHandler != null) {
                mainHandler.post(swap);
            } else {
                swap.run();
            }
        }

        /**
         * Prints four values per row separated by two spaces, so a 16-entry matrix takes four
         * lines.
         */
        private String logMatrix(float[] matrix) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0, length = matrix.length; i < length; i++) {
                sb.append(matrix[i]);
                if ((i + 1) % 4 == 0) {
                    sb.append("\n");
                } else {
                    sb.append("  ");
                }
            }
            return sb.toString();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            // Covers the whole surface. onDrawFrame sets the viewport again before the draws that
            // follow the processor.
            GLES20.glViewport(0, 0, width, height);
            this.width = width;
            this.height = height;
            // Camera at z=4 looking at the origin with y up. The orthographic range 3 to 7 set in
            // onDrawFrame keeps the z=0 plane, at distance 4, inside the clip volume.
            MatrixState.setCamera(0, 0, 4.0f, 0, 0, 0, 0, 1, 0);
            Logger.d(String.format(Locale.getDefault(), "onSurfaceChanged--->%dx%d-->%f",
                    width, height, width * 1.0f / height));
            // Forces the next frame to resize the processor and rebuild the MVP matrix.
            bgSizeChanged = true;
        }

        /**
         * Returns null when an EffectSDKVideoProcessor is not yet initialized. Otherwise the
         * future completes on the GL thread when the queued task runs.
         */
        public Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
            if (videoProcessor instanceof EffectSDKVideoProcessor && !((EffectSDKVideoProcessor) videoProcessor).isEffectSDKInit()) {
                Logger.w("SDK未初始化的调用-->getCurrentFrame");
                return null;
            }
            FutureTask<Bitmap> task = new FutureTask<>(() -> {
                long time = SystemClock.elapsedRealtime();
                // Four bytes per RGBA pixel; a 1080x1920 view needs 8,294,400 bytes.
                ByteBuffer buf = ByteBuffer.allocateDirect(width * height * 4);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                // Reads whatever the bound framebuffer holds at the moment the GL thread runs this
                // task.
                GLES20.glReadPixels(0, 0, width, height, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, buf);
                buf.rewind();
                long during = SystemClock.elapsedRealtime() - time;
                Logger.d(String.format(Locale.getDefault(),
                        "读取一帧耗时-->%d ms", during));
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bmp.copyPixelsFromBuffer(buf);
                Matrix matrix = new Matrix();
                // glReadPixels returns rows starting from the bottom of the framebuffer, so the
                // image is mirrored vertically to put the top row first; the unflipped bitmap is
                // then recycled.
                matrix.postScale(1.0f, -1.0f);

                Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, false);
                bmp.recycle();
                return result;
            });
            // Calling get() on the returned future from the GL thread itself would wait for a task
            // that thread has not yet run.
            LannetroFilterGLSurfaceView.this.queueEvent(task);
            return task;
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Without a processor, or before onSurfaceCreated has built the programs, nothing is
            // drawn, not even the clear.
            if (videoProcessor == null) {
                return;
            }
            if (mProgramTexture2d == null || mProgramTextureOes == null) {
                return;
            }
            // The first frame always enters this block, because onSurfaceChanged sets
            // bgSizeChanged before the first draw. As a result, setSurfaceSize runs before
            // initialize() below.
            if (newVideoWidth != videoWidth || newVideoHeight != videoHeight
                    || bgSizeChanged
                    || needRestVideoScale) {

                // The processor surface is sized to the video, not to the view.
                videoProcessor.setSurfaceSize(newVideoWidth, newVideoHeight);
                videoWidth = newVideoWidth;
                videoHeight = newVideoHeight;
                if (hasBackground || enableBlur){
                    float[] scaleRatio;
                    // For a rotated clip the dimensions are passed swapped, so a 540x960 video at
                    // 90 degrees is fitted as 960x540.
                    if (rotateLandscape){
                        scaleRatio = MatrixState.calcVideoScaleLandscapeRatio(width, height, videoHeight, videoWidth, mScale);
                    }else {
                        scaleRatio = MatrixState.calcVideoScaleRatio(width, height, videoWidth, videoHeight, mScale);
                    }
                    Logger.d(String.format(Locale.getDefault(), "%s-->scaleRatio-->%s", rotateLandscape?"横屏":"竖屏", logMatrix(scaleRatio)));
                    // Goes through the renderer's own setter with isComposite false, so it reaches
                    // the processor only once the SDK is initialized.
                    setVideoScaleRatio(scaleRatio[0], scaleRatio[1], false);
                    // Paired with the camera at z=4 from onSurfaceChanged: near 3 and far 7
                    // bracket the z=0 plane.
                    MatrixState.setProjectOrtho(
                            -1, 1,
                            -1, 1,
                            3, 7
                    );
                    // Logs the previous matrix; the new one is taken at the next step.
                    Logger.d("原Mvp-->\n" + logMatrix(mMvpMatrix));
                }else {
                    // Without a background or blur, the matrix depends only on the view and video
                    // sizes.
                    MatrixState.computeMatrix(width, height, videoWidth, videoHeight);
                }
                mMvpMatrix = MatrixState.getFinalMatrix();
                bgSizeChanged = false;
                needRestVideoScale = false;
                Logger.d("重新计算Mvp-->\n" + logMatrix(mMvpMatrix));
            }

            // Called once, after the processor has its surface size.
            if (!initialized) {
                videoProcessor.initialize();
                initialized = true;
            }

            // Clears before drawing so that areas the video does not cover show the fill colour.
            applyFillClearColor();
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
            int texture = -1;

            // compareAndSet consumes the flag so updateTexImage runs once per signalled frame.
            // Redraws without a new frame, such as a fill-colour change, reuse the last texture
            // content and mTexMatrix.
            if (frameAvailable.compareAndSet(true, false)) {
                SurfaceTexture surfaceTexture = Assertions.checkNotNull(this.surfaceTexture);
                surfaceTexture.updateTexImage();
                surfaceTexture.getTransformMatrix(mTexMatrix);
                long timestampUs = surfaceTexture.getTimestamp();
                // pollFloor returns the entry with the greatest timestamp not after this frame's
                // and drops older ones. If it returns null, the previous frameTimestampUs is kept.
                Long sampleTimestampUs = sampleTimestampQueue.pollFloor(timestampUs);
                if (sampleTimestampUs != null) {
                    frameTimestampUs = sampleTimestampUs;
                }
            }

            if (mCurrentTransitionModel != -1) {
                GLES20.glViewport(0, 0, width, height);
                // Transition mode hands both external textures to the processor; the second holds
                // whatever alternate frame was last latched.
                texture = videoProcessor.draw(mVideoTextureId, mVideoTextureId1, frameTimestampUs);
            } else {
                texture = videoProcessor.draw(mVideoTextureId, frameTimestampUs);
            }

            // A positive id is the processor's 2D output, drawn with the 2D program. Otherwise the
            // raw external video texture is drawn directly.
            if (texture > 0 && mProgramTexture2d != null) {
                GLES20.glViewport(0, 0, width, height);
                mProgramTexture2d.drawFrame(texture, mTexMatrix, mMvpMatrix);
            } else if (mProgramTextureOes != null) {
                mProgramTextureOes.drawFrame(mVideoTextureId, mTexMatrix, mMvpMatrix);
            }
        }

        public void setAnimation(int animatId) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    effectSDKVideoProcessor.setAnimation(animatId);
                } else {
                    Logger.w("SDK未初始化的调用-->setAnimation");
                }
            }
        }

        /**
         * Marks a background as present and forces a layout rebuild on the next frame, but only
         * when the SDK is ready.
         */
        public void setBackgroundBitmap(String bitmapPath, boolean isComposite, boolean enableFilter) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    hasBackground = true;
                    bgSizeChanged = true;
                    effectSDKVideoProcessor.setBackgroundBitmap(bitmapPath, isComposite, enableFilter);
                } else {
                    Logger.w("SDK未初始化的调用-->setBackgroundBitmap");
                }
            }
        }

        /**
         * Requests a layout rebuild as well as forwarding the new background size.
         */
        public void setBackgroundSize(int width, int height, boolean isComposite) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    bgSizeChanged = true;
                    effectSDKVideoProcessor.setBackgroundSize(width, height, isComposite);
                } else {
                    Logger.w("SDK未初始化的调用-->setBackgroundSize");
                }
            }
        }

        /**
         * Returns 0 when the model is applied now. Returns -1 when the processor is not an
         * EffectSDKVideoProcessor, or when it is not ready and a retry has been scheduled.
         */
        public int setClipVideoModel(final ClipVideoModel clipVideoModel) {
            Logger.i("视频已有信息::" + clipVideoModel.toString());
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    // Blur takes precedence: a model with blur enabled and a background path sets
                    // only enableBlur.
                    if (clipVideoModel.enableBgBlur) {
                        enableBlur = true;
                    } else if (!TextUtils.isEmpty(clipVideoModel.bgBmp)) {
                        hasBackground = true;
                    }
                    mTranslateX = clipVideoModel.translateX;
                    mTranslateY = clipVideoModel.translateY;
                    mScale = clipVideoModel.videoScale;
                    mAngle = clipVideoModel.videoRotation;
                    // Exact float comparison: 90 and 270 count as landscape, while -90, 450 or
                    // 89.9 count as portrait.
                    if (mAngle == 90 || mAngle == 270) {
                        rotateLandscape = true;
                    } else {
                        rotateLandscape = false;
                    }
                    needRestVideoScale = true;
                    Logger.d(String.format(Locale.getDefault(), "旋转--->%f %s", mAngle, rotateLandscape ? "横屏" : "竖屏"));
                    bgSizeChanged = true;
                    effectSDKVideoProcessor.setClipVideoModel(clipVideoModel);
                    return 0;
                } else {
                    // A new thread polls every 10 ms until the SDK is ready and then calls this
                    // method again from that thread. The caller has already received -1 and the
                    // retry's result is dropped. An interrupt is only printed, and polling
                    // continues.
                    Logger.w("SDK未初始化的调用-->setClipVideoModel");
                    //不断访问，直到sdk初始化完成
                    new Thread(() -> {
                        while (!effectSDKVideoProcessor.isEffectSDKInit()) {
                            try {
                                Logger.d("SDK初始化未完成-->setClipVideoModel");
                                Thread.sleep(10);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                        setClipVideoModel(clipVideoModel);
                    }).start();
                }
            }
            return -1;
        }

        public void setColor(String colorHex) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    effectSDKVideoProcessor.setColorBitmap(colorHex);
                } else {
                    Logger.w("SDK未初始化的调用-->setColor");
                }
            }
        }

        /**
         * Enabling blur forces a layout rebuild; disabling it only clears the flag without raising
         * one.
         */
        public void setEnableBlur(boolean enable, boolean isComposite) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    this.enableBlur = enable;
                    if (enable) {
                        bgSizeChanged = true;
                    }
                    effectSDKVideoProcessor.setEnableBlur(enable, isComposite);
                } else {
                    Logger.w("SDK未初始化的调用-->setEnableBlur");
                }
            }
        }

        /**
         * The angle reaches the processor only when a background or blur is active. Otherwise only
         * the rebuild flag is raised, and that rebuild uses computeMatrix, whose arguments do not
         * include the angle.
         */
        public void setRotationAngle(float angle, boolean isComposite) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    mAngle = angle;
                    if (mAngle == 90 || mAngle == 270) {
                        rotateLandscape = true;
                    } else {
                        rotateLandscape = false;
                    }
                    needRestVideoScale = true;
                    Logger.d(String.format(Locale.getDefault(), "setRotationAngle--->%f %s", angle, rotateLandscape ? "横屏" : "竖屏"));
                    if (hasBackground || enableBlur){
                        effectSDKVideoProcessor.setRotation(angle, isComposite);
                    }
                } else {
                    Logger.w("SDK未初始化的调用-->setRotationAngle");
                }
            }
        }

        /**
         * mScale is stored even when the processor is absent or not ready. It is used by the next
         * rebuild in onDrawFrame, which this method does not itself trigger.
         */
        public void setScaleFactor(float factor, boolean isComposite) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    // Uses the portrait calculation with the current view and video sizes; the
                    // view size is -1 until onSurfaceChanged.
                    float[] scale = MatrixState.calcVideoScaleRatio(width, height, videoWidth, videoHeight, factor);
                    effectSDKVideoProcessor.setScale(scale[0],scale[1],isComposite);
                } else {
                    Logger.w("SDK未初始化的调用-->setScaleFactor");
                }
            }
            mScale = factor;
        }

        /**
         * Only forwards the id; the two-texture draw is switched on by the outer field set in
         * setTransition.
         */
        public void setTransition(int effectId, boolean isComposite) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    effectSDKVideoProcessor.setTransition(effectId, isComposite);
                } else {
                    Logger.w("SDK未初始化的调用-->setTransition");
                }
            }
        }

        /**
         * Translation is stored only when the SDK is ready, so getters return the old values
         * otherwise.
         */
        public void setTranslate(float translateX, float translateY, boolean isComposite) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    mTranslateX = translateX;
                    mTranslateY = translateY;
                    effectSDKVideoProcessor.setPosition(mTranslateX, mTranslateY, isComposite);
                } else {
                    Logger.w("SDK未初始化的调用-->setTranslate");
                }
            }
        }

        public void setVideoScaleRatio(float scaleX, float scaleY, boolean isComposite) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                if (effectSDKVideoProcessor.isEffectSDKInit()) {
                    effectSDKVideoProcessor.setVideoScaleRatio(scaleX, scaleY, isComposite);
                } else {
                    Logger.w("SDK未初始化的调用-->setVideoScaleRatio");
                }
            }
        }

        /**
         * Only stores the size; the GL thread applies it at the next draw if it differs from the
         * current one.
         */
        public void setVideoSize(int width, int height) {
            Logger.d(String.format(Locale.getDefault(), "视频分辨率--->%dx%d", width, height));
            newVideoWidth = width;
            newVideoHeight = height;
        }

        /**
         * Unlike most setters, this and updateTransitionProgress do not check isEffectSDKInit
         * before forwarding.
         */
        public void updateAnimationPower(double power, double speed) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                effectSDKVideoProcessor.updateAnimationPower(power, speed);
            }
        }

        public void updateTransitionProgress(float progress) {
            if (videoProcessor instanceof EffectSDKVideoProcessor) {
                EffectSDKVideoProcessor effectSDKVideoProcessor = ((EffectSDKVideoProcessor) videoProcessor);
                effectSDKVideoProcessor.updateTransitionProgress(progress);
            }
        }

        /**
         * Queued so that the GL deletions run on the GL thread with the context current. The
         * processor is uninitialized before the textures it drew from are deleted.
         */
        public void destroy() {
            LannetroFilterGLSurfaceView.this.queueEvent(new Runnable() {
                @Override
                public void run() {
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

                    // Each SurfaceTexture is released before its backing texture id is deleted.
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
                }
            });
        }

        public float getRotationAngle() {
            return mAngle;
        }

        public float getScaleFactor() {
            return mScale;
        }

        public float getTranslateX() {
            return mTranslateX;
        }

        public float getTranslateY() {
            return mTranslateY;
        }

        /**
         * Read by onDrawFrame on the GL thread; while it is null, nothing is drawn.
         */
        public void setVideoProcessor(VideoProcessor videoProcessor) {
            this.videoProcessor = videoProcessor;
        }
    }

    public void setBackgroudSize(int width, int height, boolean isComposite) {
        renderer.setBackgroundSize(width, height, isComposite);
    }

    public void setVideoSize(int width, int height) {
        renderer.setVideoSize(width, height);
    }

    public void setEnableBlur(boolean enableBlur, boolean isComposite) {
        renderer.setEnableBlur(enableBlur, isComposite);
    }

    /**
     * Returns 0 when applied now and -1 otherwise, including when a background retry is pending.
     */
    public int setClipVideoModel(ClipVideoModel clipVideoModel) {
        return renderer.setClipVideoModel(clipVideoModel);
    }

    public void setColor(String color) {
        renderer.setColor(color);
    }

    /** ARGB colour the canvas is cleared to behind the video (transparent by default). */
    private volatile int fillBackgroundColor = Color.TRANSPARENT;

    /** Sets the canvas fill colour behind the video; seen from the next drawn frame. */
    public void setFillBackgroundColor(int color) {
        // requestRender makes the new colour show even when no new video frame arrives.
        fillBackgroundColor = color;
        requestRender();
    }

    /** glClearColor with the fill colour; called on the GL thread before each frame is drawn. */
    private void applyFillClearColor() {
        final int fill = fillBackgroundColor;
        // Channels are scaled from 0..255 to 0..1; for example, 0x80FF0000 clears to (1, 0, 0,
        // about 0.502).
        GLES20.glClearColor(Color.red(fill) / 255f, Color.green(fill) / 255f, Color.blue(fill) / 255f, Color.alpha(fill) / 255f);
    }

    public void setBackgroundBitmap(final String bitmapPath, final boolean isComposite, final boolean enableFilter) {
        renderer.setBackgroundBitmap(bitmapPath, isComposite, enableFilter);
    }

    public void setVideoProcess(VideoProcessor videoProcessor) {
        renderer.setVideoProcessor(videoProcessor);
    }

    /**
     * Queues GL teardown on the GL thread; the Surfaces held by the outer view are not released
     * here.
     */
    public void onDestroy() {
        renderer.destroy();
    }

    /**
     * Later Surface swaps and setVideoComponent calls post to this handler. Surfaces created while
     * it was null were never handed to a player.
     */
    public void setLooper(Looper looper) {
        mainHandler = new Handler(looper);
    }

    public void setAnimation(int animatId) {
        renderer.setAnimation(animatId);
    }

    public void updateAnimation(double power, double speed) {
        renderer.updateAnimationPower(power, speed);
    }

    public void setViewListener(ViewListener viewListener) {
        this.mViewListener = viewListener;
    }

    public void updateTransitionProgress(float progress) {
        renderer.updateTransitionProgress(progress);
    }

    public void setTranslate(float translateX, float translateY, boolean isComposite) {
        renderer.setTranslate(translateX, translateY, isComposite);
    }

    /**
     * May return null when the effect SDK is not initialized.
     */
    public Future<Bitmap> getCurrentFrame() throws ExecutionException, InterruptedException {
        return renderer.getCurrentFrame();
    }
}
