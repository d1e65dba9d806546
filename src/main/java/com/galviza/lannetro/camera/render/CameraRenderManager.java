package com.galviza.lannetro.camera.render;

import android.opengl.Matrix;

import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.opengl.ProgramTextureOES;
import com.galviza.lannetro.tool.utils.Rotation;
import com.galviza.lannetro.tool.utils.TextureRotationUtil;

/**
 * Holds four texture programs. They are created by init() and released by destroy(); until init(),
 * the process methods return -2 and the others return without drawing.
 */
public class CameraRenderManager {

    private static final String TAG = "CameraProgramManager";

    private ProgramTextureOES mProgramTextureOES;

    private ProgramTexture2d mProgramTexture2d;

    private ProgramTexture2d mProgramTextureScissor;

    private ProgramTexture2d mProgramTextureEncode;

    private final float[] mOesMatrix = new float[16];

    private final float[] mScissorMatrix = new float[16];

    private boolean mIsInitialized;


    public CameraRenderManager() {
        // Built once here and never reset, so it survives destroy()/init() cycles. Rotation is
        // applied before the flip.
        Matrix.setIdentityM(mScissorMatrix, 0);
        //-------------start-------------
        // Determine the orientation of the UI View
        //
        // In some situations, we may see an image up side down.
        //
        // Do a rotation here to correct it.
        //
        // A flip is also needed, because we just inverted the output of Y axis
        GlUtil.rotate(mScissorMatrix, Rotation.ROTATION_180.asInt());
        GlUtil.flip(mScissorMatrix, true, false);
        //--------------end---------------
    }

    /**
     * Initialize the program
     *
     */
    public void init(int rotation, boolean flip) {
        // Programs are created only on the first init() after construction or destroy(). Later
        // calls just recompute the OES matrix, so init() can be called again when the camera
        // rotation changes.
        if (!mIsInitialized) {
            LogHelper.d(TAG, "init camera program");
            mProgramTextureOES = new ProgramTextureOES();
            mProgramTexture2d = new ProgramTexture2d();
            mProgramTextureScissor = new ProgramTexture2d();
            mProgramTextureEncode = new ProgramTexture2d();
        }
        calculateMatrix(rotation, flip);
        mIsInitialized = true;
    }

    /**
     * Determine the orientation of the texture
     * <p>
     * In some situations, we may see an image up side down, So do a rotation.
     * <p>
     * This method will be invoked when camera rotation state is changed.
     *
     * @param rotation int value, must be one of 0, 90, 180, -90
     * @param flip     true if need a flip
     */
    private void calculateMatrix(int rotation, boolean flip) {
        // Reset to identity first so repeated calls don't stack rotations. The flip comes before
        // the rotation by -rotation.
        Matrix.setIdentityM(mOesMatrix, 0);
        //------------------start-----------------
        // Determine the orientation of the texture
        //
        // In some situations, we may see an image up side down.
        //
        // Do a rotation here to correct it.
        //
        // A flip is also needed, because we just inverted the output of Y axis by SurfaceTexture
        GlUtil.flip(mOesMatrix, flip, true);
        GlUtil.rotate(mOesMatrix, -rotation);
        //---------------------end-----------------
    }


    /**
     * adjust the texture mapping, to fix the mirror symmetry
     *
     * calculate the origin image coordinates
     * @param rotationDegrees 0, 90, 180, 270
     */
    private void adjustTextureBuffer(int rotationDegrees, boolean flipHorizontal, boolean flipVertical) {
        LogHelper.i(TAG, "adjust Texture Buffer");
        //----------------start-----------------
        // adjust the texture buffer, to point to the correct position of the origin frame
        //
        // we get a flipped image from SurfaceTexture#attachToGLContext
        float[] textureBuffer = TextureRotationUtil.getRotation(rotationDegrees, flipHorizontal, flipVertical);
        // Needs init() to have run, since mProgramTextureOES is null before that.
        mProgramTextureOES.updateTexCoordArray(textureBuffer);
        //---------------------end-----------------
    }


