/*
 * Groups the preview controller and preview player so callers reach both through one object.
 */
package com.talriza.chat.camera.mvcut.player

/**
 * MvCut相关组件
 */
interface MvCutComponents {

    val previewController: MvPreviewController
    val player: MvCutPreviewPlayer
}
