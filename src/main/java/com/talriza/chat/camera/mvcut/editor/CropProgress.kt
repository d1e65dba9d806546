package com.talriza.chat.camera.mvcut.editor

/**
 * 裁剪过程中状态：进行中
 *
 * @param progress 进度
 */
class CropProgress(val progress: Int) : CropState()
