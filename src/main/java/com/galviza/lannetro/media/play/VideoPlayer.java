/*
 * Plays a local video file into an OpenGL external texture and draws it on a GLSurfaceView, scaled
 * to fit inside the view, redrawing only when a new frame arrives. The GL thread creates the
 * shader program and texture in onSurfaceCreated. A MediaPlayer is then bound to a SurfaceTexture
 * on that texture and prepared asynchronously; each decoded frame triggers requestRender, and
 * onDrawFrame latches and draws it. Playback and recording share the one player: playback loops,
 * while recording turns looping off, starts at a chosen position and, at the end, marks the player
 * complete so further recording is refused until a delete resets it. mTotalRecordDuration carries
 * the start position applied when the player is prepared.
 */
package com.galviza.lannetro.media.play;

import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.view.Surface;

import com.galviza.lannetro.media.utils.FileUtil;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class VideoPlayer implements GLSurfaceView.Renderer {
    private static final String TAG = "VideoPlayer";
    private int mWindowWidth;
    private int mWindowHeight;

    private MediaPlayer mMediaPlayer;
    private SurfaceTexture mVideoSurfaceTexture;

    private GLSurfaceView mGLSurfaceView;
    /**
     * -1 means no texture; onCreateMediaPlayer builds nothing while it is negative, and
     * onSurfaceDestroy puts it back to -1.
     */
    private int mVideoTextureId = -1;
    private ProgramTextureOES mProgramTextureOes;
    private float[] mMvpMatrix;
    /**
     * mIsPreparing keeps onDrawFrame idle until the first frame arrives; when mIsNeedPlay is
     * false, the frame listener pauses the player, so a still frame is shown.
     */
    private volatile boolean mIsPreparing, mIsNeedPlay;
    private volatile boolean isRecording = false;
    /**
     * Set when the video ends during a recording; onStartRecord refuses while it is set, and only
     * deleteAll or deleteLastVideo clear it.
     */
    private volatile boolean mCompletionPlayer = false;

    /**
     * Millisecond position where the next prepare or recording starts, written by seekTo,
     * onStartRecord, deleteLastVideo and deleteAll.
     */
    private int mTotalRecordDuration = 0;   //总录制时长
    private int mVideoRotation;
    private String mVideoPath;
    private int mVideoWidth, mVideoHeight;
    /**
     * Milliseconds read from metadata; while it is still zero, onStartRecord and seekTo reject any
     * position above zero.
     */
    private int mVideoDuration = 0;

    private OnCompletionListener mOnCompletionListener;

    /**
     * Render-when-dirty means frames are drawn only after requestRender from the frame listener or
     * the prepared callback.
     */
    public VideoPlayer(GLSurfaceView glSurfaceView) {
        mGLSurfaceView = glSurfaceView;
        mGLSurfaceView.setEGLContextClientVersion(2);
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * extractMetadata returns null for an absent key, so Integer.parseInt throws; the fields after
     * the failing one keep their old values and the error is only logged.
     */
    private void getVideoMetadata() {
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(mVideoPath);
            mVideoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            mVideoRotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            mVideoDuration = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            String location = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
            String genre = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_GENRE);
            LogHelper.d(TAG, "location: " + location + ", genre: " + genre);
        } catch (Exception e) {
            LogHelper.e(TAG, "MediaMetadataRetriever extractMetadata: ", e);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                LogHelper.e(TAG, "MediaMetadataRetriever release: ", e);
            }
        }
        LogHelper.d(TAG, "View width: " + mWindowWidth
                + ", View height: " + mWindowHeight
                + ", videoWidth: " + mVideoWidth
                + ", videoHeight: " + mVideoHeight
                + ", videoRotation: " + mVideoRotation
                + ", video duration: " + mVideoDuration
        );
        // For rotation 90 or 270 the sides swap, so a 1920x1080 video tagged 90 is fitted as
        // 1080x1920 into the current window size, which onSurfaceChanged later sets and
        // recomputes.
        mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth, mWindowHeight, mVideoRotation % 180 == 0 ? mVideoWidth : mVideoHeight, mVideoRotation % 180 == 0 ? mVideoHeight : mVideoWidth);
    }

    /**
     * Synchronized with onDrawFrame so the texture and player are not replaced mid-draw. It needs
     * both the file and a texture, so whichever of setVideoPath and onSurfaceCreated runs second
     * actually builds the player.
     */
    private synchronized void onCreateMediaPlayer() {
        if (!FileUtil.isFileExists(mVideoPath) || mVideoTextureId < 0) {
            LogHelper.e(TAG, "Video file is not exists");
            return;
        }
        // Set before the release so drawing stays off until the new player delivers a frame.
        mIsPreparing = true;
        // Also resets mIsNeedPlay to false.
        releaseMedia();
        try {
            mVideoSurfaceTexture = new SurfaceTexture(mVideoTextureId);
            // Runs on each new frame: ends the preparing state and asks for a redraw, and if play
            // was not requested, pauses, so only that frame stays on screen.
            mVideoSurfaceTexture.setOnFrameAvailableListener(surfaceTexture -> {
                mIsPreparing = false;
                if (mGLSurfaceView != null) {
                    mGLSurfaceView.requestRender();
                }
                if (!mIsNeedPlay) {
                    if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                        mMediaPlayer.pause();
                    }
                }
            });

            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(mVideoPath);
            mMediaPlayer.setLooping(true);
            // Starts muted; onStartPlay and onStartRecord raise the volume.
            mMediaPlayer.setVolume(0, 0);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setSurface(new Surface(mVideoSurfaceTexture));
            mMediaPlayer.setOnPreparedListener(mediaPlayer -> {
                LogHelper.e(TAG, "onPrepared set video position: " + mTotalRecordDuration);
                // Starts at the stored position, e.g. 3000 after seekTo(3000); the frame listener
                // then pauses again unless play was requested.
                mediaPlayer.seekTo(mTotalRecordDuration);
                mediaPlayer.start();
                mGLSurfaceView.requestRender();
            });

            // MediaPlayer does not report completion while looping, so this fires after
            // onStartRecord has turned looping off; an ending recording turns into the completed
            // state.
            mMediaPlayer.setOnCompletionListener(mediaPlayer -> {
                LogHelper.d(TAG, "onCompletion");
                mIsNeedPlay = false;
                if (isRecording) {
                    mCompletionPlayer = true;
                }
                isRecording = false;
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletionListener();
                }
            });
            // Setup finishes later in the prepared callback above.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            LogHelper.e(TAG, "CreateMedia error!!! ", e);
            // A half-built player is released and preparing is cleared so drawing is not blocked.
            releaseMedia();
            mIsPreparing = false;
        }
    }

    /**
     * stop throws IllegalStateException in some player states; it is caught so that detaching the
     * surface, reset and release still run.
     */
    private void releaseMedia() {
        mIsNeedPlay = false;
        if (mMediaPlayer != null) {
            try {
                mMediaPlayer.stop();
            } catch (IllegalStateException e) {
                LogHelper.e(TAG, "MediaPlayer stop: ", e);
            }
            mMediaPlayer.setSurface(null);
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }
    }

    /**
     * Work is posted to the renderer's GL thread; after onDestroy clears the view it is dropped.
     */
    private void runOnGLThread(final Runnable runnable) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(runnable);
        }
    }

    /**
     * Rewinds to the start with looping back on and clears the completed flag, so recording can
     * begin again.
     */
    public void deleteAll() {
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.seekTo(0);
        }
        mCompletionPlayer = false;
        mTotalRecordDuration = 0;
    }

    /**
     * Moves back to the given millisecond position; with no player, nothing changes, including the
     * completed flag.
     */
    public void deleteLastVideo(int currentVideoDuration) {
        LogHelper.d(TAG, "Delete last video" + currentVideoDuration);
        if (mMediaPlayer == null) {
            return;
        }
        mTotalRecordDuration = currentVideoDuration;
        mMediaPlayer.seekTo(currentVideoDuration);
        mCompletionPlayer = false;
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mMediaPlayer.isPlaying();
    }

    @Override
    public synchronized void onDrawFrame(GL10 gl10) {
        if (mIsPreparing) {
            return;
        }
        if (mProgramTextureOes == null || mVideoSurfaceTexture == null) {
            return;
        }
        // 清除屏幕缓存和深度缓存
        GLES20.glClearColor(0f, 0f, 0f, 0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        mVideoSurfaceTexture.updateTexImage();
        mProgramTextureOes.drawFrameOnScreen(mVideoTextureId, mWindowWidth, mWindowHeight, mMvpMatrix);
    }

    /**
     * A running recording is paused first; the release of media and GL resources is queued on the
     * GL thread, then the view is paused.
     */
    public void onPause() {
        if (isRecording) {
            onStopRecord();
        }
        onSurfaceDestroy();
        mGLSurfaceView.onPause();
    }

    /**
     * 开始播放
     */
    public void onStartPlay() {
        LogHelper.d(TAG, "onStartPlay");
        // Ignored while recording, so playback requests cannot change the recording's looping or
        // position.
        if (isRecording) {
            return;
        }
        mIsNeedPlay = true;
        // An existing player resumes looping with sound; otherwise a new player is built.
        if (mMediaPlayer != null) {
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setVolume(1, 1);
            mMediaPlayer.start();
        } else {
            onCreateMediaPlayer();
        }
    }

    /**
     * 开始录制
     *
     * @param currentVideoDuration 录制开始seek时间
     */
    public void onStartRecord(int currentVideoDuration) {
        // Refused once the video has ended during a recording.
        if (mCompletionPlayer) {
            LogHelper.d(TAG, "Completion video player");
            return;
        }
        // For a 10000 ms video, 12000 or -1 is rejected here.
        if (currentVideoDuration > mVideoDuration || currentVideoDuration < 0) {
            LogHelper.e(TAG, "seek to error !!!");
            return;
        }
        LogHelper.d(TAG, "onStartRecord");
        mIsNeedPlay = true;
        try {
            if (mMediaPlayer != null) {
                mTotalRecordDuration = currentVideoDuration;
                mMediaPlayer.setVolume(1, 1);
                // Looping off so the completion listener fires at the end of the video.
                mMediaPlayer.setLooping(false);
                mMediaPlayer.seekTo(currentVideoDuration);
                isRecording = true;
                mMediaPlayer.start();
            }
        } catch (Exception e) {
            LogHelper.e(TAG, "start record error!!!");
        }
    }

    /**
     * 停止播放
     */
    public void onStopPlay() {
        LogHelper.d(TAG, "onStopPlay");
        if (isRecording) {
            return;
        }
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        }
    }

    /**
     * 停止录制
     */
    public void onStopRecord() {
        LogHelper.d(TAG, "onStopRecord");
        // Only a playing player is paused; otherwise isRecording keeps its value.
        if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
            isRecording = false;
            mMediaPlayer.pause();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl10, int width, int height) {
        LogHelper.d(TAG, "VideoPlayer onSurfaceChanged");
        mWindowWidth = width;
        mWindowHeight = height;
        if (!FileUtil.isFileExists(mVideoPath)) {
            LogHelper.e(TAG, "Video file is not exists");
            return;
        }
        getVideoMetadata();
    }

    @Override
    public void onSurfaceCreated(GL10 gl10, EGLConfig eglConfig) {
        LogHelper.d(TAG, "VideoPlayer onSurfaceCreated");
        mProgramTextureOes = new ProgramTextureOES();
        mVideoTextureId = GlUtil.getExternalOESTextureID();
        onCreateMediaPlayer();
    }

    /**
     * 选择开始位置
     *
     * @param position 选择开始位置时间
     */
    public void seekTo(int position) {
        if (position > mVideoDuration || position < 0) {
            LogHelper.e(TAG, "seek to error !!!");
            return;
        }
        LogHelper.e(TAG, "seekTo: " + position);
        mTotalRecordDuration = position;
    }

    /**
     * 设置视频路径
     *
     * @param videoPath 视频路径
     */
    public void setVideoPath(String videoPath) {
        mVideoPath = videoPath;
        if (!FileUtil.isFileExists(mVideoPath)) {
            LogHelper.e(TAG, "Video file is not exists");
            return;
        }
        LogHelper.d(TAG, "setVideoPath: " + videoPath);
        getVideoMetadata();
        onCreateMediaPlayer();
    }

    /**
     * glDeleteTextures and program release need the GL context, so all of this runs on the GL
     * thread.
     */
    private void onSurfaceDestroy() {
        runOnGLThread(() -> {
            releaseMedia();
            if (mProgramTextureOes != null) {
                mProgramTextureOes.release();
                mProgramTextureOes = null;
            }
            if (mVideoTextureId != -1) {
                GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
            }
            mVideoTextureId = -1;
        });
    }

    public void onDestroy() {
        // After this, runOnGLThread posts nothing.
        mGLSurfaceView = null;
    }

    public void onResume() {
        mGLSurfaceView.onResume();
    }

    public void setOnCompletionListener(OnCompletionListener listener) {
        this.mOnCompletionListener = listener;
    }

    /**
     * Called when the non-looping player reaches the end of the video.
     */
    public interface OnCompletionListener {
        void onCompletionListener();
    }
}
