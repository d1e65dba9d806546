package com.talriza.chat.camera.mvcut.player

import androidx.lifecycle.h0_2

/**
 * Both components are created eagerly and share this object's lifetime.
 */
class MvCutPlayerViewModel : h0_2(), MvCutComponents {

    override val previewController: MvPreviewController = MvPreviewControllerImpl()
    override val player: MvCutPreviewPlayer = IMvCutPreviewPlayerImpl()
}
