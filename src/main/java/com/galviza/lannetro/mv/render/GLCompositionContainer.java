/*
 * Renders one frame of a Lottie-based movie template into framebuffers. The constructor reads the
 * template folder's sourceInfo.json and data.json and derives frame count, frame rate, layer size
 * and the cover frame. onInitParameters then builds the background, layer and foreground
 * components and configures them from the texture entries. processTexture passes each frame
 * through those three components in order and, on the cover frame, reads the result back as a
 * Bitmap for the FrameCallback. The listener and frame callback must be set before the calls that
 * use them.
 */
package com.galviza.lannetro.mv.render;

import android.content.Context;
import android.graphics.Bitmap;
import android.opengl.Matrix;
import android.util.Log;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieCompositionFactory;
import com.galviza.lannetro.mv.cache.FrameBuffer;
import com.galviza.lannetro.mv.cache.FramebufferCache;
import com.galviza.lannetro.mv.component.GLBackgroundComponent;
import com.galviza.lannetro.mv.component.GLForegroundComponent;
import com.galviza.lannetro.mv.component.GLLayerComponent;
import com.galviza.lannetro.mv.component.GLMultiColorComponent;
import com.galviza.lannetro.mv.component.GLTextureComponent;
import com.galviza.lannetro.mv.component.OnMovieStateListener;
import com.galviza.lannetro.effect.log.LogHelper;
import com.galviza.lannetro.mv.model.OutputExtension;
import com.galviza.lannetro.mv.model.SourceInfo;
import com.galviza.lannetro.mv.model.TextureInfo;
import com.galviza.lannetro.mv.utils.Convert;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;
import com.galviza.lannetro.tool.utils.BitmapUtil;
import com.galviza.lannetro.tool.utils.Rotation;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.nio.ByteBuffer;
import java.util.List;

import com.airbnb.lottie.utils.Utils;

public class GLCompositionContainer {

    private static final String TAG = "GLCompositionContainer";
    private final Context mContext;
    private final String mFolder;
    private List<String> mBitmaps;

    /**
     * Set to identity in the constructor and passed unchanged to every component.
     */
    private final float[] mMvpMatrix = new float[16];
    private LottieComposition mLottieComposition;
    private SourceInfo mSourceInfo;
    private int mVideoWidth;
    private int mVideoHeight;
    private int mLayerWidth;
    private int mLayerHeight;
    private int mTotalVideoFrames;
    private int mFrameRate;
    private OnMovieStateListener mListener = null;
    private FrameCallback mFrameCallback;
    private GLLayerComponent mGLLayerComponent;
    private GLTextureComponent mGLTextureComponent;
    private GLMultiColorComponent mMultiColorComponent;
    private GLForegroundComponent mForegroundComponent;
    private GLBackgroundComponent mBackgroundComponent;
    /**
     * 封面帧编号
     */
    private int mTitleFrame;

    /**
     * Parses the template eagerly, so missing files fail here; no GL components exist until
     * onInitParameters runs.
     */
    public GLCompositionContainer(Context context, String folder, List<String> images)
        throws FileNotFoundException {
        mContext = context;
        mFolder = folder;
        mBitmaps = images;
        onInitLottieComposition(mFolder);

        Matrix.setIdentityM(mMvpMatrix, 0);
    }

    /**
     * Reports every frame index to the callback before that frame is drawn.
     */
    private void getFirstFrameState(int indexFrame) {
        if (mFrameCallback != null) {
            mFrameCallback.isFirstFrameFinish(indexFrame);
        }
    }

