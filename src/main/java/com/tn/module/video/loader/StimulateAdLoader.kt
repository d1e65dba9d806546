/*
 * Preloads a list of AfVideoInfo one entry at a time as a chain. load starts entry 0, and each
 * QueuePreloadCallback starts the entry after its own position, on success or error alike. Each
 * entry prefers the URL of its first videoUrlList element with type 4, falling back to its own
 * url. The chain stops at the end of the list or at the first entry with no URL.
 */
package com.tn.module.video.loader

import logging.Logger2
import android.text.TextUtils
import com.snail.sdk.exo.videocache.preload.PreloadCallback
import com.snail.sdk.exo.videocache.preload.PreloadManager
import com.snail.sdk.exo.videocache.preload.PreloadParams
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

class StimulateAdLoader : ItemLoader {

    private val tag="StimulateAdLoader"

    override fun  load(item: Any, type: Int) {
        try {
            // Only lists are handled. A first element that isn't an AfVideoInfo, or an empty list,
            // throws into the catch below, which only prints the stack trace.
            if (item is  MutableList<*>){
                val info=item[0] as AfVideoInfo
                val urlItem: com.talriza.chat.ui.activity.home.bean.VideoUrlList? = info.videoUrlList.firstOrNull { it.type == 4 }
                val param= if (urlItem == null || TextUtils.isEmpty(urlItem.url)) {
                    if (TextUtils.isEmpty(info.url)) {
                        Logger2.error(tag, "没有可预加载的视频地址")
                        return
                    }
                    // The callback holds the whole list and starts at position 0, so later steps
                    // can walk the list from it.
                    PreloadParams(info.url, 1024*512, 1024*1024, QueuePreloadCallback(item as MutableList<AfVideoInfo>))
                }else {
                    PreloadParams(urlItem.url, 1024*512, 1024*1024,  QueuePreloadCallback(item as MutableList<AfVideoInfo>))
                }
                PreloadManager.getInstance().startPreloadSingle(param)
            }
        } catch (e:Exception){
            e.printStackTrace()
        }
    }
    /**
     * position is the index whose preload this callback reports on; the default 0 matches the
     * entry started by load.
     */
    inner class QueuePreloadCallback(val videoItems: MutableList<AfVideoInfo>, val position: Int = 0) : PreloadCallback{
        override fun onComplete() {
            Logger2.info(tag, "preload success")
            preloadNext(this)
        }

        override fun onError(errorCode: Int) {
            Logger2.error(tag, "preload failed")
            // Errors advance the chain just like success, so one failed video doesn't stop the
            // rest.
            preloadNext(this)
        }
    }

    private fun preloadNext(callback: QueuePreloadCallback) {
        val next = callback.position + 1
        // The chain ends once the next position reaches the list size, e.g. 3 in a 3-item list.
        if (next >= (callback.videoItems?.size ?: 0)){
            Logger2.info(tag, "预加载数量:${callback.videoItems.size} 已全部预加载")
            return
        }
        callback .videoItems?.let {
            val info=it[next]
            val urlItem: com.talriza.chat.ui.activity.home.bean.VideoUrlList? = info.videoUrlList.firstOrNull { it.type == 4 }
            val param= if (urlItem == null || TextUtils.isEmpty(urlItem.url)) {
                if (TextUtils.isEmpty(info.url)) {
                    Logger2.error(tag, "没有可预加载的视频地址")
                    // A missing URL here ends the whole chain; later entries are not tried.
                    return
                }
                // Passing next as the new callback's position is what moves the chain forward one
                // entry per finished preload.
                PreloadParams(info.url, 1024*500, 1024*1024, QueuePreloadCallback(it, next))
            }else {
                PreloadParams(urlItem.url, 1024*500, 1024*1024,  QueuePreloadCallback(it, next))
            }
            PreloadManager.getInstance().startPreloadSingle(param)
        }
    }

}
