package com.talriza.chat.camera.mvcut.download

/**
 * LannetroDownloadManager returns this when the library reports the task cancelled.
 */
class DownloadSuccess(requestParam: DownloadRequest) :
    DownloadResult(requestParam)
