/*
 * Runs the same whitening and smoothing control over a BeautyWrapper as Beautify1, under the
 * IBeautyFilter method names, and adds setBeautyFilter, which reports whether loading worked.
 * Apart from onInit and setBeautyFilter, no wrapper call is made until onInitBeauty sees onInit
 * return 0, and releaseBeauty clears that state again. Each effect keeps a switch and a remembered
 * level. processBeauty passes a frame to the wrapper when the master switch, initialisation and at
 * least one effect switch all hold, and otherwise returns the input texture.
 */
package com.galviza.lannetro.effect.beauty;

import com.galviza.lannetro.process.wrapper.BeautyWrapper;
import com.galviza.lannetro.effect.log.LogHelper;

/**
 * 美颜滤镜处理
 */
public class BeautyFilter implements IBeautyFilter {
    private static final String TAG = "BeautyManager";

    /**
     * Blur level at and above which the derived skin and sharpness values stay at SKI_BEAUTY_LEVEL
     * and SHARPNESS_LEVEL.
     */
    private static final float BLUR_BEAUTY_LEVEL = 0.71f;
    private static final float SKI_BEAUTY_LEVEL = 0.7f;
    private static final float SHARPNESS_LEVEL = 0.4f;

    // 设置美颜 true 开，false 关 默认开启
    private boolean mShowBeauty = true;
    // 美颜是否初始化
    private boolean mBeautyIsInit = false;

    // 美白强度
    private float mWhiteBeautyLevel = 0.3f;
    // 磨皮强度
    private float mBlurBeautyLevel = 0.7f;
    // 美白开关
    private volatile boolean mShowBeautyWhite = true;
    // 磨皮开关
    private volatile boolean mShowBeautyBlur = true;

    private final String mFilterUri;
    private final BeautyWrapper mBeautyWrapper;

    public BeautyFilter(String filterUri) {
        this.mFilterUri = filterUri;
        mBeautyWrapper = new BeautyWrapper();
    }

    @Override
    public void onInitBeauty() {
        // Any result other than 0 leaves the guarded methods doing nothing.
        mBeautyIsInit = (0 == mBeautyWrapper.onInit());
    }

    /**
     * Scales skin and sharpness linearly with the blur level up to BLUR_BEAUTY_LEVEL. For example,
     * 0.355 gives skin 0.7*0.355/0.71 = 0.35 and sharpness 0.2, and levels of 0.71 or more are
     * capped at 0.7 and 0.4.
     */
    private void setBlurBeautyLevel2(float level) {
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyWrapper.setBlurBeautyLevel(level);
        mBeautyWrapper.setSkinBeautyLevel(SKI_BEAUTY_LEVEL * Math.min(level, BLUR_BEAUTY_LEVEL) / BLUR_BEAUTY_LEVEL);
        mBeautyWrapper.setSharpness(SHARPNESS_LEVEL * Math.min(level, BLUR_BEAUTY_LEVEL) / BLUR_BEAUTY_LEVEL);
    }

    /**
     * 设置美颜强度
     *
     * @param level 美颜强度
     */
    private void setWhiteBeautyLevel2(float level) {
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyWrapper.setFilterIntensity(level);
    }

    @Override
    public void enableBeautyFace(boolean enable) {
        LogHelper.d(TAG, "ShowBeauty = " + enable);
        // This flag gates processBeauty and nothing else, and the wrapper levels stay as they
        // were.
        mShowBeauty = enable;
    }

    @Override
    public void enableBlurBeauty(boolean enable) {
        this.mShowBeautyBlur = enable;
        // Switching off sends 0 but keeps mBlurBeautyLevel, so switching on restores the last
        // accepted level. Before initialisation only the switch changes.
        setBlurBeautyLevel2(enable ? mBlurBeautyLevel : 0);
    }

    @Override
    public void enableWhiteBeauty(boolean enable) {
        this.mShowBeautyWhite = enable;
        // Whitening follows the same pattern and keeps mWhiteBeautyLevel.
        setWhiteBeautyLevel2(enable ? mWhiteBeautyLevel : 0);
    }

