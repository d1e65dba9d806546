/*
 * Wraps an OpenGL photo-editing pipeline behind a GLSurfaceView: the source bitmap becomes a
 * texture, an EffectManager layers stickers, filters and storyboard effects on it, and
 * ProgramTexture2d draws the result both to the screen and to an offscreen texture. onCreated,
 * onSurfaceChanged and onDraw run on the render thread, and the public editing methods post their
 * work to that thread through runOnGLThread before requesting a redraw. Saving reads the offscreen
 * texture back into a Bitmap in savePhoto, and getPhotoForBitmap waits for that by polling the
 * shared photoResult field. The source bitmap, result bitmap and sticker id are static, so every
 * instance shares them.
 */
package com.galviza.lannetro.photoeditor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;
import android.util.Log;

import com.galviza.lannetro.process.core.EffectManager;
import com.galviza.lannetro.tool.opengl.GlUtil;
import com.galviza.lannetro.tool.opengl.ProgramTexture2d;

import java.io.FileInputStream;
import java.nio.ByteBuffer;

public class PhotoEditor implements PhotoControl {
    private static final String TAG = "PhotoEditor";

    //程序中记录的显示窗口的尺寸
    private int mWindowWidth;
    private int mWindowHeight;
    //程序中记录的当前预览的贴图Id
    private int mPhotoTextureId = -1;
    /**
     * Texture produced by the last offscreen draw in onDraw; it stays -1 until a frame has been
     * drawn, and readBitmap refuses to read while it is -1.
     */
    private int mPhotoTextureIdOut = -1;
    //程序中记录的当前照片的尺寸
    private int mPhotoWidth, mPhotoHeight;
    /**
     * Size of the photo as loaded, kept so restorePhotoSize can undo setPhotoSize, which
     * overwrites mPhotoWidth and mPhotoHeight.
     */
    private int mPhotoWidthS, mPhotoHeightS;
    //屏幕显示与离屏绘制使用的MVP矩阵
    private float[] mMvpMatrix = new float[16];
    /**
     * Set to identity in onCreated, so the offscreen draw renders at the photo's own size without
     * the window fitting applied by mMvpMatrix.
     */
    private float[] mvpR = new float[16];
    private static Bitmap bitmap;
    /**
     * Volatile because savePhoto's task writes it on the GL thread while getPhotoForBitmap polls
     * it on the caller's thread.
     */
    private static volatile Bitmap photoResult;
    /**
     * Id of the most recently added sticker; -1 means none has been added or it was removed.
     */
    private static int bitMapId = -1;
    protected Context mContext;
    private Object object = null;
    private static boolean finish = false;
    protected GLSurfaceView mGLSurfaceView;
    private BitmapStatuListener bitmapStatuListener;
    private final EffectManager mEffectManager;
    private ProgramTexture2d mProgramTexture2d;


    /**
     * Collects the constructor arguments; build hands over the builder itself, so any field left
     * unset reaches the editor as null.
     */
    public static class Builder {
        public Context context = null;
        public GLSurfaceView glSurfaceView = null;
        public Bitmap bitmap = null;
        public String photoPath = null;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setPhotoBitmap(Bitmap bitmap) {
            this.bitmap = bitmap;
            return this;
        }

        public Builder setGLSurfaceView(GLSurfaceView glSurfaceView) {
            this.glSurfaceView = glSurfaceView;
            return this;
        }

        public PhotoEditor build() {
            return new PhotoEditor(this);
        }
    }

    public PhotoEditor(Builder builder) {
        bitmap = builder.bitmap;
        // A null bitmap is only logged; onCreated later returns early and no photo texture is
        // created.
        if (bitmap == null) {
            Log.e(TAG, "PhotoEditor: photo bitmap is null");
        }
        mEffectManager = new EffectManager();
        this.mContext = builder.context;
        this.mGLSurfaceView = builder.glSurfaceView;
    }

    /**
     * Any exception, including a missing file, is logged and yields null, and decodeStream also
     * returns null for data it cannot decode.
     */
    private Bitmap loadBitmap(String path) {
        Bitmap bitmapResult = null;
        try {
            try (FileInputStream inputStream = new FileInputStream(path)) {
                bitmapResult = BitmapFactory.decodeStream(inputStream, null, null);
            }
        } catch (Exception e) {
            Log.e(TAG, "loadBitmap file exception:", e);
            return bitmapResult;
        }
        return bitmapResult;
    }

