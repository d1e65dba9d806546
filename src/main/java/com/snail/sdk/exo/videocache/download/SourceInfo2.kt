package com.snail.sdk.exo.videocache.download

/**
 * A video source registered in [DownloadTaskMap] before it is played or preloaded: its url, its total
 * length in bytes (0 when unknown) and its mime type.
 */
data class SourceInfo2(val playUrl: String?, val contentLength: Long, val mime: String) {
    val length: Long get() = contentLength
}
