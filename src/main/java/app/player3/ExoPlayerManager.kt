/*
 * Drives one Player3 from a dedicated HandlerThread. Most public calls post their work to
 * MediaHandler, so creating, starting, seeking, muting, surface changes and release run one after
 * another on that thread. isPlaying, isReady and getRenderView read the current player straight
 * from the calling thread. bindVideoModel is what creates a player, and until it has run, start,
 * seek and prepare find mediaPlayer null and do nothing. The listener and the mute flag are kept
 * in fields so that each newly built player picks them up.
 */
package app.player3

import logging.Logger2
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import android.view.Surface
import player2.AppHolder
import app.player2.ExoMediaPlayerImpl
import player2.ExtendedPlayerListener
import player2.PlayerListener
import player2.VideoModel
import com.google.android.exoplayer2.video.DummySurface
import com.snail.sdk.player.core.config.PlayerConfig
import media.dot.MediaDotBean
import media.player.Player3
import events.PlayerEventFilter

class ExoPlayerManager : AudioFocusManager(), ExtendedPlayerListener {
    private var headers: MutableMap<String, String> = LinkedHashMap()
    /**
     * Created and replaced on the media thread; the property getters read it from whichever thread
     * calls them.
     */
    private var mediaPlayer: Player3? = null
    private var context: Context
    /**
     * Handed to the player in place of a missing or invalid surface; made in init and made again
     * on demand after release clears it.
     */
    private var placeholderSurface: DummySurface? = null
    /**
     * Set to null by releaseInternal; after that every posting method finds mediaHandler null and
     * does nothing.
     */
    private var mediaThread: HandlerThread? = null
    private var mediaHandler: MediaHandler? = null
    /**
     * The last value from setMuted; both prepare paths apply it to a newly built player, so muting
     * survives the player being recreated.
     */
    private var muted: Boolean = false
    var listener: PlayerListener? = null
        private set

    init {
        context = AppHolder.application
        placeholderSurface = DummySurface.newInstanceV17(
            context,
            false
        )


        // The thread must be started before its looper is read, because a HandlerThread that is
        // not alive reports a null looper.
        if (mediaThread == null) {
            mediaThread = HandlerThread("mediaHandlerThread")
            mediaThread?.start()
        }
        if (mediaHandler == null && mediaThread?.looper != null) {
            mediaHandler = mediaThread?.looper?.let { MediaHandler(it) }
        }
    }