    /**
     * 按中心点 缩放旋转
     */
    public void calculateVertexBuffer(int viewWidth, int viewHeight, int outputWidth, int outputHeight) {
        // Before init() the vertex buffer is neither applied nor stored, so the call must be
        // repeated after init().
        if(!mIsInitialized) return;
        LogHelper.i(TAG, "calculate Vertex Buffer");
        //----------------start-----------------
        // calculate the vertex buffer
        float[] vertexBuffer = GlUtil.calcVertex(viewWidth, viewHeight, outputWidth, outputHeight);
        if(mProgramTexture2d != null) {
            mProgramTexture2d.updateVertexArray(vertexBuffer);
        }
        //---------------------end-----------------
    }

    /**
     * 按中心点 缩放旋转
     */
    public void calculateScissorVertexBuffer(int viewWidth, int viewHeight, int outputWidth, int outputHeight) {
        if(!mIsInitialized) return;
        LogHelper.i(TAG, "calculate Scissor Vertex Buffer");
        //----------------start-----------------
        // calculate the vertex buffer
        float[] vertexBuffer = GlUtil.calcVertex(viewWidth, viewHeight, outputWidth, outputHeight);
        if(mProgramTextureScissor != null) {
            mProgramTextureScissor.updateVertexArray(vertexBuffer);
        }
        //---------------------end-----------------
    }

    public int preProcess(int oesTexId, int scissorWidth, int scissorHeight, int surfaceWidth, int surfaceHeight) {
        // -2 is not a texture id; callers must check for it before using the result.
        if (!mIsInitialized) return 0 - 2;
        // Two passes: the OES frame is drawn to a 2D texture at scissor size, and that texture is
        // drawn again at surface size with the fixed scissor matrix.
        int texture = mProgramTextureOES.drawFrameOffScreen(oesTexId, scissorWidth, scissorHeight, mOesMatrix);

        return mProgramTextureScissor.drawFrameOffScreen(texture, surfaceWidth, surfaceHeight, mScissorMatrix);
    }

    /**
     * Need to be invoked on an OpenGL ES context thread.
     */
    public int processScissor(int texId, int surfaceWidth, int surfaceHeight) {
        if (!mIsInitialized) return 0 - 2;
        return mProgramTextureScissor.drawFrameOffScreen(texId, surfaceWidth, surfaceHeight, mScissorMatrix);
    }

    public int processScissor(int texId, int surfaceWidth, int surfaceHeight, float[] matrix) {
        if (!mIsInitialized) return 0 - 2;
        // Same as above, but with the caller's matrix in place of mScissorMatrix.
        return mProgramTextureScissor.drawFrameOffScreen(texId, surfaceWidth, surfaceHeight, matrix);
    }

    /**
     * Need to be invoked on an OpenGL ES context thread.
     */
    public int processEncode(int texId, int outputWidth, int outputHeight) {
        if (!mIsInitialized) return 0 - 2;
        // The encode pass reuses the fixed scissor matrix.
        return mProgramTextureEncode.drawFrameOffScreen(texId, outputWidth, outputHeight, mScissorMatrix);
    }

    /**
     * render the camera frame
     */
    public void onDrawFrame(int textureId, int outputWidth, int outputHeight, float[] matrix) {
        if (!mIsInitialized) return;
        mProgramTexture2d.drawFrameOnScreen(textureId, outputWidth, outputHeight, matrix);
    }


    /**
     * Null checks make repeated calls do nothing beyond logging. A later init() creates new
     * programs.
     */
    public final void destroy() {
        if (mProgramTextureOES != null) {
            mProgramTextureOES.release();
            mProgramTextureOES = null;
        }
        if (mProgramTexture2d != null) {
            mProgramTexture2d.release();
            mProgramTexture2d = null;
        }
        if (mProgramTextureScissor != null) {
            mProgramTextureScissor.release();
            mProgramTextureScissor = null;
        }
        if (mProgramTextureEncode != null) {
            mProgramTextureEncode.release();
            mProgramTextureEncode = null;
        }
        mIsInitialized = false;
        LogHelper.i(TAG, "destroy");
    }
}
