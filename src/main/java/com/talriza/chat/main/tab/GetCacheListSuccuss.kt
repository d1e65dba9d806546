package com.talriza.chat.main.tab

import android.text.TextUtils
import com.talriza.chat.VshowApplication
import com.talriza.chat.ui.activity.LocalVideoManager
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.utils.VideoUrlUtils
import app.util2.FileUtils2

/**
 * For the preset video at index finalI, refreshes its cached video URL and cover image, then saves
 * cachelist. The new img_url reaches storage only if video is an element of that list.
 */
suspend fun getCacheListSuccuss(video:AfVideoInfo, finalI:Int, cachelist:List<AfVideoInfo>){
    //更新视频缓存
    VideoUrlUtils.cacheAndUpdateVideoUrl(video, finalI)
    //更新图片缓存
    var cache_img_path : String? = FileUtils2.downloadPresetImage(VshowApplication.getInstance(), finalI, video.img_url)
    // TextUtils.isEmpty is true for null or "", so a failed image download keeps the remote
    // img_url.
    if (!TextUtils.isEmpty(cache_img_path)) {
        video.img_url = cache_img_path
    }

    // Save updated list (whether download succeeded or not)
    LocalVideoManager.saveDownloadedPresets(cachelist)
}
