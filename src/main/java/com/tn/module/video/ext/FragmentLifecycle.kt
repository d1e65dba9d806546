/*
 * Relays the lifecycle events of a fragment to one view holder's layers: on create, start, resume,
 * pause and destroy, it passes the event to each layer that implements LifecycleObserverCallbacks.
 * Layers are looked up in the shared layer map by the holder's hash code at each event, so layers
 * added after registration are reached too. A holder with no entry in the map is skipped without
 * error.
 */
package com.tn.module.video.ext

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import video.feed2.VideoFeedAdapter
import app.lifecycle.observer.LifecycleObserverCallbacks

/**
 * Forwards the fragment's lifecycle events to the lifecycle-aware layers of the holder.
 */
internal class FragmentLifecycle(
    private val fragment: Fragment,
    private val holder: VideoFeedAdapter.ViewHolder
) : DefaultLifecycleObserver {
    override fun onCreate(owner: LifecycleOwner) {
        // The lookup runs again on every event, so after clearHolder removes this holder's entry
        // nothing is forwarded; layers without the callbacks interface are ignored.
        getLayerMap()[holder.hashCode()]?.forEach { (_, layer) ->
            if (layer is LifecycleObserverCallbacks) {
                layer.onCreate(owner)
            }
        }
    }

    override fun onStart(owner: LifecycleOwner) {
        getLayerMap()[holder.hashCode()]?.forEach { (_, layer) ->
            if (layer is LifecycleObserverCallbacks) {
                layer.onStart(owner)
            }
        }
    }

    /**
     * This only forwards the event; the holder's layers stay in the shared map until clearHolder
     * removes them.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        getLayerMap()[holder.hashCode()]?.forEach { (_, layer) ->
            if (layer is LifecycleObserverCallbacks) {
                layer.onDestroy(owner)
            }
        }
    }

    override fun onPause(owner: LifecycleOwner) {
        getLayerMap()[holder.hashCode()]?.forEach { (_, layer) ->
            if (layer is LifecycleObserverCallbacks) {
                layer.onPause(owner)
            }
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        getLayerMap()[holder.hashCode()]?.forEach { (_, layer) ->
            if (layer is LifecycleObserverCallbacks) {
                layer.onResume(owner)
            }
        }
    }
}
