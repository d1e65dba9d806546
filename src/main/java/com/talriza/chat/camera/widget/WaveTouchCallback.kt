/*
 * Notified by MusicWaveView when a drag starts, and given the start fraction on release.
 */
package com.talriza.chat.camera.widget

interface WaveTouchCallback {
    fun onStart()
    fun onTouchUp(index: Float)
}
