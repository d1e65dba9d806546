/*
 * Binds an EGL window surface to a SurfaceHolder's surface so GL output appears on screen, and
 * makes it current as soon as it is built. makeCurrent and present check the surface first, so
 * after release, which frees the surface and then the context, both do nothing.
 */
package com.rentevo.mvlibrary.newmv;

import android.view.SurfaceHolder;

/**
 * 将EGL窗口表面绑定到SurfaceHolder
 */
public class MvSurfaceHolder {

    private egl.EglCore2 eglCore;
    private egl.EglWindowSurface eglSurface;

    public MvSurfaceHolder(SurfaceHolder holder) {
        eglCore = new egl.EglCore2(null, 1);
        eglSurface = new egl.EglWindowSurface(eglCore, holder.getSurface(), false);
        eglSurface.makeCurrent();

    }

    public void makeCurrent() {
        if (eglSurface != null) {
            eglSurface.makeCurrent();
        }
    }

    public void release() {
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    public void present() {
        if (eglSurface != null) {
            eglSurface.swapBuffers();
        }
    }
}
