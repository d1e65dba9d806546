package com.talriza.chat.camera.mvcut.download.exception

// 下载结束异常：外界主动取消
class DownloadCancelException : DownloadException()
