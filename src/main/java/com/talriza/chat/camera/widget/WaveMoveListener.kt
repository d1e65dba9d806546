/*
 * Receives progress values from MusicTimerWaveView for drag moves, playback, touch down and touch
 * up.
 */
package com.talriza.chat.camera.widget

interface WaveMoveListener {
    fun onMove(index: Float)
    fun onTouchUp(index: Float)
    fun onTouchDown(index: Float)
}