    public interface BitmapSaveListener {
        void saveBitmapDebug(Bitmap bitmap);
    }

    public interface BitmapStatuListener {
        void getBitmapResult(Bitmap bitmap);
    }

    /**
     * Must run on the GL thread. The pixels are flipped with a (1, -1) scale because GL rows start
     * at the bottom while Bitmap rows start at the top; the unflipped copy is recycled and the
     * caller owns the returned bitmap.
     */
    private Bitmap readBitmap() {
        if (mPhotoTextureIdOut != -1 && mPhotoWidth != 0 && mPhotoHeight != 0) {
            ByteBuffer byteBuffer = GlUtil.readPixelsBuffer(mPhotoTextureIdOut, mPhotoWidth, mPhotoHeight);
            final Bitmap mBitmap = Bitmap.createBitmap(mPhotoWidth, mPhotoHeight, Bitmap.Config.ARGB_8888);
            mBitmap.copyPixelsFromBuffer(byteBuffer);
            Matrix matrix = new Matrix();
            matrix.postScale(1, -1);
            Bitmap bitmapOut = Bitmap.createBitmap(mBitmap, 0, 0, mBitmap.getWidth(), mBitmap.getHeight(), matrix, false);
            mBitmap.recycle();
            return bitmapOut;
        } else {
            Log.e(TAG, "readBitmap photo is erro! ");
            return null;
        }
    }

    /**
     * 获取最终图片的Bitmap
     */
    @Override
    public void getPhotoForBitmap(BitmapStatuListener listener) {
        long start = SystemClock.uptimeMillis();
        long duration;
        // Spins without sleeping for up to 800 ms until savePhoto's task stores a result; after a
        // timeout the listener still gets photoResult, which can be null. Called on the GL thread
        // it would block the queued save task.
        while (!getSaveState()) {
            duration = SystemClock.uptimeMillis() - start;
            if (duration > 800) {
                Log.e(TAG, "savePhoto:  save photo over time:" + duration);
                break;
            }
        }
        // With a null listener the result is kept rather than cleared.
        if (listener != null) {
            listener.getBitmapResult(photoResult);
            // Clears the result once it has been handed over to the listener.
            photoResult = null;
        }
    }

    /**
     * 根据屏幕裁切图的大小进行的坐标的转化
     *
     * @param x                点击在屏幕的x坐标最左上角（0，0）开始
     * @param y                点击在屏幕的y坐标最左上角（0，0）开始
     * @param w                贴UI的宽度
     * @param h                贴UI的高度
     * @param mV               当前裁切状态下屏幕的宽度
     * @param viewHeightFinal  当前裁切状态下屏幕的高度
     * @param mP               当前裁切状态下图片的宽度
     * @param mPHeightFinal    当前裁切状态下图片的高度
     * @return float [] 根据当前编辑状态下裁切画面的左上角（0，0）开始 n[0],n[1]取值为0-1之间
     */
    @Override
    public float[] getRealPosition(int x, int y, int w, int h, int mV, int viewHeightFinal, int mP, int mPHeightFinal) {
        // Out-of-range arguments are only logged; the computation below still runs with them.
        if (x < 0 || y < 0 || w < 0 || h < 0 || mV <= 0 || viewHeightFinal <= 0 || mP <= 0 || mPHeightFinal <= 0) {
            Log.e(TAG, "getRealPosition parameter erro! ");
        }
        float[] posion = {0f, 0f};
        // Comparing aspect ratios picks the fit: when the view is relatively narrower than the
        // image, the image fills the width with bars above and below, otherwise it fills the
        // height with bars at the sides.
        float mv = ((float) mV / viewHeightFinal);
        float mp = ((float) mP / mPHeightFinal);
        if (mv < mp) {
            // Example: view 1080x1920, image 4000x3000 gives imagH = 810 and dh = 555; x=500,
            // y=900, w=h=100 yields (550/1080 ≈ 0.509, 395/810 ≈ 0.488), using the centre of the
            // UI element.
            int imagH = (mV * mPHeightFinal) / mP;
            int dh = (viewHeightFinal - imagH) / 2;
            posion[0] = (float) (w / 2 + x) / (float) mV;
            posion[1] = (float) (h / 2 + y - dh) / (float) (imagH);
        } else {
            // Here imagH holds the displayed image width and dw the side bar width. Example: view
            // 1000x500, image 1000x1000 gives imagH = 500, dw = 250; x=300, y=100, w=h=0 yields
            // (0.1, 0.2).
            int imagH = (viewHeightFinal * mP) / mPHeightFinal;
            int dw = (mV - imagH) / 2;
            posion[0] = (float) (w / 2 + x - dw) / (float) (imagH);
            posion[1] = (float) (h / 2 + y) / (float) (viewHeightFinal);
        }
        return posion;
    }

