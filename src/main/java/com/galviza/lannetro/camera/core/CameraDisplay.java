/*
 * Renders a live camera preview through an OpenGL ES 2 pipeline on a GLSurfaceView in on-demand
 * mode, redrawing mostly when the camera reports a new frame. Each frame goes from the camera
 * texture through a scissor pre-pass to video size, subclass face hooks, the effect chain and
 * filter, an optional duet player mix, and a subclass frame hook, and is then drawn with an MVP
 * matrix. Effect calls are queued onto the GL thread. Camera controls go straight to the camera
 * proxy and are dropped while checkCameraUnavailable reports a switch, pause, pending HDR photo or
 * unfinished duet first frame. Captures are requested by OR-ing a code into a shared field that
 * the next save point reads and clears under the object's lock. HDR photos come back as JPEG data
 * and are re-rendered off screen through the effects.
 */
package com.galviza.lannetro.camera.core;

import android.Manifest;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.core.content.ContextCompat;

import com.galviza.lannetro.camera.camera.CameraListener;
import com.galviza.lannetro.camera.camera.CameraProxy;
import com.galviza.lannetro.camera.camera.OnPictureCallback;
import com.galviza.lannetro.camera.contract.StickerType;
import com.galviza.lannetro.camera.duet.DuetMediaPlayer;
import com.galviza.lannetro.camera.duet.OnFirstFrameLister;
import com.galviza.lannetro.camera.effect.EffectCompose;
import com.galviza.lannetro.camera.model.PreviewMode;
import com.galviza.lannetro.camera.render.CameraRenderer;
import com.galviza.lannetro.camera.utils.Size;
import com.galviza.lannetro.effect.type.MakeupType;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.utils.BitmapUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * 相机显示实现，负责渲染相机预览画面和特效，支持相机图片捕获
 *
 * 该类是相机功能的核心实现，负责：
 * 1. 处理 OpenGL 渲染线程中的相机图像和特效渲染
 * 2. 支持 Duet（双视频）功能
 * 3. 管理相机生命周期和特效编排
 *
 * 特效相关操作通过 {@link #runOnGLThread(Runnable)} 在 GLSurfaceView 的线程中执行
 */
public abstract class CameraDisplay implements CameraControl, EffectControl, GLSurfaceView.Renderer,
        SurfaceTexture.OnFrameAvailableListener {
    protected static final String TAG = "CameraDisplay";

    protected Context mContext;
    protected Handler mHandler;
    private GLSurfaceView mGLSurfaceView;
    private OnFirstFrameLister mFirstFrameLister;
    private CameraListener mCameraStateListener;
    private PictureCallback mPictureCallback;

    /**
     * Toggled by switchCamera as 1 - id, so it only alternates between 0 and 1, and is passed to
     * the proxy as the camera to open.
     */
    private int mCameraID = Camera.CameraInfo.CAMERA_FACING_FRONT;
    /**
     * Set only in onSurfaceChanged; used for the display MVP matrix and to map focus touch
     * coordinates.
     */
    private int mWindowWidth;
    private int mWindowHeight;
    /**
     * Starts from the builder but is overwritten by initCameraProgram with the proxy's swapped
     * preview size.
     */
    protected int mPreviewWidth;
    protected int mPreviewHeight;
    /**
     * The working frame size for the whole effect chain and for non-HDR captures; changed on the
     * GL thread by setVideoSize.
     */
    protected int mVideoWidth;
    protected int mVideoHeight;

    /** 相机正在切换中标志位，为 true 时跳过渲染直到切换完成 */
    private volatile boolean mCameraChanging = false;
    /** 相机数据是否暂停处理标志位 */
    protected volatile boolean mIsPaused = false;
    /** 当前 EGL 上下文 */
    protected volatile EGLContext mEGLContext;
    /** 是否启用人脸检测 */
    private volatile boolean mEnableFaceDetector = false;
    /** 请求保存照片的请求码，为 0 时不保存 */
    private volatile int mRequestSavePictureCode = 0;
    /**
     * Output size for HDR photos only; replaced by setPictureSize after adjustment against
     * mMaxTextureSize.
     */
    private int mPhotoWidth = 720;
    private int mPhotoHeight = 1280;
    /** 显示用 MVP 矩阵 */
    private float mMvpMatrix[] = new float[16];
    /** 是否开启 HDR 高分辨率图片功能 */
    private boolean mIsHDR = false;
    /**
     * True from an HDR takePhoto until the photo is delivered or fails; while set,
     * checkCameraUnavailable reports true, so preview draws and camera controls are skipped.
     */
    private volatile boolean mHdrRequest;
    /**
     * Default used until onSurfaceCreated queries the GL limit; setPictureSize and HDR bitmap
     * resizing read it.
     */
    private int mMaxTextureSize = 1920;

    private CameraRenderer mCameraRenderer;
    private FrameRateMeter mFrameRateMeter;
    private CameraProxy mCameraProxy;
    /**
     * Volatile because onDestroyImpl may clear it on another thread while queued GL tasks still
     * read it.
     */
    private volatile EffectCompose mEffectCompose;

    /** 标识是否是首帧渲染 */
    private volatile boolean mFirstFrame = true;

    /** 双音/双视频播放初始化标志位 */
    protected volatile boolean mDuetReady = false;

    /** 是否是双音/双视频共同录制 */
    protected final boolean mIsDuet;
    /** 双音/双视频播放器 */
    protected DuetMediaPlayer mDuetMediaPlayer = null;
    /** Duet merge render mode */
    protected int mDuetType = 0;

    /**
     * 构造方法
     * @param builder CameraBuilder
     */
    public CameraDisplay(CameraBuilder builder){
        // Copies the builder's configuration before touching the view, because the view setup
        // below hands this object to GLSurfaceView as its renderer.
        mContext = builder.context;
        mGLSurfaceView = builder.glSurfaceView;
        mPreviewWidth = builder.previewWidth;
        mPreviewHeight = builder.previewHeight;
        mVideoWidth = builder.videoWidth;
        mVideoHeight = builder.videoHeight;
        mHandler = builder.handler;
        mCameraStateListener = builder.cameraListener;
        mIsDuet = builder.isDuet;
        mFirstFrameLister = builder.onFirstFrameListener;

        // GLSurfaceView requires the client version before setRenderer, and setRenderMode only
        // after setRenderer, so this order must stay.
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        // With when-dirty mode nothing draws unless requestRender is called, which
        // onFrameAvailable, onCameraSuccess, requestRenderIfNeed and the duet first-frame callback
        // do.
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

        mCameraRenderer = new CameraRenderer();
        mFrameRateMeter = new FrameRateMeter();
        mCameraProxy = new CameraProxy(mContext,builder.cameraType, 720, 1280);
        mEffectCompose = new EffectCompose(mContext, mGLSurfaceView, mHandler,
                builder.syncCreateEffect,builder.onEffectListener);
    }

    /**
     * Must run after the proxy has started preview so the size it reads is current. The proxy's
     * width becomes the preview height, so a 1280x720 camera preview gives mPreviewWidth 720 and
     * mPreviewHeight 1280. The scissor buffer then maps that preview onto the video size.
     */
    private void initCameraProgram(){
        // 交换宽高
        mPreviewWidth = mCameraProxy.getPreviewHeight();
        mPreviewHeight = mCameraProxy.getPreviewWidth();
        LogHelper.i(TAG, "camera width: " + mPreviewWidth + ", camera height: " + mPreviewHeight);
        mCameraRenderer.onInit(mCameraProxy.getOrientation(),mCameraProxy.isFlipHorizontal());
        mCameraRenderer.calculateScissorVertexBuffer(mVideoWidth,mVideoHeight,mPreviewWidth,mPreviewHeight);
    }

    /**
     * Runs on the GL thread after a camera switch; the extra render request draws the new camera's
     * first frame without waiting for a frame callback.
     */
    private void onCameraSuccess(){
        if (mCameraStateListener != null){
            mCameraStateListener.onOpenSuccess();
        }
        if (mGLSurfaceView != null){
            mGLSurfaceView.requestRender();
        }
    }

    /**
     * 绘制位图图像处理(用于拍照、截图)
     * @param bitmap 输入位图
     */
    private void onDrawFrameForBitmap(Bitmap bitmap) {
        // Any unavailable state reports failure through onPhotoFailed, which also clears
        // mHdrRequest so the preview and controls are not left blocked.
        if (mCameraChanging || mIsPaused || mCameraProxy == null){
            onPhotoFailed();
            LogHelper.e(TAG, "check Camera Unavailable!!!");
            return;
        }

        // 请求以照片回调方式返回结果
        fetchRePictureById(10);

        int imageTextureId = GlUtil.createImageTexture(bitmap);
        ProgramTexture2d program = new ProgramTexture2d();
        float[] matrix = GlUtil.calculateRotationMatrix(mCameraProxy.getOrientation(),
                mCameraProxy.isFlipHorizontal());
        // Draws the uploaded bitmap through the camera's rotation and flip matrix into an
        // off-screen texture, passing height and width swapped as initCameraProgram does for the
        // preview.
        int textureId = program.drawFrameOffScreen(imageTextureId, bitmap.getHeight(),
                bitmap.getWidth(), matrix);

        float[] scissorMatrix = GlUtil.calculateScissorMatrix();
        // Temporarily rebuilds the scissor buffer for photo size against the bitmap;
        // adjustCameraViewPort below restores the preview values, and without it later frames
        // would use photo geometry.
        mCameraRenderer.calculateScissorVertexBuffer(
                mPhotoWidth, mPhotoHeight, bitmap.getHeight(), bitmap.getWidth());
        textureId = mCameraRenderer.processScissor(
                textureId, mPhotoWidth, mPhotoHeight, scissorMatrix);

        // Only processTexture runs here at photo size; the processFilter pass from onDrawFrame is
        // not part of this path.
        textureId = mEffectCompose.processTexture(textureId, mPhotoWidth, mPhotoHeight,
                mCameraProxy.getOrientation(), mCameraProxy.getTimeStamp());

        savePictureWithTextureId(textureId, mPhotoWidth, mPhotoHeight);

        // Restore scissor vertex buffer and view port
        adjustCameraViewPort();

        // delete texture
        program.release();
        GlUtil.deleteTextureId(new int[]{imageTextureId});
    }

    /**
     * Shared by capture and draw failures; clearing mHdrRequest re-enables
     * checkCameraUnavailable-gated calls.
     */
    private void onPhotoFailed() {
        if (mPictureCallback != null) {
            mPictureCallback.onPhotoFailed();
        }
        mHdrRequest = false;
    }

    /**
     * Runs on the GL thread, queued from onPauseImpl, so GL objects are deleted while their
     * context is current. The camera is released here as well, and onResumeImpl opens it again.
     */
    private void releaseGL() {
        if(mCameraRenderer != null){
            mCameraRenderer.onRelease();
        }

        if (mCameraProxy != null){
            mCameraProxy.releaseCamera();
            mCameraProxy.deleteTexture();
        }

        if(mEffectCompose != null){
            mEffectCompose.onRelease();
        }

        if (checkDuetAvailable()){
            mDuetMediaPlayer.onReleaseGL();
        }
    }

    /**
     * Called once per drawn frame after the save points; does nothing unless enableFaceDetector
     * turned detection on.
     */
    private void requestFaceDetectResultIfNeed(){
        if (mEnableFaceDetector && mEffectCompose != null){
            mEffectCompose.requestFaceDetect();
        }
    }
    /**
     * Called after a photo is delivered. Clearing the HDR flag lets onDrawFrame pass its check
     * again, and the render request restarts drawing in when-dirty mode.
     */
    private void requestRenderIfNeed(){
        mHdrRequest = false;
        if (mGLSurfaceView != null){
            mGLSurfaceView.requestRender();
        }
        LogHelper.i(TAG, "RequestRender for capture");
    }
    /**
     * Pre-filter save point. It takes a request only when (code & 10) == 10, e.g. 10 or 15 (15 &
     * 10 = 10), capturing at video size. With code 5, 5 & 10 = 0, so the request stays for the
     * post-filter call.
     */
    private void savePictureWithTextureId(int textureId) {
        if (mRequestSavePictureCode == 0) {
            return;
        }
        if ((mRequestSavePictureCode & 10) == 10) {
            savePictureWithTextureId(textureId, mVideoWidth, mVideoHeight);
        }
    }

    /**
     * For 10 or 15 the bitmap goes only to the picture callback, even though 15 also contains the
     * bits of 5. Every other code is posted to the handler.
     */
    private void sendBitmapForRequestId(Bitmap bitmap, int requestCode) {
        if ((requestCode & 10) == 10) {
            if (mPictureCallback != null){
                mPictureCallback.onPhotoComplete(bitmap);
                LogHelper.i(TAG, "onPhotoComplete");
            }
            requestRenderIfNeed();
        } else {
            sendMessageToTarget(bitmap, requestCode);
        }
    }

    /**
     * With Message.obtain(mHandler) the handler becomes the message target. If (code & 5) == 5,
     * e.g. 5 or 7, the raw bitmap is sent with an empty bundle. Otherwise, e.g. 4 (4 & 5 = 4), a
     * blurred copy is sent with the code stored under "requestCode".
     */
    private void sendMessageToTarget(Bitmap bitmap, int requestCode) {
        Message msg = Message.obtain(mHandler);
        Bundle data = new Bundle();
        if ((requestCode & 5) == 5) {
            msg.what = 5;
            msg.obj = bitmap;
        } else {
            Bitmap blurBitmap = BitmapUtil.blur(mContext, bitmap,true);
            msg.what = 9;
            msg.obj = blurBitmap;
            data.putInt("requestCode", requestCode);
        }
        msg.setData(data);
        msg.sendToTarget();
    }

    /**
     * Drops the previous camera texture, starts preview with this object as frame listener, and
     * only then reads the new size in initCameraProgram. Used on surface creation and after a
     * switch or preview-size change.
     */
    private void startCameraPreview() {
        mCameraProxy.deleteTexture();
        mCameraProxy.startPreview(this);
        initCameraProgram();
    }

    /**
     * The scissor buffer maps preview to video size. The MVP matrix fits content inside the
     * window, using the duet player's video size in duet mode so the composite is framed rather
     * than the camera frame alone.
     */
    protected void adjustCameraViewPort(){
        mCameraRenderer.calculateScissorVertexBuffer(mVideoWidth,mVideoHeight,
                    mPreviewWidth,mPreviewHeight);
        if (checkDuetAvailable()){
            mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth,mWindowHeight,
                    mDuetMediaPlayer.videoWidth(),mDuetMediaPlayer.videoHeight());
        }else {
            mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth,mWindowHeight,
                    mVideoWidth,mVideoHeight);
        }
    }

    @Override
    public void enableBeauty(int type, boolean value) {
        LogHelper.i(TAG, "type = " + type + ", value = " + value);
        // Effect changes are queued because EffectCompose does GL work that needs the render
        // thread's current context; they are silently dropped once the view reference is cleared.
        runOnGLThread(() -> mEffectCompose.enableBeauty(type, value));
    }

    @Override
    public void enableBeautyFace(boolean enable) {
        LogHelper.i(TAG, "Beauty status = " + enable);
        runOnGLThread(() -> mEffectCompose.enableBeautyFace(enable));
    }

    @Override
    public void enableFaceDetector(boolean enable) {
        LogHelper.i(TAG, "FaceDetector = " + enable);
        // Only a flag; it is read once per frame by requestFaceDetectResultIfNeed on the GL
        // thread.
        mEnableFaceDetector = enable;
    }

    @Override
    public void fetchRePictureById(int requestCode) {
        // OR keeps pending requests, e.g. a pending 5 plus 10 gives 15, consumed as one photo
        // callback. Locking matches the read-and-reset in savePictureWithTextureId, so a request
        // is not lost between read and clear.
        synchronized (this) {
            mRequestSavePictureCode = requestCode | mRequestSavePictureCode;
        }
    }

    /**
     * 获取当前帧率
     * @return 每秒帧数
     */
    @Override
    public float getFrameRate() {
        // Returns 0 after onDestroyImpl clears the meter.
        return mFrameRateMeter != null ? mFrameRateMeter.getFPS() : 0;
    }

    /**
     * 相机焦点处理
     * @param x x轴坐标
     * @param y y轴坐标
     * @param pixels 聚焦区域像素值
     */
    @Override
    public void handleFocus(float x, float y, int pixels){
        if (checkCameraUnavailable()){
            return;
        }
        LogHelper.i(TAG, "handleFocus");
        // Window size is passed so the proxy can map the view-space touch point to a camera focus
        // area.
        mCameraProxy.handleFocus(x, y, mWindowWidth, mWindowHeight, pixels);
    }

    /**
     * 相机缩放处理
     * @param isZoom 缩放标志
     */
    @Override
    public void handleZoom(boolean isZoom){
        if (checkCameraUnavailable()){
            return;
        }
        mCameraProxy.handleZoom(isZoom);
    }

    @Override
    public void onDestroyImpl() {
        // Only drops references and frees no GL or camera resources, which onPauseImpl's queued
        // releaseGL handles. Afterwards runOnGLThread does nothing and checkCameraUnavailable is
        // always true.
        LogHelper.i(TAG, "onDestroyImpl");
        mEffectCompose = null;
        mHandler = null;
        mGLSurfaceView = null;
        mFrameRateMeter = null;
        mCameraProxy = null;
        mCameraRenderer = null;
    }

    /**
     * Override the onDrawFrame method in GLSurfaceview
     *
     * @param gl GL10
     */
    @Override
    public void onDrawFrame(GL10 gl) {
        // checkCameraUnavailable also covers a pending HDR photo and a duet waiting for its first
        // frame, so no preview frame is drawn in either state.
        if (checkCameraUnavailable() || !mCameraProxy.isCameraValid()) {
            LogHelper.e(TAG, "onDrawFrame camera unavailable");
            return;
        }
        // Latches the newest camera image into the texture before it is read below.
        mCameraProxy.updateTexture();

        // Converts the camera texture at preview size into a video-size texture; every later stage
        // works at mVideoWidth x mVideoHeight.
        int textureId = mCameraRenderer.preProcess(mCameraProxy.getPreviewTexture(),
                mPreviewWidth, mPreviewHeight, mVideoWidth, mVideoHeight);
        // Subclass face hooks see the frame before any effect is applied.
        fetchFaceAttribute(textureId, mVideoWidth, mVideoHeight);
        fetchAiFaceDetect(textureId, mVideoWidth, mVideoHeight);

        textureId = mEffectCompose.processTexture(
                textureId, mVideoWidth, mVideoHeight,
                mCameraProxy.getOrientation(), mCameraProxy.getTimeStamp());

        // Captures before the filter only when both bits of 10 are set. That call clears the
        // request code when it takes the request, so the call after the filter then returns at once.
        // Any other nonzero code, such as 5, falls through and is captured after the filter.
        savePictureWithTextureId(textureId);

        textureId = mEffectCompose.processFilter(textureId, mVideoWidth, mVideoHeight);

        savePictureWithTextureId(textureId, mVideoWidth, mVideoHeight);
        requestFaceDetectResultIfNeed();

        // The duet mix starts only after mOnFirstFrameLister has set mDuetReady.
        if (checkDuetAvailable() && mDuetReady){
            textureId = mDuetMediaPlayer.onDrawFrame(textureId);
        }

        // The subclass receives the final texture, including any duet composite, with the camera
        // timestamp before it is drawn to the screen.
        frameAvailableSoon(textureId,mCameraProxy.getTimeStamp());
        mCameraRenderer.onDrawFrame(textureId, mWindowWidth, mWindowHeight,mMvpMatrix);
        mFrameRateMeter.drawFrameCount();
    }

    /**
     * 当相机数据可用时
     * @param surfaceTexture 相机纹理
     */
    @Override
    public void onFrameAvailable(SurfaceTexture surfaceTexture) {
        // May be called off the GL thread; requestRender may be called from any thread. During a
        // switch frames are ignored until the new preview starts.
        if (!mCameraChanging && mGLSurfaceView != null){
            mGLSurfaceView.requestRender();
        }
    }

    /**
     * Implement the onPause method of activity
     */
    @Override
    public void onPauseImpl() {
        // Flags are set first so draws, callbacks and controls bail out. releaseGL is queued
        // before the view pauses.
        mIsPaused = true;
        mFirstFrame = true;
        mHdrRequest = false;
        mEGLContext = EGL14.EGL_NO_CONTEXT;
        runOnGLThread(() -> releaseGL());
        mGLSurfaceView.onPause();
        LogHelper.i(TAG, "onPauseImpl");
    }

    /**
     * Implement the onResume method of activity
     */
    @Override
    public void onResumeImpl() {
        LogHelper.i(TAG, "onResumeImpl");
        // checkSelfPermission returns 0 (PERMISSION_GRANTED) when allowed. Without permission the
        // object stays paused, the camera is not opened, and the surface callbacks return early.
        mIsPaused = ContextCompat.checkSelfPermission(mContext, Manifest.permission.CAMERA) != 0;
        if (mIsPaused){
            LogHelper.e(TAG, "Without camera permission");
            return;
        }
        // The camera is opened before the view resumes; onSurfaceCreated then starts its preview.
        openCamera();
        mCameraChanging = false;
        // The duet mix stays off until the player reports a first frame again.
        mFirstFrame = true;
        mDuetReady = false;
        mHdrRequest = false;
        mGLSurfaceView.onResume();
        mEGLContext = EGL14.EGL_NO_CONTEXT;
    }

    /**
     * Override the onSurfaceChanged method in GLSurfaceView
     *
     * @param gl     GL10
     * @param width  window width
     * @param height window height
     */
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Stores the window size and rebuilds the MVP matrix; skipped while paused.
        if (mIsPaused){
            return;
        }
        LogHelper.i(TAG, "onSurfaceChanged");
        mWindowWidth = width;
        mWindowHeight = height;

        adjustCameraViewPort();
    }

    /**
     * Override the onSurfaceCreated method in GLSurfaceView
     *
     * @param gl     GL10
     * @param config EGLConfig
     */
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // Runs on the GL thread for each new context, so the camera texture, duet GL objects and
        // effects are created or recreated here.
        if (mIsPaused){
            return;
        }
        LogHelper.i(TAG, "onSurfaceCreated");

        startCameraPreview();

        if (checkDuetAvailable()){
            // Setting this false makes checkCameraUnavailable true, so preview draws and controls
            // wait until mOnFirstFrameLister sets it back.
            mFirstFrame = false;
            mDuetMediaPlayer.onInitGL();
        }
        // Kept for other code that shares this context; onPauseImpl and onResumeImpl reset it to
        // EGL_NO_CONTEXT.
        mEGLContext = EGL14.eglGetCurrentContext();
        mMaxTextureSize = GlUtil.getMaxTextureSize();
        mEffectCompose.onInit();
    }

    @Override
    public void repeatingInitEffect() {
        LogHelper.i(TAG, "Repeating init effect");
        runOnGLThread(() -> mEffectCompose.repeatingInitEffect());
    }

    @Override
    public void resetSticker() {
        LogHelper.i(TAG, "resetSticker");
        runOnGLThread(() -> mEffectCompose.resetSticker());
    }

    /**
     * Tasks posted after onDestroyImpl, or with no view, are dropped without running.
     */
    protected void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(runnable);
        }
    }

    @Override
    public void setBeautyIntensity(int type, float intensity) {
        LogHelper.i(TAG, "type = " + type + ", intensity = " + intensity);
        runOnGLThread(() -> mEffectCompose.setBeautyIntensity(type, intensity));
    }

    @Override
    public void setExposureCompensation(int value){
        if (checkCameraUnavailable()){
            return;
        }
        mCameraProxy.setExposureCompensation(value);
    }

    @Override
    public void setFilter(String path1, String path2) {
        LogHelper.i(TAG, "path1 = " + path1 + ", path2 = " + path2);
        runOnGLThread(() -> mEffectCompose.setFilter(path1, path2));
    }

    @Override
    public void setFilterIntensity(float intensity) {
        LogHelper.i(TAG, "Filter intensity = " + intensity);
        runOnGLThread(() -> mEffectCompose.setFilterIntensity(intensity));
    }

    @Override
    public void setFilterRatio(float ratio) {
        LogHelper.i(TAG, "Filter ratio = " + ratio);
        runOnGLThread(() -> mEffectCompose.setFilterRatio(ratio));
    }

    @Override
    public void setFlash(boolean isFlash) {
        if (checkCameraUnavailable()){
            return;
        }
        mCameraProxy.setFlash(isFlash);
    }

    @Override
    public void setHighResolutionImages(boolean isVideoMaxSize) {
        LogHelper.i(TAG, "HDR = " + isVideoMaxSize);
        mIsHDR = isVideoMaxSize;
    }

    @Override
    public void setMakeupGroup(String makeup, boolean isFadeIn, boolean value, int delay) {
        LogHelper.i(TAG, "MakeupGroup path = " + makeup + ", enable = " + isFadeIn);
        runOnGLThread(()-> mEffectCompose.setMakeupGroup(makeup, isFadeIn, value, delay));
    }

    @Override
    public void setMakeupIntensity(MakeupType type, String makeup, float intensity) {
        LogHelper.i(TAG, "MakeupType = " + type.getId()  + "path = " + makeup + ", intensity = " + intensity);
        runOnGLThread(() -> mEffectCompose.setMakeupIntensity(type, makeup, intensity));
    }

    @Override
    public void setMakeupStatus(boolean enable) {
        LogHelper.i(TAG, "MakeupStatus = " + enable);
        runOnGLThread(() -> mEffectCompose.setMakeupStatus(enable));
    }

    @Override
    public void setMakeupType(MakeupType type, String makeup, boolean isShow, boolean isFadeIn, int delay) {
        LogHelper.i(TAG, "MakeupType = " + type.getId()  + "path = " + makeup + ", value = " + isShow);
        runOnGLThread(() -> mEffectCompose.setMakeupType(type, makeup, isShow, isFadeIn, delay));
    }

    @Override
    public void setPictureSize(int width, int height) {
        LogHelper.i(TAG, "photo width = " + width + ", photo height = " + height);
        // Uses mMaxTextureSize from the last onSurfaceCreated, or the 1920 default before any
        // surface exists.
        Size size = Size.adjustedSize(width, height, mMaxTextureSize);
        mPhotoWidth = size.getWidth();
        mPhotoHeight = size.getHeight();
    }

    @Override
    public void setSticker(StickerType type, String path) {
        LogHelper.i(TAG, "sticker type = " + type + ", path = " + path);
        // The null check runs inside the task because onDestroyImpl may clear the reference before
        // the task runs.
        runOnGLThread(() -> {
            if (mEffectCompose != null) {
                mEffectCompose.setSticker(type, path);
            }
        });
    }

    @Override
    public void setSyncCreateEffect(boolean isSync) {
        LogHelper.i(TAG, "Sync create effect = " + isSync);
        // Applied directly on the caller's thread, not queued like the other effect settings.
        if (mEffectCompose != null) {
            mEffectCompose.setSyncCreateEffect(isSync);
        }
    }

    @Override
    public void setVideoSize(int width, int height) {
        LogHelper.i(TAG, "video width = " + width + ", video height = " + height);
        // Queued so the size and the viewport rebuild change between frames on the GL thread, not
        // in the middle of onDrawFrame.
        runOnGLThread(() -> {
            mVideoWidth = width;
            mVideoHeight = height;
            adjustCameraViewPort();
        });
    }

    @Override
    public void switchCamera() {
        // Needs at least two cameras. The id flips 1 to 0 or 0 to 1, and mCameraChanging blocks
        // drawing and controls until mCameraListener's success task clears it on the GL thread.
        if (checkCameraUnavailable() || mCameraProxy.getNumberOfCameras() <= 1){
            LogHelper.e(TAG, "switch camera error");
            return;
        }
        LogHelper.i(TAG, "switch camera");
        mCameraID = 1 - mCameraID;
        mCameraChanging = true;
        mCameraProxy.changeCamera(mCameraID, mCameraListener);
    }

    @Override
    public void switchPreviewSize(int width,int height){
        if (checkCameraUnavailable()){
            return;
        }
        // Reuses the switch listener, so the preview restarts at the new size through the same
        // GL-thread path.
        mCameraChanging = true;
        mCameraProxy.setPreviewSize(width,height,mCameraListener);
    }

    @Override
    public void takePhoto(PictureCallback callback) {
        if (callback == null || checkCameraUnavailable()){
            LogHelper.e(TAG, "take photo error !!!");
            return;
        }
        LogHelper.i(TAG, "takePhoto HDR: " + mHdrRequest);
        mPictureCallback = callback;
        // HDR takes a real camera picture that is reprocessed in onDrawFrameForBitmap. Otherwise
        // code 10 makes the next preview frame save a video-size bitmap at the pre-filter save
        // point.
        if (mIsHDR) {
            mHdrRequest = true;
            mCameraProxy.takePicture(mOnPictureCallback);
        } else {
            // 请求以照片回调方式返回结果
            fetchRePictureById(10);
        }
    }

    /**
     * Set camera zoom degree
     * @param factor Factor
     */
    @Override
    public void handleZoom(float factor){
        if (checkCameraUnavailable()){
            return;
        }
        mCameraProxy.setZoom(factor);
    }

    private void savePictureWithTextureId(int textureId, int width, int height) {
        // The unlocked zero check is a per-frame fast path. The locked read-and-reset ensures each
        // code is consumed by exactly one save, and any exception while reading pixels or sending
        // becomes onPhotoFailed.
        if (mRequestSavePictureCode == 0) {
            return;
        }
        int requestCode;
        synchronized (this) {
            requestCode = mRequestSavePictureCode;
            // reset before next capture
            mRequestSavePictureCode = 0;
        }
        try {
            Bitmap bitmap = BitmapUtil.getBitmapFromBuffer(
                    GlUtil.getPixelsBuffer(textureId, width, height), width, height);
            sendBitmapForRequestId(bitmap, requestCode);
        } catch (Exception e) {
            onPhotoFailed();
            LogHelper.e(TAG, "send bitmap error");
        }
    }

    protected boolean checkCameraUnavailable() {
        // mFirstFrame is false only in duet mode, between onSurfaceCreated and the duet player's
        // first rendered frame.
        return mCameraChanging || mIsPaused || mCameraProxy == null
                || mHdrRequest || !mFirstFrame;
    }

    protected boolean checkDuetAvailable() {
        return mIsDuet && null != mDuetMediaPlayer;
    }

    /**
     * Uses its own listener for the initial open. A failure sets mIsPaused, so drawing, surface
     * setup and controls stay off until the next successful resume.
     */
    private void openCamera(){
        mCameraProxy.openCamera(mCameraID, new CameraListener() {
            @Override
            public void onOpenSuccess() {
                LogHelper.d(TAG, "Open camera success");
                if (mCameraStateListener != null){
                    mCameraStateListener.onOpenSuccess();
                }
            }

            @Override
            public void onOpenFail() {
                LogHelper.e(TAG, "Open camera failed");
                if (mCameraStateListener != null){
                    mCameraStateListener.onOpenFail();
                }
                mIsPaused = true;
            }

        });
    }

    /**
     * Shared by switchCamera and switchPreviewSize. Success is handled on the GL thread because
     * startCameraPreview touches GL textures, and it is ignored if a pause arrived first. Failure
     * leaves mCameraChanging set and pauses the display.
     */
    private final CameraListener mCameraListener = new CameraListener() {
        @Override
        public void onOpenSuccess() {
            runOnGLThread(()->{
                if(mIsPaused){
                    return;
                }
                LogHelper.d(TAG, "Switch camera success");
                mCameraChanging = false;
                startCameraPreview();
                onCameraSuccess();
            });
        }

        @Override
        public void onOpenFail() {
            LogHelper.e(TAG, "Switch camera failed");
            mIsPaused = true;
            if (mCameraStateListener != null){
                mCameraStateListener.onOpenFail();
            }
        }
    };

    private final OnPictureCallback mOnPictureCallback = new OnPictureCallback() {
        @Override
        public void onPhotoStart() {
            if (mPictureCallback != null){
                mPictureCallback.onPhotoStart();
            }
            LogHelper.i(TAG, "onPhotoStart");
        }

        @Override
        public void onPhotoFailed() {
            if (mPictureCallback != null){
                mPictureCallback.onPhotoFailed();
            }
            mHdrRequest = false;
            LogHelper.e(TAG, "onPhotoFailed");
        }

        @Override
        public void onPictureTaken(byte[] data, int width, int height) {
            LogHelper.i(TAG, "camera width = " + width + ", camera height = " + height +
                    ", photo width = " + mPhotoWidth + ", photo height = " + mPhotoHeight);
            // Decodes the JPEG and resizes it against mMaxTextureSize before it is uploaded as a
            // texture.
            Bitmap bitmap = BitmapUtil.getBitmapFromJpegBuffer(data, width * height);
            bitmap = BitmapUtil.adjustBitmapSize(bitmap, width, height, mMaxTextureSize, true);
            final Bitmap finalBitmap = bitmap;
            // Queued because onDrawFrameForBitmap needs the GL context; the final local lets the
            // lambda capture the resized bitmap.
            runOnGLThread(() -> onDrawFrameForBitmap(finalBitmap));
        }
    };

    /**
     * 该接口主要用于双音视频播放画布初始化回调
     */
    protected final OnFirstFrameLister mOnFirstFrameLister = () -> {
        // Duet first-frame callback. It lifts the first-frame block on preview and controls, turns
        // on the duet mix in onDrawFrame, and reframes the MVP matrix to the duet video size
        // before requesting a draw.
        LogHelper.i(TAG, "onRenderedFirstFrame");
        mFirstFrame = true;
        mDuetReady = true;
        adjustCameraViewPort();
        if (mGLSurfaceView != null){
            mGLSurfaceView.requestRender();
        }
        if (mFirstFrameLister != null){
            mFirstFrameLister.onRenderedFirstFrame();
        }
    };

    /**
     * Both face hooks run on the GL thread on every drawn frame with the pre-effect texture at
     * video size.
     */
    protected abstract void fetchAiFaceDetect(int textureId, int width, int height);
    protected abstract void fetchFaceAttribute(int textureId, int width, int height);
    /**
     * Receives the final per-frame texture and the camera timestamp on the GL thread, just before
     * the on-screen draw.
     */
    protected abstract void frameAvailableSoon(int textureId,long timeStamp);

    @Override
    public boolean isFrontCamera(){
         // Returns false once onDestroyImpl has cleared the proxy.
         return (mCameraProxy != null) && mCameraProxy.isFrontCamera();
    }

    @Override
    public void setCameraStateListener(CameraListener listener){
        // Replaces the builder's listener; the open and switch failure paths read it each time
        // they fire.
        mCameraStateListener = listener;
    }

    @Override
    public void setPreviewMode(PreviewMode previewMode) {
        // The preview mode is only logged; nothing else changes.
        LogHelper.i(TAG, "PreviewMode = " + previewMode);
    }
}
