/*
 * Reacts to the network coming back for a LongVodPlayerView and does nothing on disconnection.
 */
package com.transsion.player.longvideo.ui

import android.net.Network
import android.net.NetworkCapabilities
import com.tn.lib.util.networkinfo.NetworkChangeListener
import com.tn.lib.util.networkinfo.NetworkUtil
import logging.Logger

internal class NetworkStateListener(
    private val view: LongVodPlayerView,
) : NetworkChangeListener {

    override fun onDisconnected() {
    }


    override fun onConnected(network: Network, networkCapabilities: NetworkCapabilities) {
        view.hideErrorView()
        Logger.debug("LongVodPlayerView", "onConnected ")
        // Playback restarts only if the user did not pause, the network is available and the view
        // is resumed. A prepared player marked to play simply continues. Otherwise the current
        // source is loaded again, which is the path taken after onPlayError cleared
        // isPlayWhenReady while offline.
        if (!view.isUserPaused && NetworkUtil.isNetworkAvailable() && view.isResumed) {
            if (view.isPlayWhenReady && view.player.isPrepared) {
                Logger.log("LongVodPlayerView", "onConnected play", true)
                view.player.play()
            } else {
                view.playSource?.let {
                    Logger.log("LongVodPlayerView", "onConnected setPlayerDataSourceAdPrepare", true)
                    view.setPlayerDataSourceAdPrepare(it)
                }
            }

        }
        // Subtitles are told of the reconnect whether or not playback restarted.
        if (view.subtitleHelper != null) {
            view.subtitleHelper?.onNetworkConnected()
        }
    }
}
