package com.talriza.chat.camera.mvcut.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.AndroidViewModel
import com.talriza.chat.camera.mvcut.player.MvCutComponents
import com.talriza.chat.camera.mvcut.player.MvCutPlayerViewModel

open class BaseMvCutViewModel(
    activity: FragmentActivity
) : AndroidViewModel(activity.application) {
    /**
     * Resolved on first getEditorContext call, not at construction. The lazy block keeps the
     * activity reference until then.
     */
    private val mvEditorContext: MvCutComponents by lazy {
        MvCutViewModelFactory.of(activity).get(MvCutPlayerViewModel::class.java)
    }

    fun getEditorContext(): MvCutComponents = mvEditorContext
}
