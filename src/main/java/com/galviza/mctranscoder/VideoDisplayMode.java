/*
 * Maps two video screen-fit modes to int codes and back.
 */
package com.galviza.mctranscoder;

public enum VideoDisplayMode {
    /**
     * 顶点变换视频渲染缩放后裁剪中间位置的区域。
     */
    SCALE(0),

    /**
     * 顶点变换视频铺满整屏，会压缩或拉伸变形。
     */
    FILL(1);

    private int displayMode;
    VideoDisplayMode(int displayMode){
        this.displayMode=displayMode;
    }

    //获取枚举的值
    public int getDisplayMode() {
        return displayMode;
    }
//将int类型转成枚举
    public static VideoDisplayMode valueOf(int value) {
        // Indexes values() by declaration order, so 1 gives FILL; a value outside 0..1 throws
        // ArrayIndexOutOfBoundsException.
        return values()[value];
    }
}
