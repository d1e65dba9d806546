// Stand-in for the Aliyun short-video SDK's common utils (proprietary, not served): screen size and density, read once from a context.
package com.aliyun.common.utils;

import android.content.Context;
import android.util.DisplayMetrics;

public final class MySystemParams {
    private static final MySystemParams INSTANCE = new MySystemParams();

    public int screenWidth;
    public int screenHeight;
    public float scale;
    public int densityDpi;

    private MySystemParams() {
    }

    public static MySystemParams getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        scale = dm.density;
        densityDpi = dm.densityDpi;
    }
}
