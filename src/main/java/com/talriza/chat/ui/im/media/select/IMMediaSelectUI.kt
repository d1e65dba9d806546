/*
 * Hosts a media-picking fragment and closes itself once a shared ImageSelectViewModel emits 2. On
 * first creation it reads the media type and maximum count from the launching intent and places an
 * ImMediaSelectFragment built from them in the container. After recreation, the fragment the
 * manager restores is kept. The back key does not close the page directly; it only posts 1 to the
 * view model.
 */
package com.talriza.chat.ui.im.media.select

import android.content.Intent
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import app.base.page.BasePageActivity
import com.tornetra.common.R
import imageselect.ImageSelectViewModel
import mediaselect.ImMediaSelectFragment

/**
 * 聊天-选择图片 媒体选择器(可支持图片、视频)
 *
 * 对外暴露 ImageSelectViewModel 消息接口,主要用来处理发送操作.
 */
class IMMediaSelectUI : BasePageActivity() {

    private lateinit var operationViewModel: ImageSelectViewModel
    /**
     * Both default to 1, which stays in place when the intent is null or lacks the matching extra.
     */
    private var mediaType: Int = 1
    private var mediaMaxCount: Int = 1

    override fun isLogEnabled(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTranslucentStatus(true, true)
        setContentView(R.layout.ui_chat_media_select)

        operationViewModel = ViewModelProvider(this).get(ImageSelectViewModel::class.java)

        // Skipping this on recreation avoids stacking a second fragment over the restored one.
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.container, createMediaFragment(intent)).commit()
        }

        // Reads the extras again because createMediaFragment is skipped after recreation, so the
        // fields would otherwise stay at their defaults.
        initFromIntent(intent)
        initMediaObserver()
    }

    /**
     * 获取创建当次选择媒体列表的 Fragment
     */
    private fun createMediaFragment(intent: Intent?): Fragment {
        readIntentExtras(intent)
        return ImMediaSelectFragment.newInstance(getMediaType(), mediaMaxCount)
    }

    /**
     * 初始化媒体返回处理逻辑,在确定发送像返回传送其他数据后,将退出当前 UI.
     */
    private fun initMediaObserver() {
        operationViewModel.intLiveData.observe(this, Observer {
            when (it) {
                2 -> {
                    try {
                        // Calls the base class directly. Going through this class's override would
                        // only post 1 again instead of closing.
                        super.onBackPressed()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        })
    }

    private fun getMediaType(): Int {
        return mediaType
    }

    override fun onBackPressed() {
        // Closing is left to whoever observes the view model and answers with 2.
        operationViewModel.setIntValue(1)
    }

    private fun initFromIntent(intent: Intent?) {
        readIntentExtras(intent)
    }

    private fun readIntentExtras(intent: Intent?) {
        mediaType = intent?.getIntExtra("_media_type", mediaType) ?: mediaType
        mediaMaxCount = intent?.getIntExtra("_media_max_count", mediaMaxCount) ?: mediaMaxCount
    }

    companion object

}
