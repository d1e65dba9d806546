package com.talriza.chat.camera.host;

import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.SurfaceHolder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import com.galviza.lannetro.camera.core.CameraDisplay;

import static org.robolectric.util.reflector.Reflector.reflector;
import org.robolectric.shadows.ShadowGLSurfaceView;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for the camera's GL preview under Robolectric (the host has no GL thread or window surface): the renderer
 * of a GLSurfaceView that shows the camera (a CameraDisplay) is driven on the main looper; other GLSurfaceViews keep
 * Robolectric's behaviour. onResume makes the surface (onSurfaceCreated, onSurfaceChanged at
 * 720x1280), then a camera frame arrives every 33 ms of the looper's clock and is drawn (onDrawFrame) until
 * onPause; queueEvent and requestRender run on the main looper. The GL calls the renderer makes are the host's
 * no-ops, so a frame is one solid colour: the segment recorder stand-in writes it.
 */
@Implements(GLSurfaceView.class)
public class ShadowRecorderSurfaceView extends ShadowGLSurfaceView {
    private static final long FRAME_MS = 33;
    private final Handler main = new Handler(Looper.getMainLooper());
    @RealObject
    private GLSurfaceView view;
    private boolean resumed;
    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            if (!resumed) {
                return;
            }
            draw();
            main.postDelayed(this, FRAME_MS);
        }
    };

    private GLSurfaceView.Renderer renderer() {
        return view == null ? null : ReflectionHelpers.getField(view, "mRenderer");
    }

    private void draw() {
        GLSurfaceView.Renderer renderer = renderer();
        if (renderer != null) {
            renderer.onDrawFrame(null);
        }
    }

    @ForType(GLSurfaceView.class)
    interface Real {
        @Direct
        void setRenderer(GLSurfaceView.Renderer renderer);

        @Direct
        void setRenderMode(int mode);

        @Direct
        void queueEvent(Runnable r);

        @Direct
        void requestRender();

        @Direct
        void surfaceCreated(SurfaceHolder holder);

        @Direct
        void surfaceChanged(SurfaceHolder holder, int format, int w, int h);

        @Direct
        void surfaceDestroyed(SurfaceHolder holder);
    }

    private boolean camera;

    private Real real() {
        return reflector(Real.class, view);
    }

    @Implementation
    protected void setRenderer(GLSurfaceView.Renderer renderer) {
        camera = renderer instanceof CameraDisplay;
        if (camera) {
            ReflectionHelpers.setField(view, "mRenderer", renderer);
        } else {
            real().setRenderer(renderer);
        }
    }

    @Implementation
    protected void setRenderMode(int mode) {
        if (!camera) {
            real().setRenderMode(mode);
        }
    }

    @Override
    protected void onResume() {
        if (!camera) {
            super.onResume();
            return;
        }
        if (resumed) {
            return;
        }
        resumed = true;
        main.post(() -> {
            GLSurfaceView.Renderer renderer = renderer();
            if (!resumed || renderer == null) {
                return;
            }
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 720, 1280);
            main.postDelayed(frame, FRAME_MS);
        });
    }

    @Override
    protected void onPause() {
        if (!camera) {
            super.onPause();
            return;
        }
        resumed = false;
        main.removeCallbacks(frame);
    }

    @Implementation
    protected void queueEvent(Runnable r) {
        if (camera) {
            main.post(r);
        } else {
            real().queueEvent(r);
        }
    }

    @Implementation
    protected void requestRender() {
        if (!camera) {
            real().requestRender();
        }
    }

    @Implementation
    protected void surfaceCreated(SurfaceHolder holder) {
        if (!camera) {
            real().surfaceCreated(holder);
        }
    }

    @Implementation
    protected void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
        if (!camera) {
            real().surfaceChanged(holder, format, w, h);
        }
    }

    @Implementation
    protected void surfaceDestroyed(SurfaceHolder holder) {
        if (!camera) {
            real().surfaceDestroyed(holder);
        }
    }
}
