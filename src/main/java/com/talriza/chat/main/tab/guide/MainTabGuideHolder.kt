/*
 * Keeps a weak reference to the current MainTabGuideControl so other code can register it on a
 * lifecycle or refresh its guide; calls do nothing once the reference is unset or cleared.
 */
package com.talriza.chat.main.tab.guide

import androidx.lifecycle.Lifecycle
import java.lang.ref.WeakReference

object MainTabGuideHolder {
    private var controlRef: WeakReference<MainTabGuideControl>? = null

    fun setControlRef(ref: WeakReference<MainTabGuideControl>?) {
        controlRef = ref
    }

    fun register(lifecycle: Lifecycle) {
        controlRef?.get()?.let {
            lifecycle.addObserver(it)
        }
    }

    fun refresh() {
        controlRef?.get()?.refreshGuide()
    }
}
