package com.talriza.chat.camera.mvcut.download

/**
 * LannetroDownloadManager reports progress through onProgressing rather than this class.
 */
class DownloadProgress(requestParam: DownloadRequest, val progress: Int) :
    DownloadResult(requestParam)
