/*
 * Declares an ARouter provider service for a popular-video list: it builds the list fragment from
 * a Bundle, accepts added videos, and exposes playback position, current index, tab, refresh and
 * quality controls.
 */
package com.tn.module.video.api

import android.os.Bundle
import app.video.player.QualitySelector
import app.video.player.VideoListCallback
import com.alibaba.android.arouter.facade.template.IProvider
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo

interface IPopularProvider : IProvider {
    fun createFragment(arguments: Bundle): VideoListCallback

    fun addVideos(addVideos: List<AfVideoInfo>)

    fun getCurrentIndex(): Int

    fun reportEvent(key: String, scene: String)

    fun setSelectedQuality(tag: String, position: Int)

    fun getPlaybackPosition(): Long

    fun getPlayerConfig(): QualitySelector

    fun setTabIndex(index: Int)

    fun refresh()
}
