package com.talriza.chat.camera.mvcut.editor

import kotlinx.coroutines.flow.Flow

/**
 * async crop the video
 */
interface MvCutCropEditor {

    /**
     * 裁剪视频片段
     *
     * @param videoPath 视频绝对路径
     * @param cropDuration 裁剪出来的视频时长
     * @param outputPath 输出的保存路径
     * @param outputWidth 输出的视频宽度
     * @param outputHeight 输出的视频高度
     * @return [CropState]
     */
    suspend fun flowCorpVideo(
        videoPath: String,
        cropDuration: Int,
        outputPath: String,
        outputWidth: Int,
        outputHeight: Int
    ): Flow<CropState>
}
