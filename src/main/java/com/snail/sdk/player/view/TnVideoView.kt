/*
 * Extends a render view so that surface lifecycle events reach outside observers. Each surface
 * callback first runs the parent's handling, then notifies the optional singleSurfaceListener,
 * then every registered listener in the order it was added. Every constructor reads the screen
 * width and height once and caches them in public fields.
 */
package com.snail.sdk.player.view

import logging.Logger2
import android.content.Context
import android.util.AttributeSet
import android.view.Surface
import com.blankj.utilcode.util.ScreenUtils
import com.snail.sdk.player.view.layer.TnVideoRenderView
import media.callback.SurfaceListener

class TnVideoView : TnVideoRenderView {

    /**
     * Registered observers. addSurfaceListener keeps this list free of duplicates, so each
     * observer is notified once per event.
     */
    private val surfaceListeners = ArrayList<SurfaceListener>()
    /**
     * One extra observer that is notified before the list. Assigning it replaces the previous one,
     * and null turns it off.
     */
    var singleSurfaceListener: SurfaceListener? = null

    /**
     * Screen size in pixels, captured at construction. This class does not refresh it afterwards,
     * for example after a rotation.
     */
    var mScreenWidth: Int = 0
    var mScreenHeight: Int = 0

    constructor(context: Context) : super(context) {
        initScreenSize()
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        initScreenSize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        initScreenSize()
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int, defStyleRes: Int) : super(context, attrs, defStyleAttr, defStyleRes) {
        initScreenSize()
    }

    /**
     * 初始化屏幕宽高信息
     */
    private fun initScreenSize() {
        mScreenWidth = ScreenUtils.getScreenWidth()
        mScreenHeight = ScreenUtils.getScreenHeight()
    }

    companion object {
        private const val TAG = "TnVideoView"
    }
    fun addSurfaceListener(listener: SurfaceListener) {
        // contains compares with equals, so adding the same listener twice has no effect.
        if (!surfaceListeners.contains(listener)) {
            surfaceListeners.add(listener)
        }
    }

    fun removeSurfaceListener(listener: SurfaceListener) {
        // Removing a listener that was never added does nothing.
        surfaceListeners.remove(listener)
    }
    /**
     * The parent's handling runs before any observer hears about the new surface.
     */
    override fun onSurfaceAvailable(surface: Surface) {
        super.onSurfaceAvailable(surface)
        singleSurfaceListener?.onSurfaceAvailable(surface)
        surfaceListeners.forEach {
            it.onSurfaceAvailable(surface)
        }
    }

    override fun onSurfaceDestroyed(surface: Surface) {
        super.onSurfaceDestroyed(surface)
        Logger2.info(TAG, "onSurfaceDestroyed: surface:$surface")
        singleSurfaceListener?.onSurfaceDestroyed(surface)
        surfaceListeners.forEach {
            it.onSurfaceDestroyed(surface)
        }
    }

    override fun onSurfaceSizeChanged(surface: Surface, width: Int, height: Int) {
        super.onSurfaceSizeChanged(surface, width, height)
        Logger2.info(TAG, "onSurfaceSizeChanged: surface:$surface")
        singleSurfaceListener?.onSurfaceSizeChanged(surface, width, height)
        surfaceListeners.forEach {
            it.onSurfaceSizeChanged(surface, width, height)
        }
    }

    override fun onSurfaceUpdated(surface: Surface) {
        super.onSurfaceUpdated(surface)
        singleSurfaceListener?.onSurfaceUpdated(surface)
        surfaceListeners.forEach {
            it.onSurfaceUpdated(surface)
        }
    }

    /**
     * Adds only a log line to the parent's behaviour.
     */
    override fun onVisibilityAggregated(isVisible: Boolean) {
        super.onVisibilityAggregated(isVisible)
        Logger2.info(TAG, "onVisibilityAggregated: isVisible=${isVisible}")
    }
}
