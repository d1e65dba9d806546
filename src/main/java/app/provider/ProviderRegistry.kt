/*
 * Maps view types to ItemProviders. It picks a type for an item by asking each registered provider
 * whether the data is its own, and it falls back to defaultProvider for unknown types.
 */
package app.provider

import androidx.collection.SparseArrayCompat

class ProviderRegistry<T> {
    /**
     * Both lateinit providers must be assigned before use: reading either one unset throws.
     */
    lateinit var defaultProvider: ItemProvider<T>
    lateinit var emptyViewProvider: ItemProvider<T>
    val emptyViewType = -100
    private val defaultViewType = -200
    private val providers = SparseArrayCompat<ItemProvider<T>>()

    fun getItemViewType(position: Int, item: T?): Int {
        if (item == null) return defaultViewType
        // Providers registered last are checked first
        var i = providers.size() - 1
        // SparseArrayCompat keeps its keys sorted, so this loop goes from the largest view type
        // down, and the first match wins.
        while (i >= 0) {
            if (providers.valueAt(i).isForData(item)) {
                return providers.keyAt(i)
            }
            i--
        }
        return defaultViewType
    }

    fun getProvider(viewType: Int): ItemProvider<T> {
        // Unknown types, including the -200 default type, go to defaultProvider.
        return providers.get(viewType) ?: defaultProvider
    }

    fun registerProvider(viewType: Int, provider: ItemProvider<T>) {
        // Registering the same viewType again replaces the earlier provider.
        providers.put(viewType, provider)
    }
}
