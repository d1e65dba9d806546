package com.tn.sdk.base.cache

import android.content.Context
import androidx.fragment.app.Fragment
import data.listen.DataDispatcher

/**
 * Short forms of the FragmentCache and ContextCache calls, as top-level functions and as
 * extensions of the fragment or context they are keyed by.
 */
fun <T> tryGetObject(fragment: Fragment, clz: Class<T>): T? = FragmentCache.tryGetObject(fragment, clz)

@JvmName("tryGetObjectOf")
fun <T> Fragment.tryGetObject(clz: Class<T>): T? = FragmentCache.tryGetObject(this, clz)

fun <T> getGuideObject(fragment: Fragment, clz: Class<T>): T? = FragmentCache.getGuideObject(fragment, clz)

@JvmName("getGuideObjectOf")
fun <T> Fragment.getGuideObject(clz: Class<T>): T? = FragmentCache.getGuideObject(this, clz)

fun <T : Any> putPageObject(fragment: Fragment, key: String, value: T) =
    FragmentCache.putPageObject(fragment, key, value)

fun Fragment.getPageObject(key: String): Any? = FragmentCache.getPageObject<Any>(this, key)

fun <L> Fragment.dispatchFragmentResult(wrapper: DataDispatcher<L>) =
    FragmentCache.dispatchFragmentEntries(this, wrapper)

fun <L> Context.dispatchEntries(wrapper: DataDispatcher<L>) = ContextCache.dispatchEntries(this, wrapper)

/** The FragmentLazyValue under the name the layers use. */
typealias FragmentCacheLazy<T> = FragmentLazyValue<T>
