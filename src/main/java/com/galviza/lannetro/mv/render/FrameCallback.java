package com.galviza.lannetro.mv.render;

import android.graphics.Bitmap;

/**
 * 获取渲染帧的回调
 */
public interface FrameCallback {

    /**
     * 每帧处理前回调当前帧索引
     * @param index 当前帧索引
     */
    void isFirstFrameFinish(int index);

    /**
     * 封面帧渲染完毕后回调该帧的bitmap
     * @param bitmap 封面帧图像
     */
    void onFrameCallback(Bitmap bitmap);
}
