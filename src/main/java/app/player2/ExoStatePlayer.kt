/*
 * Turns ExoPlayer's Player.Listener callbacks into calls on the PlayerListener given to
 * setListener, for BasePlayer subclasses. State changes, position discontinuities, volume, video
 * size, the first rendered frame and errors are forwarded, while the other callbacks only log or
 * do nothing. Two flags limit repeats: isReady lets onPrepared fire once per stretch between IDLE
 * states, and isRenderFirst lets onStop fire once per listener on the first rendered frame. Errors
 * get a numeric code from the exception type, and onPlayerError groups that code into
 * TnPlayerErrorCode values.
 */
package app.player2

import logging.Logger2
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ParserException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.PlaybackParameters
import com.google.android.exoplayer2.device.DeviceInfo
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.MediaMetadata
import com.google.android.exoplayer2.Timeline
import com.google.android.exoplayer2.metadata.Metadata
import com.google.android.exoplayer2.source.TrackGroupArray
import com.google.android.exoplayer2.text.Cue
import com.google.android.exoplayer2.trackselection.TrackSelectionArray
import com.google.android.exoplayer2.video.VideoSize
import player2.VideoModel
import com.snail.sdk.player.core.TnPlayerErrorCode
import player2.BasePlayer
import player2.PlayerListener

abstract class ExoStatePlayer : BasePlayer(), Player.Listener {
    /**
     * Assigned only by setListener; callbacks read it through playerListener, so a subclass
     * overriding that getter bypasses this field.
     */
    private var listener: PlayerListener? = null
    /**
     * Backs isPrepared; set on the first rendered frame and cleared by setListener.
     */
    private var isRenderFirst = false
    /**
     * Within this class it stays true through rebuffering and is cleared only on STATE_IDLE, so
     * onPrepared fires again only after the player has gone idle.
     */
    override var isReady = false
    override var isPlaying = false
        protected set

    /** The source being played (setPlaybackState), read by the log lines. */
    protected open val videoInfo: VideoModel?
        get() = null

    open val playerListener: PlayerListener?
        get() = listener

    override val isPrepared: Boolean
        get() = isRenderFirst

    fun getIsPrepared(): Boolean {
        return isRenderFirst
    }

    open fun setIsPrepared(isPrepared: Boolean) {
        this.isRenderFirst = isPrepared
    }

    override fun setListener(listener: PlayerListener?) {
        // Clearing the flag first means the next rendered frame calls onStop on the new listener,
        // even if an earlier listener already got it.
        setIsPrepared(false)
        this.listener = listener
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        Logger2.debug(TAG, "onIsPlayingChanged: isPlaying=" + isPlaying)
        // isPlaying has a protected setter, so only this class and its subclasses can change it.
        this.isPlaying = isPlaying
    }

    override fun onIsLoadingChanged(isLoading: Boolean) {
    }

    override fun onPlaybackStateChanged(state: Int) {
        Logger2.debug(
            TAG,
            "onPlaybackStateChanged playbackState=" + state + ",playerListener:" + playerListener + ',' + videoInfo?.url
        )
        when (state) {

            Player.STATE_IDLE -> {
                isReady = false
                playerListener?.onBufferingEnd(this)
            }

            Player.STATE_BUFFERING -> {
                // Buffering calls the same listener method as IDLE but leaves isReady alone, so a
                // rebuffer does not count as a new preparation.
                playerListener?.onBufferingEnd(this)
            }

            Player.STATE_READY -> {
                // Example: IDLE, BUFFERING, READY calls onPrepared once; a later BUFFERING then
                // READY skips it because isReady is still true.
                if (!isReady) {
                    isReady = true
                    playerListener?.onPrepared(this)
                }
                // Runs on every READY report, including the first, after onPrepared when that
                // fires.
                playerListener?.onRelease(this)
            }

            Player.STATE_ENDED -> {
                Logger2.debug(TAG, "播放完成了------->")
                seekTo(0)
                playerListener?.onPause2(this)
            }
        }
    }

    override fun onPositionDiscontinuity(
        oldPosition: Player.PositionInfo, newPosition: Player.PositionInfo, reason: Int
    ) {
        // Every discontinuity, whatever its reason, is passed with the fixed code 2702 and the
        // ExoPlayer reason as the extra value; seeks then also get onResume2.
        playerListener?.onInfo(this, 2702, reason)
        if (reason == Player.DISCONTINUITY_REASON_SEEK) {
            playerListener?.onResume2(this)
        }
    }

    override fun onTimelineChanged(timeline: Timeline, reason: Int) {
        Logger2.debug(TAG, "onTimelineChanged: timeline=$timeline , reason=$reason")
    }

