/*
 * Wraps a BeautyWrapper to apply whitening and skin smoothing to camera textures, and keeps on/off
 * switches and the last chosen levels. onInitBeauty must run first: until its wrapper init returns
 * 0, processBeauty passes textures through and the guarded setters do nothing. setBeautyFilter
 * forwards to the wrapper whether or not init succeeded. Turning a type off through
 * setBeautyTypeStatus sends zero to the wrapper but keeps the stored level, so turning it back on
 * restores that level.
 */
package com.galviza.lannetro.effect.beauty;

import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.process.wrapper.BeautyWrapper;

/**
 * 美颜滤镜
 */
public class BeautyManager implements OnBeautyInterface {

    private static final String TAG = "BeautyManager";
    /**
     * Master switch read by processBeauty; setBeautyOn changes it without touching the per-type
     * flags or the stored levels.
     */
    private boolean mShowBeauty = true;

    /**
     * 美颜滤镜
     */
    private final BeautyWrapper mBeautyWrapper;

    /**
     * 美颜滤镜
     */
    private boolean mBeautyIsInit = false;
    private final String mFilterUri;


    /**
     * Caps for the derived skin and sharpness levels: a blur level of BLUR_BEAUTY_LEVEL or more
     * maps to the full SKI_BEAUTY_LEVEL and SHARPNESS_LEVEL, and lower blur levels scale these
     * down linearly.
     */
    private static final float SHARPNESS_LEVEL = 0.4F;
    private static final float SKI_BEAUTY_LEVEL = 0.7F;
    private static final float BLUR_BEAUTY_LEVEL = 0.71F;
    /**
     * These are the last accepted levels, reapplied when a type is re-enabled; a level is stored
     * only while beauty is initialised and its type is on.
     */
    private float mWhiteBeautyLevel = 0.3f;
    private float mBlurBeautyLevel = 0.7f;
    private volatile boolean mShowBeautyWhite = true;
    //默认是开启磨皮
    private volatile boolean mShowBeautyBlur = true;


    public BeautyManager(String filterUri) {
        this.mFilterUri = filterUri;
        mBeautyWrapper = new BeautyWrapper();
    }

    @Override
    public void onInitBeauty() {
        // 创建美颜滤镜
        int status = mBeautyWrapper.onInit();
        // A non-zero wrapper status leaves beauty uninitialised, but the filter below is still
        // set.
        if (status != 0) {
            mBeautyIsInit = false;
        } else {
            mBeautyIsInit = true;
        }
        setBeautyFilter(mFilterUri);
    }

    @Override
    public boolean setBeautyFilter(String filterUri) {
        LogHelper.d(TAG, "setBeautyFilter = " + filterUri);
        // The intensity below is applied even when setting the filter fails.
        boolean result = mBeautyWrapper.setFilter(filterUri);
        if (!result) {
            LogHelper.e(TAG, "set beauty filter failed!!!");
        }
        // 美白度 最小最大 范围 是 0----1.0
        // apply the remembered whitening level, or 0 when whitening is off.
        mBeautyWrapper.setFilterIntensity(mShowBeautyWhite ? mWhiteBeautyLevel : 0f);
        return result;
    }

    @Override
    public int processBeauty(int outputTextureId, int surfaceWidth, int surfaceHeight) {
        // Returns the input texture unchanged when beauty is off, when init failed or was
        // released, or when both whitening and smoothing are disabled.
        if (!mShowBeauty || !mBeautyIsInit || (!mShowBeautyWhite && !mShowBeautyBlur)) {
            return outputTextureId;
        }

        // 美颜操作 , 注意, glViewport 的 宽和高 与输入纹理的宽高一致
        return mBeautyWrapper.processTexture(outputTextureId, surfaceWidth, surfaceHeight);
    }

    /**
     * 仅仅移除美颜处理逻辑，不移除美颜UI入口
     */
    @Override
    public void releaseBeauty() {
        // This guard turns repeated release calls into no-ops, so the wrapper is destroyed at most
        // once per successful init.
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyIsInit = false;
        //销毁美颜上下文引用
        mBeautyWrapper.onDestroy();
    }

    @Override
    public void setBeautyOn(boolean isOn) {
        LogHelper.d(TAG, "ShowBeauty = " + isOn);
        mShowBeauty = isOn;
    }

    @Override
    public void setBeautyTypeStatus(BeautyType beautyType, boolean result) {
        LogHelper.d(TAG, "BeautyType = " + beautyType.ordinal() + ", result = " + result);
        switch (beautyType) {
            case BEAUTY_WHITE:
                mShowBeautyWhite = result;
                // Disabling sends 0 but keeps mWhiteBeautyLevel, so enabling again restores the
                // previous level.
                setWhiteBeautyLevel2(result ? mWhiteBeautyLevel : 0f);
                break;
            case BEAUTY_BLUR:
                mShowBeautyBlur = result;
                setBlurBeautyLevel2(result ? mBlurBeautyLevel : 0f);
                break;
            default:
                break;
        }
    }

