/*
 * Turns player callbacks into updates of a LongVodPlayerView: loading and error views, seek bars,
 * duration, progress, pause state, subtitles and play-time recording. Prepare, start and error
 * callbacks cancel the play timeout, and the end of loading removes every pending playHandler
 * callback. Reset zeroes the duration and seek state that prepare later fills in again. Progress
 * keeps currentPosition and lastPosition in step with the player, and saveHistory reads
 * currentPosition. Track changes rebuild the resolution list once per needParseTracks request.
 */
package com.transsion.player.longvideo.ui

import com.blankj.utilcode.util.Utils
import com.tn.lib.util.networkinfo.NetworkUtil
import com.transsion.player.MediaSource
import com.transsion.player.enum_.PlayMimeType
import com.transsion.player.longvideo.R
import com.transsion.player.longvideo.constants.LongVodPageType
import com.transsion.player.longvideo.constants.LongVodPlayerConfigType
import com.transsion.player.orplayer.PlayError
import com.transsion.player.orplayer.PlayerListener
import com.transsion.player.orplayer.global.TnPlayerType
import logging.Logger
import model.PlayerConfigItem
import track.TrackInfo

class PlayerEventListener(private val view: LongVodPlayerView) : PlayerListener {
    override fun onLoadingBegin(source: MediaSource) {
        view.isSeeking = false
        view.stateLayer?.onLoadingBegin()
        val dataSource = view.playSource
        // With no network and a network source, the no-network view replaces the spinner.
        // Otherwise, including when no source is set, errors are hidden and loading is shown.
        if (!NetworkUtil.isNetworkAvailable() && dataSource != null && dataSource.isNetworkSource) {
            Logger.debug("LongVodPlayerView", "onLoadingBegin， not net----")
            view.showNoNetworkView()
        } else {
            view.hideErrorView()
            view.showLoading(true)
        }
        Logger.debug("LongVodPlayerView", "onLoadingBegin")

    }

    override fun onLoadingEnd(source: MediaSource) {
        view.isSeeking = false
        view.hideErrorView()
        view.showLoading(false)
        view.stateLayer?.onLoadingEnd()
        Logger.debug("LongVodPlayerView", "onLoadingEnd")
        // Drops every pending message and callback on playHandler, whatever posted it, once
        // buffering ends.
        view.playHandler.removeCallbacksAndMessages(null)
    }

    override fun onPlayerRelease(source: MediaSource) {
        super.onPlayerRelease(source)
    }

    override fun onPlayerReset() {
        // Zeroes duration and seek position so no stale value carries into the next source;
        // onPrepare sets the duration again.
        Logger.debug("LongVodPlayerView", "onPlayerReset")
        view.isSeeking = false
        view.totalDuration = 0
        view.seekPosition = 0
    }

    override fun onSetDataSource() {
        super.onSetDataSource()
    }

    override fun onMediaItemTransition(reason: String?) {
        super.onMediaItemTransition(reason)

    }

    override fun initPlayer() {
        super.initPlayer()
    }


    override fun onAliyunDecodeErrorChangeSoftwareDecoder(source: MediaSource) {
        view.stateLayer?.setSoftwareDecoder(true)
    }

    override fun onPlayErrorChangePayer(
        errorType: TnPlayerType,
        source: MediaSource,
    ) {
        view.stateLayer?.setPlayerType(errorType)
    }

    override fun onPrepare(source: MediaSource) {
        // Stores the player's duration and sizes both seek bars to it before restoring the last
        // position. It then ends any resolution switch, which brings back normal handling in
        // onProgress.
        view.cancelPlayTimeout()
        view.totalDuration = view.player.getDuration()
        Logger.log("LongVodPlayerView", "onPrepare， totalDuration:" + view.totalDuration, true)
        view.binding.portraitControl.seekBar.max = view.totalDuration
        view.binding.landscapeControl.seekBar.max = view.totalDuration
        view.updateDurationView()
        view.seekToLastPosition()
        view.isSwitchingResolution = false
    }

    override fun onProgress(position: Long, source: MediaSource) {
        // During a resolution switch, a reset to 0 leaves the progress UI alone. For example,
        // switching at 120000 keeps the bar at 120000, but currentPosition still becomes 0 below,
        // so later 0 reports update the UI again.
        if (view.isSwitchingResolution && position == 0L && view.currentPosition > 0) {
            Logger.debug(
                "LongVodPlayerView",
                "onProgress, 正在切换分辨率，progress重置，不做处理"
            )
        } else {
            view.updateProgress(position)
        }
        view.stateLayer?.onProgress(position)
        view.currentPosition = position
        view.lastPosition = position
        view.playTimeRecorder?.onProgress(position, view.totalDuration)
        view.subtitleHelper?.onProgress(position)

        // The maxima are set again on every tick so they follow totalDuration even if it changes
        // after onPrepare.
        view.binding.portraitControl.seekBar.max = view.totalDuration
        view.binding.landscapeControl.seekBar.max = view.totalDuration
    }

