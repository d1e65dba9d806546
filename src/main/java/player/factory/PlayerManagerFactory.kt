/*
 * Caches player managers per Context hash code, keyed by SINGLE_KEY in single-player mode or by
 * vid otherwise. getPlayerManager creates entries on first request, and the release and detach
 * methods act only on entries already stored. Every public method is synchronized on the
 * companion, so map reads and writes never interleave.
 */
package player.factory

import android.content.Context
import app.player3.ExoPlayerManager
import com.snail.sdk.player.core.config.PlayerConfig
import logging.Logger2
import player2.ExtendedPlayerListener
import player2.PlayerListener
import events.PlayerEventFilter

class PlayerManagerFactory {

    companion object {
        /** 單一播放器模式下使用的鍵 */
        private const val SINGLE_KEY = "-1"

        /**
         * The outer key is Context.hashCode(), so two contexts with equal hash codes share one
         * inner map; entries stay until releaseAll or a multi-player release removes them.
         */
        private val managersByContext = mutableMapOf<Int, MutableMap<String, ExtendedPlayerListener>>()

        @Synchronized
        fun getPlayerManager(vid: String, context: Context): ExtendedPlayerListener {
            val contextHash = context.hashCode()
            // A fresh inner map is stored in managersByContext only after a manager is added to
            // it.
            val map = managersByContext[contextHash] ?: mutableMapOf()
            // In single-player mode vid is only logged: every vid for one context gets the same
            // manager.
            return if (PlayerConfig.singlePlayer) {
                if (!map.containsKey(SINGLE_KEY)) {
                    map[SINGLE_KEY] = newPlayerManager()
                    managersByContext[contextHash] = map
                }
                Logger2.log("PlayerManagerFactory","getPlayerManagerByHashCode: singlePlayer vid=$vid , IPlayerManager=${map[SINGLE_KEY]!!}")
                map[SINGLE_KEY]!!
            } else {
                if (!map.containsKey(vid)) {
                    // Both branches of createPlayerManager build an ExoPlayerManager, so
                    // playerType does not change the result.
                    map[vid] = createPlayerManager()
                    managersByContext[contextHash] = map
                    Logger2.log("PlayerManagerFactory","getPlayerManagerByHashCode: multiPlayer size=${map.size} vid=$vid , IPlayerManager=${map[vid]!!}")
                }
                map[vid]!!
            }
        }

        @Synchronized
        private fun createPlayerManager(): ExtendedPlayerListener =
            when (PlayerConfig.playerType) {
                PlayerConfig.Type.PLAYER_EXO -> ExoPlayerManager()
                else                         -> ExoPlayerManager()
            }

        @Synchronized
        private fun newPlayerManager(): ExtendedPlayerListener = ExoPlayerManager()

        /** @param vid 多播放器模式下要釋放的 vid；為 null 時不釋放任何播放器 */
        @Synchronized
        fun releasePlayerManager(vid: String?, context: Context) {
            val map = managersByContext[context.hashCode()]
            if (PlayerConfig.singlePlayer) {
                Logger2.log("PlayerManagerFactory","releasePlayerManagerByHashCode: singlePlayer vid=$vid")
                // The manager is released but left in the map, so a later getPlayerManager returns
                // this same instance instead of creating one.
                map?.get(SINGLE_KEY)?.release()
            } else
            if (vid != null && map?.containsKey(vid)==true) {
                Logger2.log("PlayerManagerFactory","releasePlayerManagerByHashCode: MultiPlayer vid=$vid , mediaPlayer=${map[vid]!!}")
                map[vid]?.release()
                map.remove(vid)
            }
        }

        /**
         * 釋放某個 Context 所對應的播放器管理器
         * @param context 要釋放的 Context
         **/
        @Synchronized
        fun releaseAll(context: Context) {
            Logger2.log("PlayerManagerFactory","releasePagePlayerManager")
            if (managersByContext.containsKey(context.hashCode())) {
                managersByContext[context.hashCode()]?.values?.forEach {
                    it.release()
                    Logger2.log("PlayerManagerFactory","releasePagePlayerManager: player=$it")
                }
                // Dropping the whole context entry means the next getPlayerManager for it creates
                // new managers.
                managersByContext.remove(context.hashCode())
            }


        }

        /** 只解除回呼，不釋放播放器 */
        @Synchronized
        fun detachCallbacks(context: Context) {
            managersByContext[context.hashCode()]?.values?.forEach {
                // The casts pick between the two setPlayerListener overloads; the managers stay
                // cached and unreleased.
                it.setPlayerListener(null as PlayerListener?); it.setPlayerListener(null as PlayerEventFilter?)
            }
        }

    }
}
