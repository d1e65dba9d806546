/*
 * Creates the video render view and places it in a container. The instance attach picks a
 * TnSurfaceView or TnTextureView from PlayerConfig.renderType and keeps it for getRenderView. The
 * companion attach adds a given view to a RelativeLayout or FrameLayout, centered and sized from
 * PlayerConfig.screenScale.
 */
package render

import logging.Logger2
import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import com.snail.sdk.player.core.config.PlayerConfig
import com.snail.sdk.player.view.base.TnSurfaceView
import com.snail.sdk.player.view.base.TnTextureView
import media.callback.SurfaceListener

class RenderController {
    private var renderView: RenderView? = null

    fun attach(
        context: Context,
        renderContainer: ViewGroup,
        rotation: Float,
        surfaceListener: SurfaceListener
    ) {
        // Any render type other than SURFACE_VIEW falls back to TextureView, and each call
        // replaces the reference kept before.
        renderView = if (PlayerConfig.renderType == PlayerConfig.Render.SURFACE_VIEW) {
            TnSurfaceView.createAndAttach(context, renderContainer, rotation, surfaceListener)
        } else {
            Logger2.logger.log("render_dev","添加TextureView")
            TnTextureView.createAndAttach(context, renderContainer, rotation, surfaceListener)
        }
    }

    fun getRenderView(): RenderView? = renderView

    companion object {
        fun attach(renderContainer: ViewGroup, renderView: View) {
            val widthHeight = getWidthHeight()
            // Containers that are neither RelativeLayout nor FrameLayout are left untouched, so
            // the view is not added.
            if (renderContainer is RelativeLayout) {
                RelativeLayout.LayoutParams(widthHeight, widthHeight).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }.let { params ->
                    renderContainer.addView(renderView, params)
                }
            } else if (renderContainer is FrameLayout) {
                FrameLayout.LayoutParams(widthHeight, widthHeight).apply {
                    gravity = Gravity.CENTER
                }.let { params ->
                    renderContainer.addView(renderView, params)
                }
            }
        }

        private fun getWidthHeight(): Int {
            // The default scale fills the container, while any other scale wraps the view's
            // measured size; the same value is used for both width and height.
            return if (PlayerConfig.screenScale != PlayerConfig.Scale.SCREEN_TYPE_DEFAULT) RelativeLayout.LayoutParams.WRAP_CONTENT else RelativeLayout.LayoutParams.MATCH_PARENT
        }
    }
}