    override fun onLoadingProgress(
        loadingProgress: Int,
        bufferingSpeedMbps: Float,
        source: MediaSource,
    ) {
        super.onLoadingProgress(loadingProgress, bufferingSpeedMbps, source)
    }

    override fun onBufferedPosition(bufferedDuration: Long, source: MediaSource) {
        super.onBufferedPosition(bufferedDuration, source)
    }


    override fun onRenderFirstFrame() {
        Logger.log("LongVodPlayerView", "onRenderFirstFrame", true)
        view.stateLayer?.onRenderFirstFrame()
    }

    override fun onFocusChange(focus: Boolean) {
        super.onFocusChange(focus)

    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        view.subtitleHelper?.onPlayingChanged(isPlaying)
    }

    override fun onVideoStart(source: MediaSource) {
        // The cellular tip shows only once, because its flag is cleared before the toast.
        view.cancelPlayTimeout()

        view.stateLayer?.onVideoStart()
        Logger.debug("LongVodPlayerView", "onVideoStart")
        view.setReplayVisible(false)
        view.setPauseViewStatus(true)
        view.updateKeepScreenOn(true)
        view.hideErrorView()
        view.showLoading(false)
        view.playTimeRecorder?.onStart()
        if (view.showCellularTip) {
            view.showCellularTip = false
            val item =
                Utils.getApp().getString(R.string.long_vod_load_us_cellular)
            view.showToast(item)
        }
    }

    override fun onVideoPause(source: MediaSource) {
        // Pause mirrors start: the screen is no longer kept on, the recorder pauses, and the
        // view's onPaused hook runs last.
        view.stateLayer?.onVideoPause()
        Logger.debug("LongVodPlayerView", "onVideoPause")
        view.updateKeepScreenOn(false)
        view.playTimeRecorder?.onPause()
        view.setPauseViewStatus(false)
        view.onPaused()
    }

    override fun onVideoSizeChanged(width: Int, height: Int) {
        view.videoWidth = width
        view.videoHeight = height
        view.orientationHelper?.onVideoSizeChanged(width, height)
    }

    override fun onLoopingStart() {
        Logger.debug("LongVodPlayerView", "onLoopingStart")
    }

    override fun onCompletion(source: MediaSource) {
        view.showLoading(false)
        view.setPauseViewStatus(false)
        super.onProgressUpdate(view.totalDuration)
        view.stateLayer?.onCompletion()
        Logger.log("LongVodPlayerView", "onCompletion", true)
        view.playerListener?.onCompletion()
        // Only trailers stop and offer replay; other page types leave the player as it is after
        // the external listener is notified.
        if (view.pageType == LongVodPageType.TRAILER) {
            view.stopPlayback()
            view.showReplay()
        }
    }

    override fun onTracksChange(tracks: TrackInfo) {
        super.onTracksChange(tracks)
        // Parsing is skipped for local playback, for an empty track report, or once
        // needParseTracks has been used. Clearing the flag means only the first usable report
        // after it is set rebuilds the list.
        if (view.playInfo?.isLocal == true) {
            return
        }
        if (tracks.groups.isNullOrEmpty()) {
            return
        }
        if (!view.needParseTracks) {
            return
        }
        view.needParseTracks = false
        view.resolutionList.clear()
        Logger.debug("LongVodPlayerView", "onTracksChange, tracks =\n $tracks")
        tracks.groups
            .forEach {
                // Each format of a type-2 group becomes a label made from its height, for example
                // 720 gives "720P". If several such groups exist, videoTrack keeps the last one.
                if (it.type == 2) {
                    //解码器支持的视频轨道信息，如：1080P，720P,这些
                    view.videoTrack = it
                    it.formats.forEach { format ->
                        view.resolutionList.add(
                            PlayerConfigItem(
                                false,
                                format.height.toString() + "P",
                                LongVodPlayerConfigType.BITRATE
                            )
                        )
                    }
                }
            }

        // For HLS only, the video type given to the state layer depends on whether more than one
        // resolution was found.
        if (view.playInfo?.mimeType == PlayMimeType.HLS) {
            //HLS
            view.stateLayer?.setVideoType(if (view.resolutionList.size > 1) "6" else "5")
        }
    }

    override fun onPlayError(
        errorInfo: PlayError,
        source: MediaSource,
    ) {
        view.cancelPlayTimeout()
        view.stateLayer?.onPlayError(errorInfo)
        val hasNet = NetworkUtil.isNetworkAvailable()
        val code = errorInfo.getErrorCode()
        val msg = errorInfo.getErrorMessage()
        Logger.log(
            "LongVodPlayerView",
            "onPlayError， hasNet:" + hasNet + ", code:" + code + ", msg:" + msg,
            true
        )
        // Offline errors clear isPlayWhenReady, so NetworkStateListener reloads the source on
        // reconnect instead of calling play. The error view is told whether the network is
        // missing.
        if (!hasNet) {
            view.isPlayWhenReady = false
        }
        view.showErrorView(!hasNet)
    }

    override fun setOnSeekCompleteListener() {
        super.setOnSeekCompleteListener()

    }

}
