/*
 * Playback callbacks with empty default bodies, so an implementer overrides only the events it
 * needs.
 */
package app.video.player

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

interface PlaybackListener {
    fun onVideoChanged(afVideoInfo: AfVideoInfo) {}
    fun onStart() {}
    fun onProgress(currentMs: Long, totalMs: Long) {}
    fun onEnd() {}
}
