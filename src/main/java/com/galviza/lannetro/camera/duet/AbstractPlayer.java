/*
 * Plays a duet video into an OES texture and combines it with a camera texture into one output
 * texture. The constructor reads the video's size from its file. onInitGL must run on the GL
 * thread before onDrawFrame: it creates the texture, the SurfaceTexture and Surface the subclass's
 * player decodes into, and both draw programs. setDuetMode sets the vertex array, output size,
 * window size and matrix that onDrawFrame uses, and onReleaseGL frees everything so onInitGL can
 * build it again.
 */
package com.galviza.lannetro.camera.duet;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaMetadataRetriever;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.view.Surface;

import com.galviza.lannetro.camera.utils.ProgramTextureDuet;
import com.galviza.lannetro.camera.utils.VertexUtil;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;

/**
 * 播放合拍公共逻辑
 */
public abstract class AbstractPlayer implements OnRender {
    protected static final String TAG = "DuetMediaPlayer";
    private SurfaceTexture mVideoSurfaceTexture;
    private Surface mVideoSurface;
    private ProgramTextureDuet mProgramTextureDuet;
    private ProgramTextureOES mProgramTextureOES;
    /**
     * -1 means no texture is held, and onReleaseGL deletes the texture only when the id differs
     * from it.
     */
    private int mVideoTextureId = -1;
    protected Context mContext;
    protected String mVideoPath;
    protected String mAudioPath;
    private float[] mMvpMatrix = new float[16];
    protected int mCurrentMode;
    /**
     * These 360x640 defaults stay in place when calculateVideoSize cannot read the metadata.
     */
    private int mVideoWidth = 360;
    private int mVideoHeight = 640;
    private int mWindowWidth = 360;
    private int mWindowHeight = 640;
    /**
     * The subclass reports these as the output size; the defaults match the setDuetMode branch for
     * modes other than 2, 3 and 4.
     */
    protected int mOutputWidth = 720;
    protected int mOutputHeight = 640;

    public AbstractPlayer(DuetMediaPlayer.Builder builder) {
        mContext = builder.context;
        mVideoPath = builder.videoPath;
        mAudioPath = builder.audioPath;
        mCurrentMode = builder.duetMode;
        Matrix.setIdentityM(mMvpMatrix, 0);
        // This runs synchronously, so building a player reads the video file's metadata on the
        // calling thread.
        calculateVideoSize(mVideoPath);
    }

    private void calculateVideoSize(String videoPath) {
        LogHelper.i(TAG, "videoPath: " + videoPath);
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // Missing width or height metadata makes Integer.parseInt throw NumberFormatException,
            // which is caught. If only the height fails, the new width is kept with the default
            // height. The retriever is released in finally either way.
            mediaMetadataRetriever.setDataSource(videoPath);
            mVideoWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            mVideoHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
        } catch (Exception e) {
            LogHelper.e(TAG, "MediaMetadataRetriever extractMetadata: ", e);
        } finally {
            try {
                mediaMetadataRetriever.release();
            } catch (Exception e) {
                LogHelper.e(TAG, "MediaMetadataRetriever release: ", e);
            }
        }
        LogHelper.d(TAG, "video width = " + mVideoWidth + " video height = " + mVideoHeight);
    }

    @Override
    public int onDrawFrame(int textureID) {
        // This latches the newest frame the player decoded into mVideoTextureId, so it must run on
        // the thread that owns the GL context. The video is then drawn at the window size with
        // mMvpMatrix into an offscreen texture. That texture and the camera texture are combined
        // at the output size, and the second pass's texture id is returned.
        mVideoSurfaceTexture.updateTexImage();

        //绘制video
        int texture = mProgramTextureOES.drawFrameOffScreen(mVideoTextureId, mWindowWidth, mWindowHeight, mMvpMatrix);
        //绘制分屏
        int outputTextureId = mProgramTextureDuet.drawFrameOffScreen(textureID, texture, mOutputWidth, mOutputHeight);
        return outputTextureId;
    }

    @Override
    public void onInitGL() {
        // A non-null duet program marks the GL state as already built, so repeated calls do
        // nothing until onReleaseGL clears it.
        if (mProgramTextureDuet != null) {
            return;
        }
        LogHelper.i(TAG, "onInit");
        mVideoTextureId = GlUtil.getExternalOESTextureID();
        // Without a texture id nothing else is created and initMediaPlayer is never called, so the
        // player gets no surface.
        if (mVideoTextureId <= 0) {
            return;
        }
        //播放视频的SurfaceTexture
        mVideoSurfaceTexture = new SurfaceTexture(mVideoTextureId);
        // The player decodes into this Surface. setDuetMode is called after both programs exist
        // because it can only push the vertex array into an existing duet program.
        mVideoSurface = new Surface(mVideoSurfaceTexture);

        //将video绘制到FBO的program
        mProgramTextureOES = new ProgramTextureOES();
        //将所有内容绘制到FBO的program
        mProgramTextureDuet = new ProgramTextureDuet();
        //设置合拍模式
        setDuetMode(mCurrentMode);
        //初始化播放器
        initMediaPlayer(mVideoSurface);
    }

    @Override
    public void onReleaseGL() {
        // Each resource is freed only if present and then reset, so a second call, or a call
        // before onInitGL, finds nothing to free.
        if (mVideoTextureId != -1) {
            GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
            mVideoTextureId = -1;
        }

        if (mVideoSurface != null) {
            mVideoSurface.release();
            mVideoSurface = null;
        }

        if (mVideoSurfaceTexture != null) {
            mVideoSurfaceTexture.release();
            mVideoSurfaceTexture = null;
        }

        if (mProgramTextureOES != null) {
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }

        if (mProgramTextureDuet != null) {
            mProgramTextureDuet.release();
            mProgramTextureDuet = null;
        }
        LogHelper.i(TAG, "onRelease");
    }

    @Override
    public void setDuetMode(int mode) {
        // The mode is stored even when no program exists yet, so onInitGL can apply it later.
        mCurrentMode = mode;
        float[] vertexArray = VertexUtil.getVideoVertexArray(mCurrentMode, mVideoWidth, mVideoHeight);
        if (mProgramTextureDuet != null) {
            mProgramTextureDuet.updateVertexArray(vertexArray);
        }
        // Modes 2, 3 and 4 give a 540x960 output and draw the video at its own size with an
        // identity matrix. Every other mode gives a 720x640 output, twice the 360-wide window, and
        // maps the video into 360x640 with GlUtil.changeMVPMatrixInside. Example: mode 0 with a
        // 1080x1920 video gives a 360x640 window and a 720x640 output.
        if (mCurrentMode == 2 || mCurrentMode == 3 || mCurrentMode == 4) {
            mOutputWidth = 540;
            mOutputHeight = 960;
            mWindowWidth = mVideoWidth;
            mWindowHeight = mVideoHeight;
            Matrix.setIdentityM(mMvpMatrix, 0);
        } else {
            mOutputWidth = 720;
            mOutputHeight = 640;
            mWindowWidth = 360;
            mWindowHeight = 640;
            mMvpMatrix = GlUtil.changeMVPMatrixInside(360, 640, mVideoWidth, mVideoHeight);
        }
    }

    /**
     * onInitGL calls this with the Surface that video frames must be decoded into.
     */
    protected abstract void initMediaPlayer(Surface videoSurface);
}
