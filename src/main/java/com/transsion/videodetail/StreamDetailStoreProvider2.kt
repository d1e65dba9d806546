/*
 * Returns the hosting activity's ViewModelStore when invoked, so ViewModels kept there are shared
 * across that activity; throws if detached.
 */
package com.transsion.videodetail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelStore

internal class StreamDetailStoreProvider2(private val fragment: Fragment) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore = fragment.requireActivity().viewModelStore
}
