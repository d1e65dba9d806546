/*
 * Shows video frames through a TextureView and reports its Surface lifecycle to one
 * SurfaceListener. createAndAttach builds the view and sets the listener, which also routes the
 * TextureView callbacks to this class, then hands the view to RenderController. When
 * PlayerConfig.enabled is true, the first SurfaceTexture is kept and wrapped in a single Surface.
 * Later availability reattaches it with setSurfaceTexture, and destruction does not release it, so
 * observers keep receiving the same Surface across detach and reattach. Frame capture copies the
 * current texture content into a bitmap, which is either returned synchronously or written as JPEG
 * on a background thread.
 */
package com.snail.sdk.player.view.base

import logging.Logger2
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import com.snail.sdk.player.core.config.PlayerConfig
import media.callback.BitmapCallback
import media.callback.FileResultListener
import media.callback.SurfaceListener
import render.RenderController
import render.RenderView
import java.io.File
import java.io.FileNotFoundException
import java.io.FileOutputStream

/**
 * <pre>
 *     desc   : 支持硬件加速
 * </pre>
 */
class TnTextureView : TextureView, TextureView.SurfaceTextureListener, RenderView {

    /**
     * 硬件加速资源
     */
    private var surfaceTexture: SurfaceTexture? = null
    /**
     * The Surface passed to the listener. It is created in onSurfaceTextureAvailable, so every
     * other callback assumes that method has already run.
     */
    private var surface: Surface? = null

    /**
     * 监听外部的状态
     */
    var surfaceListener: SurfaceListener? = null
        set(value) {
            // Registers this view for TextureView callbacks. Until surfaceListener is assigned,
            // none of the onSurfaceTexture methods here are called.
            surfaceTextureListener = this
            field = value
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes)

    companion object {
        private const val TAG = "TnTextureView"

        fun createAndAttach(context: Context, renderContainer: ViewGroup, rotate: Float, surfaceListener: SurfaceListener): TnTextureView {
            // Removes any earlier render view from the container before the new one is attached.
            if (renderContainer.childCount > 0) {
                renderContainer.removeAllViews()
            }

            val textureView = TnTextureView(context)
            // The listener is set before attaching, so callback routing is in place before the
            // view is handed to RenderController.
            textureView.surfaceListener = surfaceListener
            textureView.rotation = rotate

            RenderController.attach(renderContainer, textureView)
            return textureView
        }

        // Runs on the thread started by saveFrame. An exception from capturing or saving is
        // reported as false with the same file; otherwise the listener gets true.
        private fun saveCover(textureView: TnTextureView, high: Boolean, file: File, listener: FileResultListener) {
            try {
                val bitmap = textureView.initCover(high)
                textureView.saveBitmap(bitmap, file)
                listener.onFileResult(true, file)
            } catch (e: Exception) {
                listener.onFileResult(false, file)
                e.printStackTrace()
            }
        }
    }

    override fun getRenderView(): View = this

    override fun setRenderTransform(transform: Matrix) {
        setTransform(transform)
    }

    override fun onSurfaceTextureAvailable(surface: SurfaceTexture, width: Int, height: Int) {
        Logger2.info(TAG, "onSurfaceTextureAvailable : surface=$surface , width=$width , height=$height")
        if (PlayerConfig.enabled) {
            Logger2.info(TAG, "硬件加速11")
            // On first availability the texture is kept and wrapped once. Later calls reuse both,
            // so the listener sees the same Surface object.
            if (surfaceTexture == null) {
                surfaceTexture = surface
                this.surface = Surface(surfaceTexture)
            } else {
                Logger2.info(TAG, "硬件加速22")
                // Puts the retained texture back on the view in place of the newly supplied one,
                // so the cached Surface stays valid.
                setSurfaceTexture(surfaceTexture!!)
            }
            surfaceListener?.onSurfaceAvailable(this.surface!!)
        } else {
            Logger2.info(TAG, "常规模式")
            //  常规模式
            this.surface = Surface(surface)
            surfaceListener?.onSurfaceAvailable(this.surface!!)
        }
    }

    override fun onSurfaceTextureSizeChanged(surface: SurfaceTexture, width: Int, height: Int) {
        Logger2.info(TAG, "onSurfaceTextureSizeChanged : surface=$surface , width=$width , height=$height")
        surfaceListener?.onSurfaceSizeChanged(this.surface!!, width, height)
    }

    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
        Logger2.info(TAG, "onSurfaceTextureDestroyed : surface=$surface")
        surfaceListener?.onSurfaceDestroyed(this.surface!!)
        // Returning false keeps the SurfaceTexture alive for reuse by the reattach branch above.
        // Returning true lets TextureView release it.
        return if (PlayerConfig.enabled && surfaceTexture != null) {
            // 硬件加速
            false
        } else {
            // 常规
            true
        }
    }

    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {
        // Called for each new frame drawn to the texture and forwarded with the cached Surface.
        surfaceListener?.onSurfaceUpdated(this.surface!!)
    }

    /**
     * This method and the two that follow only log a warning; pausing, resuming and releasing are
     * not handled by this view.
     */
    fun onRenderPause() {
        Logger2.warn(TAG, " not support onRenderPause now")
    }

    fun onRenderResume() {
        Logger2.warn(TAG, " not support onRenderResume now")
    }

    fun releaseRenderAll() {
        Logger2.warn(TAG, " not support releaseRenderAll now")
    }

    /**
     * Captures synchronously on the calling thread. The bitmap is handed over as it is and is not
     * recycled here.
     */
    fun takePicture(takePictureListener: BitmapCallback, high: Boolean) {
        val bitmap = initCover(high)
        takePictureListener.onBitmapReady(bitmap)
    }

    private fun saveBitmap(bitmap: Bitmap?, file: File?) {
        if (bitmap != null) {
            try {
                // use closes the stream. The bitmap is recycled after compression, so it cannot be
                // used again afterwards.
                FileOutputStream(file).use { out ->
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)
                    bitmap.recycle()
                }
            } catch (e: FileNotFoundException) {
                // A file that cannot be opened is printed as a stack trace and not rethrown.
                e.printStackTrace()
            }

        }
    }

    /**
     * Returns a bitmap at the view's current size. high selects 32-bit ARGB_8888 instead of 16-bit
     * RGB_565.
     */
    fun initCover(high: Boolean): Bitmap {
        val bitmap: Bitmap

        if (high) {
            // The bitmap is sized to the view and filled with the frame the texture shows (left
            // blank while no surface is available). createBitmap throws if the width or height is
            // 0. At 1080x1920, ARGB_8888 takes 8,294,400 bytes and RGB_565 takes 4,147,200.
            bitmap = getBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888))
        } else {
            bitmap = getBitmap(Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565))
        }
        return bitmap
    }

    fun saveFrame(file: File, high: Boolean, listener: FileResultListener) {
        // Starts a new thread on each call, and the listener is invoked on that thread rather than
        // the main thread.
        Thread(Runnable {
            saveCover(this, high, file, listener)
        }).start()
    }
}
