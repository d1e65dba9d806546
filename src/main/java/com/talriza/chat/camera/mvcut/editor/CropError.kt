package com.talriza.chat.camera.mvcut.editor

/**
 * 裁剪过程中状态：错误
 *
 * @param code ffmpeg 裁剪时回调的错误码
 */
class CropError(val code: Int) : CropState()
