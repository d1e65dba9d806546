package com.snail.sdk.exo.videocache.download

/**
 * A failed video-cache download: code is the HTTP status or one of the loader's own codes
 * (10001 no url, 30001 I/O error, 30002 socket closed, 408 timeout, -1 other), msg says what happened.
 */
class DownloadException(val code: Int, val msg: String) : Exception(msg)
