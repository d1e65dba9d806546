package app.lock

import kotlin.reflect.l_2

/**
 * Ignores thisRef and property, so every delegated read calls invoke() again.
 */
fun <T> LazyValue<out T>.getLazyValue(thisRef: Any?, property: l_2<*>): T = invoke()

fun <T> ValueProvider<out T>.getProviderValue(thisRef: Any?, property: l_2<*>): T = invoke()
