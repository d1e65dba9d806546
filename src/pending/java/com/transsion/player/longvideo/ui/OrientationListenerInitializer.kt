/*
 * Builds an orientation watcher for the view's activity. It forwards only orientation values 0, 1
 * and 3, together with the current screen mode, to the view's orientation helper. The context must
 * be an Activity.
 */
package com.transsion.player.longvideo.ui

import android.app.Activity
import com.transsion.postdetail.util.OrientationEventHelper

internal class OrientationListenerInitializer(
    private val view: LongVodPlayerView,
) : Function0<OrientationEventHelper> {
    override fun invoke(): OrientationEventHelper {
        return OrientationEventHelper(
            view.context as Activity
        ) {
            if (it == 0 || it == 1 || it == 3) {
                view.orientationHelper?.onOrientationChanged(view.screenMode, it)
            }
        }
    }
}
