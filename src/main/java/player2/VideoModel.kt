/*
 * Describes one video to play: its url, playback options with defaults (no looping, speed 1.0f)
 * and optional extras such as mapHeadData.
 */
package player2

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

data class VideoModel(
    val url: String,
    val isLooping: Boolean = false,
    val speed: Float = 1.0f,
    val mapHeadData: MutableMap<String, String?>? = null,
    val overrideExtension: String? = "",
    val forceNewPlayer: Boolean = false,

    val afVideoInfo: AfVideoInfo? = null,
)
