package render

import android.graphics.Matrix
import android.view.View

/**
 * A view a player renders into (TnTextureView; TnSurfaceView for PlayerConfig.Render.SURFACE_VIEW).
 * RenderController holds the one it attached.
 */
interface RenderView {

    /** The Android view itself, for adding to / removing from a container. */
    fun getRenderView(): View

    /** Applies a scale/rotation matrix to the rendered picture. */
    fun setRenderTransform(transform: Matrix)
}
