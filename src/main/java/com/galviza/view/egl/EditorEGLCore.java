/*
 * Supplies GLSurfaceView with its EGL context and main window surface, and keeps the EGL handle,
 * display, config, context and main surface it receives so that a second window surface can be
 * built on a SurfaceTexture with the same config and context. A frame rendered to the main surface
 * reaches the second surface through makeCurrentFromRead, which draws to the second surface and
 * reads from the main one, followed by drawFrame, which blits a centered crop sized to fill the
 * second surface and swaps it. createContext has to run first, because the other EGL calls use the
 * egl and eglDisplay fields it stores, and release nulls them again.
 */
package com.galviza.view.egl;

import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.opengl.GLES30;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;

import com.galviza.utils.Logger;

import java.util.Locale;

import javax.microedition.khronos.egl.EGL10;
import javax.microedition.khronos.egl.EGL11;
import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.egl.EGLDisplay;
import javax.microedition.khronos.egl.EGLSurface;

/**
 * core of creating context & window
 * <p>
 *  wrap a EGLSurface with multi instance...
 *
 *   <p>
 *       拦截主surface的创建，并支持额外创建第二个surface，从主surface中读取内容，缩放显示到第二个surface
 */
public class EditorEGLCore implements GLSurfaceView.EGLContextFactory,
        GLSurfaceView.EGLWindowSurfaceFactory {

    private static final String TAG = "TS/egl";
    private EGL10 egl;
    private EGLDisplay eglDisplay;
    private EGLContext eglContext;
    private EGLSurface eglSurface;                  //主surface
    private EGLConfig eglConfig;
    /**
     * Requested client version; the fallback in createContext lowers it to 2 when a version 3
     * context cannot be created, so reading it afterwards gives the version actually requested
     * last.
     */
    private int mEGLContextClientVersion = 3;
    /**
     * Attribute key placed in the eglCreateContext attribute list and passed to eglQueryContext to
     * read back the version.
     */
    private int EGL_CONTEXT_CLIENT_VERSION = 0x3098;
    /**
     * EGL_NO_SURFACE marks that no second surface exists; the create, remove, release and
     * make-current methods all test against it.
     */
    private EGLSurface secSurface = EGL10.EGL_NO_SURFACE;
    private int secSurfaceWidth;
    private int secSurfaceHeight;

    /**
     * Frame size the projection matrix was last computed for; 0 forces getProjectionMatrix to
     * recompute on its next call.
     */
    private int secFrameWidth;
    private int secFrameHeight;

    /**
     * Crop rectangle in frame pixel coordinates used as the blit source; null means drawFrame
     * recomputes it.
     */
    private Rect mVideoRect;

    private float[] mProjectionMatrix = null;

    /**
     * 计算帧图中居中截取、能铺满surface的区域
     *
     * @param surfaceW 表面宽度
     * @param surfaceH 表面高度
     * @param frameW   帧图宽度
     * @param frameH   帧图高度
     * @return 帧图中的截取区域
     */
    private Rect computeDisplayRect(int surfaceW, int surfaceH, int frameW, int frameH) {
        Rect rect = new Rect();
        int newSurfaceW;
        int newSurfaceH;
        // The frame is scaled to cover the surface. When the surface is taller than the frame's
        // aspect, height is kept and width overflows, otherwise width is kept. Example: surface
        // 1080x1920, frame 1920x1080, ratio 0.5625; 1920 > 607.5, so the scaled frame is
        // 3413x1920. Frame sizes must be nonzero for the ratio to be finite.
        float ratio = (float) frameH / frameW;
        if (surfaceH > surfaceW * ratio) {
            newSurfaceH = surfaceH;
            newSurfaceW = (int) (surfaceH / ratio);
        } else {
            newSurfaceW = surfaceW;
            newSurfaceH = (int) (surfaceW * ratio);
        }
        //两侧各裁掉一半超出部分，居中截取
        int diffW = (newSurfaceW - surfaceW) / 2;
        int diffH = (newSurfaceH - surfaceH) / 2;
        // Maps the overflow back into frame pixels. Continuing the example, diffW = 1166, left =
        // 1166/3413*1920 = 655, right = 2246/3413*1920 = 1263, giving a 608x1080 crop with the
        // surface's aspect.
        int left = (int) (diffW / (float) newSurfaceW * frameW);
        int top = (int) (diffH / (float) newSurfaceH * frameH);
        int right = (int) ((diffW + surfaceW) / (float) newSurfaceW * frameW);
        int bottom = (int) ((diffH + surfaceH) / (float) newSurfaceH * frameH);
        rect.set(left, top, right, bottom);
        Logger.i(TAG, String.format(Locale.getDefault(), "从 %dx%d 截取 %dx%d 为 [%d,%d]-%dx%d", frameW, frameH, surfaceW, surfaceH, left, top, rect.width(), rect.height()));
        return rect;
    }

    /**
     * Only logs the failing call with a readable error name; nothing is thrown, so callers carry
     * on after the failure.
     */
    public static void throwEglException(String function, int error) {
        Logger.e(TAG, function + " failed: " + getErrorString(error));
    }

    /**
     * 计算矩阵
     *
     * @param matrix   结果矩阵
     * @param surfaceW 表面宽度
     * @param surfaceH 表面高度
     * @param frameW   帧图宽度
     * @param frameH   帧图高度
     */
    public void computeMatrix(float[] matrix, int surfaceW, int surfaceH, int frameW, int frameH) {
        // Builds an orthographic projection that fills the surface and crops the overflow,
        // matching computeDisplayRect. Example: surface 1080x1920, frame 1920x1080 gives 607.5 <
        // 1920, so percent is about 0.316 and x spans ±0.316. A full-screen quad then shows only
        // its central third horizontally.
        float ratio = (float) frameH / frameW;
        float newSurfaceW = surfaceW * ratio;
        if (newSurfaceW < surfaceH) {
            float percent = newSurfaceW / surfaceH;
            Matrix.orthoM(matrix, 0, -percent, percent, -1f, 1f, 1f, -1f);
        } else {
            float percent = 1 / ratio * surfaceH / surfaceW;
            Matrix.orthoM(matrix, 0, -1f, 1f, -percent, percent, 1f, -1f);
        }
    }

    /**
     * @param secondSurface  用于创建第二个surface的SurfaceTexture
     * @param surfaceWidth   表面宽
     * @param surfaceHeight  表面高
     * @return boolean       if created
     */
    public synchronized boolean createAnotherWindowSurface(SurfaceTexture secondSurface, int surfaceWidth, int surfaceHeight) {
        boolean created = false;
        if (secondSurface == null) {
            return created;
        }
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            Logger.d(TAG, "NOTE: makeCurrent w/o display");
        }
        // An existing second surface is destroyed first, so from here until the create call
        // secSurface is always EGL_NO_SURFACE.
        if (secSurface != EGL10.EGL_NO_SURFACE) {
            Logger.w(TAG, "第二个surface已存在，将销毁重建");
            egl.eglDestroySurface(eglDisplay, secSurface);
            secSurface = EGL10.EGL_NO_SURFACE;
        }
        Logger.i(TAG, "创建第二个surface-->" + surfaceWidth + "x" + surfaceHeight);
        try {
            // Uses the config stored by createContext and createWindowSurface, so the new surface
            // is compatible with the shared context.
            secSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, secondSurface, null);
            if (secSurface == null) {
                throwEglException("eglCreateWindowSurface", egl.eglGetError());
            }
            this.secSurfaceWidth = surfaceWidth;
            this.secSurfaceHeight = surfaceHeight;
            // Zeroing the frame size and clearing the crop makes the next getProjectionMatrix and
            // drawFrame recompute for the new surface size.
            secFrameWidth = 0;
            secFrameHeight = 0;
            mVideoRect = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If an exception was caught, secSurface is still EGL_NO_SURFACE from above, so false is
        // returned.
        return secSurface != EGL10.EGL_NO_SURFACE;
    }

    /**
     * @return EGLContext   eglContext
     *
     * @see GLSurfaceView.EGLContextFactory#createContext(EGL10, EGLDisplay, EGLConfig)
     */
    @Override
    public EGLContext createContext(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig) {
        // A version of 0 passes a null attribute list, leaving the version choice to EGL.
        int[] attrib_list = {EGL_CONTEXT_CLIENT_VERSION, mEGLContextClientVersion, EGL10.EGL_NONE};
        eglContext = egl.eglCreateContext(eglDisplay,
                eglConfig,
                EGL10.EGL_NO_CONTEXT,
                mEGLContextClientVersion != 0 ? attrib_list : null);
        // Falls back once to version 2 and records it in mEGLContextClientVersion so
        // getEGLContextClientVersion reports the retried version.
        if (eglContext == null || eglContext == EGL10.EGL_NO_CONTEXT) {
            Logger.w(String.format(Locale.getDefault(), "设备不支持OpenGL ES %d.x,将回滚到-->%d.0", mEGLContextClientVersion, 2));
            mEGLContextClientVersion = 2;
            attrib_list = new int[]{EGL_CONTEXT_CLIENT_VERSION, mEGLContextClientVersion, EGL10.EGL_NONE};
            eglContext = egl.eglCreateContext(eglDisplay,
                    eglConfig,
                    EGL10.EGL_NO_CONTEXT,
                    attrib_list);
        }
        if (eglContext != null) {
            int[] versionValue = new int[1];
            egl.eglQueryContext(eglDisplay, eglContext, EGL_CONTEXT_CLIENT_VERSION, versionValue);
            Logger.i("EGLContext created, client version " + versionValue[0]);
        }
        // Stored so the second surface and the make-current methods can reuse the display, config
        // and EGL instance given by GLSurfaceView.
        this.egl = egl;
        this.eglDisplay = eglDisplay;
        this.eglConfig = eglConfig;
        return eglContext;
    }

    /**
     * @return EGLSurface    eglSurface
     * @see GLSurfaceView.EGLWindowSurfaceFactory#createWindowSurface(EGL10, EGLDisplay, EGLConfig, Object)
     */
    @Override
    public EGLSurface createWindowSurface(EGL10 egl, EGLDisplay eglDisplay, EGLConfig eglConfig, Object nativeWindow) {
        try {
            // Keeps the config as well, since createAnotherWindowSurface builds the second surface
            // with it.
            eglSurface = egl.eglCreateWindowSurface(eglDisplay, eglConfig, nativeWindow, null);
            this.eglConfig = eglConfig;
        } catch (IllegalArgumentException e) {
            eglSurface = null;
            Logger.e(TAG, "eglCreateWindowSurface", e);
        }
        return eglSurface;
    }

    @Override
    public void destroyContext(EGL10 egl, EGLDisplay eglDisplay, EGLContext context) {
        boolean eglDestroyContext = egl.eglDestroyContext(eglDisplay, context);
        if (!eglDestroyContext) {
            Logger.e(TAG, "display:" + eglDisplay + " context: " + context);
            int error = egl.eglGetError();
            throwEglException("eglDestroyContex", error);
        }
    }

    public synchronized void drawFrame(int srcFrameWidth, int srcFrameHeight) {
        //核心功能，read from eglSurface(default),投射到secSurface
        if(mVideoRect == null) {
            // The crop rect is computed on the first call and then reused. createAnotherWindowSurface
            // clears it, so a new second surface gets a recomputed rect.
            mVideoRect = computeDisplayRect(secSurfaceWidth, secSurfaceHeight, srcFrameWidth, srcFrameHeight);
        }
        // The crop above is computed even without a second surface; the blit and swap are skipped
        // in that case.
        if (secSurface == EGL10.EGL_NO_SURFACE) {
            return;
        }

        // Copies the crop from the bound read framebuffer to the whole draw framebuffer; after
        // makeCurrentFromRead these are the main and second surfaces. glBlitFramebuffer belongs to
        // OpenGL ES 3.0, and GL_NEAREST picks pixels without interpolation when the sizes differ.
        GLES30.glBlitFramebuffer(mVideoRect.left, mVideoRect.top,
                mVideoRect.right, mVideoRect.bottom,
                0, 0, secSurfaceWidth, secSurfaceHeight, GLES30.GL_COLOR_BUFFER_BIT, GLES30.GL_NEAREST);
        int error = GLES30.glGetError();
        if (error != GLES30.GL_NO_ERROR) {
            Logger.e(TAG, "ERROR: glBlitFramebuffer failed: 0x" + Integer.toHexString(error));
        }
        // Presents the blitted frame on the second surface; the main surface is not swapped here.
        egl.eglSwapBuffers(eglDisplay, secSurface);
    }

    public float[] getProjectionMatrix(int srcFrameW, int srcFrameH) {
        // Allocated lazily as identity; the same array is returned on every call, so callers
        // holding it see later recomputations.
        if (mProjectionMatrix == null) {
            mProjectionMatrix = new float[16];
            Matrix.setIdentityM(mProjectionMatrix, 0);
        }
        // Recomputes only when the frame size changes, using the current second surface size.
        if (secFrameWidth != srcFrameW || secFrameHeight != srcFrameH) {
            secFrameWidth = srcFrameW;
            secFrameHeight = srcFrameH;
            computeMatrix(mProjectionMatrix, secSurfaceWidth, secSurfaceHeight, srcFrameW, srcFrameH);
        }
        return mProjectionMatrix;
    }

    public synchronized void makeCurrent() {
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            Logger.e(TAG, "NOTE: makeCurrent w/o display");
        }
        // Binds the main surface for both draw and read; failure is only logged.
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            int error = egl.eglGetError();
            throwEglException("eglMakeCurrent", error);
        }
    }

    /**
     * Makes our EGL context current, drawing to the second surface and reading from the main surface.
     * <p>
     * Only logs if there is no display or no second surface.
     */
    public synchronized void makeCurrentFromRead() {
        if (eglDisplay != EGL10.EGL_NO_DISPLAY && secSurface != EGL10.EGL_NO_SURFACE) {
            // Drawing to the second surface while reading from the main one is what lets
            // drawFrame's blit copy between them. Unlike makeCurrent, failure here throws.
            if (!egl.eglMakeCurrent(eglDisplay, secSurface, eglSurface, eglContext)) {
                throw new RuntimeException("eglMakeCurrent(draw,read) failed");
            }
            return;
        }
        Logger.e(TAG, "NOTE: makeCurrent w/o display");
    }

    public synchronized void makeCurrentSecondSurface() {
        if (secSurface == EGL10.EGL_NO_SURFACE) {
            Logger.e(TAG, "NOTE: makeCurrent w/o display");
        }
        // Runs even after logging that no second surface exists; failure throws a
        // RuntimeException.
        if (!egl.eglMakeCurrent(eglDisplay, secSurface, secSurface, eglContext)) {
            throw new RuntimeException("eglMakeCurrent Second Surface failed");
        }
    }

    public synchronized void release() {
        Logger.i(TAG, "-----------EGLCore destory------------");
        // Only the second surface is destroyed here; the main surface and context are destroyed
        // through the destroySurface and destroyContext callbacks.
        if (secSurface != EGL10.EGL_NO_SURFACE) {
            egl.eglDestroySurface(eglDisplay, secSurface);
            secSurface = EGL10.EGL_NO_SURFACE;
        }
        secSurfaceHeight = 0;
        secSurfaceWidth = 0;
        secFrameHeight = 0;
        secFrameWidth = 0;
        mProjectionMatrix = null;
        // After this, methods that call through egl fail until createContext runs again;
        // mEGLContextClientVersion is kept.
        egl = null;
        eglDisplay = null;
        eglContext = null;
        eglSurface = null;
        eglConfig = null;
    }

    /**
     * 销毁第二个surface并重置其相关状态
     */
    public synchronized void removeAnotherSurface() {
        // Does nothing when no second surface exists; otherwise clears its size and projection
        // matrix so a later getProjectionMatrix starts from a fresh identity matrix.
        if (secSurface != EGL10.EGL_NO_SURFACE) {
            Logger.d(TAG, "销毁第二个surface");
            egl.eglDestroySurface(eglDisplay, secSurface);
            secSurface = EGL10.EGL_NO_SURFACE;
            secSurfaceHeight = 0;
            secSurfaceWidth = 0;
            secFrameHeight = 0;
            secFrameWidth = 0;
            mProjectionMatrix = null;
        }
    }

    /**
     * Swaps the color buffer for the second surface.
     * <p>
     * Returns false on failure.
     *
     * @return true if swap
     */
    public boolean swapSecondSurfaceBuffers() {
        if (secSurface == EGL10.EGL_NO_SURFACE) {
            Logger.e(TAG, "NOTE: swapBuffers w/o surface");
        }
        // Swap is attempted even after the missing-surface log; the EGL result is returned
        // unchanged.
        boolean result = egl.eglSwapBuffers(eglDisplay, secSurface);
        if (!result) {
            Logger.e(TAG, "WARNING: swapBuffers() failed");
        }
        return result;
    }

    public synchronized void makeCurrent(EGLSurface eglSurface) {
        if (eglDisplay == EGL10.EGL_NO_DISPLAY) {
            Logger.d(TAG, "NOTE: makeCurrent w/o display");
        }
        // The parameter shadows the main surface field, so any given surface is bound for both
        // draw and read.
        if (!egl.eglMakeCurrent(eglDisplay, eglSurface, eglSurface, eglContext)) {
            int error = egl.eglGetError();
            throwEglException("eglMakeCurrent", error);
        }
    }

    /**
     * Maps known EGL error codes to their constant names; any other value falls through to hex,
     * for example 255 becomes "0xff".
     */
    public static String getErrorString(int error) {
        switch (error) {
            case EGL10.EGL_SUCCESS:
                return "EGL_SUCCESS";
            case EGL10.EGL_NOT_INITIALIZED:
                return "EGL_NOT_INITIALIZED";
            case EGL10.EGL_BAD_ACCESS:
                return "EGL_BAD_ACCESS";
            case EGL10.EGL_BAD_ALLOC:
                return "EGL_BAD_ALLOC";
            case EGL10.EGL_BAD_ATTRIBUTE:
                return "EGL_BAD_ATTRIBUTE";
            case EGL10.EGL_BAD_CONTEXT:
                return "EGL_BAD_CONTEXT";
            case EGL10.EGL_BAD_CONFIG:
                return "EGL_BAD_CONFIG";
            case EGL10.EGL_BAD_CURRENT_SURFACE:
                return "EGL_BAD_CURRENT_SURFACE";
            case EGL10.EGL_BAD_DISPLAY:
                return "EGL_BAD_DISPLAY";
            case EGL10.EGL_BAD_SURFACE:
                return "EGL_BAD_SURFACE";
            case EGL10.EGL_BAD_MATCH:
                return "EGL_BAD_MATCH";
            case EGL10.EGL_BAD_PARAMETER:
                return "EGL_BAD_PARAMETER";
            case EGL10.EGL_BAD_NATIVE_PIXMAP:
                return "EGL_BAD_NATIVE_PIXMAP";
            case EGL10.EGL_BAD_NATIVE_WINDOW:
                return "EGL_BAD_NATIVE_WINDOW";
            case EGL11.EGL_CONTEXT_LOST:
                return "EGL_CONTEXT_LOST";
            default:
                return getHex(error);
        }
    }

    private static String getHex(int value) {
        return "0x" + Integer.toHexString(value);
    }

    @Override
    public void destroySurface(EGL10 egl, EGLDisplay eglDisplay, EGLSurface eglSurface) {
        // Leaves the eglSurface field unchanged, so getEglSurface still returns the destroyed
        // handle.
        egl.eglDestroySurface(eglDisplay, eglSurface);
    }

    public int getEGLContextClientVersion() {
        return mEGLContextClientVersion;
    }

    public EGLContext getEglContext() {
        return eglContext;
    }

    public EGLSurface getEglSurface() {
        return eglSurface;
    }

    public int getSecSurfaceHeight() {
        return secSurfaceHeight;
    }

    public int getSecSurfaceWidth() {
        return secSurfaceWidth;
    }

    public boolean hasAnotherSurface() {
        return secSurface != EGL10.EGL_NO_SURFACE;
    }

    /**
     * Must be set before GLSurfaceView calls createContext to affect the requested version; 0
     * sends no attribute list.
     */
    public void setEGLContextClientVersion(int version) {
        mEGLContextClientVersion = version;
    }
}
