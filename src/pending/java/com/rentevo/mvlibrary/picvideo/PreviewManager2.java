/*
 * Records an MV to a file instead of showing it. setSize creates a MediaVideoEncoder2 whose input
 * surface becomes the EGL record surface, and startAudio can start an AudioPlayer2 that feeds the
 * same MediaMuxerEngine. setEncoder sets up the VideoEncoder that draws each frame. startDrawLoop
 * reposts drawFrame on the handler thread; each frame reports progress and may save a PNG
 * snapshot. Once the frame count passes 450, the recorder releases itself and reports the muxer's
 * output path and the snapshot path to the listener.
 */
package com.rentevo.mvlibrary.picvideo;

import android.text.TextUtils;

import app.mv.common.AppContext;
import app.mv.common.MvEventListener;
import render.VideoEncoder;
import com.rentevo.mvlibrary.audio.AudioPlayer2;
import com.rentevo.mvlibrary.audio.MediaMuxerEngine;
import com.rentevo.mvlibrary.encoder.MediaVideoEncoder2;
import com.rentevo.mvlibrary.utils.DurationUtils;
import com.rentevo.mvlibrary.utils.HandlerManager;
import com.rentevo.mvlibrary.utils.ShaderUtils;
import com.rentevo.mvlibrary.utils.StorageUtils2;
import com.rentevo.mvlibrary.utils.TexCoordUtils;
import com.rentevo.mvlibrary.utils.TraceLog;

import java.io.File;
import java.io.IOException;
import java.nio.FloatBuffer;

import egl.EglCore2;
import egl.EglWindowSurface;

public class PreviewManager2 {

    long nanosPerSecond = 1000000000;
    private EglCore2 previewEglCore;
    private EglWindowSurface windowSurface;

    DurationUtils clock = new DurationUtils();

    private VideoEncoder encoder;

    private Runnable drawRunnable;

    private HandlerManager.ThreadHandle handler;

    private long lastDrawTime;

    private int width;
    private int height;
    private String outputPath;
    /**
     * Frame count read from the encoder after each draw; it drives the progress value, the
     * snapshot check and the stop past 450.
     */
    private int frameCount;

    /**
     * Context created along with the object; startRecording binds the record surface to it, and
     * release frees it.
     */
    private EglCore2 previewEglCore2 = new EglCore2(null, 1);
    private EglWindowSurface recordSurface;
    /**
     * Count at which saveFrame writes its snapshot; it stays 0 until setMaxFrames is called.
     */
    private int maxFrames;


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
    private MvEventListener listener;
    private final String videoFileName = StorageUtils2.getFilePath(AppContext.getContext(), "test.mp4");

    /**
     * Shared by the video encoder and the audio player; its outputPath is what drawFrame reports
     * when recording ends.
     */
    private final MediaMuxerEngine audioState = new MediaMuxerEngine();

    private MediaVideoEncoder2 videoEncoder;
    private AudioPlayer2 audioPlayer;
    /**
     * Captured once at construction, in microseconds from System.nanoTime; the video encoder and
     * the audio player both receive this same start value.
     */
    private long startTime = currentTimeMicros();

    public PreviewManager2(HandlerManager.ThreadHandle handler) {
        this.handler = handler;

        cubeBuffer = ShaderUtils.createFloatBuffer(TexCoordUtils.CUBE_COORDS);
        textureBuffer = ShaderUtils.createFloatBuffer(TexCoordUtils.TEXTURE_COORDS);
        flippedCubeBuffer = ShaderUtils.createFloatBuffer(TexCoordUtils.CUBE_COORDS);
        flippedTextureBuffer = ShaderUtils.createFloatBuffer(TexCoordUtils.TEXTURE_COORDS);


    }

    /**
     * Saves one PNG of the record surface when the count from the previous frame equals maxFrames.
     * It runs between draw and swapBuffers. A failed write is logged and leaves no image path.
     */
    private void saveFrame() {
        if (frameCount == maxFrames) {
            String path = StorageUtils2.getRootPath(AppContext.getContext());
            File dir = new File(path + File.separator + "mv");
            if (!dir.exists()) {
                dir.mkdirs();
            }


            // The file name is the current millisecond time plus .png, inside the mv directory
            // under the storage root.
            outputPath = dir.getAbsolutePath() + File.separator + System.currentTimeMillis() + ".png";
            File file = new File(outputPath);
            try {
                recordSurface.saveFrame(file);
            } catch (IOException e) {
                e.printStackTrace();
                outputPath = null;
            }
        }
    }

