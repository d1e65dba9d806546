package com.talriza.chat.camera.mvcut.download.exception

// 下载中途发送的异常
open class DownloadException(msg: String = "") : Exception(msg)
