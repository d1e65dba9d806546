/*
 * Lazily resolves an object of the given class from FragmentCache for one fragment on first
 * access, serving it as both a LazyValue and a Kotlin Lazy.
 */
package com.tn.sdk.base.cache

import androidx.fragment.app.Fragment
import app.metadata.proto.LazyValue

class FragmentLazyValue<T>(private val clazz: Class<T>, private val fragment: Fragment) : LazyValue<T>, Lazy<T> {

    private var cachedValue: T? = null

    /**
     * True only once a non-null object has been obtained.
     */
    override fun isInitialized(): Boolean {
        return cachedValue != null
    }

    override val value: T
        get() {
            if (cachedValue != null) {
                return cachedValue!!
            }
            // a null result is not kept, so the next call tries again
            cachedValue = FragmentCache.getOrCreateObject(fragment, clazz)
            return cachedValue as T
        }
}
