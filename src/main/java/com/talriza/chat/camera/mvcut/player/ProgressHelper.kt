/*
 * Polls a player's position every 50 ms on the main thread and forwards changed positions to a
 * listener list that holds no duplicates. Polling starts as soon as the helper is constructed and
 * stops only when clear runs, after which nothing restarts it.
 */
package com.talriza.chat.camera.mvcut.player

import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.Player

/**
 * 通用进度帮助类
 */
class ProgressHelper(
    private val player: Player,
    private val progressListenerList: MutableList<MvCutPreviewPlayer.ProgressListener> = mutableListOf()
) {

    private var lastPosition: Long = 0
    var handler = Handler(Looper.getMainLooper())
        private set
    private var progressRunnable: Runnable = object : Runnable {
        override fun run() {
            handler.postDelayed(this, 50)
            updateProgress()
        }
    }

    init {
        handler.post(progressRunnable)
    }

    companion object {}

    /**
     * Skips repeats and negative positions and caps the value at a known duration: position 10200
     * with duration 10000 reports 10000, while a negative duration passes the position through
     * unchanged. Since lastPosition starts at 0, a starting position of 0 is never reported.
     */
    private fun updateProgress() {
        val currentPosition = player.getCurrentPosition()
        val duration = player.getDuration()
        if (lastPosition != currentPosition && currentPosition >= 0) {
            lastPosition = currentPosition
            progressListenerList.forEach {
                it.onProgress(if (duration >= 0) minOf(currentPosition, duration) else currentPosition)
            }
        }
    }

    fun addListener(listener: MvCutPreviewPlayer.ProgressListener) {
        if (!progressListenerList.contains(listener)) {
            progressListenerList.add(listener)
        }
    }

    fun clear() {
        progressListenerList.clear()
        handler.removeCallbacksAndMessages(null)
    }

    fun removeListener(listener: MvCutPreviewPlayer.ProgressListener) {
        progressListenerList.remove(listener)
    }
}
