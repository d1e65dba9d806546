/*
 * Decides whether the camera guide may appear and reports when it is shown or closed for the
 * current video. The guide is showable only when the video set through setVideoInfo has sceneType
 * 4 or 5 and the host fragment is a VideoListFragment whose isState1() is true. So setVideoInfo
 * must come first; until then isShowable returns false and show or reportClose send nothing. show
 * and reportClose report actions (2, 1) and (2, 2) through an IAppProvider looked up lazily via
 * ARouter.
 */
package com.tn.module.video.manager.guide

import androidx.fragment.app.Fragment
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.ext.isState1
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.guide.Guide
import com.tn.module.video.guide.GuideType
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import logging.Logger2

class CameraGuideManager(private val fragment: Fragment) : Guide {

    private val logTag = "CameraGuideManager"

    private var videoInfo: AfVideoInfo? = null
    private var guideShown = false

    /**
     * Looked up once, on first report; if navigation yields null, every report is skipped.
     */
    private val providerLazy: Lazy<IAppProvider?> = lazy {
        ARouter.getInstance().navigation(IAppProvider::class.java)
    }

    override fun getType(): GuideType = GuideType.CAMERA

    override fun isShowable(): Boolean {
        Logger2.log(logTag, "isCanShow 拍摄引导 sceneType:${videoInfo?.sceneType}")
        return isCameraScene() && isListAvailable()
    }

    override fun isShowing(): Boolean = guideShown

    override fun priority(): Int = 5

    override fun getLevel(): Int = 2

    override fun show() {
        guideShown = true
        Logger2.log(logTag, "show 拍摄引导 sceneType:${videoInfo?.sceneType}")
        videoInfo?.let {
            getProvider()?.reportVideoAction(2, 1, it)
        }
    }

    override fun hide() {
        guideShown = false
    }

    override fun destroy() {
    }

    /**
     * Any host other than VideoListFragment makes the list unavailable, so the guide never shows
     * there.
     */
    private fun isListAvailable(): Boolean {
        var result = false
        val f = fragment
        if (f is VideoListFragment) {
            result = f.isState1()
        }
        return result
    }

    fun reportClose() {
        // After hide() clears the flag, closing reports nothing, so at most one close follows each
        // show.
        if (guideShown)
            videoInfo?.let {
                getProvider()?.reportVideoAction(2, 2, it)
            }
    }

    fun setVideoInfo(videoInfo: AfVideoInfo) {
        this.videoInfo = videoInfo
    }

    private fun getProvider() = providerLazy.value

    /**
     * A null videoInfo fails both comparisons, so no camera scene is assumed.
     */
    private fun isCameraScene(): Boolean {
        return (videoInfo?.sceneType == 4)
                || (videoInfo?.sceneType == 5)
    }

}