    companion object {
        private const val TAG = "ExoPlayerManager"


        private fun reconnectInternal(exoPlayerManager: ExoPlayerManager) {
            Logger2.logger.log(
                TAG,
                "reconnect isFirstRendered=${exoPlayerManager.mediaPlayer?.isPrepared}"
            )
            exoPlayerManager.mediaPlayer?.prepare()
        }

        private fun seekInternal(exoPlayerManager: ExoPlayerManager, position: Long) {
            exoPlayerManager.mediaPlayer?.seekTo(position)
        }

        /**
         * Passes the filter to the current player only; it is not kept in a field, so a player
         * built later does not receive it.
         */
        private fun selectTrack(exoPlayerManager: ExoPlayerManager, playerEventFilter: PlayerEventFilter?) {
            exoPlayerManager.mediaPlayer?.setPlayerListener(playerEventFilter)
        }

        /**
         * For example, muted = true stores the flag and sets the current player's volume to 0 on
         * both channels; false sets it to 1.
         */
        private fun applyMute(muted: Boolean, exoPlayerManager: ExoPlayerManager) {
            // 记录静音状态，后续新建的播放器沿用
            exoPlayerManager.muted = muted
            if (muted) {
                exoPlayerManager.mediaPlayer?.setVolume(0f, 0f)
            } else {
                exoPlayerManager.mediaPlayer?.setVolume(1f, 1f)
            }
        }

        private fun startInternal(exoPlayerManager: ExoPlayerManager) {
            Logger2.logger.log(
                TAG,
                "start2 : isFirstRendered=${exoPlayerManager.mediaPlayer?.isPrepared}, mediaPlayer=${exoPlayerManager.mediaPlayer} ,mediaHandler=${exoPlayerManager.mediaHandler}"
            )
            exoPlayerManager.mediaPlayer?.start()
        }

        /**
         * When PlayerConfig.muted is true, a new player is built on every call; when it is false,
         * the existing player is reused unless forceNewPlayer is set.
         */
        private fun prepareFromModel(videoModel: VideoModel, exoPlayerManager: ExoPlayerManager) {
            if (PlayerConfig.muted) {
                Logger2.logger.log(
                    TAG,
                    "prepare: prepareSinglePlayer videoModel=$videoModel"
                )
                exoPlayerManager.prepareSinglePlayer(videoModel)
            } else {
                Logger2.logger.log(
                    TAG,
                    "prepare: prepareMultiPlayer videoModel=$videoModel"
                )
                exoPlayerManager.prepareMultiPlayer(videoModel)
            }
        }

        private fun stopInternal(exoPlayerManager:ExoPlayerManager) {
            exoPlayerManager.mediaPlayer?.pause()
        }

        /**
         * Runs on the media thread itself; quitSafely lets the current message finish first.
         * Clearing the handler makes later public calls do nothing.
         */
        private fun releaseInternal(exoPlayerManager: ExoPlayerManager) {
            exoPlayerManager.mediaPlayer?.release()
            Logger2.logger.log(
                TAG,
                "release2 mediaPlayer=${exoPlayerManager.mediaPlayer}"
            )
            exoPlayerManager.mediaThread?.quitSafely()
            exoPlayerManager.mediaThread = null
            exoPlayerManager.mediaHandler = null
            exoPlayerManager.mediaPlayer = null
        }

        /**
         * The lock is the manager object. A null or invalid surface makes the player get the
         * placeholder instead.
         */
        private fun applySurface(surface : Surface?, exoPlayerManager: ExoPlayerManager) {
            Logger2.logger.log(
                TAG,
                "setSurface:surface=${surface},mediaPlayer=${exoPlayerManager.mediaPlayer}"
            )
            synchronized(exoPlayerManager) {
                if (surface != null && surface.isValid) {
                    exoPlayerManager.mediaPlayer?.setSurface(surface)
                } else {
                    if (exoPlayerManager.placeholderSurface == null) {
                        exoPlayerManager.placeholderSurface = DummySurface.newInstanceV17(exoPlayerManager.context, false)
                    }
                    exoPlayerManager.mediaPlayer?.setSurface(exoPlayerManager.placeholderSurface)
                }

            }
        }
    }

    override fun pause(flag1: Boolean, flag2: Boolean) {
        // The listener hears of the pause once it has run, on the media thread like the player's
        // other events, so a ready event queued before it cannot restart what the pause stops.
        mediaHandler?.post {
            stopInternal(this)
            // Reported through onCompletion, and only when a player exists.
            mediaPlayer?.let { listener?.onCompletion(it) }
        }
    }


    /**
     * Runs on the caller's thread rather than being posted; the stored listener is also given to
     * players built later.
     */
    override fun setPlayerListener(listener: PlayerListener?) {
        this.listener = listener
        mediaPlayer?.setListener(listener)
    }

    override fun release() {
        Logger2.logger.log(
            TAG,
            "release1"
        )
        // Drops queued start, seek and prepare work so that the release runs next instead of after
        // them.
        mediaHandler?.removeCallbacksAndMessages(null)
        mediaHandler?.post() {
            releaseInternal(this)
            // Runs on the media thread after the player is released.
            placeholderSurface?.release()
            placeholderSurface = null
        }
    }

    override fun start() {
        Logger2.logger.log(
            TAG,
            "start1 : mediaPlayer=${mediaPlayer}, mediaHandler=${mediaHandler}"
        )
        mediaHandler?.post {
            startInternal(this)
        }
    }

