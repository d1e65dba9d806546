/*
 * Lazily supplies the LongVodConfigViewModel scoped to the view's activity, so callers in that
 * activity share one instance. The view's context must be a FragmentActivity, or the cast throws.
 */
package com.transsion.player.longvideo.ui

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import com.transsion.player.longvideo.ui.dialog.LongVodConfigViewModel

internal class ConfigViewModelInitializer(
    private val view: LongVodPlayerView,
) : Function0<LongVodConfigViewModel> {
    override fun invoke(): LongVodConfigViewModel {
        val activity = view.context as FragmentActivity
        return ViewModelProvider(activity).get(LongVodConfigViewModel::class.java)
    }
}
