package com.galviza.lannetro.tool.opengl.gles;

/**
 * An EGL pbuffer surface of the given size, for drawing without a window.
 */
public class OffscreenSurface extends EglSurfaceBase {
    public OffscreenSurface(EglCore eglCore, int width, int height) {
        super(eglCore);
        createOffscreenSurface(width, height);
    }

    public void release() {
        releaseEglSurface();
    }
}
