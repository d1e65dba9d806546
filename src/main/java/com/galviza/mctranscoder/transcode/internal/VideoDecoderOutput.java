/*
 * Takes frames decoded into a SurfaceTexture-backed Surface, latches each into an external
 * texture, and either draws it directly or passes it through a VideoProcessor that applies LUT,
 * background, animation, transition and sticker effects before drawing the result to the current
 * EGL surface. Configuration setters only store fields; setVideoProcessor then pushes video size,
 * background, scale, position and rotation to the processor and computes the MVP matrix, so those
 * setters must be called before it. Each drawFrame waits for the frame-available callback, reads
 * the frame time, updates the time-based effects in checkFilters, then renders. A flag under a
 * private lock hands frames from the listener to the drawing thread, and synchronized(this) guards
 * the animated background bitmap delivered through a callback.
 */
package com.galviza.mctranscoder.transcode.internal;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.text.TextUtils;
import android.util.Log;
import android.view.Surface;

import com.galviza.effect.bg.AnimatedBackground;
import com.galviza.filter.VideoFilter;
import com.galviza.filter.VideoProcessor;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.otaliastudios.transcoder.internal.utils.Logger;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.renderer.gles.core.MatrixState;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 解码输出：更新纹理、创建Surface，并把画面交给VideoProcessor处理后绘制
 */
public class VideoDecoderOutput {
    /**
     * Longest wait for one decoded frame; if the listener has not fired within 10 seconds,
     * awaitNewFrame throws instead of blocking the render loop.
     */
    private static final long NEW_IMAGE_TIMEOUT_MILLIS = 10000;
    private static final String TAG = "VideoDecoderOutput";
    private static final Logger LOG = new Logger(VideoDecoderOutput.class.getSimpleName());
    /**
     * Texture transform from the SurfaceTexture, refilled before every draw and passed to both
     * drawing programs.
     */
    private final float[] mStMatrix = new float[16];
    /**
     * Guards mFrameAvailable; the frame listener sets it and notifies, and awaitNewFrame waits on
     * it and clears it.
     */
    private final Object mFrameAvailableLock = new Object();
    /**
     * External texture the SurfaceTexture writes decoded frames into; release resets it to 0.
     */
    private int mVideoTextureId = -1;
    /**
     * Output texture returned by the processor for the current frame; it is drawn only when
     * greater than 0.
     */
    private int mFilterTextureId = -1;
    /**
     * Texture of the second clip used during a transition; it is set from outside and used only
     * when greater than 0.
     */
    private int mTransitionTextureId = -1;
    /**
     * Transition mode last sent to the processor; -1 means no transition, and any other value
     * selects the two-texture draw.
     */
    private int mTransitionModel = -1;
    private SurfaceTexture mSurfaceTexture;
    private Surface mSurface;
    private int mVideoWidth = 540;//原始宽度
    private int mVideoHeight = 960;//原始高度
    private int mOutputWidth = 540;//目标输出宽度
    private int mOutputHeight = 960;//目标输出高度
    private float mScaleX = 1.f;//预览缩放系数
    private float mScaleY = 1.f;//预览缩放系数
    private int mRotation = 0;
    private float mPlaySpeed = 1.f;//视频播放速度
    private ProgramTexture2d mProgramTexture2d;
    private ProgramTextureOES mProgramTextureOES;
    /**
     * True between the frame callback and the next awaitNewFrame; a second callback while it is
     * still true throws.
     */
    private boolean mFrameAvailable;
    /**
     * Model-view-projection matrix for drawing; identity until calcMvpMatrix replaces it with the
     * MatrixState result.
     */
    private float[] mMvpMatrix;
    private List<VideoFilter> videoFilters;
    private int currentAnimationFilterType = 0;
    private int currentTransitionMode = -1;
    /**
     * Shared across threads, hence volatile; transitionDecoderStarted gates transition progress
     * updates in checkFilters.
     */
    private volatile boolean needStartTransitionDecoder = false;
    private volatile boolean transitionDecoderStarted = false;
    private String mTransitionFile;
    private long mTransitionOffset;
    /**
     * Set when a transition ends while the transition decoder is running; polled through
     * isNeedStopTransitionDecoder and reset through its setter.
     */
    private boolean needStopTransitionDecoder;//是否需要立即回收转场视频
    private long mClipOffsetTime;
    private String currentColorFilter;
    /**
     * Presentation time of the latched frame in milliseconds, used for every filter time window.
     */
    private long renderTimeStamp;
    private VideoProcessor videoProcessor;
    private String mColorFilter;//滤镜LUT路径
    /**
     * When false, the processor is bypassed and the raw external texture is drawn.
     */
    private boolean needProcess = true;
    /**
     * Makes the processor's initialize run once, whether from setVideoProcessor or the first draw;
     * release only un-initializes when it is true.
     */
    private boolean initialized = false;
    private float videoScale;
    private float videoRotation;
    private float videoPositionX;
    private float videoPositionY;
    private boolean hasBackground; // 是否有背景
    private String backgroundBitmap; // 背景图片路径
    private float backgroundRate; // 背景缩放比例
    private boolean backgroundEnableBlur; // 是否背景模糊
    private String mBackgroundAnimatedDir; // 动态背景：GIF路径或PNG序列图文件夹路径
    private Bitmap mBackgroundBitmap;//动态背景在此赋值
    /**
     * Set by the bitmap callback and cleared once checkFilters has passed the bitmap to the
     * processor, so each bitmap is sent once.
     */
    private boolean mGotNewBitmap = false;//收到新的动图中的Bitmap
    private int backgroundWidth;//背景图片宽
    private int backgroundHeight;//背景图片高
    /**
     * Makes the first animated background bitmap trigger a one-time resend of background size,
     * video parameters and MVP matrix.
     */
    private boolean hasSetVideoParams = false;
    /**
     * The output size is pushed to the processor once, on the first draw.
     */
    private boolean surfaceSizeSet = false;

