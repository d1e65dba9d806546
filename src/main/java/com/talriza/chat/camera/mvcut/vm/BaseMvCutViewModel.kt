package com.talriza.chat.camera.mvcut.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import com.talriza.chat.camera.mvcut.player.MvCutComponents
import com.talriza.chat.camera.mvcut.player.MvCutPlayerViewModel

open class BaseMvCutViewModel(
    activity: FragmentActivity
) : AndroidViewModel(activity.application) {
    /**
     * Resolved on first editorContext read, not at construction. The lazy block keeps the
     * activity reference until then.
     */
    val editorContext: MvCutComponents by lazy {
        MvCutViewModelFactory.create(activity).get(MvCutPlayerViewModel::class.java)
    }
}
