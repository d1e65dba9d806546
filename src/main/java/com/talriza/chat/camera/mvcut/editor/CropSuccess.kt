package com.talriza.chat.camera.mvcut.editor

/**
 * 裁剪过程中状态：成功
 *
 * @param outputFilePath 输出文件的路径
 * @param outputInfo ffmpeg 裁剪时回调的信息
 */
class CropSuccess(private val outputFilePath: String, private val outputInfo: String) : CropState()
