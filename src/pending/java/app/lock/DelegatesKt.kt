/*
 * Delegate-style getters that ignore thisRef and property and return the receiver's invoke()
 * result.
 */
package app.lock

import kotlin.reflect.KProperty

fun <T> LazyValue<out T>.getLazyValue(thisRef: Any?, property: KProperty<*>): T = invoke()

fun <T> ValueProvider<out T>.getProviderValue(thisRef: Any?, property: KProperty<*>): T = invoke()
