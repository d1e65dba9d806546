package com.talriza.chat.camera.mvcut.editor

/**
 * 裁剪过程中状态
 */
sealed class CropState
