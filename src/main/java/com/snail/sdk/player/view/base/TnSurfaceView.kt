package com.snail.sdk.player.view.base

import android.content.Context
import android.graphics.Matrix
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import logging.Logger2
import media.callback.SurfaceListener
import render.RenderController
import render.RenderView

/**
 * The SurfaceView render target (PlayerConfig.Render.SURFACE_VIEW); TnTextureView is the TextureView one.
 * Reports its holder's surface to the SurfaceListener. A SurfaceView has no per-frame callback, so
 * onSurfaceUpdated is never called.
 */
class TnSurfaceView : SurfaceView, SurfaceHolder.Callback, RenderView {

    /** Setting a listener registers this view for its holder's callbacks. */
    var surfaceListener: SurfaceListener? = null
        set(value) {
            field = value
            holder.removeCallback(this)
            holder.addCallback(this)
        }

    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    companion object {
        private const val TAG = "TnSurfaceView"

        fun createAndAttach(context: Context, renderContainer: ViewGroup, rotate: Float, surfaceListener: SurfaceListener): TnSurfaceView {
            // The container is emptied first so the new view is its only child.
            if (renderContainer.childCount > 0) {
                renderContainer.removeAllViews()
            }
            val surfaceView = TnSurfaceView(context)
            surfaceView.surfaceListener = surfaceListener
            surfaceView.rotation = rotate
            RenderController.attach(renderContainer, surfaceView)
            return surfaceView
        }
    }

    override fun getRenderView(): View = this

    /**
     * A SurfaceView's content cannot take a matrix, so the matrix's scale and translation are
     * applied to the view itself (pivot at the top-left, like TextureView.setTransform).
     * Rotation and skew parts are ignored.
     */
    override fun setRenderTransform(transform: Matrix) {
        val values = FloatArray(9)
        transform.getValues(values)
        pivotX = 0f
        pivotY = 0f
        scaleX = values[Matrix.MSCALE_X]
        scaleY = values[Matrix.MSCALE_Y]
        translationX = values[Matrix.MTRANS_X]
        translationY = values[Matrix.MTRANS_Y]
    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        Logger2.info(TAG, "surfaceCreated : surface=${holder.surface}")
        surfaceListener?.onSurfaceAvailable(holder.surface)
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        Logger2.info(TAG, "surfaceChanged : width=$width , height=$height")
        surfaceListener?.onSurfaceSizeChanged(holder.surface, width, height)
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {
        Logger2.info(TAG, "surfaceDestroyed : surface=${holder.surface}")
        surfaceListener?.onSurfaceDestroyed(holder.surface)
    }
}