    /**
     * The folder is joined to file names with no separator added, so it must end with one, e.g.
     * "/sdcard/mv/" gives "/sdcard/mv/data.json". The folder also serves as the Lottie cache key.
     */
    private void onInitLottieComposition(String folder) throws FileNotFoundException {
        LogHelper.i(TAG, "folder = " + folder);
        mSourceInfo = Convert.fromJson(new FileReader(folder + "sourceInfo.json"), SourceInfo.class);
        mLottieComposition = LottieCompositionFactory.fromJsonInputStreamSync(new FileInputStream(folder + "data.json"), folder).getValue();
        // Duration is rounded to a whole frame count, e.g. 149.6 frames becomes 150.
        mTotalVideoFrames = Math.round(mLottieComposition.getDurationFrames());
        LogHelper.i(TAG, "total video frame:" + mTotalVideoFrames);
        // Lottie stores bounds multiplied by its dp scale, so dividing restores the template's own
        // size, e.g. bounds 1440 wide at scale 2 gives 720.
        mLayerWidth = (int) ((mLottieComposition.getBounds().right - mLottieComposition.getBounds().left) / Utils.dpScale());
        mLayerHeight = (int) ((mLottieComposition.getBounds().bottom - mLottieComposition.getBounds().top) / Utils.dpScale());
        mFrameRate = Math.round(mLottieComposition.getFrameRate());
        LogHelper.i(TAG, "layer width = "+ mLayerWidth + ", layer height = " + mLayerHeight);
        // Without an output extension the cover frame stays 0, so the first frame is captured.
        if (mSourceInfo != null) {
            OutputExtension outputExtension = mSourceInfo.outputExtension;
            if (outputExtension != null) {
                mTitleFrame = outputExtension.previewFrame;
                LogHelper.i(TAG, "title frame:" + mTitleFrame);
            }
        }
    }

    /**
     * The texture and multi-color components are built first because the layer component takes
     * them; the listener is read now, so it has to be set before this runs.
     */
    private void onInitRenderComponent() {
        mBackgroundComponent = new GLBackgroundComponent();
        mForegroundComponent = new GLForegroundComponent();
        mMultiColorComponent = new GLMultiColorComponent();
        mGLTextureComponent = new GLTextureComponent(mFolder, mSourceInfo);
        mGLLayerComponent = new GLLayerComponent.Builder(mContext).setLottieComposition(mLottieComposition)
            .setVideoFrame(mTotalVideoFrames)
            .setGLTextureComponent(mGLTextureComponent)
            .setGLMultiColorComponent(mMultiColorComponent)
            .setImageResource(mBitmaps)
            .setMovieStateListener(mListener)
            .build();
    }

    /**
     * Runs only with a callback set, on the frame equal to mTitleFrame. It draws the texture
     * offscreen through a 180-degree rotation plus a flip, reads the pixels and turns them into a
     * Bitmap. A temporary program is created and released on each capture, so the caller must have
     * the GL context current.
     */
    private void savePictureWithTextureId(FrameBuffer frameBuffer, int indexFrame, int layerWidth, int layerHeight) {
        if (mFrameCallback != null) {
            if (indexFrame == mTitleFrame && frameBuffer != null) {
                LogHelper.d(TAG, "read pixel for output extension");
                ProgramTexture2d mCopyTexture2d = new ProgramTexture2d();
                float[] transformMatrix = new float[16];
                Matrix.setIdentityM(transformMatrix, 0);
                GlUtil.rotate(transformMatrix, Rotation.ROTATION_180.asInt());
                GlUtil.flip(transformMatrix, true, false);
                int textureId = frameBuffer.getTextureId();
                int texOff = mCopyTexture2d.drawFrameOffScreen(textureId, layerWidth, layerHeight, transformMatrix);
                ByteBuffer bufferBitmap = GlUtil.readPixelsBuffer(texOff, layerWidth, layerHeight);
                mCopyTexture2d.release();
                Bitmap bitmap = BitmapUtil.getBitmapFromBuffer(bufferBitmap, layerWidth, layerHeight);
                mFrameCallback.onFrameCallback(bitmap);
                LogHelper.d(TAG, "read pixel is ok");
            }
        }
    }

    /**
     * Replaces the constructor's image list, creates the components, configures them from the
     * texture entries with the video size, and then sizes the layer component to the layer
     * dimensions. Always returns true.
     */
    public boolean onInitParameters(List<String> images, int width, int height) {
        mBitmaps = images;
        mVideoWidth = width;
        mVideoHeight = height;
        onInitRenderComponent();
        onInitParameters();
        mGLLayerComponent.onInitParameters(mLayerWidth, mLayerHeight);
        return true;
    }

