package com.talriza.chat.camera.mvcut.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.w_2
import com.talriza.chat.camera.mvcut.model.MvCutSource

class MvCutSourceViewModel(fragmentActivity: FragmentActivity): BaseMvCutViewModel(fragmentActivity) {

    val ready = w_2<Boolean>()
    /**
     * Like the val ready, these holders can be reassigned only inside this class.
     */
    var source = w_2<MvCutSource>()
        private set
    var enabled = w_2<Boolean>()
        private set

}
