package com.talriza.chat.camera.mvcut.download.exception

// 下载结束异常：文件解压异常
class DownloadUnzipException(msg: String) : DownloadException(msg)
