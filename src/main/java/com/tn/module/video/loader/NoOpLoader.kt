/*
 * Fallback loader whose load does nothing, for unrecognized types.
 */
package com.tn.module.video.loader

class NoOpLoader : ItemLoader {
    override fun load(item: Any, type: Int) {
        // 空操作，不加载任何数据
    }
}
