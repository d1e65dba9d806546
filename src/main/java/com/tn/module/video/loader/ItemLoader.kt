package com.tn.module.video.loader

/**
 * Implementations check the runtime type of item themselves and ignore values they do not handle.
 */
interface ItemLoader {
    /**
     * Loads the given item data and type.
     *
     * @param item The data item to be loaded.
     * @param type The type of the item.
     */
    fun load(item: Any, type: Int)
}
