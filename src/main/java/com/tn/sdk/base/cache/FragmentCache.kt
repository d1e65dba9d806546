/*
 * Ties objects to a Fragment in three maps keyed by the fragment's hashCode: one object per
 * concrete class, one guide object per class, and free-form page values under string keys. Every
 * lookup and put creates the fragment's empty map on first touch, so even a read leaves an entry
 * until onFragmentDestroy drops all three. getOrCreateObject builds missing class-keyed objects
 * reflectively. Only the class-keyed map takes part in destroy callbacks and in
 * dispatchFragmentEntries.
 */
package com.tn.sdk.base.cache

import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import data.listen.DataDispatcher
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ConcurrentMap

object FragmentCache {

    /**
     * Outer key is Fragment.hashCode(), inner key is the class name of the stored object.
     */
    val fragmentCaches: ConcurrentMap<Int, MutableMap<String, Any>> = ConcurrentHashMap()
    /**
     * Page values use caller-chosen string keys rather than class names, so several values of one
     * type can coexist.
     */
    private var pageCaches: ConcurrentMap<Int, MutableMap<String, Any>> = ConcurrentHashMap()
    /**
     * Kept apart from fragmentCaches, so guide objects get no onDestroy call and are never
     * dispatched.
     */
    private var guideCaches: ConcurrentMap<Int, MutableMap<String, Any>> = ConcurrentHashMap()

    /**
     * Never creates anything; returns null when no object of that class was put or created.
     */
    fun <T> tryGetObject(fragment: Fragment, clz: Class<T>): T? {
        if (fragmentCaches[fragment.hashCode()] == null) {
            fragmentCaches[fragment.hashCode()] = mutableMapOf()
        }
        return fragmentCaches[fragment.hashCode()]!![clz.name] as T?
    }

    @Suppress("UNCHECKED")
    fun <T> getOrCreateObject(fragment: Fragment, clz: Class<T>): T? {
        if (fragmentCaches[fragment.hashCode()] == null) {
            fragmentCaches[fragment.hashCode()] = mutableMapOf()
        }
        try {
            // created through the class's constructor taking the Fragment
            if (fragmentCaches[fragment.hashCode()]?.containsKey(clz.name) == false) {
                fragmentCaches[fragment.hashCode()]!![clz.name] =
                    Class.forName(clz.name).getConstructor(Fragment::class.java)
                        .newInstance(fragment)
            }
        } catch (ex: Exception) {
            // Any failure, such as no (Fragment) constructor or a throwing constructor, yields
            // null and caches nothing, so the next call tries again.
            return null
        }
        return fragmentCaches[fragment.hashCode()]!![clz.name] as T?
    }

    fun <T : Any> putObject(fragment: Fragment, instance: T) {
        if (fragmentCaches[fragment.hashCode()] == null) {
            fragmentCaches[fragment.hashCode()] = mutableMapOf()
        }
        // Stored under the runtime class name, so it is found by tryGetObject with that exact
        // class, not with a supertype.
        fragmentCaches[fragment.hashCode()]!![instance::class.java.name] = instance
    }

    fun <T> getGuideObject(fragment: Fragment, clz: Class<T>): T? {
        if (guideCaches[fragment.hashCode()] == null) {
            guideCaches[fragment.hashCode()] = mutableMapOf()
        }
        return guideCaches[fragment.hashCode()]!![clz.name] as? T
    }

    fun <T : Any> putGuideObject(fragment: Fragment, instance: T) {
        if (guideCaches[fragment.hashCode()] == null) {
            guideCaches[fragment.hashCode()] = mutableMapOf()
        }
        guideCaches[fragment.hashCode()]!![instance::class.java.name] = instance
    }

    fun <T : Any> putPageObject(fragment: Fragment, key: String, value: T) {
        if (pageCaches[fragment.hashCode()] == null) {
            pageCaches[fragment.hashCode()] = mutableMapOf()
        }
        pageCaches[fragment.hashCode()]!![key] = value
    }

    /**
     * An absent key, or a stored value that resolves to null, gives defaultValue.
     */
    fun <T> getPageObject(fragment: Fragment, key: String, defaultValue: T? = null): T? {
        if (pageCaches[fragment.hashCode()] == null) {
            pageCaches[fragment.hashCode()] = mutableMapOf()
        }
        if (pageCaches[fragment.hashCode()]!!.containsKey(key)) {
            return pageCaches[fragment.hashCode()]!![key] as? T? ?: defaultValue
        }
        return defaultValue
    }

    /**
     * Objects that are DefaultLifecycleObservers get onDestroy while still cached; only then are all three caches for
     * this fragment dropped.
     */
    fun onFragmentDestroy(fragment: Fragment) {
        fragmentCaches[fragment.hashCode()]?.forEach {
            (it.value as? DefaultLifecycleObserver)?.onDestroy(fragment)
        }
        fragmentCaches[fragment.hashCode()]?.clear()
        fragmentCaches.remove(fragment.hashCode())
        pageCaches[fragment.hashCode()]?.clear()
        pageCaches.remove(fragment.hashCode())
        guideCaches[fragment.hashCode()]?.clear()
        guideCaches.remove(fragment.hashCode())
    }

    fun observeLifecycle(fragment: Fragment) {
        // Each call adds a new FragmentLifecycle instance, so calling twice registers two
        // observers.
        fragment.lifecycle.addObserver(FragmentLifecycle(fragment))
    }

    /**
     * Same two-pass flow as in ContextCache: filter with handleData, then addListener for each
     * accepted object.
     */
    fun <L> dispatchFragmentEntries(fragment: Fragment, wrapper: DataDispatcher<L>) {
        fragmentCaches[fragment.hashCode()]?.let {
            val temporary = mutableMapOf<String, Any>()
            it.entries.forEach { entry ->
                if (wrapper.handleData(entry.value)) {
                    temporary[entry.key] = entry.value
                }
            }
            temporary.values.forEach { value ->
                wrapper.addListener(value as L)
            }
        }
    }
}
