/*
 * Wraps a preview object built from a caller-configured builder and forwards lifecycle and
 * playback calls to it. Every call is a no-op before initialize and after release, because release
 * drops the instance.
 */
package com.talriza.chat.camera.mvcut.player

import android.content.Context
import com.galviza.lannetro.mv.core.MvPreview
import com.galviza.lannetro.mv.core.MvPreviewImplM

class MvPreviewControllerImpl: MvPreviewController {

    private var previewImpl: MvPreviewImplM?=null
    private lateinit var context:Context

    companion object {}

    override fun initialize(context: Context, builder: MvPreview.Builder.() -> Unit) {
        this.context = context
        val realBuilder = MvPreview.Builder(context)
        // The caller's block runs first, and setMvMode(false) is applied after it.
        realBuilder.builder()
        previewImpl = realBuilder.setMvMode(false).buildM()
    }

    override fun release() {
        previewImpl?.onDestroy()
        previewImpl = null
    }

    override fun modifySource(path: String, startTime: Long, sortIndex: Long) {
        previewImpl?.modifyDataSource(path,startTime,sortIndex)
    }

    /**
     * An IllegalStateException thrown by the preview's onPause is caught and ignored.
     */
    override fun pause() {
        try{
            previewImpl?.onPause()
        }catch (e: IllegalStateException) {

        }

    }

    override fun resume() {
        previewImpl?.onResume()
    }

    override fun pausePlayback() {
        previewImpl?.onPausePlay()
    }

    override fun startPlayback() {
        previewImpl?.onStartPlay()
    }

    override fun updateContents(resources: List<String>) {
        previewImpl?.updateContents(resources)
    }

    override val musicPath: String?
        get() = previewImpl?.originalMusicPath

    /**
     * Falls back to 1800000 when no preview exists.
     */
    override val musicDuration: Long
        get() = previewImpl?.musicOriginalTime?:1800000L
}
