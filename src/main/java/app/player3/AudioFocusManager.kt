/*
 * Turns audio focus change codes into calls to private handlers, and listens for network connect
 * and disconnect events. Every handler here only writes a log line under the shared TAG, so the
 * class keeps no playback state. Subclasses inherit the focus listener and the network listener,
 * and neither is ever handed to the system by this class.
 */
package app.player3

import logging.Logger2
import android.content.Context
import android.media.AudioManager
import player2.AppHolder
import com.blankj.utilcode.util.NetworkUtils

open class AudioFocusManager {
    /**
     * Looked up once, when the object is built, from the application context held by AppHolder.
     */
    private var audioManager: AudioManager =
        AppHolder.application.applicationContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager

    private val networkListener = NetworkListener()
    /**
     * Sends the four loss and gain codes to their handlers; any other focus code goes to the empty
     * else branch and is ignored.
     */
    private val focusListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            AudioManager.AUDIOFOCUS_GAIN ->
                onAudioGain()

            AudioManager.AUDIOFOCUS_LOSS ->
                onAudioLoss()

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT ->
                onAudioLossTransient()

            AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK ->
                onAudioLossTransientCanDuck()

            else -> {}
        }
    }

    companion object {
        /**
         * Also used by the nested NetworkListener, which can read the companion's private
         * constant.
         */
        private const val TAG = "CommonPlayerManager"
    }

    private fun onAudioGain() {
        Logger2.logger.log(TAG, "onGankAudio")
    }

    /**
     * 焦点长时间丢失（AUDIOFOCUS_LOSS）
     */
    private fun onAudioLoss() {
        Logger2.logger.log(TAG, "onLossAudio")
    }

    /**
     * 焦点被其他应用暂时抢走（AUDIOFOCUS_LOSS_TRANSIENT）
     */
    private fun onAudioLossTransient() {
        Logger2.logger.log(TAG, "onLossTransientAudio")
    }

    /**
     * 焦点暂时丢失，可降低音量（AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK）
     */
    private fun onAudioLossTransientCanDuck() {

        Logger2.logger.log(TAG, "onLossTransientCanDuck")
    }

    /**
     * A nested class, not an inner one, so it holds no reference to the manager and can only log.
     */
    class NetworkListener : NetworkUtils.OnNetworkStatusChangedListener {

        override fun onDisconnected() {
            Logger2.logger.log(TAG, "onDisconnected")
        }

        override fun onConnected(networkType: NetworkUtils.NetworkType) {
            Logger2.logger.log(TAG, "onConnected: networkType=$networkType")
        }
    }

}
