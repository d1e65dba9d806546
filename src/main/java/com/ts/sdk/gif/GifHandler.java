/*
 * Wraps a native GIF decoder from the "gif" library around a single long handle. open checks the
 * path and gets the handle from loadGif; width, height and drawFrame pass that handle to native
 * code. release frees the handle and sets it to 0, so any later call hands 0 to the native side.
 */
package com.ts.sdk.gif;

import android.graphics.Bitmap;
import android.text.TextUtils;

import java.io.File;

/**
 * 解析gif处理类
 */
public class GifHandler {
    static {
        try {
            // A missing library is only printed here, and the first native call later throws
            // UnsatisfiedLinkError.
            System.loadLibrary("gif");
        } catch (UnsatisfiedLinkError e) {
            // 找不到的话则不处理
            e.printStackTrace();
        }
    }

    private long nativeHandle;

    public GifHandler(long handle) {
        this.nativeHandle = handle;
    }

    public static GifHandler open(String path) {
        // Checks run in order: null or empty path, missing file, then the extension compared in
        // lower case, so "a.GIF" passes.
        if (TextUtils.isEmpty(path) || !new File(path).exists()) {
            throw new IllegalArgumentException("指定的路径文件不存在-->" + path);
        }
        if (!path.toLowerCase().endsWith(".gif")) {
            throw new IllegalArgumentException("不知道gif文件-->" + path);
        }
        // The returned handle is not checked; a 0 handle still produces a GifHandler.
        long nativeHandle = loadGif(path);
        return new GifHandler(nativeHandle);
    }

    private static native long loadGif(String path);

    public int release() {
        int result = destory(nativeHandle);
        nativeHandle = 0;
        return result;
    }

    public int height() {
        return getHeight(nativeHandle);
    }

    public int width() {
        return getWidth(nativeHandle);
    }

    private static native int getWidth(long handle);

    private static native int getHeight(long handle);

    /**
     * 更新图像数据
     */
    public int drawFrame(Bitmap bitmap) {
        // Passes the caller's bitmap and the handle to native updateFrame; the int returned comes
        // straight from native code.
        return updateFrame(nativeHandle, bitmap);
    }

    private static native int updateFrame(long handle, Bitmap bitmap);

    private static native int destory(long handle);
}
