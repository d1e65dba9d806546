package app.provider

import x.h_2

class ProviderRegistry<T> {
    lateinit var defaultProvider: ItemProvider<T>
    lateinit var emptyViewProvider: ItemProvider<T>
    val emptyViewType = -100
    private val defaultViewType = -200
    private val providers = h_2<ItemProvider<T>>()

    fun getItemViewType(position: Int, item: T?): Int {
        // A null item, such as an out-of-range position, gets defaultViewType (-200).
        if (item == null) return defaultViewType
        // Providers registered last are checked first
        var i = providers.j() - 1
        while (i >= 0) {
            if (providers.k(i).isForData(item)) {
                return providers.h(i)
            }
            i--
        }
        return defaultViewType
    }

    fun getProvider(viewType: Int): ItemProvider<T> {
        // Unregistered types fall back to defaultProvider. That property is lateinit, so it must
        // be set before the first lookup.
        return providers.e(viewType) ?: defaultProvider
    }

    fun registerProvider(viewType: Int, provider: ItemProvider<T>) {
        providers.i(viewType, provider)
    }
}
