/*
 * Declares screen lifecycle hooks with empty defaults, so an implementer overrides only the ones
 * it needs. No onStop hook is offered.
 */
package app.lifecycle.observer

import androidx.lifecycle.LifecycleOwner

/**
 * 界面生命周期回调，各方法默认为空实现
 */
interface LifecycleObserverCallbacks {
    fun onCreate(owner: LifecycleOwner) {}
    fun onStart(owner: LifecycleOwner) {}
    fun onResume(owner: LifecycleOwner) {}
    fun onPause(owner: LifecycleOwner) {}
    fun onDestroy(owner: LifecycleOwner) {}
}