    override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
    }

    override fun onTracksChanged(trackGroups: TrackGroupArray, trackSelections: TrackSelectionArray) {
    }

    override fun onMediaMetadataChanged(mediaMetadata: MediaMetadata) {
        Logger2.debug(TAG, "onMediaMetadataChanged: mediaMetadata=" + mediaMetadata)
    }

    override fun onAvailableCommandsChanged(availableCommands: Player.Commands) {
        Logger2.debug(
            TAG, "onAvailableCommandsChanged: availableCommands=" + availableCommands
        )
    }

    override fun onSkipSilenceEnabledChanged(skipSilenceEnabled: Boolean) {
        Logger2.debug(TAG, "onSkipSilenceEnabledChanged: skipSilenceEnabled=" + skipSilenceEnabled)
    }

    override fun onPlayWhenReadyChanged(playWhenReady: Boolean, reason: Int) {
        Logger2.debug(TAG, "onPlayWhenReadyChanged: playWhenReady=$playWhenReady, reason=$reason")
    }

    override fun onPlaybackSuppressionReasonChanged(playbackSuppressionReason: Int) {
        Logger2.debug(
            TAG,
            "onPlaybackSuppressionReasonChanged: playbackSuppressionReason=$playbackSuppressionReason"
        )
    }

    override fun onPlayerError(error: ExoPlaybackException) {
        Logger2.error(
            TAG, "onPlayerError: errorCode:" + error.errorCode + ",playerListener=" + playerListener
                    + ", error=" + error + ",url=" + videoInfo?.url
        )
        // onStatusChanged gets the derived code before onError gets its group. Since errorCode
        // yields only 1000, 2000, 3001 or 4001, each range matches one value: a source error
        // caused by a ParserException gives 3001, so onError receives ERROR_SOURCE and
        // ERROR_CODE_PARSING_CONTAINER_MALFORMED, while 1000 falls through to ERROR_OTHERS.
        playerListener?.onStatusChanged(this, error.errorCode, error.message)
        //向外抛出错误
        when (error.errorCode) {
            in 2000..2008 -> playerListener?.onError(
                this,
                TnPlayerErrorCode.ERROR_IO,
                error.errorCodeName
            )

            in 3001..3004 -> playerListener?.onError(
                this,
                TnPlayerErrorCode.ERROR_SOURCE,
                error.errorCodeName
            )

            in 4001..4005 -> playerListener?.onError(
                this,
                TnPlayerErrorCode.ERROR_DECODER,
                error.errorCodeName
            )

            else -> playerListener?.onError(
                this,
                TnPlayerErrorCode.ERROR_OTHERS,
                error.errorCodeName
            )
        }
    }

    fun onPlayerErrorChanged(error: ExoPlaybackException?) {
        Logger2.debug(TAG, "onPlayerErrorChanged: error=$error")
    }

    override fun onPlaybackParametersChanged(playbackParameters: PlaybackParameters) {
        Logger2.debug(TAG, "onPlaybackParametersChanged: playbackParameters=$playbackParameters")
    }

    override fun onVolumeChanged(volume: Float) {
        Logger2.debug(TAG, "onVolumeChanged: volume=$volume")
        // The volume float goes to onSpeedChanged unchanged.
        playerListener?.onSpeedChanged(this, volume)
    }

    override fun onDeviceInfoChanged(deviceInfo: DeviceInfo) {
        Logger2.debug(TAG, "onDeviceInfoChanged: deviceInfo=$deviceInfo")
    }

    override fun onDeviceVolumeChanged(volume: Int, muted: Boolean) {
        Logger2.debug(TAG, "onDeviceVolumeChanged: volume=$volume , muted=$muted")
    }

    override fun onVideoSizeChanged(videoSize: VideoSize) {
        Logger2.debug(TAG, "onVideoSizeChanged: videoSize=$videoSize")
        // Width is scaled by the pixel aspect ratio and truncated: 640 wide with ratio 1.5 reports
        // 960, with the height unchanged.
        playerListener?.onVideoSizeChanged(
            this,
            (videoSize.width * videoSize.pixelWidthHeightRatio).toInt(),
            videoSize.height
        )
    }


    override fun onRenderedFirstFrame() {
        Logger2.debug(TAG, "onRenderedFirstFrame playerListener=$playerListener, isRenderFirst:${getIsPrepared()}")
        // Reports only the first frame after each reset, so later first-frame callbacks do not
        // call onStop again.
        if (!getIsPrepared()) {
            setIsPrepared(true)
            playerListener?.onStop(this)
        }
    }

    override fun onSurfaceSizeChanged(width: Int, height: Int) {
        Logger2.debug(TAG, "onSurfaceSizeChanged: width=$width , height=$height")
    }

    override fun onMetadata(metadata: Metadata) {
        Logger2.debug(TAG, "onMetadata: metadata=$metadata")
    }

    override fun onCues(cues: List<Cue>) {
        Logger2.debug(TAG, "onCues: cues=$cues")
    }


    /**
     * ExoPlayer also delivers every event through the individual callbacks above, so the batched
     * form adds nothing here.
     */
    override fun onEvents(player: Player, events: Player.Events) {}

    companion object {
        private const val TAG = "ExoStatePlayer"

        /**
         * ExoPlayer 2.14 reports a failure by type, not by code: a source error is an IO error
         * (2000 range) unless its cause is a parse failure (3000 range), a renderer error is a
         * decoder error (4000 range), anything else is unexpected (1000 range).
         */
        private val ExoPlaybackException.errorCode: Int
            get() = when (type) {
                // sourceException is read only in the TYPE_SOURCE branch because ExoPlayer throws
                // from it for other types.
                ExoPlaybackException.TYPE_SOURCE -> if (sourceException is ParserException) 3001 else 2000
                // Every renderer failure becomes 4001, so onPlayerError reports it as
                // ERROR_DECODER.
                ExoPlaybackException.TYPE_RENDERER -> 4001
                else -> 1000
            }

        /**
         * Names only the three specific codes; 1000 and any other value get
         * ERROR_CODE_UNSPECIFIED.
         */
        private val ExoPlaybackException.errorCodeName: String
            get() = when (errorCode) {
                2000 -> "ERROR_CODE_IO_UNSPECIFIED"
                3001 -> "ERROR_CODE_PARSING_CONTAINER_MALFORMED"
                4001 -> "ERROR_CODE_DECODER_INIT_FAILED"
                else -> "ERROR_CODE_UNSPECIFIED"
            }
    }
}
