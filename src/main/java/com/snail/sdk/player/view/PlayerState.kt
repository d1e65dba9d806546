/*
 * Lists the player's lifecycle states, from initialisation to completion or error.
 */
package com.snail.sdk.player.view

/**
 * 描述播放状态的 Flag
 */
enum class PlayerState {
    STATE_INIT,
    STATE_START,
    STATE_PAUSE,
    STATE_STOP,
    STATE_COMPLETE,
    STATE_ERROR
}
