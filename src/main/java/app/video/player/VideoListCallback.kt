/*
 * Callbacks that a video list host implements for refresh, paging, swipes, playback, mute, login,
 * status updates and visibility.
 */
package app.video.player

import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

/** 视频列表回调 */
interface VideoListCallback {
    fun onRefreshRequested()
    fun onLoadMoreRequested()
    fun setLoadingState(state: Boolean) {}
    fun onSwipeStarted()
    fun reportVideoEvent(eventType: String, videoId: String, videoUrl: String, videoTitle: String)
    /**
     * The default implementation calls the lambda once with a null video, index -1 and 0, so the
     * lambda must accept a null video.
     */
    fun forEachVideo(callback: (AfVideoInfo?, Int, Int) -> Unit) { callback(null, -1, 0) }
    fun setPlaybackListener(listener: PlaybackListener)
    fun onPageSelected2()
    fun setMuted(muted: Boolean)
    fun onLogin()
    fun updateVideoStatus(videoId: String, favoriteStatus: Int)
    fun setVisible(visible: Boolean)
}
