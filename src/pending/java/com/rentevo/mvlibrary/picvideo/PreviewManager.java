/*
 * Drives an on-screen MV preview. The constructor binds an EGL window surface to the given Surface
 * and prepares vertex buffers and two filters. setSize passes the dimensions to those filters, and
 * setEncoder sets up the VideoEncoder at the same dimensions. startDrawLoop then keeps posting
 * drawFrame on the handler thread, which lets the encoder draw into the window surface and then
 * swaps it. release stops the loop and frees the surface, buffers, encoder and context.
 */
package com.rentevo.mvlibrary.picvideo;

import android.view.Surface;

import app.mv.common.AppContext;
import render.VideoEncoder;
import com.rentevo.mvlibrary.filter.GpuFilter;
import com.rentevo.mvlibrary.utils.HandlerManager;
import com.rentevo.mvlibrary.utils.ShaderUtils;
import com.rentevo.mvlibrary.utils.TexCoordUtils;
import com.rentevo.mvlibrary.utils.TraceLog;

import java.nio.FloatBuffer;

import egl.EglCore2;
import egl.EglWindowSurface;

/**
 * MV 预览类
 */
public class PreviewManager {

    private EglCore2 eglCore;

    private EglWindowSurface windowSurface;

    private VideoEncoder encoder;

    private Runnable drawRunnable;

    private final HandlerManager.ThreadHandle handler;

    /**
     * Holds the value TraceLog.trace returned after the last frame; the draw loop subtracts it
     * from 33 to get the delay before the next frame.
     */
    private long lastDrawTime;

    private int width;
    private int height;
    private int frameCount;

    /**
     * 顶点坐标
     */
    private FloatBuffer cubeBuffer;

    /**
     * 纹理坐标
     */
    private FloatBuffer textureBuffer;

    private FloatBuffer flippedCubeBuffer;

    private FloatBuffer flippedTextureBuffer;


    public PreviewManager(Surface surface, HandlerManager.ThreadHandle handler) {
        eglCore = new EglCore2(null, 1);

        windowSurface = new EglWindowSurface(eglCore, surface, false);
        // The surface is made current on the thread running the constructor, before the buffers
        // and filters are created; drawFrame makes it current again on every frame.
        windowSurface.makeCurrent();
        this.handler = handler;

        cubeBuffer = ShaderUtils.createFloatBuffer(TexCoordUtils.CUBE_COORDS);
        textureBuffer = ShaderUtils.createFloatBuffer(TexCoordUtils.TEXTURE_COORDS);
        flippedCubeBuffer = ShaderUtils.createFloatBuffer(TexCoordUtils.CUBE_COORDS);
        flippedTextureBuffer = ShaderUtils.createFloatBuffer(TexCoordUtils.TEXTURE_COORDS);

        frontFilter = new GpuFilter(AppContext.getContext());
        frontFilter.init();

        backFilter = new GpuFilter(AppContext.getContext());
        backFilter.init();

    }

    public void release() {

        // Pending draw callbacks are removed before the surface and context are released, so a
        // queued drawFrame does not run against released objects.
        handler.removeCallbacks(drawRunnable);
        handler.quit();

        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        releaseBuffers();

        if (encoder != null) {
            encoder.release();
        }

        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
    }

    private final GpuFilter frontFilter;
    private final GpuFilter backFilter;


    public void drawFrame() {
        TraceLog.trace("encodeCount" + frameCount);
        TraceLog.start();
        // Rebinding here makes the frame target this window surface whichever thread the handler
        // runs on.
        windowSurface.makeCurrent();

        // Without an encoder, a frame only swaps the surface.
        if (encoder != null) {

            // The check sees the count stored after the previous frame, because frameCount is
            // refreshed only after draw; once that count exceeds 450, the encoder is reset before
            // this frame is drawn.
            if (frameCount > 450) {//循环
                encoder.reset();
            }
            encoder.draw();
            frameCount = encoder.getFrameCount();
        }

        windowSurface.swapBuffers();
        lastDrawTime = TraceLog.trace("draw done");

    }

    public void startDrawLoop() {
        drawRunnable = new Runnable() {

            @Override
            public void run() {
                drawFrame();
                // For example, if trace returned 10, the next frame is posted with a delay of 33 -
                // 10 = 23.
                long elapseTime = 33 - lastDrawTime;
                handler.postDelayed(this, elapseTime);
            }
        };
        handler.post(drawRunnable);
    }

    public void releaseBuffers() {

        if (cubeBuffer != null) {
            cubeBuffer.clear();
            cubeBuffer = null;
        }

        if (textureBuffer != null) {
            textureBuffer.clear();
            textureBuffer = null;
        }

        if (flippedCubeBuffer != null) {
            flippedCubeBuffer.clear();
            flippedCubeBuffer = null;
        }

        if (flippedTextureBuffer != null) {
            flippedTextureBuffer.clear();
            flippedTextureBuffer = null;
        }
    }


    /**
     * A null encoder is ignored and the previous one is kept. The stored width and height are
     * used, so setSize must run first; before that call both are 0.
     */
    public void setEncoder(VideoEncoder videoEncoder) {
        if (videoEncoder == null)
            return;
        encoder = videoEncoder;
        encoder.init();
        encoder.setOutputSize(width, height);
        encoder.setSurfaceSize(width, height);

    }

    /**
     * Sizes both filters for output and display alike and stores the values that setEncoder reads.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;
        frontFilter.setOutputSize(w, h);
        frontFilter.setDisplaySize(w, h);
        backFilter.setOutputSize(w, h);
        backFilter.setDisplaySize(w, h);
    }

}
