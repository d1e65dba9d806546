/*
 * Receives Surface lifecycle events: availability, changes of width and height, content updates
 * and destruction.
 */
package media.callback

import android.view.Surface

interface SurfaceListener {

    fun onSurfaceAvailable(surface: Surface)

    fun onSurfaceSizeChanged(surface: Surface, width: Int, height: Int)

    fun onSurfaceDestroyed(surface: Surface)

    fun onSurfaceUpdated(surface: Surface)

}
