/*
 * Suspending download contract; an optional callback receives integer progress values.
 */
package com.talriza.chat.camera.mvcut.download

interface DownloadService2 {
    suspend fun download(
        requestParam: DownloadRequest,
        onProgressing: ((Int) -> Unit)? = null
    ): DownloadResult

}
