/*
 * Download result carrying the error that was reported through onFailed.
 */
package com.talriza.chat.camera.mvcut.download

class DownloadFailure(requestParam: DownloadRequest, val error: Throwable) :
    DownloadResult(requestParam)
