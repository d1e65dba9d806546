/*
 * An abstract black FrameLayout that builds a RenderController and, as a SurfaceListener, keeps
 * whichever Surface was last passed to its callbacks in mSurface. initRenderContainer creates the
 * controller, so call it before relying on mRenderProxy. Set mRotate before that call as well.
 */
package com.snail.sdk.player.view.layer

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Surface
import android.widget.FrameLayout
import media.callback.SurfaceListener
import render.RenderController

/**
 *@description: 渲染层
 */
abstract class TnVideoRenderView : FrameLayout, SurfaceListener {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    )

    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int,
        defStyleRes: Int
    ) : super(context, attrs, defStyleAttr, defStyleRes)

    var mSurface: Surface? = null
    var mRenderProxy: RenderController? = null
    /**
     * Read only when the controller is created, so changing it later does not reach an existing
     * controller.
     */
    var mRotate: Float = 0f

    /**
     * 初始化渲染容器
     */
    open fun initRenderContainer() {
        setBackgroundColor(Color.BLACK)
        createRenderProxy()
    }

    /**
     * Replaces the held surface only when the new one is a different reference.
     */
    override fun onSurfaceUpdated(surface: Surface) {
        if (this.mSurface != surface) {
            this.mSurface = surface
        }
    }

    private fun createRenderProxy() {
        mRenderProxy = RenderController()
        // Passes this view twice, along with the rotation held at this moment.
        mRenderProxy?.attach(context, this, mRotate, this)
    }

    override fun onSurfaceAvailable(surface: Surface) {
        this.mSurface = surface
    }

    /**
     * Keeps a reference to the surface being destroyed rather than clearing mSurface.
     */
    override fun onSurfaceDestroyed(surface: Surface) {
        this.mSurface = surface
    }

    override fun onSurfaceSizeChanged(surface: Surface, width: Int, height: Int) {
        this.mSurface = surface
    }

    companion object
}
