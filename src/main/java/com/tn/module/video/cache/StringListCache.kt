/*
 * Holds one shared mutable string list, and getItems returns the list itself, not a copy.
 */
package com.tn.module.video.cache

object StringListCache {

    private val items: MutableList<String> = mutableListOf()

    fun getItems(): MutableList<String> {
        return items
    }
}