    public void release() {

        // Removing the queued draw first keeps drawFrame from running while the encoders and
        // surfaces are torn down.
        handler.removeCallbacks(drawRunnable);

        if (videoEncoder != null) {
            videoEncoder.stopRecoder();
        }
        if (windowSurface != null) {
            windowSurface.release();
            windowSurface = null;
        }

        if (recordSurface != null) {
            recordSurface.release();
            recordSurface = null;
        }
        if (previewEglCore != null) {
            previewEglCore.release();
            previewEglCore = null;
        }

        if (audioPlayer != null) {
            audioPlayer.stopRecoder();
        }

        if (encoder != null) {
            encoder.release();
        }
        if (previewEglCore2 != null) {
            previewEglCore2.release();
            previewEglCore2 = null;
        }


        releaseBuffers();

        // The handler thread is quit only after every encoder, surface, context and buffer has
        // been released.
        handler.quit();

    }


    public void drawFrame() {
        TraceLog.trace("encodeCount" + frameCount);
        TraceLog.start();

        // The check runs before drawing and uses the previous frame's count. Past 450, everything
        // is released and the listener gets both paths; the snapshot path is null if no snapshot
        // was written.
        if (frameCount > 450) {

            release();

            if (listener != null) {
                listener.onMessage(audioState.outputPath, outputPath);
            }
            return;
        } else {
            if (listener != null) {
                // Integer progress: for example, 225 frames gives 225 * 100 / 450 = 50.
                listener.onStateChange(frameCount * 100 / 450);
            }
        }
        // recordSurface is created by startRecording inside setSize, so setSize must run before
        // the loop starts.
        recordSurface.makeCurrent();

        if (encoder != null) {
            encoder.draw();
            // saveFrame runs after draw and before swapBuffers, so the snapshot holds the frame
            // just drawn.
            saveFrame();
            frameCount = encoder.getFrameCount();

        }

        recordSurface.swapBuffers();
        lastDrawTime = TraceLog.trace("draw done");

    }

    public void startDrawLoop() {
        drawRunnable = new Runnable() {

            @Override
            public void run() {
                drawFrame();
                // The runnable reposts itself with no delay, so frames follow as fast as the
                // handler thread runs them.
                handler.post(this);
            }
        };
        handler.post(drawRunnable);
    }

    protected long currentTimeMicros() {
        long t = System.nanoTime() / 1000L;
        return t;
    }

    public void startRecording(final String path, final int width, final int height) throws IOException {

        // The Runnable is run at once on the calling thread rather than posted, so the encoder and
        // record surface already exist when this method returns.
        new Runnable() {

            @Override
            public void run() {
                videoEncoder = new MediaVideoEncoder2(audioState, width, height);


                // The frame rate and the shared start time are set before the input surface is
                // wrapped and recording starts.
                videoEncoder.mFrameRate = 30;
                videoEncoder.mStartTime = startTime;

                recordSurface = new EglWindowSurface(previewEglCore2, videoEncoder.getInputSurface(),
                        false);
                recordSurface.makeCurrent();
                videoEncoder.startRecoder();
            }
        }.run();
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

    public void startAudio(String audioPath) {
        // A null or empty path leaves the recording video-only.
        if (TextUtils.isEmpty(audioPath)) {
            return;
        }

        try {
            audioPlayer = new AudioPlayer2(audioPath, audioState);
            // The muxer is told to expect two tracks only on this path, once an audio source
            // exists.
            audioState.setExpectedTrackCount(2);
            audioPlayer.mStartMs = startTime;
            audioPlayer.startRecoder();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A null encoder is ignored. The encoder takes the stored width and height, so setSize must
     * come first.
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
     * Besides storing the size, this call starts the video recorder at that size; an IOException
     * is printed and not rethrown.
     */
    public void setSize(int w, int h) {
        width = w;
        height = h;


        try {
            startRecording(videoFileName, width, height);

        } catch (IOException e) {
            e.printStackTrace();
        }


    }


    public void setListener(MvEventListener listener) {
        this.listener = listener;
    }

    public void setMaxFrames(int maxFrames) {
        this.maxFrames = maxFrames;
    }
}