    /**
     * 获取贴图的ID
     */
    @Override
    public int getStickerId() {
        // Because stickers are added in queued tasks, the id changes only after the task from
        // loadSticker or loadStickerBitmap has run.
        if (bitMapId == -1) {
            Log.e(TAG, "getStickerId is  invalid !");
        }
        return bitMapId;
    }

    /**
     * 初始化配置
     */
    @Override
    public void onCreated() {
        // The program and effects are set up before the null check, so with no bitmap onDraw still
        // works but draws from texture id -1.
        mProgramTexture2d = new ProgramTexture2d();
        mEffectManager.onInitEffect();
        android.opengl.Matrix.setIdentityM(mvpR, 0);
        //创建贴图
        if (null == bitmap) {
            Log.e(TAG, "GLSurfaceView onCreated bitmap is null!");
            return;
        }
        // The size is recorded both as the working size and as the original size, and the bitmap
        // is recycled after upload, so it cannot be uploaded again.
        mPhotoTextureId = GlUtil.createImageTexture(bitmap);
        mPhotoWidth = bitmap.getWidth();
        mPhotoHeight = bitmap.getHeight();
        mPhotoWidthS = mPhotoWidth;
        mPhotoHeightS = mPhotoHeight;
        bitmap.recycle();

    }

    /**
     * 更新画面在渲染线程中执行
     */
    @Override
    public void onDraw() {
        GLES20.glClearColor(0, 0, 0, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        //最开始的贴图
        int textureN = mPhotoTextureId;
        if (mEffectManager != null) {
            //渲染所有素材并返回贴图ID
            int textureRender = mEffectManager.onDrawFrame(textureN, mPhotoWidth, mPhotoHeight);
            //对贴图进行处理，并返回操作后的贴图
            int textureProcess = mEffectManager.onProcessTexture(textureRender, mPhotoWidth, mPhotoHeight);
            mProgramTexture2d.drawFrameOnScreen(textureProcess, mWindowWidth, mWindowHeight, mMvpMatrix);
            //保存经过处理的贴图，用于保存
            mPhotoTextureIdOut = mProgramTexture2d.drawFrameOffScreen(textureProcess, mPhotoWidth, mPhotoHeight, mvpR);
        }

    }

    /**
     * 界面进行修改
     *
     * @param width  显示窗口的最终宽度
     * @param height 显示窗口的最终高度
     */
    @Override
    public void onSurfaceChanged(int width, int height) {
        // Recomputes the on-screen matrix so the photo fits inside the window keeping its aspect;
        // before onCreated the photo size is still 0.
        mWindowWidth = width;
        mWindowHeight = height;
        GLES20.glViewport(0, 0, mWindowWidth, mWindowHeight);
        mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth,
                mWindowHeight,
                mPhotoWidth,
                mPhotoHeight);
    }

    /**
     * Without a GLSurfaceView the runnable is dropped, so every editing method below then does
     * nothing.
     */
    protected void runOnGLThread(Runnable runnable) {
        if (mGLSurfaceView != null) {
            mGLSurfaceView.queueEvent(runnable);
        }
    }