    /**
     * 创建OES纹理、绘制程序以及解码器输出用的Surface
     */
    public VideoDecoderOutput(int targetWidth, int targetHeight, int vdWidth, int vdHeight) {
        // The constructor creates GL objects, so it must run on a thread with a current EGL
        // context, and the same thread must later draw and release. The vd sizes are the decoded
        // video size; the target sizes are the output used for the viewport and the scale and
        // matrix calculations.
        mVideoWidth = vdWidth;
        mVideoHeight = vdHeight;
        mOutputWidth = targetWidth;
        mOutputHeight = targetHeight;
        //这里使用单位矩阵
        mMvpMatrix = new float[16];
        Matrix.setIdentityM(mMvpMatrix, 0);
        // Texture object the SurfaceTexture is bound to and the OES program samples from.
        mVideoTextureId = GlUtil.createTextureObject(0x8D65);
        mProgramTexture2d = new ProgramTexture2d();
        mProgramTextureOES = new ProgramTextureOES();
        mSurfaceTexture = new SurfaceTexture(mVideoTextureId);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture st) {
                // The producer must not queue a second frame before drawFrame has consumed the
                // first, or this callback throws.
                synchronized (mFrameAvailableLock) {
                    if (mFrameAvailable) {
                        throw new RuntimeException("mFrameAvailable already set, frame could be dropped");
                    }
                    mFrameAvailable = true;
                    mFrameAvailableLock.notifyAll();
                }
            }
        });
        // Surface handed to the decoder through getSurface; frames rendered into it arrive at
        // mSurfaceTexture.
        mSurface = new Surface(mSurfaceTexture);
    }

    /**
     * Waits for the next frame.
     * 等待回调
     */
    private void awaitNewFrame() throws InterruptedException {
        // Each wait lasts at most NEW_IMAGE_TIMEOUT_MILLIS; any wake-up that still finds no frame,
        // a spurious one included, throws rather than waiting again.
        synchronized (mFrameAvailableLock) {
            while (!mFrameAvailable) {
                mFrameAvailableLock.wait(NEW_IMAGE_TIMEOUT_MILLIS);
                if (!mFrameAvailable) {
                    throw new RuntimeException("Surface frame wait timed out");
                }
            }
            // Clearing the flag under the lock lets the listener accept the next frame.
            mFrameAvailable = false;
        }
        // Latch the data.
        mSurfaceTexture.updateTexImage();
        // SurfaceTexture timestamps are in nanoseconds; two divisions by 1000 give milliseconds,
        // e.g. 2,500,000,000 ns becomes 2500 ms.
        renderTimeStamp = mSurfaceTexture.getTimestamp() / 1000 / 1000;
    }

    /**
     * Draws the data from SurfaceTexture onto the current EGL surface.
     * 绘制视频画面
     */
    private void drawNewFrame() {
        // Clearing comes before the null checks, so a draw after release still yields a
        // transparent frame rather than stale content.
        GLES20.glClearColor(0, 0, 0, 0);
        GLES20.glClear(GLES20.GL_DEPTH_BUFFER_BIT | GLES20.GL_COLOR_BUFFER_BIT);
        if (mSurfaceTexture == null || mProgramTexture2d == null || mProgramTextureOES == null
                || mVideoTextureId < 0) {
            return;
        }
        mSurfaceTexture.getTransformMatrix(mStMatrix);
        // Lazy initialization covers a processor not yet initialized; the GL context it needs is
        // current here.
        if (videoProcessor != null && !initialized) {
            videoProcessor.initialize();
            initialized = true;
        }
        if (videoProcessor != null && !surfaceSizeSet) {
            videoProcessor.setSurfaceSize(mOutputWidth, mOutputHeight);
            // The output size is sent to the processor only once.
            surfaceSizeSet = true;
        }
        // Bypass path: the decoded frame is drawn with the external-texture program and the
        // current MVP, with no effects.
        if (!needProcess) {
            mProgramTextureOES.drawFrame(mVideoTextureId, mStMatrix, mMvpMatrix);
        } else {
            if (videoProcessor != null) {
                // The two-texture draw is used only when a transition mode is active and a
                // transition texture was supplied; the processor receives the nanosecond
                // timestamp, not renderTimeStamp.
                if (mTransitionModel != -1 && mTransitionTextureId > 0) {
                    mFilterTextureId = videoProcessor.draw(mTransitionTextureId, mVideoTextureId, mSurfaceTexture.getTimestamp());
                } else {
                    mFilterTextureId = videoProcessor.draw(mVideoTextureId, mSurfaceTexture.getTimestamp());
                }
                // The viewport is set to the full output after the processor has drawn, so the
                // final quad covers the whole output.
                GLES20.glViewport(0, 0, mOutputWidth, mOutputHeight);
                if (mFilterTextureId > 0) {
                    mProgramTexture2d.drawFrame(mFilterTextureId, mStMatrix, mMvpMatrix);
                }
            }
        }
    }

    /**
     * Order matters: awaitNewFrame sets renderTimeStamp, which checkFilters uses to choose the
     * active effects before drawNewFrame renders with them.
     */
    public void drawFrame() throws InterruptedException {
        awaitNewFrame();
        checkFilters();
        drawNewFrame();
    }

    /**
     * Checks if we have any filters to apply, and if so, applies them.
     * <p>
     * 滤镜检查和设置
     */
    private void checkFilters() {
        // The LUT path is forwarded on every frame while it is non-null, not only when it changes.
        if (mColorFilter != null) {
            setColorFilter(mColorFilter);
        }

        ///////////////////动图滤镜：动态背景图//////////////////////
        synchronized (this) {
            // Acts only on a bitmap that arrived since the last frame; the lock pairs with
            // onBackgroundBitmapAvailable so the bitmap is not replaced or recycled while being
            // passed on.
            if (!TextUtils.isEmpty(mBackgroundAnimatedDir) && mBackgroundBitmap != null && mGotNewBitmap) {
                setBackgroundBitmap(mBackgroundBitmap);
                if (!hasSetVideoParams) {
                    setBackgroundSize(backgroundWidth, backgroundHeight);
                    setVideoParameters();
                    calcMvpMatrix();
                    hasSetVideoParams = true;
                }
                mGotNewBitmap = false;
            }
        }

        //动画滤镜是否有被使用, 如果没有启用，则需要取消
        boolean hasAnimationFilter = false;
        //转场是否有被使用, 如果没有启用，则需要取消
        boolean hasTransitionUsed = false;

        // videoFilters must be set through setVideoFilters before the first drawFrame; a null list
        // makes this loop throw NullPointerException.
        for (VideoFilter vf : videoFilters) {
            int filterType = vf.getType();
            switch (filterType) {
                case 2: // 动画
                    int animationFilterType = vf.getAnimation();

                    // The animation window excludes both ends: with start 1000 and duration 500,
                    // frames from 1001 to 1499 ms animate and 1000 does not. The animation clock
                    // adds the clip start offset to the frame time.
                    if (renderTimeStamp - vf.getStartTime() > 0 &&
                            renderTimeStamp - vf.getStartTime() < vf.getDuration()) {
                        updateAnimation(mClipOffsetTime + renderTimeStamp);
                        // Only a change of type is sent, so the processor keeps its animation
                        // state while the same type stays active.
                        if (animationFilterType != currentAnimationFilterType) {
                            setAnimationType(animationFilterType);
                            currentAnimationFilterType = animationFilterType;
                        }
                        hasAnimationFilter = true;
                    }
                    break;
                case 5: // 转场
                    int transitionFilterType = vf.getTransition();
                    // File and offset are read from every transition filter whatever its window,
                    // so the last transition entry in the list decides what getTransitionFile
                    // returns.
                    mTransitionFile = vf.getTransitionFile();
                    mTransitionOffset = vf.getTransitionOffset();
                    // Unlike the other cases, the transition window includes its start, so a frame
                    // exactly at the start time already begins the transition.
                    if (renderTimeStamp - vf.getStartTime() >= 0 &&
                            renderTimeStamp - vf.getStartTime() < vf.getDuration()) {
                        hasTransitionUsed = true;
                        // Minor parameters and the mode are sent together, and only when the mode
                        // changes, with the minor parameters first.
                        if (transitionFilterType != currentTransitionMode) {
                            setMinorParams(vf.getTransitionMinorTranslateX(), vf.getTransitionMinorTranslateY(),
                                    vf.getTransitionMinorRotation(), vf.getTransitionMinorScale());
                            setTransitionModel(transitionFilterType, vf.getTransitionToWidth(), vf.getTransitionToHeight());
                            currentTransitionMode = transitionFilterType;
                        }
                        if (transitionDecoderStarted) {
                            // Progress is the elapsed fraction of the window, e.g. start 1000,
                            // duration 500 and frame 1250 give 0.5; it is sent only after the
                            // transition decoder is reported started.
                            updateTransitionProgress((float) (renderTimeStamp - vf.getStartTime()) / vf.getDuration());
                        }
                    }
                    break;
                case 7: // 贴纸
                    String stickerName = vf.getStickerPath();
                    if (renderTimeStamp - vf.getStartTime() > 0 &&
                            renderTimeStamp - vf.getStartTime() < vf.getDuration()) {
                        // The sticker is loaded and its id stored on every frame inside the
                        // window; visibility is switched on only on the first such frame, tracked
                        // by the enabled flag.
                        int stickerId = loadSticker(stickerName, vf.getStickerPosX(), vf.getStickerPosY(), vf.getStickerScaleX(), vf.getStickerScaleY(), vf.getStickerRotate());
                        vf.setStickerId(stickerId);
                        if (!vf.isEnabled()) {
                            setStickerVisibility(stickerId, true);
                            vf.setEnabled(true);
                        }
                    } else if (renderTimeStamp - vf.getStartTime() > vf.getDuration()) {
                        // The hide branch runs only once elapsed time exceeds the duration, so at
                        // exactly start plus duration neither branch runs; with start 1000 and
                        // duration 500 the sticker hides from 1501 ms.
                        if (vf.isEnabled()) {
                            setStickerVisibility(vf.getStickerId(), false);
                            vf.setEnabled(false);
                            vf.setStickerId(-1);
                        }
                    }
                    break;
                case 9: // 动态贴纸
                    String[] stickerNames = vf.getDynamicStickerPaths();
                    if (renderTimeStamp - vf.getStartTime() > 0 &&
                            renderTimeStamp - vf.getStartTime() < vf.getDuration()) {
                        Integer[] stickerIds = loadStickers(stickerNames, vf.getStickerPosX(),
                                vf.getStickerPosY(), vf.getStickerScaleX(), vf.getStickerScaleY(), vf.getStickerRotate());
                        vf.setStickerIds(stickerIds);
                        // The index is incremented before use, so the first visible frame passes 1
                        // to enableDynamicSticker.
                        int frameIndex = vf.getFrameIndex();
                        frameIndex = frameIndex + 1;
                        vf.setFrameIndex(frameIndex);
                        enableDynamicSticker(stickerIds, frameIndex);
                        vf.setEnabled(true);
                    } else if (renderTimeStamp - vf.getStartTime() > vf.getDuration()) {
                        // The null check skips filters whose ids were never stored. Hiding also
                        // removes each sticker from the processor and resets the frame index, so a
                        // later window restarts at the first image.
                        if (vf.isEnabled() && vf.getStickerIds() != null) {
                            disableAllDynamicStickers(vf.getStickerIds());
                            vf.setFrameIndex(0);
                            vf.setEnabled(false);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        // Effects not found active in this frame are reset, animation to type 0 and transition to
        // mode -1, each sent once thanks to the tracking fields.
        if (!hasAnimationFilter && currentAnimationFilterType != 0) {
            setAnimationType(0);
            currentAnimationFilterType = 0;
        }

        if (!hasTransitionUsed && currentTransitionMode != -1) {
            setTransitionModel(-1, 0, 0);
            currentTransitionMode = -1;
            // If the transition decoder is running, the flags tell the caller to stop it rather
            // than start one.
            if (transitionDecoderStarted) {
                needStartTransitionDecoder = false;
                needStopTransitionDecoder = true;
            }
        }
    }

    /**
     * 禁动态贴纸
     */

    private void disableAllDynamicStickers(Integer[] stickerIds) {
        // Each sticker is hidden before it is removed from the processor.
        for (Integer stickerId : stickerIds) {
            setStickerVisibility(stickerId, false);
            this.removeEffectId(stickerId);
        }
    }

    /**
     * 启用动态贴纸
     */
    private void enableDynamicSticker(Integer[] stickerIds, int frameIndex) {
        // Each image stays visible for two frames and the sequence cycles: with 3 ids, frame
        // indexes 1 to 6 show images 0, 1, 1, 2, 2, 0. An empty array makes the modulo throw
        // ArithmeticException.
        int index = frameIndex / 2 % stickerIds.length;
        for (int i = 0; i < stickerIds.length; i++) {
            if (i == index) {
                setStickerVisibility(stickerIds[i], true);
            } else {
                setStickerVisibility(stickerIds[i], false);
            }
        }

    }

    /**
     * 加载所有图片，返回的是贴纸ID
     */
    private Integer[] loadStickers(String[] names, float posX, float posY, float scaleX,
                                   float scaleY, float rotation) {
        // Ids below 0 are skipped, so the returned array can be shorter than names and its
        // positions may no longer match the file order.
        List<Integer> stickerIds = new ArrayList<>();
        for (String name: names) {
            int stickerId = ((TransVideoProcessor) videoProcessor).loadSticker(name, posX, posY, scaleX, scaleY, rotation);
            if (stickerId >= 0) {
                stickerIds.add(stickerId);
            }
        }
        return stickerIds.toArray(new Integer[0]);
    }

    /**
     * This float overload forwards the rotation to the processor; the public int overload only
     * stores mRotation.
     */
    private void setRotation(float degree) {
        ((TransVideoProcessor)videoProcessor).setRotation(degree);
    }

    /**
     * 设定背景参数
     */
    private void setBackgroundSize(int width, int height) {
        ((TransVideoProcessor) videoProcessor).setBackgroundSize(width, height);
    }

    /**
     * 设置背景图片
     */
    private void setBackgroundImage(String backgroundImage) {
        ((TransVideoProcessor) videoProcessor).setBackgroundBitmap(backgroundImage);
    }

    /**
     * Bitmap overload forwarding an animated background frame; the public String overload only
     * stores a path.
     */
    private void setBackgroundBitmap(Bitmap bitmap) {
        ((TransVideoProcessor) videoProcessor).setBackgroundBitmap(bitmap);
    }

    /**
     * 设置滤镜
     * 根据LUT图片设定滤镜
     */
    private void setColorFilter(String colorPath) {
        ((TransVideoProcessor) videoProcessor).setColorBitmap(colorPath);
    }

    /**
     * 设置动画效果
     */

    private void setAnimationType(int animationType) {
        ((TransVideoProcessor) videoProcessor).setAnimation(animationType);
    }

    /**
     * 设置过渡模式
     */
    private void setTransitionModel(int transitionMode, int toW, int toH) {
        // The mode is also kept locally because drawNewFrame reads it to choose the two-texture
        // draw.
        mTransitionModel = transitionMode;
        ((TransVideoProcessor) videoProcessor).setTransition(transitionMode, toW, toH);
    }
    /**
     * Like every private forwarding helper here, this casts videoProcessor to TransVideoProcessor,
     * so a processor of another type throws ClassCastException and a null one throws
     * NullPointerException.
     */
    private void updateAnimation(double time) {
        ((TransVideoProcessor) videoProcessor).updateAnimation(time);
    }

    private void setMinorParams(float translateX, float translateY, float rotation, float scale) {
        ((TransVideoProcessor) videoProcessor).setMinorParams(translateX, translateY, rotation, scale);
    }

    private void setSticker(String path, int width, int height, float posX, float posY, float scaleX,
                            float scaleY, float rotation) {
        ((TransVideoProcessor) videoProcessor).setSticker(path, width, height, posX, posY, scaleX, scaleY, rotation);
    }

    private void updateTransitionProgress(float progress) {
        ((TransVideoProcessor) videoProcessor).updateTransitionProgress(progress);
    }

    /**
     * 加载贴纸，返回的是贴纸ID
     */
    private int loadSticker(String name, float posX, float posY, float scaleX,
                            float scaleY, float rotation) {
        // loadStickers treats a negative id as a failed load; the single-sticker case stores the
        // id as returned.
        return ((TransVideoProcessor) videoProcessor).loadSticker(name, posX, posY, scaleX, scaleY, rotation);
    }

    /**
     * 移除贴纸
     */
    private void removeEffectId(int stickerId) {
        ((TransVideoProcessor) videoProcessor).removeSticker(stickerId);
    }

    private void setStickerVisibility(int stickerId, boolean visible) {
        ((TransVideoProcessor) videoProcessor).setStickerVisibility(stickerId, visible);
    }

    /**
     * Takes effect on the next draw; false bypasses the processor, but checkFilters still runs.
     */
    public void enableFilter(boolean enable) {
        needProcess = enable;
    }

    public String getBackgroundBitmap() {
        return backgroundBitmap;
    }

    public int getBackgroundHeight() {
        return backgroundHeight;
    }

    public float getBackgroundRate() {
        return backgroundRate;
    }

    public int getBackgroundWidth() {
        return backgroundWidth;
    }

    public Surface getSurface() {
        return mSurface;
    }

    public String getTransitionFile() {
        return mTransitionFile;
    }

    public long getTransitionOffset() {
        return mTransitionOffset;
    }

    public float getVideoPositionX() {
        return videoPositionX;
    }

    public float getVideoPositionY() {
        return videoPositionY;
    }

    public float getVideoRotation() {
        return videoRotation;
    }

    public float getVideoScale() {
        return videoScale;
    }

    public boolean isBackgroundEnableBlur() {
        return backgroundEnableBlur;
    }

    public boolean isNeedStopTransitionDecoder() {
        return needStopTransitionDecoder;
    }

    public boolean needStartTransitionDecoder() {
        return needStartTransitionDecoder;
    }

    /**
     * 播放结束时需要 release 这些资源
     */
    public void release() {
        // Must run on the GL thread with the context current. The texture is deleted before the
        // SurfaceTexture writing into it is released, and the processor is un-initialized last,
        // only if it was initialized.
        if (mVideoTextureId != 0) {
            GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
            mVideoTextureId = 0;
        }
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mProgramTexture2d != null) {
            mProgramTexture2d.release();
            mProgramTexture2d = null;
        }
        if (mProgramTextureOES != null) {
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
        }
        mSurfaceTexture = null;

        if (videoProcessor != null && initialized) {
            videoProcessor.unInitialize();
        }
    }

    public void setBackgroundAnimatedDir(String backgroundAnimatedDir) {
        this.mBackgroundAnimatedDir = backgroundAnimatedDir;
    }

    /**
     * Any non-null path, even an empty one, marks a static background as present for
     * setVideoParameters.
     */
    public void setBackgroundBitmap(String backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
        if (backgroundBitmap != null) {
            hasBackground = true;
        } else {
            hasBackground = false;
        }
    }

    public void setBackgroundEnableBlur(boolean backgroundEnableBlur) {
        this.backgroundEnableBlur = backgroundEnableBlur;
    }

    /**
     * 设置背景图片时需要的参数
     */
    public void setBackgroundHeight(int backgroundHeight) {
        this.backgroundHeight = backgroundHeight;
    }

    public void setBackgroundRate(float backgroundRate) {
        this.backgroundRate = backgroundRate;
    }

    public void setBackgroundWidth(int backgroundWidth) {
        this.backgroundWidth = backgroundWidth;
    }

    public void setClipStartTime(long clipTime) {
        this.mClipOffsetTime = clipTime;
    }

    public void setColorPath(String colorPath) {
        this.mColorFilter = colorPath;
    }

    public void setNeedStopTransitionDecoder(boolean needStopTransitionDecoder) {
        this.needStopTransitionDecoder = needStopTransitionDecoder;
    }

    public void setScale(float scaleX, float scaleY) {
        mScaleX = scaleX;
        mScaleY = scaleY;
    }

    public void setTransitionDecoderStarted(boolean started) {
        transitionDecoderStarted = started;
    }

    public void setTransitionOffset(long toffset) {
        mTransitionOffset = toffset;
    }

    public void setTransitionTextureId(int transitionTextureId) {
        this.mTransitionTextureId = transitionTextureId;
    }

    /**
     * Changes the video size used by setVideoProcessor and calcMvpMatrix, so it only has effect
     * when called before setVideoProcessor.
     */
    public void setViewSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    public void setVideoFilters(List<VideoFilter> filters) {
        videoFilters = filters;
    }

    public void setVideoPositionX(float videoPositionX) {
        this.videoPositionX = videoPositionX;
    }

    public void setVideoPositionY(float videoPositionY) {
        this.videoPositionY = videoPositionY;
    }

    /**
     * Order: initialize, then video size, background, scale, position and rotation, and finally
     * the matrix, which depends on the background settings. Every background and video-transform
     * setter must run before this call.
     */
    public void setVideoProcessor(VideoProcessor videoProcessor) {
        this.videoProcessor = videoProcessor;
        if (videoProcessor != null && !initialized) {
            videoProcessor.initialize();
            initialized = true;
        }
        // 通知底层视频宽高
        setVideoSize(mVideoWidth, mVideoHeight);
        setBackground();
        setVideoParameters();

        calcMvpMatrix();//重新计算
    }

    private void setVideoSize(int tWidth, int tHeight) {
        ((TransVideoProcessor)videoProcessor).setVideoSize(tWidth, tHeight);
    }

    private void calcMvpMatrix() {
        // Camera at z=4 looking at the origin; with the ortho near plane 3 and far plane 7 below,
        // a quad at z=0 falls inside the clip range.
        MatrixState.setCamera(0f, 0f, 4f,
                0f, 0f, 0f,
                0f, 1.0f, 0.0f);
        // Any background kind selects a fixed -1..1 orthographic box; without one, MatrixState
        // computes the matrix from the output and video sizes.
        if (backgroundBitmap != null || isBackgroundEnableBlur() || !TextUtils.isEmpty(mBackgroundAnimatedDir)) {
            MatrixState.setProjectOrtho(-1, 1, -1,
                    1, 3, 7);
        } else {
            MatrixState.computeMatrix(mOutputWidth, mOutputHeight, mVideoWidth, mVideoHeight);
        }
        // 计算得到变换矩阵
        mMvpMatrix = MatrixState.getFinalMatrix();
    }

    /**
     * Builds a scale matrix that fits the video inside the surface by shrinking one axis: video
     * 1920x1080 on surface 1080x1920 gives 1.778/0.5625 ≈ 3.16, so scaleX ≈ 0.316 and scaleY = 1;
     * a ratio at or below 1 scales Y instead.
     */
    private float[] changeMVPMatrixInside(float videoWidth, float videoHeight, float surfaceWidth, float surfaceHeight) {
        float[] moreDofMatrix = new float[16];
        // 视图和屏幕大小不一致需要进行缩放的倍数
        float surfaceRatio = surfaceWidth / surfaceHeight;
        float videoRatio = videoWidth / videoHeight;
        float ratio = videoRatio / surfaceRatio;
        Matrix.setIdentityM(moreDofMatrix, 0);
        float scaleX;
        float scaleY;
        if (ratio > 1.0f) {
            scaleX = 1.0f / ratio;
            scaleY = 1.0f;
        } else {
            scaleX = 1.0f;
            scaleY = ratio;
        }
        Matrix.scaleM(moreDofMatrix, 0, scaleX, scaleY, 1.0f);//设置缩放比例
        return moreDofMatrix;
    }

    private void setVideoPosition(float videoPosX, float videoPosY) {
        ((TransVideoProcessor) videoProcessor).setPosition(videoPosX, videoPosY);
    }

    /**
     * Only stores the int rotation; the value sent to the processor comes from videoRotation, set
     * through setVideoRotation.
     */
    public void setRotation(int rotation) {
        this.mRotation = rotation;
    }

    /**
     * 设置视频缩放、位置和旋转
     */
    private void setVideoParameters() {
        // With any background the video is scaled to fit it, and at exactly 90 or 270 degrees
        // width and height are swapped for the landscape calculation; other angles, such as -90 or
        // 450, take the unswapped path.
        if (hasBackground || isBackgroundEnableBlur() || !TextUtils.isEmpty(mBackgroundAnimatedDir)) {
            float scaleX = 1.0f;
            float scaleY = 1.0f;
            if (videoRotation == 90f || videoRotation == 270f) {
                float[] videoScales = MatrixState.calcVideoScaleLandscapeRatio(mOutputWidth, mOutputHeight, mVideoHeight, mVideoWidth, videoScale);
                scaleX = videoScales[0];
                scaleY = videoScales[1];
            } else {
                float[] videoScales = MatrixState.calcVideoScaleRatio(mOutputWidth, mOutputHeight, mVideoWidth, mVideoHeight, videoScale);
                scaleX = videoScales[0];
                scaleY = videoScales[1];
            }
            setVideoScale(scaleX, scaleY);
        } else {
            float[] videoScales = MatrixState.calcVideoScaleRatio(mOutputWidth, mOutputHeight, mVideoWidth, mVideoHeight, videoScale);
            setVideoScale(videoScales[0], videoScales[1]);
        }
        setVideoPosition(videoPositionX, videoPositionY);
        // Resolves to the private float overload, so the rotation reaches the processor.
        setRotation(videoRotation);
    };

    private void setBackground() {
        // Only one background kind is applied, in priority order: blur, then static image path,
        // then animated source.
        if (isBackgroundEnableBlur()) {
            enableBackgroundBlur(isBackgroundEnableBlur());
            setBackgroundSize(backgroundWidth, backgroundHeight);
        } else if (!TextUtils.isEmpty(backgroundBitmap)) {
            setBackgroundImage(backgroundBitmap);
            setBackgroundSize(backgroundWidth, backgroundHeight);
        } else if (!TextUtils.isEmpty(mBackgroundAnimatedDir)) {
            setAnimatedBackground(mBackgroundAnimatedDir, mPlaySpeed);
        }
    }

    private void enableBackgroundBlur(boolean enable) {
        ((TransVideoProcessor) videoProcessor).setEnableBlur(enable);
    }

    public void setVideoRotation(float videoRotation) {
        this.videoRotation = videoRotation;
    }

    private void setVideoScale(float scaleX, float scaleY) {
        ((TransVideoProcessor) videoProcessor).setVideoScaleRatio(scaleX, scaleY);
    }

    public void setVideoScale(float videoScale) {
        this.videoScale = videoScale;
    }

    public void setPlaySpeed(float playSpeed) {
        this.mPlaySpeed = playSpeed;
    }

    /**
     * Frames are accepted only after the processor is initialized; otherwise they are logged and
     * dropped. The incoming bitmap is copied into a mutable bitmap and the previous copy recycled,
     * so the caller can reuse its own bitmap afterwards.
     */
    public void onBackgroundBitmapAvailable(Bitmap bm, String fileName) {
        if (initialized) {
            hasBackground = true;
            synchronized (this) {
                if (mBackgroundBitmap != null) {
                    mBackgroundBitmap.recycle();
                }
                mBackgroundBitmap = bm.copy(bm.getConfig(), true);
                mGotNewBitmap = true;
            }
        } else {
            Log.e(TAG, "SDK未初始化的调用-->setBackgroundBitmap");
        }
    }

    /**
     * 设置动态背景：GIF文件或PNG序列图文件夹
     */
    private int setAnimatedBackground(String path, float speed) {
        // GIF is detected only by an all-lowercase or all-uppercase .gif suffix, and a folder must
        // exist on disk; anything else returns -1 without starting playback, while 0 means
        // started. A null path throws on endsWith.
        boolean isGif = false;
        if (path.endsWith(".gif") || path.endsWith(".GIF")) {
            isGif = true;
        }
        boolean isFolder = false;
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            isFolder = true;
        }

        if (!isGif && !isFolder) {
            Log.e(TAG, "设置的动图背景不是GIF也不是序列图文件夹-->" + path);
            return -1;
        }

        if (isGif) {
            // The type is set on the class before the shared instance is configured and started.
            AnimatedBackground.setAnimBgType(1);
        } else {
            AnimatedBackground.setAnimBgType(2);
        }

        AnimatedBackground.getInstance().setSpeed(speed);

        if (TextUtils.isEmpty(path)) {
            AnimatedBackground.getInstance().stop();
        } else {
            // Each decoded background frame is delivered to onBackgroundBitmapAvailable.
            AnimatedBackground.getInstance().start(path, this::onBackgroundBitmapAvailable);
        }

        return 0;
    }

}
