package com.talriza.chat.camera.mvcut.download.exception

// 下载结束异常：文件校验异常
class DownloadChecksumException(msg: String = "") : DownloadException(msg)
