/*
 * Load kinds a DownloadTask carries in its reassignable loadType field.
 */
package com.snail.sdk.exo.videocache.download

enum class LoadType {
    INIT,
    PRELOAD,
    PLAYING
}