    @Override
    public void setWhiteBeautyLevel(float whiteBeautyLevel) {
        LogHelper.d(TAG, "whiteBeautyLevel = " + whiteBeautyLevel + ", ShowBeautyWhite = " + mShowBeautyWhite + ", mBeautyIsInit = " + mBeautyIsInit);
        // A level set while whitening is off or before init is dropped, not stored for later.
        if (mBeautyIsInit && mShowBeautyWhite) {
            mWhiteBeautyLevel = whiteBeautyLevel;
            mBeautyWrapper.setFilterIntensity(whiteBeautyLevel);
        } else {
            LogHelper.e(TAG, "WhiteBeautyStatus is disable");
        }
    }


    /**
     * Pushes an intensity without storing it; setBeautyTypeStatus uses it to zero or restore
     * whitening.
     */
    private void setWhiteBeautyLevel2(float beautyLevel) {
        if (!mBeautyIsInit) {
            return;
        }
        mBeautyWrapper.setFilterIntensity(beautyLevel);
    }


    /**
     * 磨皮程度，会影响亮度，取值全是正数，默认是磨皮。 0---100
     */
    @Override
    public void setBlurBeautyLevel(float blurBeautyLevel) {
        LogHelper.d(TAG, "blurBeautyLevel = " + blurBeautyLevel + ", ShowBeautyBlur = " + mShowBeautyBlur + ", mBeautyIsInit = " + mBeautyIsInit);
        // Skin and sharpness follow the blur level linearly up to 0.71: e.g. 0.355 gives skin
        // 0.355*0.7/0.71 = 0.35 and sharpness 0.2, while 0.71 or any larger value gives 0.7 and
        // 0.4.
        if (mBeautyIsInit && mShowBeautyBlur) {
            mBlurBeautyLevel = blurBeautyLevel;
            // setup beauty level
            mBeautyWrapper.setBlurBeautyLevel(blurBeautyLevel);
            //判断是否超过脸部磨皮
            float skiBeautyLevel = Math.min(blurBeautyLevel, BLUR_BEAUTY_LEVEL) * SKI_BEAUTY_LEVEL / BLUR_BEAUTY_LEVEL;
            mBeautyWrapper.setSkinBeautyLevel(skiBeautyLevel);
            float sharpnessLevel = Math.min(blurBeautyLevel, BLUR_BEAUTY_LEVEL) * SHARPNESS_LEVEL / BLUR_BEAUTY_LEVEL;
            mBeautyWrapper.setSharpness(sharpnessLevel);
        } else {
            LogHelper.e(TAG, "BlurBeautyStatus is disable");
        }
    }

    /**
     * Uses the same derivation as setBlurBeautyLevel, but neither stores the level nor checks the
     * blur flag; passing 0 yields skin and sharpness of 0.
     */
    private void setBlurBeautyLevel2(float beautyLevel) {
        if (!mBeautyIsInit) {
            return;
        }
        mBeautyWrapper.setBlurBeautyLevel(beautyLevel);
        //判断是否超过脸部磨皮
        float skiBeautyLevel = Math.min(beautyLevel, BLUR_BEAUTY_LEVEL) * SKI_BEAUTY_LEVEL / BLUR_BEAUTY_LEVEL;
        mBeautyWrapper.setSkinBeautyLevel(skiBeautyLevel);
        float sharpnessLevel = Math.min(beautyLevel, BLUR_BEAUTY_LEVEL) * SHARPNESS_LEVEL / BLUR_BEAUTY_LEVEL;
        mBeautyWrapper.setSharpness(sharpnessLevel);
    }

    /**
     * Sets only the blur level on the wrapper, leaving skin, sharpness and the stored
     * mBlurBeautyLevel unchanged.
     */
    @Override
    public void setBlurLevel(float beautyLevel) {
        if (!mBeautyIsInit) {
            return;
        }
        mBeautyWrapper.setBlurBeautyLevel(beautyLevel);
    }

    @Override
    public void setDistanceFactor(float distanceFactor) {
        if (!mBeautyIsInit) {
            return;
        }
        mBeautyWrapper.setDistanceFactor(distanceFactor);
    }

    /**
     * 设置 模糊 的半径 radius
     */
    @Override
    public void setBlurRadius(float blurRadius) {
        if (!mBeautyIsInit) {
            return;
        }
        mBeautyWrapper.setBlurRadius(blurRadius);
    }

    @Override
    public void setSkinBeautyLevel(float beautyLevel) {
        if (!mBeautyIsInit) {
            return;
        }
        mBeautyWrapper.setSkinBeautyLevel(beautyLevel);
    }

    @Override
    public void setSharpness(float beautyLevel) {
        if (!mBeautyIsInit) {
            return;
        }

        mBeautyWrapper.setSharpness(beautyLevel);
    }

}
