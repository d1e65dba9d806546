/*
 * Shows frames written into an off-screen Surface on this GLSurfaceView, drawing only when a frame
 * arrives. The inner renderer reads and replaces the outer view's SurfaceTexture, Surface and
 * texture-id fields. onSurfaceCreated builds the programs and an OES texture with its
 * SurfaceTexture/Surface pair. onSurfaceChanged sets the viewport and fits a 720×1280 frame inside
 * the view. onDrawFrame latches the newest frame and draws it. The view's release tears these
 * objects down through the renderer.
 */
package com.galviza.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;

import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.utils.FPSUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
public class VGLSurfaceView extends GLSurfaceView {
    final String TAG = VGLSurfaceView.class.getName();
    private GLRender mGlRender;
    private Context mContext;
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture mSurfaceTexture1;
    private Surface mSurface;
    private Surface mSurface1;
    private int mVideoTextureId;
    private int mVideoTextureId1;

    /**
     * mContext must be set before new GLRender, because that constructor reads it. GLRender sets
     * the EGL client version, which must happen before setRenderer.
     */
    public VGLSurfaceView(Context context) {
        super(context);
        this.mContext = context;
        mGlRender = new GLRender();
        setRenderer(mGlRender);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    /**
     * The renderer's release deletes GL textures, so this belongs on the GL thread, for example
     * via queueEvent.
     */
    public void release() {
        if (mGlRender != null) {
            mGlRender.release();
        }
    }

    public VGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mGlRender = new GLRender();
        setRenderer(mGlRender);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    private class GLRender implements Renderer {
        private ProgramTexture2d mProgramTexture2d;
        private ProgramTextureOES mProgramTextureOes;
        private int mViewWidth;
        private int mViewHeight;
        private FPSUtil mFPSUtil;
        /**
         * Never changed in this class, so the SurfaceTexture buffer is always 720×1280 and the MVP
         * matrix always fits that size.
         */
        private int mVideoWidth = 720;
        private int mVideoHeight = 1280;
        private int mVideoRotation = 0;
        /**
         * Overwritten by getTransformMatrix before each draw, and a failed read skips the draw, so
         * this starting value is never drawn.
         */
        private float[] mTexMatrix = new float[] {
                0.0f, 1.0f, 0.0f, 0.0f,
                1.0f, 0.0f, 0.0f, 0.0f,
                0.0f, 0.0f, 1.0f, 0.0f,
                0.0f, 0.0f, 0.0f, 1.0f
        };
        private float[] mMvpMatrix;

        public GLRender() {
            setEGLContextClientVersion(GlUtil.getSupportGLVersion(mContext));
        }

        /**
         * Each Surface is released before the SurfaceTexture it wraps. The shared fields are then
         * reassigned to the new objects rather than nulled.
         */
        private void createSurface() {
            // GL objects from a lost context went with it; the surfaces still need releasing.
            if (mSurface != null) {
                mSurface.release();
            }
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
            }
            mProgramTexture2d = new ProgramTexture2d();
            mProgramTextureOes = new ProgramTextureOES();

            mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
            mSurfaceTexture = new SurfaceTexture(mVideoTextureId);
            mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
            mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
                @Override
                public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                    // This is the outer view's requestRender. It only schedules onDrawFrame, which
                    // latches the frame on the GL thread.
                    requestRender();
                }
            });
            mSurface = new Surface(mSurfaceTexture);
        }

        /**
         * Each handle is nulled or zeroed after it is freed, so a repeat call skips everything and
         * onDrawFrame returns early.
         */
        private void release() {
            if (mSurfaceTexture != null) {
                mSurfaceTexture.release();
                mSurfaceTexture = null;
            }
            if (mSurfaceTexture1 != null) {
                mSurfaceTexture1.release();
                mSurfaceTexture1 = null;
            }
            if (mSurface != null) {
                mSurface.release();
                mSurface = null;
            }
            if (mSurface1 != null) {
                mSurface1.release();
                mSurface1 = null;
            }
            if (mVideoTextureId != 0) {
                GLES20.glDeleteTextures(1, new int[]{mVideoTextureId}, 0);
                mVideoTextureId = 0;
            }
            if (mVideoTextureId1 != 0) {
                GLES20.glDeleteTextures(1, new int[]{mVideoTextureId1}, 0);
                mVideoTextureId1 = 0;
            }
            if (mProgramTexture2d != null) {
                mProgramTexture2d.release();
                mProgramTexture2d = null;
            }
            if (mProgramTextureOes != null) {
                mProgramTextureOes.release();
                mProgramTextureOes = null;
            }
        }

        @Override
        public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            createSurface();
        }

        @Override
        public void onSurfaceChanged(GL10 gl, int width, int height) {
            mViewHeight = height;
            mViewWidth = width;
            GLES20.glViewport(0, 0, mViewWidth, mViewHeight);
            // mVideoRotation stays 0, so the content is the 720×1280 frame. For example, a
            // 1080×1920 view gives changeMVPMatrixInside(1080, 1920, 720, 1280).
            boolean isWideVideo = (mVideoRotation % 180 == 0);
            mMvpMatrix = GlUtil.changeMVPMatrixInside(
                    mViewWidth,
                    mViewHeight,
                    isWideVideo ? mVideoWidth : mVideoHeight,
                    isWideVideo ? mVideoHeight : mVideoWidth
            );
            if (mFPSUtil != null) {
                mFPSUtil.resetLimit();
            }
        }

        @Override
        public void onDrawFrame(GL10 gl) {
            // Skips drawing until createSurface has run, and again after release.
            if (mProgramTexture2d == null || mProgramTextureOes == null || mSurfaceTexture == null) {
                return;
            }
            GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

            try {
                mSurfaceTexture.updateTexImage();
                mSurfaceTexture.getTransformMatrix(mTexMatrix);
            } catch (Exception e) {
                Log.e(TAG, "onDrawFrame: ", e);
                return;
            }

            // No per-frame transform is added here; the matrix from onSurfaceChanged is used as
            // is.
            mProgramTextureOes.drawFrame(mVideoTextureId, mTexMatrix, mMvpMatrix);
        }
    }

    /**
     * Null before the first onSurfaceCreated and after release. Frames written to this Surface
     * trigger a redraw.
     */
    public Surface getMasterSurface() {
        return mSurface;
    }

    public Surface getSlaveSurface() {
        return mSurface1;
    }
}
