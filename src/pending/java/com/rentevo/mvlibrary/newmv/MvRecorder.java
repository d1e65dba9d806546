/*
 * Records rendered frames into a video through MediaVideoEncoder2, muxed by a MediaMuxerEngine
 * together with an optional audio track from startAudioPath. startEncoding creates the encoder and
 * makes its input surface the current EGL target, so later GL draws land in the encoder.
 * presentFrame submits each frame, and saveFrame can write the current one to a file. The encoder
 * and the audio player share one start time taken from currentTimeMicros. Call setFrameRate before
 * startEncoding, and release when done.
 */
package com.rentevo.mvlibrary.newmv;

import android.text.TextUtils;

import com.rentevo.mvlibrary.audio.AudioPlayer2;
import com.rentevo.mvlibrary.audio.MediaMuxerEngine;
import com.rentevo.mvlibrary.encoder.MediaVideoEncoder2;

import java.io.File;
import java.io.IOException;

/**
 * 录制类
 */
public class MvRecorder {

    private MediaVideoEncoder2 videoEncoder;
    private egl.EglCore2 eglCore;
    private egl.EglWindowSurface eglSurface;
    private final MediaMuxerEngine audioTrack;
    private final long startTimeNs;
    private int frameRate;
    private AudioPlayer2 audioPlayer;

    /**
     * With an audio path, the muxer expects two tracks, audio and video; without one,
     * setExpectedTrackCount is not called. An IOException leaves the recorder without audio.
     */
    public MvRecorder(String startAudioPath) {
        audioTrack=new MediaMuxerEngine();
        startTimeNs=currentTimeMicros();
        if(!TextUtils.isEmpty(startAudioPath))
            try {
                audioPlayer=new AudioPlayer2(startAudioPath,audioTrack);
                audioTrack.setExpectedTrackCount(2);
                audioPlayer.mStartMs=startTimeNs;
                audioPlayer.startRecoder();
            } catch (IOException e) {
                e.printStackTrace();
            }
    }
    /**
     * Must follow encoder creation, since the EGL surface wraps the encoder's input surface.
     */
    private void createEglSurface(){
        eglCore = new egl.EglCore2(null, 1);
        eglSurface = new egl.EglWindowSurface(eglCore, videoEncoder.getInputSurface(), false);
        eglSurface.makeCurrent();
    }
    private void createEncoder(int exportW, int exportH) {
        videoEncoder= new MediaVideoEncoder2(audioTrack, exportW, exportH);
        videoEncoder.mStartTime = startTimeNs;
        videoEncoder.mFrameRate = frameRate;
        createEglSurface();
        videoEncoder.startRecoder();
    }
    protected long currentTimeMicros() {
        return System.nanoTime()/1000L;
    }
    public String getAudioPath(){
        return audioTrack!=null? audioTrack.outputPath:null;
    }
    /**
     * Runs the task at once on the calling thread, so the EGL context becomes current on that
     * thread.
     */
    public void startEncoding(int exportW, int exportH) {
        Runnable encoderTask = () -> createEncoder(exportW, exportH);
        encoderTask.run();
    }
    public void makeCurrent() {
        if (eglSurface != null) eglSurface.makeCurrent();
    }

    /**
     * The EGL surface is released before the encoder stops, then the context, then the audio
     * player; the EGL fields are nulled, so makeCurrent, saveFrame and presentFrame do nothing
     * afterwards.
     */
    public void release() {
        if (eglSurface != null) {
            eglSurface.release();
            eglSurface = null;
        }
        if (videoEncoder != null) videoEncoder.stopRecoder();
        if (eglCore != null) {
            eglCore.release();
            eglCore = null;
        }
        if (audioPlayer != null) {
            audioPlayer.stopRecoder();
        }
    }

    public void saveFrame(File file) {
        if (eglSurface != null) {
            try {
                eglSurface.saveFrame(file);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public void presentFrame() {
        if (eglSurface != null) eglSurface.swapBuffers();
    }

    public void setFrameRate(int frameRate) {
        this.frameRate = frameRate;
    }
}
