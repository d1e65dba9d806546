/*
 * Wraps GLSurfaceView so that each lifecycle call is logged with a fixed tag. For onPause,
 * onResume, surfaceCreated and surfaceDestroyed, a NullPointerException thrown by the superclass
 * is caught and reported instead of being passed to the caller. setRenderer only logs, after
 * delegating.
 */
package com.talriza.chat.camera.recorder.widget;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.SurfaceHolder;

import com.talriza.chat.base.log.LogUtils;

/**
 * 此类主要用于try catch surfaceweview的一些生命周期
 */

public class VsGLSurfaceView extends GLSurfaceView {


    public VsGLSurfaceView(Context context) {
        super(context);
    }

    public VsGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPause() {
        // Only NullPointerException is caught here; any other exception from the superclass still
        // propagates.
        try {
            LogUtils.infoWithTag("VsGLSurfaceView", "onPause");
            super.onPause();
        } catch (NullPointerException e) {
            LogUtils.reportThrowable(e);
        }
    }

    @Override
    public void onResume() {
        try {
            LogUtils.infoWithTag("VsGLSurfaceView", "onResume");
            super.onResume();
        } catch (NullPointerException e) {
            LogUtils.reportThrowable(e);
        }
    }


    @Override
    public void setRenderer(Renderer renderer) {
        // Not wrapped: GLSurfaceView throws IllegalStateException when a renderer is already set,
        // and that reaches the caller, so the log line is written only on success.
        super.setRenderer(renderer);
        LogUtils.infoWithTag("VsGLSurfaceView", "setRenderer");


    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            LogUtils.infoWithTag("VsGLSurfaceView", "surfaceCreated");
            // Runs as the SurfaceHolder callback, so a failure while the GL thread is set up is
            // logged and swallowed rather than crashing the surface callback.
            super.surfaceCreated(holder);
        } catch (NullPointerException e) {
            LogUtils.reportThrowable(e);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        try {
            LogUtils.infoWithTag("VsGLSurfaceView", "surfaceDestroyed");
            super.surfaceDestroyed(holder);
        } catch (NullPointerException e) {
            LogUtils.reportThrowable(e);
        }
    }
}
