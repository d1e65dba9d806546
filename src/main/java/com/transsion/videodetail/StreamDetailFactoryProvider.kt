/*
 * When invoked, returns the hosting activity's default ViewModel factory; requireActivity throws
 * if the fragment is not attached at that moment.
 */
package com.transsion.videodetail

import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider

internal class StreamDetailFactoryProvider(private val fragment: Fragment) : () -> ViewModelProvider.Factory {
    override fun invoke(): ViewModelProvider.Factory = fragment.requireActivity().defaultViewModelProviderFactory
}
