/*
 * Supplies a ScreenRotationHelper built on the view's context, with the view's autoScreenRotation
 * as its callback.
 */
package com.transsion.player.longvideo.ui

import com.transsion.baselib.helper.ScreenRotationHelper

internal class ScreenHelperInitializer(
    private val view: LongVodPlayerView,
) : Function0<ScreenRotationHelper> {
    override fun invoke(): ScreenRotationHelper {
        return ScreenRotationHelper(
            view.context, view::autoScreenRotation
        )
    }

}
