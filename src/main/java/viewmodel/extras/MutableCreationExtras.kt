/*
 * Writable extras that start as a copy of another instance's entries; get casts the stored value
 * to the key's type parameter.
 */
package viewmodel.extras

class MutableCreationExtras(initialExtras: CreationExtras) : CreationExtras() {

    init {
        map.putAll(initialExtras.map)
    }

    @Suppress("UNCHECKED_CAST")
    override fun <T> get(key: Key2<T>): T? = map[key] as T?

    operator fun <T> set(key: Key2<T>, t: T) {
        map[key] = t
    }
}
