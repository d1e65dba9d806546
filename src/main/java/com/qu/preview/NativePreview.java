/*
 * Exposes a native preview renderer as static methods keyed by the long handle that init returns
 * from a width, height and flags, and that release accepts. Output targets are registered with
 * addSurface, which yields a second long handle that, of these methods, only removeSurface takes.
 * Overlay views use int ids chosen by the caller, passed to the add methods and again to the
 * setView methods and deleteView. TextureCallback and OnMvPlayStarted describe listener shapes,
 * but setTextureCallback and setMVCallback accept plain Objects, so the compiler does not check
 * their types.
 */
package com.qu.preview;

import android.graphics.Bitmap;
import android.view.Surface;

import com.aliyun.sys.AbstractNativeLoader;

public class NativePreview extends AbstractNativeLoader {
    public interface TextureCallback {
        int processTexture(int textureId);
    }

    public interface OnMvPlayStarted {
        void onMvPlayStarted(String path, long duration);
    }

    public static native long init(int width, int height, int flags);

    public static native void release(long handle);

    public static native void onCreate(long handle);

    public static native void onChange(long handle, int width, int height);

    public static native long addSurface(long handle, Surface surface);

    public static native void removeSurface(long handle, long surfaceHandle);

    public static native void setRate(long handle, float rate);

    public static native void setPrvWindow(long handle, float width, float height, float[] window);

    public static native void setViewPosition(long handle, int viewId, float x, float y);

    public static native void setViewSize(long handle, int viewId, float width, float height);

    public static native void setViewRotation(long handle, int viewId, float rotation);

    public static native void setViewFlip(long handle, int flip);

    public static native void setFace(long handle, int faceCount, float[] points);

    public static native int switchEff(long handle, String effectPath);

    public static native int switchAnimEff(long handle, String effectPath, int index);

    public static native int switchMV(long handle, String mvPath, boolean loop);

    public static native void pauseMV(long handle);

    public static native void restartMV(long handle);

    public static native void resumeMV(long handle);

    public static native void setMVCallback(long handle, Object callback);

    public static native void txtProceed(long handle, int textureId);

    public static native void toggleBeauty(long handle, int level);

    public static native int addImgView(long handle, int viewId, String path, float x, float y, float width, float height, float rotation);

    /**
     * Takes the image as an in-memory Bitmap where addImgView takes a path; every other parameter
     * matches.
     */
    public static native int addImgViewWithBm(long handle, int viewId, Bitmap bitmap, float x, float y, float width, float height, float rotation);

    /**
     * Adds a loop flag and a duration to the placement parameters that addImgView takes.
     */
    public static native int addGifView(long handle, int viewId, String path, float x, float y, float width, float height, float rotation, boolean loop, long duration);

    public static native void deleteView(long handle, int viewId);

    public static native void setTextureCallback(long handle, Object callback);

    /**
     * Returns void, so any mapped coordinates can only come back by being written into the same
     * points array.
     */
    public static native void mapScreenToOriginalPreview(long handle, float[] points);

    public static native void draw(long handle, int textureId, long timestamp);
}
