package com.talriza.chat.camera.upload.photo

import android.app.Application
import com.talriza.chat.VshowApplication
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.PublishManager
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import app.util2.FileUtils2
import app.retry.AppLoopViewModel

class PhotoUploadViewModel(application: Application) : AppLoopViewModel(application) {

    /**
     * Only paths containing the app's package name reach FileUtils2.validatePath. A null photoInfo
     * or mediaList does nothing.
     */
    fun removeAppMediaFiles(photoInfo: AfUploadPhotoInfo?) {
        photoInfo?.apply {
            val context = getApplication<Application>()
            mediaList?.forEach { it: MediaInfo ->
                if (it.filePath.contains(context.packageName)) {
                    FileUtils2.validatePath(
                        context, it.filePath
                    )
                }
            }
        }
    }

    /**
     * A null photoInfo returns before the statistic is reported, so nothing is counted. Otherwise
     * the draft is stamped with the current time and the cached user and lannetro ids, then saved
     * under cachePath.
     */
    fun saveDraft(cachePath: String, photoInfo: AfUploadPhotoInfo?) {
        if (photoInfo == null) return
        StatisticsManager.reportSimpleLaunch(100008)
        photoInfo.setAsDraft()
        photoInfo.ts = System.currentTimeMillis()
        photoInfo.userId = CacheManager.getInstance().userId
        photoInfo.lannetroId = CacheManager.getInstance().userInfo.lannetro_id
        UploadDraftManager.put(cachePath, photoInfo)
    }

    fun upload(photoInfo: AfUploadPhotoInfo?) {
        // A null photoInfo is dropped without error. Otherwise the upload restarts with the
        // application context.
        if (photoInfo == null) return
        PublishManager.getInstance()
            .restartUpload(VshowApplication.getInstance(), photoInfo, false)
    }
}
