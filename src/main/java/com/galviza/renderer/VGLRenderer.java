/*
 * Renders video frames written into an off-screen Surface onto a GLSurfaceView, and draws only
 * when a new frame arrives. GLSurfaceView calls the renderer in order. onSurfaceCreated builds the
 * shader programs, an external OES texture and its SurfaceTexture/Surface pair, plus an optional
 * second pair. onSurfaceChanged sets the viewport and the base MVP matrix. onDrawFrame takes the
 * newest frame and draws it through that matrix, with the caller's translate, rotate and scale
 * added. A listener may return its own 2D texture to draw in place of the video texture for each
 * frame.
 */
package com.galviza.renderer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.Matrix;
import android.util.Log;
import android.view.Surface;

import com.galviza.filter.VideoProcessor;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.opengl.GlUtil;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

@Deprecated
public class VGLRenderer implements GLSurfaceView.Renderer {
    final String TAG = VGLRenderer.class.getName();
    private Context mContext;
    private ProgramTexture2d mProgramTexture2d;
    private ProgramTextureOES mProgramTextureOes;
    private SurfaceTexture mSurfaceTexture;
    private SurfaceTexture mSurfaceTexture1;
    private Surface mSurface;
    private Surface mSurface1;
    private int mViewWidth;
    private int mViewHeight;
    /**
     * Default buffer size for the first SurfaceTexture. onSurfaceChanged overwrites both values
     * with the view size, so a SurfaceTexture rebuilt after a later context loss gets the view's
     * dimensions instead.
     */
    private int mVideoWidth = 720;
    private int mVideoHeight = 1280;
    /**
     * Never reassigned in this class, so onSurfaceChanged always takes the isWideVideo branch.
     */
    private int mVideoRotation = 0;
    private int mVideoTextureId;
    private int mVideoTextureId1;
    /**
     * This starting value swaps the s and t axes. Each draw overwrites it from getTransformMatrix
     * first, and a failed read skips the draw, so this value never reaches drawFrame.
     */
    private float[] mTexMatrix = new float[]{
            0.0f, 1.0f, 0.0f, 0.0f,
            1.0f, 0.0f, 0.0f, 0.0f,
            0.0f, 0.0f, 1.0f, 0.0f,
            0.0f, 0.0f, 0.0f, 1.0f
    };
    /**
     * Null until onSurfaceChanged runs, which GLSurfaceView does before the first onDrawFrame.
     */
    private float[] mMvpMatrix;
    /**
     * Each frame's fresh copy of mMvpMatrix that takes the translation, so offsets do not pile up
     * across frames.
     */
    private float[] mTranslateMatrix;

    private final float[] mRotationMatrix = new float[16];
    private final float[] mScaleMatrix = new float[16];
    /**
     * Final transform passed to drawFrame: mMvpMatrix·T·R·S. A vertex is scaled first, then
     * rotated, then translated, then projected.
     */
    private final float[] matrix = new float[16];

    private float mAngle = 0.0f;
    private float mScale = 1.0f;
    private float mTranslateX = 0.0f;
    private float mTranslateY = 0.0f;
    private GLSurfaceView mGLSurfaceView;
    private OnRendererEventListener mOnRendererEventListener;
    /**
     * When true, createSurface also builds a second SurfaceTexture/Surface pair. Its frames are
     * latched but never drawn by this class.
     */
    private boolean slaveSurface;
    private VideoProcessor videoProcessor;