    /**
     * 返回处理过的纹理
     */
    @Override
    public int processBeauty(int inTextureId, int outTextureId, int textureStride) {
        if (mShowBeauty && mBeautyIsInit) {
            if (mShowBeautyWhite || mShowBeautyBlur) {
                // Returns whatever texture id the wrapper reports for this frame.
                int targetTextId = mBeautyWrapper.processTexture(inTextureId, outTextureId, textureStride);
                return targetTextId;
            }
        }
        return inTextureId;
    }

    @Override
    public void releaseBeauty() {
        if (!mBeautyIsInit) {
            return;
        }

        // The flag is cleared before onDestroy, so nothing reaches the wrapper until onInitBeauty
        // succeeds again.
        mBeautyIsInit = false;
        mBeautyWrapper.onDestroy();
    }

    @Override
    public boolean setBeautyFilter(String filterPath) {
        LogHelper.d(TAG, "setBeautyFilter = " + filterPath);
        // Runs without the mBeautyIsInit check that the other setters use, and the result is the
        // wrapper's own success flag.
        boolean filtered = mBeautyWrapper.setFilter(filterPath);
        if (!filtered) {
            LogHelper.e(TAG, "set beauty filter failed!!!");
        }
        // Intensity becomes 0.31 whether or not loading succeeded, and mWhiteBeautyLevel is not
        // changed.
        mBeautyWrapper.setFilterIntensity(0.31f);
        return filtered;
    }

    @Override
    public void setBlurBeautyLevel(float blurBeautyLevel) {
        LogHelper.d(TAG, "blurBeautyLevel = " + blurBeautyLevel + ", ShowBeautyBlur = " + mShowBeautyBlur + ", mBeautyIsInit = " + mBeautyIsInit);

        // A level given while uninitialised or while smoothing is off is neither applied nor
        // remembered.
        if (mBeautyIsInit && mShowBeautyBlur) {
            this.mBlurBeautyLevel = blurBeautyLevel;
            mBeautyWrapper.setBlurBeautyLevel(blurBeautyLevel);
            mBeautyWrapper.setSkinBeautyLevel(SKI_BEAUTY_LEVEL * Math.min(blurBeautyLevel, BLUR_BEAUTY_LEVEL) / BLUR_BEAUTY_LEVEL);
            mBeautyWrapper.setSharpness(SHARPNESS_LEVEL * Math.min(blurBeautyLevel, BLUR_BEAUTY_LEVEL) / BLUR_BEAUTY_LEVEL);
            return;
        }

        LogHelper.e(TAG, "BlurBeautyStatus is disable");
    }

    @Override
    public void setWhiteBeautyLevel(float whiteBeautyLevel) {
        LogHelper.d(TAG, "whiteBeautyLevel = " + whiteBeautyLevel + ", ShowBeautyWhite = " + mShowBeautyWhite + ", mBeautyIsInit = " + mBeautyIsInit);

        // Rejected whitening levels are not remembered either.
        if (mBeautyIsInit && mShowBeautyWhite) {
            this.mWhiteBeautyLevel = whiteBeautyLevel;
            mBeautyWrapper.setFilterIntensity(whiteBeautyLevel);
            return;
        }

        LogHelper.e(TAG, "WhiteBeautyStatus is disable");
    }

    /**
     * Direct setters ignore the switches and the stored levels, and the next smoothing call sends
     * skin and sharpness again.
     */
    @Override
    public void setSkinBeautyLevel(float skinBeautyLevel) {
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyWrapper.setSkinBeautyLevel(skinBeautyLevel);
    }

    @Override
    public void setBlurLevel(float blurLevel) {
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyWrapper.setBlurBeautyLevel(blurLevel);
    }

    @Override
    public void setBlurRadius(float blurRadius) {
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyWrapper.setBlurRadius(blurRadius);
    }

    @Override
    public void setDistanceFactor(float step) {
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyWrapper.setDistanceFactor(step);
    }

    @Override
    public void setSharpness(float sharpness) {
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyWrapper.setSharpness(sharpness);
    }
}
