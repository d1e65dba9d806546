/*
 * Passes video frames through an EffectManager effects engine and drives that engine's clip
 * settings: background image or blur, colour filter, position, rotation, scale, clip animation and
 * clip transition. Construction calls initialize, which records in isEffectSDKInit whether
 * onInitEffect returned 0. Each draw and setter checks that flag and returns early, or returns its
 * texture unchanged, when the flag is false. Most setters post their work to the GLSurfaceView's
 * GL thread and then request a render. The *Sync variants do the same work on the calling thread.
 * The last applied values are cached in fields, so a repeated identical call is skipped.
 */
package com.galviza.filter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.text.TextUtils;

import androidx.annotation.Keep;

import com.galviza.bean.ClipVideoModel;
import com.galviza.utils.Logger;
import com.galviza.lannetro.process.core.EffectManager;

import java.io.FileInputStream;
import java.util.Locale;

@Keep
public class EffectSDKVideoProcessor implements VideoProcessor {

    /**
     * Set to null by unInitialize and recreated by initialize, so every engine call first checks
     * for null.
     */
    private EffectManager mEffectManager;
    /**
     * True only when onInitEffect returned 0; a failed init leaves it false, and a later
     * initialize call tries again.
     */
    private boolean isEffectSDKInit = false;
    /**
     * Set only by setSurfaceSize; while either size is still 0, every draw returns its texture
     * without calling the engine.
     */
    private int mWidth;
    private int mHeight;
    private GLSurfaceView mGLSurfaceView;
    /**
     * Starts at 0, so setAnimation(0) on a fresh instance returns at once without calling the
     * engine.
     */
    private int mCurrentAnimationType = 0;
    /**
     * Starts at -1, so the first setTransition with any other type is applied.
     */
    private int mCurrentTransitionModel = -1;
    /**
     * Last background path applied; blur and the animated-background setters clear it, so the same
     * path is applied again after them.
     */
    private String mCurrentBackgroundBitmap;
    private int mBgWidth;
    private int mBgHeight;
    /**
     * These caches start at 0, so for example setPosition(0, 0) on a fresh instance is skipped;
     * unInitialize does not reset them.
     */
    private float mCurrentPosX;
    private float mCurrentPosY;
    private float mCurrentRotation;
    private float mCurrentScale;
    private float mCurrentScaleY;
    /**
     * Last colour-bitmap path applied; set only after the file decodes, or to the empty value when
     * the filter is cleared.
     */
    private String mCurrentColor;
    private boolean mCurrentEnableBlur;


    /**
     * The Context argument is not used by either constructor.
     */
    public EffectSDKVideoProcessor(GLSurfaceView glSurfaceView, Context context) {
        mGLSurfaceView = glSurfaceView;
        mEffectManager = new EffectManager();
        initialize();
    }

    /**
     * Leaves mGLSurfaceView null until setGLView, so queued work is dropped and most setters
     * return early until then.
     */
    public EffectSDKVideoProcessor(Context context) {
        mEffectManager = new EffectManager();
        initialize();
    }


    /**
     * Returns null when the file cannot be opened or decoded; the exception is logged, not thrown,
     * and the caller must recycle a non-null result.
     */
    private Bitmap loadBitmap(String filePath) {
        Bitmap bitmap = null;
        try (FileInputStream fileInputStream = new FileInputStream(filePath)) {
            // 从文件创建位图
            bitmap = BitmapFactory.decodeStream(fileInputStream, null, null);
        } catch (Exception e) {
            Logger.e("EffectSDKVideoProcessor", "setFilterBitmap file exception:", e);
        }
        return bitmap;
    }

