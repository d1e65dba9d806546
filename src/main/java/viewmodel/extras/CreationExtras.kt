/*
 * Typed key-value extras for view model initializers; Empty answers null for every key.
 */
package viewmodel.extras

abstract class CreationExtras {

    val map = mutableMapOf<Key2<*>, Any?>()

    abstract operator fun <T> get(key: Key2<T>): T?

    interface Key2<T>

    object Empty : CreationExtras() {
        override fun <T> get(key: Key2<T>): T? = null
    }
}
