/*
 * Resolves the on-disk locations for MV resources and downloads. Most getters call mkdirs when the
 * directory is missing. Each MV gets a folder under mvres in the StorageUtils files directory,
 * named by resolveMd5Key, and its res folder, MVSources.json and foreground images sit beneath
 * that folder. Downloads go to the OkDownloadManager directory when it returns one, and otherwise
 * to ok_download. getMediaThumbDirectory only builds a path under cacheDir and does not create it.
 */
package com.talriza.chat.camera.mvcut

import com.aliyun.common.utils.MD5Util
import com.aliyun.common.utils.StorageUtils
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.download.okdownload.OkDownloadManager
import app.file.Md5Utils
import java.io.File
import java.util.WeakHashMap

object MvFileManager {
    /**
     * Holds the time-based key for each info object, and entries disappear once the info is no
     * longer referenced elsewhere. Lookups use the info's equals and hashCode. Access is
     * synchronized inside resolveMd5Key.
     */
    private val fallbackKeys = WeakHashMap<MvDetailInfo, String>()

    fun getDownloadDirectory(): File {
        val okDownloadDir =
            OkDownloadManager.getLazyInstance().getDownloadDir()
        // A null from OkDownloadManager falls through to the local ok_download folder.
        if (okDownloadDir != null) {
            if (!okDownloadDir.exists()) {
                okDownloadDir.mkdirs()
            }
            return okDownloadDir
        }
        val filesDirectory = StorageUtils.getFilesDirectory(BaseApp.getInstance())
        val downloadDir = File(filesDirectory, "ok_download")
        if (!downloadDir.exists()) {
            downloadDir.mkdirs()
        }
        return downloadDir
    }

    fun getInfoResDirectory(info: MvDetailInfo): File {
        val resDir = File(getMvInfoDirectory(info), "res")
        if (!resDir.exists()) {
            resDir.mkdirs()
        }
        return resDir
    }

    fun getMvResDirectory(): File {
        val filesDirectory = StorageUtils.getFilesDirectory(BaseApp.getInstance())
        val mvResDir = File(filesDirectory, "mvres")
        if (!mvResDir.exists()) {
            mvResDir.mkdirs()
        }
        return mvResDir
    }

    fun getMvInfoDirectory(info: MvDetailInfo): File {
        val key = resolveMd5Key(info)
        val infoResDir = File(getMvResDirectory(), key)
        if (!infoResDir.exists()) {
            infoResDir.mkdirs()
        }
        return infoResDir
    }

    fun getForegroundImageFile(info: MvDetailInfo, foregroundImageName: String): File {
        return File(getMvInfoDirectory(info), foregroundImageName)
    }

    /**
     * Uses md5 first, then the MD5 of material_url, then the MD5 of the current time. The time
     * fallback key is kept per info, so such info resolves to the same directory each time.
     */
    fun resolveMd5Key(info: MvDetailInfo): String {
        // Example: if md5 is null and material_url is "x", the key is the hex MD5 of "x". Only
        // when both are null does the time-based fallback run.
        val infoMd5 = info.md5 ?: info.material_url?.let { with(Md5Utils) { it.md5Hex() } }

        return infoMd5 ?: synchronized(fallbackKeys) {
            // getOrPut computes the MD5 of the current time only on the first lookup for this
            // info, so later calls get the same key and folder.
            fallbackKeys.getOrPut(info) { MD5Util.getMD5(System.currentTimeMillis().toString()) }
        }
    }

    fun getSourcesJsonFile(info: MvDetailInfo) =
        File(getMvInfoDirectory(info), "MVSources.json")

    /**
     * Unlike the other getters, this one returns the path without creating the directory.
     */
    fun getMediaThumbDirectory(): File {
        return File(BaseApp.getInstance().cacheDir, "media_thumb")
    }

}
