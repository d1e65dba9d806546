/*
 * Supplies one preview controller and one preview player per ViewModel, so both live as long as
 * the ViewModel does.
 */
package com.talriza.chat.camera.mvcut.player

import androidx.lifecycle.ViewModel

class MvCutPlayerViewModel : ViewModel(), MvCutComponents {

    override val previewController: MvPreviewController = MvPreviewControllerImpl()
    override val player: MvCutPreviewPlayer = IMvCutPreviewPlayerImpl()
}