    /**
     * With no view set, the runnable is dropped rather than run, so any cached field it would
     * update stays unchanged.
     */
    private void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(runnable);
        }
    }

    private void setTextureType(int texType) {
        runOnGLThread(() -> {
            // The check runs inside the runnable because unInitialize may run between queueing and
            // execution.
            if (!isEffectSDKInit || mEffectManager == null)
                return;
            mEffectManager.setInputTextureType(texType);
        });

    }


    /**
     * 初始化特效SDK，已初始化时不再重复执行
     */
    @Override
    public void initialize() {
        if (!isEffectSDKInit) {
            // Recreates the manager when unInitialize has nulled it, so initialize can follow
            // unInitialize.
            if (mEffectManager == null)
                mEffectManager = new EffectManager();
            int effectRet = mEffectManager.onInitEffect();
            isEffectSDKInit = effectRet == 0;
            // Runs right after init on the calling thread, whether or not init succeeded.
            mEffectManager.setInputTextureType(1);
        }
    }

    @Override
    public void unInitialize() {
        if (mEffectManager != null)
            mEffectManager.onDestroy();
        // After this, draws return their inputs and queued runnables find a null manager and
        // return.
        mEffectManager = null;
        isEffectSDKInit = false;
    }


    @Override
    public void setSurfaceSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * sdk 绘制
     */
    @Override
    public int draw(int texId, long timeStamp) {
        if (!isEffectSDKInit)
            return texId;
        // A texId of 0 counts as no texture; for example, draw(5, t) before setSurfaceSize returns
        // 5.
        if (mWidth > 0 && mHeight > 0 && texId > 0) {
            texId = mEffectManager.onDrawFrame(texId, mWidth, mHeight);
        }
        return texId;
    }

    @Override
    public int draw(int inputTexId, int outputTexId, long timeStamp) {
        // Returns the output id untouched, so the caller gets its own output texture back with no
        // processed frame in it.
        if (!isEffectSDKInit)
            return outputTexId;
        if (mWidth > 0 && mHeight > 0 && inputTexId > 0 && outputTexId > 0)
            return mEffectManager.onDrawFrame(inputTexId, mWidth, mHeight, outputTexId, mWidth, mHeight);
        return outputTexId;
    }

    @Override
    public int draw(int inputTexId, int inputTexId2, int inputTexId3, int outputTexId, int outputWidth, int outputHeight, long timeStamp) {
        if (!isEffectSDKInit)
            return outputTexId;
        // inputTexId2, inputTexId3 and timeStamp are not used; the input uses the surface size and
        // the output uses the given size, for example 1080x1920 into 720x1280.
        if (mWidth > 0 && mHeight > 0 && outputWidth > 0 && outputHeight > 0 && inputTexId > 0 && outputTexId > 0)
            return mEffectManager.onDrawFrame(inputTexId, mWidth, mHeight, outputTexId, outputWidth, outputHeight);
        return outputTexId;
    }


    /**
     * 更新动画当前进度
     *
     * @param progressPercent  当前进度百分比
     * @param curPositionRatio 滑块当前位置的比例: 滑块当前位置时间，对应的时间轴上的百分比
     */
    public void updateAnimationPower(double progressPercent, double curPositionRatio) {
        // Called on the calling thread, not queued to the GL thread.
        if (isEffectSDKInit && mEffectManager != null) {
            mEffectManager.updateEffectParams(progressPercent, curPositionRatio);
        }
    }

    /**
     * 设置片段动画
     *
     * @param type
     */
    public void setAnimation(int type) {
        // The cache is updated only inside the runnable, so two quick calls with the same new type
        // both queue work, and a dropped runnable leaves the type unrecorded.
        if (mCurrentAnimationType == type)
            return;
        runOnGLThread(() -> {
            if (isEffectSDKInit && mEffectManager != null && mGLSurfaceView != null) {
                mCurrentAnimationType = type;
                mEffectManager.onSelectedEffect(type);
                mGLSurfaceView.requestRender();
            }
        });
    }


    /**
     * 设置片段与片段之间的动画
     *
     * @param type
     * @param isBlackMiddle
     */
    public void setTransition(int type, boolean isBlackMiddle) {
        if (mCurrentTransitionModel == type)
            return;
        runOnGLThread(() -> {
            if (isEffectSDKInit && mEffectManager != null && mGLSurfaceView != null) {
                mCurrentTransitionModel = type;
                mEffectManager.onSelectTransition(type);
                // Without isBlackMiddle no render is requested, so the new transition shows on the
                // next frame drawn for some other reason.
                if (isBlackMiddle) {
                    mGLSurfaceView.requestRender();
                }

            }
        });
    }

    /**
     * 准备转场：设置副视频的中心位置、旋转和缩放
     */
    public int prepareTransition(ClipVideoModel clipVideoModel) {
        // Returns -1 when not ready and 0 once the work is queued; 0 does not mean the engine has
        // applied the values.
        if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null) {
            Logger.w("SDK未初始化的调用-->prepareTransition");
            return -1;
        }
        Logger.i(String.format(Locale.getDefault(),
                "prepareTransition-->centerXY:[%f,%f] rotation:%f scaleRatio:[%f,%f]",
                clipVideoModel.translateX, clipVideoModel.translateY,
                clipVideoModel.videoRotation, clipVideoModel.horScaleRatio,
                clipVideoModel.verScaleRatio));
        runOnGLThread(() -> {
            if (!isEffectSDKInit || mEffectManager == null)
                return;
            // These set the minor video's centre, rotation and horizontal/vertical scale, not the
            // main video's.
            mEffectManager.setMinorVideoCenterPosition(clipVideoModel.translateX, clipVideoModel.translateY);
            mEffectManager.setMinorVideoRotation(clipVideoModel.videoRotation);
            mEffectManager.setMinorVideoScaleRatio(clipVideoModel.horScaleRatio, clipVideoModel.verScaleRatio);
        });
        return 0;
    }


    /**
     * 设置片段的背景尺寸、背景图或模糊、位置和旋转
     */
    public int setClipVideoModel(ClipVideoModel clipVideoModel) {
        // Returns 0 once queued, like prepareTransition; the clip model is read later, on the GL
        // thread.
        if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null) {
            Logger.w("SDK未初始化的调用-->initClipVideoModel");
            return -1;
        }
        runOnGLThread(() -> {
            if (!isEffectSDKInit || mEffectManager == null)
                return;
            Bitmap bmp = null;
            mBgWidth = clipVideoModel.bgWidth;
            mBgHeight = clipVideoModel.bgHeight;
            // The background size is applied before the blur or the bitmap.
            mEffectManager.setBackgroundSize(mBgWidth, mBgHeight);
            mCurrentPosX = clipVideoModel.translateX;
            mCurrentPosY = clipVideoModel.translateY;
            mCurrentRotation = clipVideoModel.videoRotation;

            if (clipVideoModel.enableBgBlur) {
                // Clearing the cached path lets a later setBackgroundBitmapSync with the earlier
                // path apply again.
                mCurrentBackgroundBitmap = null;
                mCurrentEnableBlur = true;
                mEffectManager.enableBlur(true);
                mEffectManager.setVideoCenterPosition(clipVideoModel.translateX, clipVideoModel.translateY);
                mEffectManager.setVideoRotation(clipVideoModel.videoRotation);
                mGLSurfaceView.requestRender();
            } else {
                // If the file fails to decode, bmp is null and null is passed to
                // setBackgroundBitmap, while the path is still cached.
                bmp = loadBitmap(clipVideoModel.bgBmp);
                mCurrentBackgroundBitmap = clipVideoModel.bgBmp;
                mEffectManager.setBackgroundBitmap(bmp);

                mEffectManager.setVideoCenterPosition(clipVideoModel.translateX, clipVideoModel.translateY);
                mEffectManager.setVideoRotation(clipVideoModel.videoRotation);
                mGLSurfaceView.requestRender();
                // Recycled after the engine call, so this class keeps no reference to the
                // background pixels.
                if (bmp != null) {
                    bmp.recycle();
                }
            }
        });
        return 0;
    }

    /**
     * 设置视频缩放比例
     *
     * @param videoCenterX 水平缩放系数
     * @param videoCenterY 垂直缩放系数
     */
    public void setVideoScaleRatio(float videoCenterX, float videoCenterY, boolean needRender) {
        // Runs on the calling thread and does not update mCurrentScale or mCurrentScaleY, so
        // setScale(2), then this with (1, 1), then setScale(2) again is skipped by setScale's
        // cache check.
        Logger.d("setVideoScaleRatio-->" + "mCurrentBackgroundBitmap==" + mCurrentBackgroundBitmap + "   mCurrentEnableBlur==" + mCurrentEnableBlur);
        Logger.i("setVideoScaleRatio-->缩放系数:" + videoCenterX + "  " + videoCenterY);
        if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null) {
            Logger.w("SDK未初始化的调用-->setVideoScaleRatio");
            return;
        }
        mEffectManager.setVideoScaleRatio(videoCenterX, videoCenterY);
        if (needRender)
            mGLSurfaceView.requestRender();
    }

    public boolean isEffectSDKInit() {
        return isEffectSDKInit;
    }

    /*------------------------------------------------------------------------------------------*/

    public void setGLView(GLSurfaceView glView) {
        // Needed after the Context-only constructor before any queued setter can take effect.
        this.mGLSurfaceView = glView;
    }

    /**
     * 加载动画背景位图
     *
     * @param bitmap 背景位图
     */
    public synchronized void setAnimatedBackgroundBitmap(final Bitmap bitmap) {
        // synchronized only covers the queueing; the engine work runs later on the GL thread.
        setAnimatedBackgroundBitmap(bitmap, null);
    }

    /**
     * 加载动画背景位图：图片路径不为空时使用路径，否则使用Bitmap
     */
    public synchronized void setAnimatedBackgroundBitmap(final Bitmap bitmap, final String bitmapPath) {
        runOnGLThread(() -> {
            if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null)
                return;
            // Clears both caches, so a following setBackgroundBitmapSync or blur call is not
            // skipped as a repeat.
            mCurrentBackgroundBitmap = null;
            mCurrentEnableBlur = false;
            // An empty or null path selects the bitmap argument; otherwise the path is passed to
            // the engine and the bitmap is ignored.
            if (TextUtils.isEmpty(bitmapPath)) {
                mEffectManager.setBackgroundBitmap(bitmap);
            } else {
                mEffectManager.setBackground(bitmapPath);
            }
            mGLSurfaceView.requestRender();
        });
    }

    /**
     * 加载背景位图
     *
     * @param backgroundFramePath   背景帧图片路径
     * @param isTestDataForColorBmp 是否以位图方式加载该路径
     * @param needRequestRender     为true时在GL线程执行并刷新
     */
    public synchronized void setBackgroundBitmap(String backgroundFramePath, boolean isTestDataForColorBmp, boolean needRequestRender) {
        // needRequestRender picks both the thread and the render: true queues the work and
        // renders, false runs it now with no render.
        if (needRequestRender) {
            runOnGLThread(() -> {
                setBackgroundBitmapSync(backgroundFramePath, isTestDataForColorBmp,needRequestRender);
            });
        } else {
            setBackgroundBitmapSync(backgroundFramePath, isTestDataForColorBmp,needRequestRender);
        }
    }

    /**
     * 加载背景位图或纯色，或背景模糊
     *
     * @param backgroundFramePath 背景帧图片路径 或颜色
     */
    public synchronized void setBackgroundBitmapSync(String backgroundFramePath, boolean isTestDataForColorBmp, boolean needRequestRender) {
        // An empty path clears the background and always requests a render; the cached path is
        // left unchanged, so setting that same path again right after is skipped below.
        if (TextUtils.isEmpty(backgroundFramePath)){
            if (isEffectSDKInit && mEffectManager != null && mGLSurfaceView != null) {
                mEffectManager.setBackgroundBitmap(null);
                mGLSurfaceView.requestRender();
            }
            return;
        }
        if (backgroundFramePath.equals(mCurrentBackgroundBitmap))
            return;

        if (isEffectSDKInit && mEffectManager != null && mGLSurfaceView != null) {
            // The path is cached before loading, so if decoding fails the engine is unchanged and
            // a retry with the same path is skipped.
            mCurrentBackgroundBitmap = backgroundFramePath;
            // True decodes the file here and passes the bitmap; false hands the path to the
            // engine.
            if (isTestDataForColorBmp) {
                Bitmap bitmapForColor = loadBitmap(backgroundFramePath);
                Logger.d("setBackgroundBitmap-->" + backgroundFramePath);
                if (bitmapForColor != null) {
                    mEffectManager.setBackgroundBitmap(bitmapForColor);
                    bitmapForColor.recycle();
                }
            } else {
                Logger.d("setBackground-->" + backgroundFramePath);
                mEffectManager.setBackground(backgroundFramePath);
            }
            if (needRequestRender) {
                mGLSurfaceView.requestRender();
            }
        }
    }

    /**
     * 设置背景尺寸
     *
     * @param width  背景宽度
     * @param height 背景高度
     */
    public void setBackgroundSize(int width, int height, boolean needRequestRender) {
        if (needRequestRender) {
            runOnGLThread(() -> {
                setBackgroundSizeSync(width, height, needRequestRender);
            });
        } else {
            setBackgroundSizeSync(width, height, needRequestRender);
        }
    }

    public void setBackgroundSizeSync(int width, int height, boolean needRequestRender) {
        // Zero or negative sizes are rejected before the readiness check, which also keeps the
        // ratio below from dividing by zero.
        if (width < 1 || height < 1) {
            Logger.w("本次设置的BackgroundSize不合法-->width:" + width + " height:" + height);
            return;
        }
        if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null)
            return;
        mBgWidth = width;
        mBgHeight = height;
        // For example, 1080x1920 logs a ratio of 0.5625.
        Logger.i(String.format(Locale.getDefault(), "setBackgroundSize-->[%dx%d]-->%f",
                width, height, (float) width / height));
        mEffectManager.setBackgroundSize(width, height);
        if (needRequestRender)
            mGLSurfaceView.requestRender();
    }

    /**
     * 设置背景模糊
     *
     * @param enableBlur true：启用背景模糊，false：不启用背景模糊
     */
    public void setEnableBlur(boolean enableBlur, boolean needRequestRender) {
        if (needRequestRender) {
            runOnGLThread(() -> {
                setEnableBlurSync(enableBlur, needRequestRender);
            });
        } else {
            setEnableBlurSync(enableBlur, needRequestRender);
        }
    }

    public void setEnableBlurSync(boolean enableBlur, boolean needRequestRender) {
        if (isEffectSDKInit && mEffectManager != null && mGLSurfaceView != null) {
            Logger.d("setEnableBlur----" + ">" + enableBlur);
            // Clears the cached path so that reapplying the same background after a blur change is
            // not skipped.
            mCurrentBackgroundBitmap = null;
            mCurrentEnableBlur = enableBlur;
            mEffectManager.enableBlur(enableBlur);
            if (needRequestRender)
                mGLSurfaceView.requestRender();
        }
    }

    /**
     * 设置拖拽位置
     *
     * @param posX
     * @param posY
     */
    public void setPosition(float posX, float posY, boolean needRequestRender) {
        if (needRequestRender) {
            runOnGLThread(() -> {
                setPositionSync(posX, posY, needRequestRender);
            });
        } else {
            setPositionSync(posX, posY, needRequestRender);
        }
    }

    public void setPositionSync(float posX, float posY, boolean needRequestRender) {
        // Exact float equality; the cache check runs before the readiness check, and the cache
        // changes only when the engine is ready.
        if (mCurrentPosX == posX && mCurrentPosY == posY)
            return;
        if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null)
            return;
        mCurrentPosX = posX;
        mCurrentPosY = posY;
        mEffectManager.setVideoCenterPosition(posX, posY);
        if (needRequestRender) {
            mGLSurfaceView.requestRender();
        }

    }

    /**
     * 设置旋转
     *
     * @param rotation 角度
     */
    public void setRotation(float rotation, boolean needRequestRender) {
        if (needRequestRender) {
            runOnGLThread(() -> {
                setRotationSync(rotation, needRequestRender);
            });
        } else {
            setRotationSync(rotation, needRequestRender);
        }
    }

    public void setRotationSync(float rotation, boolean needRequestRender) {
        // Same pattern as setPositionSync: skip exact repeats, and update the cache only when the
        // engine is ready.
        if (mCurrentRotation == rotation)
            return;
        if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null)
            return;
        mCurrentRotation = rotation;
        mEffectManager.setVideoRotation(rotation);
        if (needRequestRender) {
            mGLSurfaceView.requestRender();
        }

    }

    /**
     * 设置缩放
     *
     * @param scale 大于0
     */
    public void setScale(float scale) {
        // Runs on the calling thread and always renders; after setScale(1.5f, 1f, false),
        // setScale(1.5f) still applies because mCurrentScaleY is 1.
        if (mCurrentScale == scale && mCurrentScaleY == scale)
            return;
        if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null)
            return;
        mCurrentScale = scale;
        mCurrentScaleY = scale;

        mEffectManager.setVideoScaleRatio(scale, scale);
        mGLSurfaceView.requestRender();
    }

    /**
     * 设置缩放
     *
     * @param scale 大于0
     */
    public void setScale(float scale, float scaleY, boolean needRequestRender) {
        if (needRequestRender) {
            runOnGLThread(() -> {
                setScaleSync(scale, scaleY, needRequestRender);
            });
        } else {
            setScaleSync(scale, scaleY, needRequestRender);
        }
    }

    public void setScaleSync(float scale, float scaleY, boolean needRequestRender) {
        // Both factors are compared, so a call that changes only scaleY is still applied.
        if (mCurrentScale == scale && mCurrentScaleY == scaleY)
            return;
        // The caches are updated only after the readiness check, so a call made before init is not
        // recorded.
        if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null)
            return;
        Logger.d("setScale-->" + "缩放系数:" + scale + "  " + scaleY);
        mCurrentScale = scale;
        mCurrentScaleY = scaleY;
        mEffectManager.setVideoScaleRatio(scale, scaleY);
        if (needRequestRender)
            mGLSurfaceView.requestRender();
    }

    /**
     * 设置背景颜色 只支持bitmap
     *
     * @param colorBmp 纯色bitmap的文件路径
     */
    public void setColorBitmap(final String colorBmp) {
        // An empty value clears the filter at once on the calling thread and caches the empty
        // value, so the next non-empty path always differs.
        if (TextUtils.isEmpty(colorBmp)) {
            if (isEffectSDKInit && mEffectManager != null && mGLSurfaceView != null) {
                mEffectManager.setFilterForBitmap(null);
                mGLSurfaceView.requestRender();
            }
            mCurrentColor = colorBmp;
            return;
        }
        if (colorBmp.equals(mCurrentColor))
            return;
        runOnGLThread(() -> {
            if (!isEffectSDKInit || mEffectManager == null || mGLSurfaceView == null)
                return;
            Bitmap bitmap = loadBitmap(colorBmp);
            if (bitmap != null) {
                // The cache is set only when the file decodes, so a path that failed can be tried
                // again.
                mCurrentColor = colorBmp;
                mEffectManager.setFilterForBitmap(bitmap);
                mGLSurfaceView.requestRender();
                bitmap.recycle();
            }
        });

    }

    /**
     * 更新转场动画的执行进度
     *
     * @param currentProgress 当前动画的执行进度
     */
    public void updateTransitionProgress(final float currentProgress) {
        // Called on the calling thread, like updateAnimationPower.
        if (isEffectSDKInit && mEffectManager != null) {
            mEffectManager.updateTransitionProgress(currentProgress);
        }
    }
}