    override fun prepare() {
        mediaHandler?.post {
            // Calls prepare again on the existing player; it builds no new player.
            reconnectInternal(this)
        }

    }

    override fun bindVideoModel(videoModel: VideoModel) {
        mediaHandler?.post {
            prepareFromModel(videoModel, this)
        }
    }

    /**
     * Null before a model is bound and after release.
     */
    override fun getRenderView(): MediaDotBean? {
        return mediaPlayer?.playerInfo
    }

    override val isPlaying: Boolean
        get() = mediaPlayer?.isPlaying ?: false

    override val isReady: Boolean
        get() = mediaPlayer?.isReady ?: false

    override fun seekTo(position: Long) {
        mediaHandler?.post {
            seekInternal(this, position)
        }
    }


    override fun setPlayerListener(playerEventFilter: PlayerEventFilter?) {
        mediaHandler?.post(Runnable {
            selectTrack(this, playerEventFilter)
        })
    }

    /**
     * This does not change the muted field, so the next prepare resets the volume to 0 or 1
     * according to that flag.
     */
    override fun setVolume(left: Float, right: Float) {
        mediaHandler?.post {
            mediaPlayer?.setVolume(left, right)
        }
    }

    override fun setMuted(muted: Boolean) {
        mediaHandler?.post {
            applyMute(muted, this)
        }
    }

    override fun setSurface(surface: Surface?) {
        mediaHandler?.post {
            applySurface(surface, this)
        }
    }

    /**
     * Adds nothing to Handler; it only ties posted work to the media thread's looper.
     */
    inner class MediaHandler(looper: Looper) : Handler(looper) {

    }

    /**
     * 初始化多个Player 准备播放
     */
    private fun prepareMultiPlayer(videoModel: VideoModel) {
        // If a player exists and forceNewPlayer is false, the player is reused and
        // setPlaybackState is skipped, so this videoModel is not passed to it.
        if (videoModel.forceNewPlayer) {
            mediaPlayer?.release()
            mediaPlayer = null
        }
        if (mediaPlayer == null && mediaThread != null) {
            mediaPlayer = ExoMediaPlayerImpl(context, mediaThread!!)
                .also { it.setListener(listener) }
            Logger2.logger.log(TAG, "prepareMultiPlayer: mediaPlayer instance ok: mediaPlayer=$mediaPlayer")
            mediaPlayer?.setPlaybackState(videoModel)
        }
        // Applied on both paths, whether the player is new or reused, so the volume matches the
        // stored mute flag.
        if (muted) {
            mediaPlayer?.setVolume(0f, 0f)
        } else {
            mediaPlayer?.setVolume(1f, 1f)
        }
        Logger2.logger.log(TAG, "prepareMultiPlayer prepareAsync start")
        mediaPlayer?.stop()
    }

    /**
     * 初始化单个Player 准备播放
     */
    private fun prepareSinglePlayer(videoModel: VideoModel) {
        // Unlike the multi path, any existing player is always released and replaced.
        mediaPlayer?.release()
        if (mediaThread != null) {
            mediaPlayer = ExoMediaPlayerImpl(context, mediaThread!!)
        }
        // Set after construction because this path has no also block, so the new player still gets
        // the current listener.
        mediaPlayer?.setListener(listener)
        Logger2.logger.log(TAG, "prepareSinglePlayer: mediaPlayer instance ok: mediaPlayer=$mediaPlayer")
        mediaPlayer?.setPlaybackState(videoModel)
        if (muted) {
            mediaPlayer?.setVolume(0f, 0f)
        } else {
            mediaPlayer?.setVolume(1f, 1f)
        }
        Logger2.logger.log("VideoLayerManager", "prepareSinglePlayer prepareAsync start")
        mediaPlayer?.stop()
    }

}
