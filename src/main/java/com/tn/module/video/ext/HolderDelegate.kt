package com.tn.module.video.ext

import com.tn.module.video.dot.VideoDotMarker
import app.metadata.proto.LazyValue
import video.feed2.VideoFeedAdapter
import logging.Logger2
import kotlin.reflect.KProperty

/**
 * Resolves the holder's dot manager or layer of the given class on first access.
 */
internal class HolderDelegate<out T : Any>(
    private val clz: Class<T>,
    private val holder: VideoFeedAdapter.ViewHolder
) : LazyValue<T> {

    private var cached: T? = null

    @Suppress("UNCHECKED_CAST")
    override val value: T
        get() = cached ?: (
                if (clz.interfaces.contains(VideoDotMarker::class.java)) {
                    holder.getDotManager(clz)
                } else {
                    holder.getLayer(clz)
                }
                ).apply {
                // A null result is stored too, so the next call retries the lookup, and
                // isInitialized stays false.
                cached = this
                if (this == null) {
                    Logger2.error("HolderManager", "please inject xxxHolderManager into holder before use !!!")
                }
            } as T

    /** Lets `val layer by HolderDelegate(...)` read the resolved value. */
    operator fun getValue(thisRef: Any?, property: KProperty<*>): T = value

    override fun isInitialized(): Boolean {
        return cached != null
    }
}
