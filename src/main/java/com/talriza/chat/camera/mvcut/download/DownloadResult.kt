/*
 * Sealed base of the download outcomes; it keeps the originating request privately.
 */
package com.talriza.chat.camera.mvcut.download

sealed class DownloadResult(private val requestParam: DownloadRequest)
