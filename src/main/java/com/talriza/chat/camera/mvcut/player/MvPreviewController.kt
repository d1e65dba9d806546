/*
 * Contract for driving an MV preview: build it with initialize, then switch sources, pause or
 * resume, and push content updates until release.
 */
package com.talriza.chat.camera.mvcut.player

import android.content.Context
import com.galviza.lannetro.mv.core.MvPreview

/**
 * MV预览控制器
 */
interface MvPreviewController {

    val musicPath:String?
    val musicDuration:Long

    fun initialize(context: Context, builder: MvPreview.Builder.() -> Unit)

    fun release()

    fun modifySource(path:String, startTime:Long, sortIndex:Long)

    fun pause()

    fun resume()

    fun pausePlayback()

    fun startPlayback()

    /**
     * 通知视频内容更新了
     */
    fun updateContents(resources: List<String>)
}
