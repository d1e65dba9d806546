/*
 * Preloads media for feed entries. For a FeedItem.ImageListItem, the first image is warmed into
 * Glide's disk cache and its music URL is queued for a partial byte preload. A bare String is
 * treated as an image URL, and any other item is ignored.
 */
package com.tn.module.video.loader

import ad.model.FeedItem
import logging.Logger2
import android.text.TextUtils
import app.video.res.AppContextHolder
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.snail.sdk.exo.videocache.preload.PreloadManager
import com.snail.sdk.exo.videocache.preload.PreloadParams

class ImageLoader2 : ItemLoader {
    /**
     * Used as both size arguments for audio: 2 * 1024 * 1024 = 2,097,152 bytes.
     */
    private val preloadBytes = 2 * 1024 *1024L

    override fun load(item: Any, type: Int) {
        Logger2.info("ImageLoader", "preload image resource")
        if (item is FeedItem.ImageListItem) {
            item.videoItem.imageUrlList?.let {
                // An empty image list also skips the audio preload, and a null list skips both.
                if (it.isEmpty()) {
                    return
                }
                // Only the first image is warmed; a null play or url still reaches loadImage as
                // null.
                val imgUrl = it[0].play?.url
                loadImage(imgUrl)

                val musicUrl = item.videoItem.music_detail?.music_url
                preloadAudio(musicUrl)
            }
        } else if (item is String) {
            loadUrl(item)
        }

    }

    /**
     * 预加载音频
     */
    private fun preloadAudio(musicUrl: String?) {
        // Null or empty music URLs queue nothing.
        if (TextUtils.isEmpty(musicUrl)) {
            return
        }
        Logger2.info("ImageLoader", "preloadAudio : $musicUrl")
        PreloadManager.getInstance().enqueue(
            PreloadParams(
                musicUrl,
                preloadBytes,
                preloadBytes
            )
        )
    }

    /**
     * 加载图片
     *
     * @param imgUrl 根据URL地址加载图片
     */
    private fun loadImage(imgUrl: String?) {
        AppContextHolder.application?.let {
            // Runs only once the application context is set. DATA caches the downloaded source
            // bytes, and preload(540, 960) fetches without a target view.
            Glide.with(it).load(imgUrl)
                .diskCacheStrategy(DiskCacheStrategy.DATA)
                .preload(540, 960)
        }
    }

    private fun loadUrl(url: String) {
        loadImage(url)
    }


}
