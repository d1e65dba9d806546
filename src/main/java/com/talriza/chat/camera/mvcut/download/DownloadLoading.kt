/*
 * Download result produced whenever the listener's onSucceed fires.
 */
package com.talriza.chat.camera.mvcut.download

class DownloadLoading(requestParam: DownloadRequest) :
    DownloadResult(requestParam)
