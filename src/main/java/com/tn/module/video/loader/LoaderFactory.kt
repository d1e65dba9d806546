/*
 * Hands out one shared ItemLoader per known type code, creating it on first request and reusing it
 * afterwards. Unknown codes get a new, uncached NoOpLoader on every call.
 */
package com.tn.module.video.loader

class LoaderFactory {
    companion object {
        private val loaderCache = mutableMapOf<Int, ItemLoader>()
        fun createLoader(loaderType: Int): ItemLoader {
            // 使用缓存获取或创建 loader，未知类型不缓存
            loaderCache[loaderType]?.let { return it }
            return when (loaderType) {
                111 -> VideoLoader().also { loaderCache[loaderType] = it }
                222 -> ImageLoader2().also { loaderCache[loaderType] = it }
                333 -> StimulateAdLoader().also { loaderCache[loaderType] = it }
                else -> NoOpLoader()
            }
        }
    }

}
