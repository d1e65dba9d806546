package com.tn.module.video.ext

import androidx.fragment.app.Fragment
import adapter2.LayerBinder
import androidx.viewbinding.ViewBinding
import com.tn.module.video.dot.VideoDotMarker
import data.listen.DataDispatcher
import video.feed2.VideoFeedAdapter
import java.util.concurrent.ConcurrentHashMap

// Layers of each holder, keyed by the holder's hash code and then by the layer's class name.
private val layerMap = ConcurrentHashMap<Int, ConcurrentHashMap<String, LayerBinder<ViewBinding>>>()

fun getLayerMap() = layerMap

/**
 * Both maps are keyed by hashCode, so this holder gets a fresh, empty map on its next lookup.
 */
fun VideoFeedAdapter.ViewHolder.clearHolder() {
    layerMap[this.hashCode()]?.clear()
    layerMap.remove(this.hashCode())
    dotManagerMap[this.hashCode()]?.clear()
    dotManagerMap.remove(this.hashCode())
}

// Hands every layer accepted by the wrapper over to it.
@Suppress("UNCHECKED_CAST")
fun <L> VideoFeedAdapter.ViewHolder.removeLayers(wrapper: DataDispatcher<L>) {
    // The cast to L is unchecked, so handleData must accept only layers that really are L. A
    // holder without layers adds nothing.
    layerMap[this.hashCode()]?.filter {
        wrapper.handleData(it.value)
    }?.forEach {
        wrapper.addListener(it.value as L)
    }
}

// Dot managers of each holder, keyed by the holder's hash code and then by the manager's class name.
private val dotManagerMap = ConcurrentHashMap<Int, ConcurrentHashMap<String, VideoDotMarker>>()

@Suppress("UNCHECKED_CAST")
private fun <T> VideoFeedAdapter.ViewHolder.createDotManager(clz: Class<T>): T {
    if (dotManagerMap[this.hashCode()] == null) {
        dotManagerMap[this.hashCode()] = ConcurrentHashMap()
    }
    return dotManagerMap[this.hashCode()]!!.let {
        if (it[clz.name] == null) {
            // One instance per class per holder, built through the no-argument constructor. A
            // class that is not a VideoDotMarker throws ClassCastException here.
            val manager = Class.forName(clz.name).newInstance()
            it[clz.name] = manager as VideoDotMarker
            manager
        } else {
            it[clz.name]
        }
    } as T
}

// Returns the layer registered for the class, or null when none was added.
@Suppress("UNCHECKED_CAST")
private fun <T> VideoFeedAdapter.ViewHolder.createLayer(clz: Class<T>): T? {
    if (layerMap[this.hashCode()] == null) {
        layerMap[this.hashCode()] = ConcurrentHashMap()
    }
    // Never instantiates a layer. A layer is only found under the runtime class name addLayers
    // stored, so a supertype returns null.
    return layerMap[this.hashCode()]!!.let {
        if (it[clz.name] == null) {
            null
        } else {
            it[clz.name] as T
        }
    }
}

fun VideoFeedAdapter.ViewHolder.getLayers(): List<LayerBinder<ViewBinding>> {
    if (layerMap[this.hashCode()] == null) {
        layerMap[this.hashCode()] = ConcurrentHashMap()
    }
    return layerMap[this.hashCode()]!!.values.toList()
}

fun VideoFeedAdapter.ViewHolder.addLayers(layerList: List<LayerBinder<ViewBinding>>) {
    if (layerMap[this.hashCode()] == null) {
        layerMap[this.hashCode()] = ConcurrentHashMap()
    }
    layerMap[this.hashCode()]!!.let { map ->
        layerList.forEach {
            // A later layer of the same runtime class replaces the earlier one.
            map[it::class.java.name] = it
        }
    }
}

fun <T> VideoFeedAdapter.ViewHolder.getDotManager(clz: Class<T>): T {
    return createDotManager(clz)
}

fun <T> VideoFeedAdapter.ViewHolder.getLayer(clz: Class<T>): T? {
    return createLayer(clz)
}

/**
 * Every call adds a new observer, so binding twice delivers each event twice.
 */
fun VideoFeedAdapter.ViewHolder.bindLifecycle(fragment: Fragment) {
    fragment.lifecycle.addObserver(FragmentLifecycle(fragment, this))
}
