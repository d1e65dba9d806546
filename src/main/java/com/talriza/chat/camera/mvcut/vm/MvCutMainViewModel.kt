/*
 * Adds no members; only hands the activity to BaseMvCutViewModel.
 */
package com.talriza.chat.camera.mvcut.vm

import androidx.fragment.app.FragmentActivity

class MvCutMainViewModel(fragmentActivity: FragmentActivity): BaseMvCutViewModel(fragmentActivity) {

}