    /**
     * 更新照片，重新载入一张照片
     */
    @Override
    public void updatePhoto(final Bitmap bitmap) {
        if (bitmap != null) {
            // Runs on the GL thread because deleting and creating textures needs the GL context.
            // The original size is reset so restorePhotoSize returns to this photo, and the bitmap
            // is recycled, so the caller must not use it afterwards.
            runOnGLThread(() -> {
                if (mEffectManager != null && mGLSurfaceView != null) {
                    PhotoEditor.bitmap = bitmap;
                    mPhotoWidth = bitmap.getWidth();
                    mPhotoHeight = bitmap.getHeight();
                    if (mPhotoTextureId != -1) {
                        GLES20.glDeleteTextures(1, new int[]{mPhotoTextureId}, 0);
                    }
                    mPhotoTextureId = GlUtil.createImageTexture(bitmap);
                    mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth,
                            mWindowHeight,
                            mPhotoWidth,
                            mPhotoHeight);
                    mPhotoWidthS = mPhotoWidth;
                    mPhotoHeightS = mPhotoHeight;
                    bitmap.recycle();
                    mGLSurfaceView.requestRender();

                }
            });
        } else {
            Log.e(TAG, "updatePhoto: bitmap is null!");
        }
    }

    @Override
    public void updateFilterIntensity(float intensity) {
        // Forwards the intensity to EffectManager on the GL thread and redraws.
        runOnGLThread(() -> {
            if (mEffectManager != null && mGLSurfaceView != null) {
                mEffectManager.updateFilterIntensity(intensity);
                mGLSurfaceView.requestRender();
            }
        });
    }

    private boolean getSaveState() {
        // A failed readBitmap leaves photoResult null, so getPhotoForBitmap then waits until its
        // timeout.
        return photoResult != null;
    }

    /**
     * 加载贴纸
     *
     * @param path 贴纸本地地址
     * @param x    进行中心点放置的横坐标
     * @param y    进行中心点放置的纵坐标
     */

    @Override
    public void loadSticker(final String path, final float x, final float y, final float ratioX, final float ratioY, final float rotateZ) {
        // The file is decoded on the GL thread and the returned effect id becomes bitMapId before
        // position, scale, rotation and visibility are applied; when decoding fails, null is
        // passed to addEffect.
        runOnGLThread(() -> {
            Bitmap markBitmap;
            if (mEffectManager != null && mGLSurfaceView != null) {
                markBitmap = loadBitmap(path);
                bitMapId = mEffectManager.addEffect(markBitmap);
                mEffectManager.setEffectCenterPosition(bitMapId, x, y);
                mEffectManager.setEffectScaleRatio(bitMapId, ratioX, ratioY);
                mEffectManager.setEffectRotation(bitMapId, rotateZ);
                mEffectManager.setEffectVisibility(bitMapId, true);
                mGLSurfaceView.requestRender();
                if (markBitmap != null) {
                    markBitmap.recycle();
                }

            }
        });
    }

    @Override
    public void loadStickerBitmap(final Bitmap bitmap, final float x, final float y, final float ratioX, final float ratioY, final float rotateZ) {
        // Same sequence as loadSticker using the caller's bitmap, which is recycled after setup,
        // so the caller must not use it once the task has run.
        runOnGLThread(() -> {
            if (mEffectManager != null && mGLSurfaceView != null) {
                bitMapId = mEffectManager.addEffect(bitmap);
                mEffectManager.setEffectCenterPosition(bitMapId, x, y);
                mEffectManager.setEffectScaleRatio(bitMapId, ratioX, ratioY);
                mEffectManager.setEffectRotation(bitMapId, rotateZ);
                mEffectManager.setEffectVisibility(bitMapId, true);
                mGLSurfaceView.requestRender();
                if (bitmap != null) {
                    bitmap.recycle();
                }

            }
        });
    }

    /**
     * 移除一个贴纸
     *
     * @param stickerId 贴纸的Id
     */
    @Override
    public void removeSticker(final int stickerId) {
        runOnGLThread(() -> {
            // The removal runs for any valid stickerId. It resets the recorded id to -1 only
            // when that id is the one removed.
            if (mEffectManager != null && mGLSurfaceView != null && stickerId != -1) {
                mEffectManager.removeEffect(stickerId);
                mGLSurfaceView.requestRender();
                if (stickerId == bitMapId) {
                    bitMapId = -1;
                }
            }
        });
    }

    /**
     * 恢复照片原始尺寸
     */
    @Override
    public void restorePhotoSize() {
        // The vertex array is rebuilt with display size equal to the original size, and the
        // working size is restored, so onDraw and readBitmap use the original resolution again.
        runOnGLThread(() -> {
            if (mEffectManager != null && mGLSurfaceView != null) {
                float[] vertexArraySurface = GlUtil.calcVertex(mPhotoWidthS, mPhotoHeightS, mPhotoWidthS, mPhotoHeightS);
                mProgramTexture2d.updateVertexArray(vertexArraySurface);
                mPhotoWidth = mPhotoWidthS;
                mPhotoHeight = mPhotoHeightS;
                mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth,
                        mWindowHeight,
                        mPhotoWidth,
                        mPhotoHeight);
                mGLSurfaceView.requestRender();
            }
        });
    }

    /**
     * 保存照片
     */
    @Override
    public void savePhoto() {
        // Cleared before queueing so getPhotoForBitmap waits for this save instead of returning an
        // older bitmap; the task draws a frame itself so the offscreen texture reflects the
        // current edits before readback.
        photoResult = null;
        runOnGLThread(() -> {
            if (mGLSurfaceView != null) {
                onDraw();
                mGLSurfaceView.requestRender();
                photoResult = readBitmap();
            }
        });
    }

    /**
     * 设置滤镜
     */
    @Override
    public void setFilter(String filterPath) {
        runOnGLThread(() -> {
            if (mEffectManager != null && mGLSurfaceView != null) {
                // A redraw is requested only when EffectManager reports the filter was set.
                if (mEffectManager.setFilter(filterPath)) {
                    mGLSurfaceView.requestRender();
                } else {
                    Log.e(TAG, "setFilter result erro!");
                }
            }
        });

    }

    @Override
    public void setPhotoSize(final int displayWidth, final int displayHeight) {
        runOnGLThread(() -> {
            if (mEffectManager != null && mGLSurfaceView != null) {
                // calcVertex receives the new display size and the current working size before it
                // is overwritten, so repeated calls build on the previous size until
                // restorePhotoSize resets it.
                float[] vertexArraySurface = GlUtil.calcVertex(displayWidth, displayHeight, mPhotoWidth, mPhotoHeight);
                mProgramTexture2d.updateVertexArray(vertexArraySurface);
                mPhotoWidth = displayWidth;
                mPhotoHeight = displayHeight;
                mMvpMatrix = GlUtil.changeMVPMatrixInside(mWindowWidth,
                        mWindowHeight,
                        mPhotoWidth,
                        mPhotoHeight);
                mGLSurfaceView.requestRender();

            }
        });
    }

    @Override
    public void updateStoryboardProcess(final float process) {
        runOnGLThread(() -> {
            if (mEffectManager != null && mGLSurfaceView != null) {
                // Forwards the storyboard progress to EffectManager and redraws.
                mEffectManager.updateStoryboardProcess(process);
                mGLSurfaceView.requestRender();
            }
        });
    }

    @Override
    public void updateStoryboardIntensity(final float intensity, final float intensitySecond) {
        runOnGLThread(() -> {
            if (mEffectManager != null && mGLSurfaceView != null) {
                // Forwards both storyboard intensities to EffectManager and redraws.
                mEffectManager.updateStoryboardIntensity(intensity, intensitySecond);
                mGLSurfaceView.requestRender();
            }
        });
    }

    @Override
    public void setStoryboardFilter(final String filterPathFirst, final String filterPathSecond) {
        runOnGLThread(() ->

        {
            // Unlike setFilter, only mEffectManager is checked here.
            if (mEffectManager != null) {
                if (mEffectManager.setStoryboardFilter(filterPathFirst, filterPathSecond)) {
                    mGLSurfaceView.requestRender();
                } else {
                    Log.e(TAG, "setStoryboardFilter erro!");
                }
            }
        });
    }

    /**
     * Clears both storyboard filters by passing null for each path.
     */
    public void removeStoryboardFilter() {
        runOnGLThread(() ->

        {
            if (mEffectManager != null) {
                if (!mEffectManager.setStoryboardFilter(null, null)) {
                    mGLSurfaceView.requestRender();
                } else {
                    Log.e(TAG, "removeStoryboardFilter erro!");
                }
            }
        });
    }
}
