/*
 * Keeps one map per Context, keyed by the context's hashCode, holding objects keyed by their
 * runtime class name, so a context has at most one object per concrete class. dispatchEntries lets
 * a DataDispatcher pick which cached objects it accepts and then registers each one as a listener.
 */
package com.tn.sdk.base.cache

import android.content.Context
import data.listen.DataDispatcher
import java.util.concurrent.ConcurrentHashMap

object ContextCache {
    val contextCaches = ConcurrentHashMap<Int, ConcurrentHashMap<String, Any>>()

    fun <T : Any> putContextObject(context: Context, instance: T) {
        if (contextCaches[context.hashCode()] == null) {
            contextCaches[context.hashCode()] = ConcurrentHashMap()
        }
        // A second put of an object of the same class replaces the first.
        contextCaches[context.hashCode()]!![instance::class.java.name] =
            instance
    }

    /**
     * Removal matches by class name, not identity, so any instance of that class evicts the cached
     * one.
     */
    fun <T : Any> removeContextObject(context: Context, instance: T) {
        if (contextCaches[context.hashCode()] == null) {
            contextCaches[context.hashCode()] = ConcurrentHashMap()
        }
        if (contextCaches[context.hashCode()]?.containsKey(instance::class.java.name) == true) {
            contextCaches[context.hashCode()]?.remove(instance::class.java.name)
        }
    }

    fun <L> dispatchEntries(context: Context, wrapper: DataDispatcher<L>) {
        contextCaches[context.hashCode()]?.let {
            val temporary = mutableMapOf<String, Any>()
            it.entries.forEach { entry ->
                if (wrapper.handleData(entry.value)) {
                    temporary[entry.key] = entry.value
                }
            }
            // Accepted values are gathered first and registered only after iteration over the
            // cache map has finished.
            temporary.values.forEach { value ->
                wrapper.addListener(value as L)
            }
        }
    }
}
