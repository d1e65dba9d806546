/*
 * Renders video frames through an EffectManager, adding a background image or blur, a color
 * filter, stickers, an animation and a transition between two videos. Most setters compare the new
 * value with a cached one and reach the manager only if the value changed and initialize() has
 * succeeded. Animation and transition choices are stored as pending values and handed to the
 * manager at the next draw call. setMinorParams, setBackgroundSize and setTransition together
 * supply the size, position and rotation that prepareTransition applies to the minor video.
 */
package com.galviza.mctranscoder.transcode.internal;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.Log;

import com.galviza.filter.VideoProcessor;
import com.galviza.renderer.gles.core.MatrixState;
import com.galviza.utils.Logger;
import com.galviza.utils.RotateHelper;
import com.galviza.lannetro.process.core.EffectManager;

import java.io.FileInputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class TransVideoProcessor implements VideoProcessor {
    private EffectManager manager;
    private int mWidth;
    private int mHeight;

    private int mVideoWidth;
    private int mVideoHeight;

    private float mCurrentScale;
    private float mCurrentScaleY;
    private float mCurrentPosX;
    private float mCurrentPosY;
    private float mCurrentRotation;

    private float mCurrentHorizontalScale;
    private float mCurrentVerticalScale;

    private boolean mCurrentEnableBlur;
    private String mCurrentBackgroundBitmap;

    /**
     * Both start at 0, so draw sends nothing to onSelectedEffect until setAnimation picks a value
     * other than the one last applied.
     */
    private int mCurrentAnimationType = 0;
    private int newAnimationType = 0;

    /**
     * -1 means no transition has been applied; the first two-texture draw after setTransition
     * sends the model once.
     */
    private int mCurrentTransitionModel = -1;
    private int newTransitionModel = -1;

    /**
     * Maps a sticker's file path to its effect id, so loadSticker adds each path to the manager
     * only once.
     */
    private Map<String, Integer> loadStickers = new HashMap<>();

    private Bitmap mBackgroundBitmap;
    private int mBgWidth;
    private int mBgHeight;

    private int mTransitionToWidth;
    private int mTransitionToHeight;

    private float mMinorTranslateX;
    private float mMinorTranslateY;
    private float mMinorRotation;
    private float mMinorScale;

    /**
     * Becomes true only when onInitEffect returns 0; nearly every forwarding call is skipped while
     * it is false.
     */
    private boolean isEffectSDKInit = false;

    private String mCurrentColor = null;
    private String newColor = null;

    public TransVideoProcessor() {
        this.manager = new EffectManager();
    }

    /**
     * Returns null when the file can't be opened or decoded; the error is logged and callers pass
     * the null on to the manager.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmap = null;
        try (FileInputStream fis = new FileInputStream(path)) {
            bitmap = BitmapFactory.decodeStream(fis, null, null);
        } catch (Exception e) {
            Log.e("EffectSDKVideoProcessor", "loadBitmap file exception:", e);
        }
        return bitmap;
    }

    @Override
    public int draw(int textureId, long timestamp) {
        // Returns 0 instead of a texture id until initialization has succeeded.
        if (!isEffectSDKInit || manager == null) {
            return 0;
        }
        if (newAnimationType != mCurrentAnimationType) {
            manager.onSelectedEffect(newAnimationType);
            mCurrentAnimationType = newAnimationType;
        }
        return manager.onDrawFrame(textureId, mVideoWidth, mVideoHeight);
    }

    @Override
    public void initialize() {
        if (!isEffectSDKInit) {
            // setInputTextureType(1) runs even when onInitEffect fails, and a later initialize()
            // call retries while the flag is still false.
            isEffectSDKInit = manager.onInitEffect() == 0;
            manager.setInputTextureType(1);
        }
    }

    public int loadSticker(String icon, float x, float y, float scaleX, float scaleY,
                           float rotation) {
        // A repeat path returns the first effect id and ignores the new position, scale and
        // rotation.
        if (loadStickers.get(icon) != null) {
            return loadStickers.get(icon);
        }
        Bitmap bitmap = loadBitmap(icon);
        int effectId = manager.addEffect(bitmap);
        manager.setEffectCenterPosition(effectId, x, y);
        manager.setEffectScaleRatio(effectId, scaleX, scaleY);
        manager.setEffectRotation(effectId, rotation);
        loadStickers.put(icon, effectId);
        if (bitmap != null) {
            // The bitmap is recycled right after addEffect returns, so the manager keeps no usable
            // reference to it.
            bitmap.recycle();
        }
        return effectId;
    }

    public void prepareTransition() {
        if (!isEffectSDKInit || manager == null) {
            return;
        }
        manager.setMinorVideoCenterPosition(mMinorTranslateX, mMinorTranslateY);
        manager.setMinorVideoRotation(mMinorRotation);
        float[] ratio;
        // Only exactly 90 or 270 degrees counts as sideways: the target width and height are
        // swapped, so a 1920x1080 target is passed as 1080 by 1920; 180 or -90 use the plain
        // ratio.
        if (mMinorRotation == 90f || mMinorRotation == 270f) {
            ratio = MatrixState.calcVideoScaleLandscapeRatio(this.mBgWidth, this.mBgHeight,
                    mTransitionToHeight, mTransitionToWidth, mMinorScale);
        } else {
            ratio = MatrixState.calcVideoScaleRatio(this.mBgWidth, this.mBgHeight, mTransitionToWidth, mTransitionToHeight, mMinorScale);
        }
        manager.setMinorVideoScaleRatio(ratio[0], ratio[1]);
    }

    public void setBackgroundBitmap(String path) {
        //path为空
        if (TextUtils.isEmpty(path)) {
            // The cached path is not reset here, so a later call with the previous path still
            // returns at the equality check below.
            if (!isEffectSDKInit || manager == null) {
            } else {
                manager.setBackgroundBitmap(null);
            }

            return;
        }
        //判断是否和原来设置的值一样
        if (path.equals(this.mCurrentBackgroundBitmap)) {
            return;
        }
        // The path is cached before the init check, so a call before initialize records it without
        // applying it, and repeating that path afterwards does nothing.
        mCurrentBackgroundBitmap = path;
        Bitmap bitmap = loadBitmap(path);
        if (!isEffectSDKInit || manager == null) {
        } else {
            manager.setBackgroundBitmap(bitmap);
            // An image background turns blur off and records that, so a following
            // setEnableBlur(false) returns early.
            manager.enableBlur(false);
            mCurrentEnableBlur = false;
        }
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    /**
     * 设置场景bitmap
     */
    public void setBackgroundBitmap(Bitmap bitmap) {
        // The caller's bitmap is neither copied nor recycled; it is kept so setVideoScaleRatio can
        // see that a background exists.
        if (!isEffectSDKInit || manager == null) {
            return;
        }
        manager.setBackgroundBitmap(bitmap);
        mBackgroundBitmap = bitmap;
    }

    public void setBackgroundSize(int width, int height) {
        // Sizes below 1 are ignored, and the size is stored only once the manager accepts it,
        // since setRotation and prepareTransition read it.
        if (width < 1 || height < 1) {
            return;
        }
        if (!isEffectSDKInit || manager == null) {
            return;
        }
        manager.setBackgroundSize(width, height);
        this.mBgWidth = width;
        this.mBgHeight = height;
    }

    public void setColorBitmap(String path) {
        newColor = path;
        // TextUtils.equals treats two nulls as equal, so clearing the filter twice reaches the
        // manager once.
        if (TextUtils.equals(newColor, mCurrentColor)) {
            //不做更新
            return;
        }
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(newColor)) {
            bitmap = loadBitmap(newColor);
        }
        // Unlike the background setters, this call has no init check.
        manager.setFilterForBitmap(bitmap);
        mCurrentColor = newColor;
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    public void setEnableBlur(boolean enableBlur) {
        if (mCurrentEnableBlur == enableBlur) {
            return;
        }
        // Clearing the cached path makes the next setBackgroundBitmap(path) reload even an
        // unchanged path.
        mCurrentBackgroundBitmap = null;
        mCurrentEnableBlur = enableBlur;
        if (!isEffectSDKInit || manager == null) {
        } else {
            manager.enableBlur(enableBlur);
        }
    }

    /**
     * Values are only stored; prepareTransition applies them, so set them before setTransition.
     */
    public void setMinorParams(float xPosition, float yPosition, float rotation, float scale) {
        mMinorTranslateX = xPosition;
        mMinorTranslateY = yPosition;
        mMinorRotation = rotation;
        mMinorScale = scale;
    }

    public void setPosition(float x, float y) {
        // Exact float comparison; the values are cached even when the manager call below is
        // skipped.
        if (mCurrentPosX == x && mCurrentPosY == y) {
            return;
        }
        mCurrentPosX = x;
        mCurrentPosY = y;
        if (!isEffectSDKInit || manager == null) {
            return;
        }
        manager.setVideoCenterPosition(x, y);
    }

    public void setRotation(float rotation) {
        if (mCurrentRotation == rotation) {
            return;
        }
        mCurrentRotation = rotation;
        if (!isEffectSDKInit || manager == null) {
            return;
        }
        manager.setVideoRotation(rotation);

        //处理旋转之后位置偏移
        if (mCurrentPosX > 0 || mCurrentPosY > 0) {
            PointF pointF = RotateHelper.countCenterXYAfterRotate(mBgWidth, mBgHeight, new PointF(mCurrentPosX, mCurrentPosY), mCurrentRotation);
            Logger.d(String.format(Locale.getDefault(), "旋转后新的位置:[%f,%f]", pointF.x, pointF.y));
            manager.setVideoCenterPosition(pointF.x, pointF.y);
        }
    }

    public void setScale(float scaleX, float scaleY) {
        // Both scaleX and scaleY are compared with the last values; a repeated call does nothing.
        if (mCurrentScale == scaleX && mCurrentScaleY == scaleY) {
            return;
        }
        mCurrentScale = scaleX;
        mCurrentScaleY = scaleY;
        if (!isEffectSDKInit || manager == null) {
            return;
        }
        manager.setVideoScaleRatio(scaleX, scaleY);
    }

    /**
     * No cache here: each call adds another effect, and the id is not returned for later removal
     * or visibility changes.
     */
    public void setSticker(String path, int width, int height, float x,
                           float y, float scaleX, float scaleY, float rotation) {
        Bitmap bitmap = loadBitmap(path);
        int effectId = manager.addEffect(bitmap);
        manager.setEffectCenterPosition(effectId, x, y);
        manager.setEffectScaleRatio(effectId, scaleX, scaleY);
        manager.setEffectRotation(effectId, rotation);
        if (bitmap != null) {
            bitmap.recycle();
        }
    }

    @Override
    public void setSurfaceSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    /**
     * The model stays pending until the next two-texture draw, while the minor video geometry is
     * applied at once if the manager is ready.
     */
    public void setTransition(int transition, int width, int height) {
        newTransitionModel = transition;
        mTransitionToWidth = width;
        mTransitionToHeight = height;
        prepareTransition();
    }

    public void setVideoScaleRatio(float scaleRatioX, float scaleRatioY) {
        if (scaleRatioX == mCurrentHorizontalScale && scaleRatioY == mCurrentVerticalScale) {
            return;
        }
        Logger.d("setVideoScaleRatio-->缩放系数:" + scaleRatioX + "  " + scaleRatioY);
        // Without an image path, a bitmap background or blur, the scale is only logged and not
        // sent.
        if (mCurrentBackgroundBitmap == null && !mCurrentEnableBlur && mBackgroundBitmap == null) {
            Logger.e("setVideoScaleRatio-->return " + mCurrentEnableBlur);
            return;
        }
        Logger.i("setVideoScaleRatio-->mCurrentBackgroundBitmap==" + mCurrentBackgroundBitmap + "   mCurrentEnableBlur==" + mCurrentEnableBlur);
        if (!isEffectSDKInit || manager == null) {
            return;
        }
        manager.setVideoScaleRatio(scaleRatioX, scaleRatioY);
    }

    /**
     * These dimensions go to onDrawFrame on every draw.
     */
    public void setVideoSize(int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
    }

    @Override
    public void unInitialize() {
        // The manager object is kept, so initialize() can call onInitEffect on it again; cached
        // setter values remain in place.
        manager.onDestroy();
        isEffectSDKInit = false;
    }

    public void updateTransitionProgress(float progress) {
        manager.updateTransitionProgress(progress);
    }

    @Override
    public int draw(int inputTex, int minorTex, long timestamp) {
        if (!isEffectSDKInit || manager == null) {
            return 0;
        }
        if (newAnimationType != mCurrentAnimationType) {
            manager.onSelectedEffect(newAnimationType);
            mCurrentAnimationType = newAnimationType;
        }
        // The transition is selected just before drawing so that it and the minor texture apply to
        // the same frame.
        if (newTransitionModel != mCurrentTransitionModel) {
            manager.onSelectTransition(newTransitionModel);
            mCurrentTransitionModel = newTransitionModel;
        }
        // The minor texture is drawn at the size given to setTransition.
        return manager.onDrawFrame(inputTex, mVideoWidth, mVideoHeight, minorTex, mTransitionToWidth, mTransitionToHeight);
    }

    private void setTextureType(int textureType) {
        manager.setInputTextureType(textureType);
    }

    public void removeSticker(int effectId) {
        manager.removeEffect(effectId);
    }

    public void setAnimation(int animation) {
        newAnimationType = animation;
    }

    public void setStickerVisibility(int effectId, boolean isVisible) {
        manager.setEffectVisibility(effectId, isVisible);
    }

    public void updateAnimation(double progress) {
        // The progress value is passed straight through, with 0 as the second argument.
        manager.updateEffectParams(progress, 0);
    }
}