    /**
     * Each stage takes the previous stage's output and the original input, so the order
     * background, layer, foreground sets the draw order. Requires onInitParameters to have run,
     * since the components are used without null checks.
     */
    public FrameBuffer processTexture(FramebufferCache framebufferCache, FrameBuffer inputTexture, int indexFrame) {
        getFirstFrameState(indexFrame);
        FrameBuffer outputTexture = mBackgroundComponent.processTexture(framebufferCache,
            inputTexture,
            mLayerWidth,
            mLayerHeight,
            mMvpMatrix);
        outputTexture = mGLLayerComponent.processTexture(framebufferCache,
            indexFrame,
            inputTexture,
            outputTexture,
            mLayerWidth,
            mLayerHeight,
            mMvpMatrix);
        outputTexture = mForegroundComponent.processTexture(framebufferCache,
            inputTexture,
            outputTexture,
            mLayerWidth,
            mLayerHeight,
            mMvpMatrix);

        savePictureWithTextureId(outputTexture, indexFrame, mLayerWidth, mLayerHeight);
        return outputTexture;
    }

    /**
     * Each component is null-checked, so calling this before setup or twice does nothing extra;
     * processTexture must not run after it.
     */
    public void release() {
        Log.e(TAG, "###########release: GLCompositionContainer");
        if (mBackgroundComponent != null) {
            mBackgroundComponent.release();
            mBackgroundComponent = null;
        }
        if (mForegroundComponent != null) {
            mForegroundComponent.release();
            mForegroundComponent = null;
        }
        if (mMultiColorComponent != null) {
            mMultiColorComponent.release();
            mMultiColorComponent = null;
        }

        if (mGLTextureComponent != null) {
            mGLTextureComponent.release();
            mGLTextureComponent = null;
        }

        if (mGLLayerComponent != null) {
            mGLLayerComponent.release();
            mGLLayerComponent = null;
        }
    }

    /**
     * String.matches needs the whole name to match, so "gs_3" is single-group, "gs_m3" is
     * multi-group, and "gs_12" or any unknown name is skipped. Parameters use the video size, not
     * the layer size.
     */
    private void onInitParameters() {
        List<TextureInfo> textureInfoList = mSourceInfo.textureInfos;
        if (textureInfoList == null || textureInfoList.isEmpty()) {
            LogHelper.e(TAG, "TextureInfoList is null or empty");
            return;
        }
        for (TextureInfo textureInfo : textureInfoList) {
            String textureName = textureInfo.name;
            if ("bg".equals(textureName)) {
                mBackgroundComponent.setParameters(textureInfo, mVideoWidth, mVideoHeight);
            } else if ("overlay".equals(textureName)) {
                mForegroundComponent.setParameters(textureInfo, mVideoWidth, mVideoHeight);
            } else if ("overlay_alpha".equals(textureName)) {
                mForegroundComponent.setAlphaParameters(textureInfo, mVideoWidth, mVideoHeight);
            } else if (textureName.matches("gs_[0-9]")) {
                //单组多色
                mMultiColorComponent.setParameters(textureInfo, mVideoWidth, mVideoHeight);
            } else if (textureName.matches("gs_m[0-9]")) {
                //多组多色
                mMultiColorComponent.setMultiParameters(textureInfo, mVideoWidth, mVideoHeight);
            }
        }

    }

    public int getFrameRate() {
        return mFrameRate;
    }

    public int getLayerHeight() {
        return mLayerHeight;
    }

    public int getLayerWidth() {
        return mLayerWidth;
    }

    public int getTotalFrame() {
        return mTotalVideoFrames;
    }

    public void setFrameCallback(FrameCallback frameCallback) {
        mFrameCallback = frameCallback;
    }

    /**
     * Only takes effect if set before onInitParameters, where the layer component reads it.
     */
    public void setMovieStateListener(OnMovieStateListener listener) {
        mListener = listener;
    }
}
