/*
 * Classifies playback errors into I/O, source, decoder and a catch-all group.
 */
package com.snail.sdk.player.core

/**
 *
 * Description: 播放错误码
 *
 */
enum class TnPlayerErrorCode {

    ERROR_IO, ERROR_SOURCE, ERROR_DECODER, ERROR_OTHERS
}