    /**
     * GLSurfaceView requires setEGLContextClientVersion before setRenderer, so this order must be
     * kept. RENDERMODE_WHEN_DIRTY means nothing is drawn until requestRender, which the
     * frame-available listener issues.
     */
    public VGLRenderer(GLSurfaceView glSurfaceView, Context context, boolean slaveSurface, OnRendererEventListener onRendererEventListener) {
        mContext = context;
        mGLSurfaceView = glSurfaceView;
        this.slaveSurface = slaveSurface;
        this.mOnRendererEventListener = onRendererEventListener;
        mGLSurfaceView.setEGLContextClientVersion(GlUtil.getSupportGLVersion(context));
        mGLSurfaceView.setRenderer(this);
        mGLSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /**
     * Runs from onSurfaceCreated, so each new EGL context gets fresh programs and textures. Each
     * Surface is released before the SurfaceTexture it wraps.
     */
    private void createSurface() {
        // Textures and programs of a lost context went with it; the surfaces are freed here.
        if (mSurface != null) {
            mSurface.release();
            mSurface = null;
        }
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
        if (mSurface1 != null) {
            mSurface1.release();
            mSurface1 = null;
        }
        if (mSurfaceTexture1 != null) {
            mSurfaceTexture1.release();
            mSurfaceTexture1 = null;
        }
        mProgramTexture2d = new ProgramTexture2d();
        mProgramTextureOes = new ProgramTextureOES();

        mVideoTextureId = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        // Binding to the OES texture id makes updateTexImage deliver frames into that texture.
        mSurfaceTexture = new SurfaceTexture(mVideoTextureId);
        mSurfaceTexture.setDefaultBufferSize(mVideoWidth, mVideoHeight);
        mSurfaceTexture.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                //Request render for onDrawFrame
                mGLSurfaceView.requestRender();
            }
        });
        // Returned by getMasterSurface. Frames written to it fire onFrameAvailable, which
        // schedules onDrawFrame.
        mSurface = new Surface(mSurfaceTexture);

        //Create the slave surface when multiple surfaces are requested
        if (slaveSurface) {
            createSlaveSurface();
        }

    }

    /**
     * The listener here only latches the slave frame and never requests a render, so redraws are
     * driven by the master surface alone.
     */
    public void createSlaveSurface() {
        mVideoTextureId1 = GlUtil.createTextureObject(GLES11Ext.GL_TEXTURE_EXTERNAL_OES);
        mSurfaceTexture1 = new SurfaceTexture(mVideoTextureId1);
        mSurfaceTexture1.setDefaultBufferSize(mVideoWidth, mVideoHeight);
        mSurfaceTexture1.setOnFrameAvailableListener(new SurfaceTexture.OnFrameAvailableListener() {
            @Override
            public void onFrameAvailable(SurfaceTexture surfaceTexture) {
                //updateTexImage has to run on the GL thread
                mGLSurfaceView.queueEvent(new Runnable() {
                    @Override
                    public void run() {
                        mSurfaceTexture1.updateTexImage();
                    }
                });
            }
        });
        mSurface1 = new Surface(mSurfaceTexture1);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        createSurface();
        // createSurface sets mSurface, so when the listener runs, getMasterSurface already returns
        // the new Surface.
        if (mOnRendererEventListener != null && mSurface != null) {
            mOnRendererEventListener.onSurfaceCreated();
        }
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // The video size becomes the view size, so the listener and onDrawFrame report the view's
        // dimensions as the texture size.
        mVideoWidth = width;
        mVideoHeight = height;
        GLES20.glViewport(0, 0, width, height);
        // With mVideoRotation at 0, the content size passed equals the view size. For example, a
        // 1080×1920 view gives changeMVPMatrixInside(1080, 1920, 1080, 1920).
        boolean isWideVideo = (mVideoRotation % 180 == 0);
        mMvpMatrix = GlUtil.changeMVPMatrixInside(
                width,
                height,
                isWideVideo ? width : height,
                isWideVideo ? height : width
        );

        if (mOnRendererEventListener != null) {
            mOnRendererEventListener.onSurfaceChanged(width, height, mVideoWidth, mVideoHeight, mVideoRotation);
        }
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        // Skips drawing until createSurface has run, and again once release has nulled these
        // fields.
        if (mProgramTexture2d == null || mProgramTextureOes == null || mSurfaceTexture == null) {
            return;
        }
        mTranslateMatrix = mMvpMatrix.clone();

        // mAngle is in degrees about the z axis, so 90 gives a quarter turn in the screen plane.
        Matrix.setRotateM(mRotationMatrix, 0, mAngle, 0, 0, 1);
        Matrix.translateM(mTranslateMatrix, 0, mTranslateX, mTranslateY, 0);
        Matrix.multiplyMM(matrix, 0, mTranslateMatrix, 0, mRotationMatrix, 0);
        // Scales x and y only. It multiplies on the right, so scaling acts in the quad's own
        // space.
        Matrix.scaleM(matrix, 0, matrix, 0, mScale, mScale, 1);

        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);

        try {
            // Latches the newest queued frame into mVideoTextureId. getTransformMatrix then gives
            // that frame's texture-coordinate matrix.
            mSurfaceTexture.updateTexImage();
            mSurfaceTexture.getTransformMatrix(mTexMatrix);
        } catch (Exception e) {
            Log.e(TAG, "onDrawFrame: ", e);
            return;
        }

        // -1 means no override. With no listener, or a return of 0 or less, the OES texture is
        // drawn directly. Any positive id is drawn as a 2D texture with the same matrices.
        int textureId = -1;
        if (mOnRendererEventListener != null) {
            textureId = mOnRendererEventListener.onDrawFrame(mVideoTextureId, mVideoWidth, mVideoHeight, mSurfaceTexture.getTimestamp());
        }
        if (textureId > 0) {
            mProgramTexture2d.drawFrame(textureId, mTexMatrix, matrix);
        } else {
            mProgramTextureOes.drawFrame(mVideoTextureId, mTexMatrix, matrix);
        }
    }

    /**
     * glDeleteTextures needs the EGL context current, so call this on the GL thread, for example
     * through glQueueEvent. Zeroed ids and nulled fields make a repeat call do nothing, and make
     * onDrawFrame return early.
     */
    public void release() {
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

    /**
     * Read on the next onDrawFrame, which in RENDERMODE_WHEN_DIRTY waits for a new frame or
     * requestRender. The offset is applied before mMvpMatrix, so it is in the quad's model space.
     */
    public void setTranslate(float translateX, float translateY) {
        mTranslateX = translateX;
        mTranslateY = translateY;
    }

    /**
     * One factor for both x and y: 1 keeps the size and 0.5 halves it.
     */
    public void setScaleFactor(float factor) {
        mScale = factor;
    }

    /**
     * Degrees about the z axis, used from the next drawn frame.
     */
    public void setRotationAngle(float rotationAngle) {
        mAngle = rotationAngle;
    }

    public Surface getMasterSurface() {
        return mSurface;
    }

    public Surface getSlaveSurface() {
        return mSurface1;
    }

    /**
     * Zero before createSurface has run and after release.
     */
    public int getMasterSurfaceTextureId() {
        return mVideoTextureId;
    }

    public int getSlaveSurfaceTextureId() {
        return mVideoTextureId1;
    }

    public float getTranslateX() {
        return mTranslateX;
    }

    public float getTranslateY() {
        return mTranslateY;
    }

    public float getScaleFactor() {
        return mScale;
    }

    public float getRotationAngle() {
        return mAngle;
    }

    public int getVideoWidth() {
        return mVideoWidth;
    }

    public int getVideoHeight() {
        return mVideoHeight;
    }

    public void requestRender() {
        mGLSurfaceView.requestRender();
    }

    /**
     * Runs the runnable on the GL thread, where the GL calls in release must happen.
     */
    public void glQueueEvent(Runnable runnable) {
        mGLSurfaceView.queueEvent(runnable);
    }

    public void setVideoProcessor(VideoProcessor videoProcessor) {
        this.videoProcessor = videoProcessor;
    }

    /**
     * onDrawFrame is called on the GL thread after each frame is latched. Returning a positive 2D
     * texture id replaces the video texture for that draw.
     */
    public interface OnRendererEventListener {
        int onDrawFrame(int textureId, int textureWidth, int textureHeight, long timeStamp);
        void onSurfaceCreated();
        void onSurfaceChanged(int viewWidth, int viewHeight, int textureWidth, int textureHeight, int textureRotation);
        void onSurfaceDestroy();
    }
}
