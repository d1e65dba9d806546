package com.talriza.chat.camera.mvcut.download

import app.download.DownloadInterceptor

/**
 * 下载请求参数
 *
 * @param url 下载地址
 * @param path 下载文件所在目录
 * @param name 下载文件名称
 * @param md5 md5
 * @param interceptors 下载完成后执行的拦截器列表
 * @param unzipDirPath 解压目录
 * @param deleteZipFile 是否删除下载文件；默认删除
 * @param skipDirName 在计算可用空间大小时，需要排除的目录名称
 */
class DownloadRequest(
    val url: String,
    val path: String,
    val name: String,
    val md5: String? = null,
    val unzipDirPath: String? = null,
    val interceptors: List<DownloadInterceptor>? = null,
    val deleteZipFile: Boolean = true,
    val skipDirName: List<String>? = null
)
