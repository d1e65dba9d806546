/*
 * Exposes the source, enabled and ready LiveData on top of BaseMvCutViewModel.
 */
package com.talriza.chat.camera.mvcut.vm

import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.MutableLiveData
import com.talriza.chat.camera.mvcut.model.MvCutSource

class MvCutSourceViewModel(fragmentActivity: FragmentActivity): BaseMvCutViewModel(fragmentActivity) {

    /**
     * This is val, so even this class can't swap the object.
     */
    val ready = MutableLiveData<Boolean>()
    var source = MutableLiveData<MvCutSource>()
        private set
    var enabled = MutableLiveData<Boolean>()
        private set

}
