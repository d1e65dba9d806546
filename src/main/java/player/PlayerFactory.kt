package player

import android.content.Context
import com.snail.sdk.player.core.config.PlayerConfig

/**
 * Sets the process-wide player settings (PlayerConfig) that PopularProvider.init picks for the
 * device: the player type, the render view, the single-player mode (PlayerConfig.muted, which the
 * list layers and the low-end check read as "one player per page"), the playback funnel report
 * switch and how often (ms) its timestamps are updated.
 */
object PlayerFactory {

    @JvmStatic
    fun create(
        context: Context,
        type: PlayerConfig.Type,
        render: PlayerConfig.Render,
        singlePlayerMode: Boolean,
        dotEnabled: Boolean,
        updateIntervalMs: Int
    ) {
        PlayerConfig.playerType = type
        PlayerConfig.renderType = render
        PlayerConfig.muted = singlePlayerMode
        PlayerConfig.dotEnabled = dotEnabled
        PlayerConfig.updateIntervalMs = updateIntervalMs.toLong()
    }
}
