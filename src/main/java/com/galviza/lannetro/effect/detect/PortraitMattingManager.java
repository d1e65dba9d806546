/*
 * Thin delegate: each call goes one-to-one to a PortraitMattingWrapper created in the constructor.
 * initPortraitMatting should run before either detect method, and release frees the wrapper's
 * model and GL resources.
 */
package com.galviza.lannetro.effect.detect;

import android.content.Context;

import com.bytedance.labcv.effectsdk.BytedEffectConstants;

public class PortraitMattingManager {
    private PortraitMattingWrapper mPortraitMattingWrapper;

    public PortraitMattingManager(Context context) {
        mPortraitMattingWrapper = new PortraitMattingWrapper(context);
    }

    public int detectMatting(int texture, int width, int height, BytedEffectConstants.Rotation rotate) {
        return mPortraitMattingWrapper.detectMatting(texture, width, height, rotate);
    }

    /**
     * Returns the alpha-mask texture id. The mask size is written into element 0 of each array.
     */
    public int detectPortraitMatting(int texture,int width,int height, BytedEffectConstants.Rotation rotate,int[] maskWidth,int[] maskHeight) {
        return mPortraitMattingWrapper.detectPortraitMatting(texture,  width, height, rotate, maskWidth, maskHeight);
    }

    public int initPortraitMatting() {
        return mPortraitMattingWrapper.initPortraitMatting();
    }
    public void release(){
        mPortraitMattingWrapper.release();
    }
}
