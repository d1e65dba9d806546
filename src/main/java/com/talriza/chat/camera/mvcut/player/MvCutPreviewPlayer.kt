/*
 * Contract for a preview video player with a texture-view target, playback controls and position
 * listeners, where initPlayer comes before playback calls.
 */
package com.talriza.chat.camera.mvcut.player

import android.content.Context
import android.view.TextureView

/**
 * MV预览播放器屏幕
 */
interface MvCutPreviewPlayer {
    val contents:MutableList<String>
    fun playUrl(url:String)
    fun initPlayer(context: Context,textureView: TextureView)
    fun setVideoSize(videoWidth:Int,videoHeight:Int)
    fun getDuration():Long?
    fun setRepeatMode(mode:Int)
    fun isPlaying():Boolean
    fun pause()
    fun release()
    fun seekTo(second:Long)
    fun resume()
    fun setInitListener(initListener: InitListener)
    fun addProgressListener(progressListener: ProgressListener)
    fun removeProgressListener(progressListener: ProgressListener)

    /**
     * Called with each changed, non-negative position that the progress poller reads from the
     * player.
     */
    interface ProgressListener {
        fun onProgress(position: Long)
    }
}
