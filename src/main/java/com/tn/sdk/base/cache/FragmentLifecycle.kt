package com.tn.sdk.base.cache

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Drops the fragment's cached objects when the fragment is destroyed.
 */
internal class FragmentLifecycle(private val fragment: Fragment) : DefaultLifecycleObserver {
    override fun onDestroy(owner: LifecycleOwner) {
        fragment.lifecycle.removeObserver(this)
        FragmentCache.onFragmentDestroy(fragment)
    }
}
