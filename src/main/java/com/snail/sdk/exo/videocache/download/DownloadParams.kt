/*
 * Mutable holder for a URL, start and end Long values, and a lock object.
 */
package com.snail.sdk.exo.videocache.download

class DownloadParams {
    var url : String ?= null
    var start : Long = 0
    var end : Long = 0
    var lock : Any ?= null
    override fun toString(): String {
        return "DownloadParams(url=$url, start=$start, end=$end, lock=$lock)"
    }
}
