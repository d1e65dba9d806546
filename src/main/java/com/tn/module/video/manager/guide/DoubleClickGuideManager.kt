/*
 * Shows a one-time dialog that teaches double-tap to like, as a Guide. Eligibility is read from
 * the "vshow" MMKV store: a like counter raised by incrementLikeCount, and a done flag set by show
 * or markLiked. setVideoInfo lets videos of type 1 be excluded. Once the flag is set, isShowable
 * returns false from then on.
 */
package com.tn.module.video.manager.guide

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.SPUtils
import com.tencent.mmkv.MMKV
import com.tn.module.video.guide.Guide
import com.tn.module.video.guide.GuideType
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import il.DoubleClickGuideDialog

class DoubleClickGuideManager(private val fragment: Fragment) : Guide {
    private var shown = false
    private var videoInfo: AfVideoInfo? = null
    
    // KV Keys
    private val doubleClickKey = "doubleclicklike"
    private val likeCountKey = "like_count"
    
    private var guideDialog: DoubleClickGuideDialog? = DoubleClickGuideDialog()
    private var mmkv: MMKV? = MMKV.mmkvWithID("vshow")

    override fun isShowable(): Boolean {
        // Videos with videoType 1 never get the guide; if no video info has been set, this check
        // passes.
        if (videoInfo?.videoType == 1) return false
        
        // 如果已经点过双击引导或者已经点过赞，不再显示
        if (mmkv?.getBoolean(doubleClickKey, false) == true) return false
        
        // 点赞次数 >= 2
        val likeCount = mmkv?.getInt(likeCountKey, 0) ?: 0
        // For example, after two incrementLikeCount calls the count is 2, and the guide becomes
        // eligible if the flag is unset.
        return likeCount >= 2
    }

    fun incrementLikeCount() {
        val current = mmkv?.getInt(likeCountKey, 0) ?: 0
        // Reads the count and stores count + 1 under the same key that isShowable reads.
        mmkv?.putInt(likeCountKey, current + 1)
    }

    override fun show() {
        shown = true
        // 显示后标记为不再显示
        mmkv?.putBoolean(doubleClickKey, true)
        // The flag is also written to the SharedPreferences file "vshow" through SPUtils,
        // alongside the MMKV copy that isShowable checks.
        SPUtils.getInstance("vshow").put(doubleClickKey, true)
        
        val fragmentManager = fragment.childFragmentManager
        // Flushing pending transactions makes isAdded and findFragmentByTag see dialogs that were
        // committed but not yet executed, so a repeated show call doesn't add a second one.
        fragmentManager.executePendingTransactions()
        // 安全检查：确保 guideDialog 未展示
        if (guideDialog?.isAdded == true) return
        if (fragmentManager.findFragmentByTag("DoubleClickGuideDialog") == null) {
            // Showing waits until the fragment is resumed; the flag is already set even if this
            // never runs.
            fragment.lifecycleScope.launchWhenResumed {
                guideDialog?.show(fragmentManager, "DoubleClickGuideDialog")
            }
        }
    }

    override fun hide() {
        shown = false
    }

    override fun destroy() {
        guideDialog = null
    }

    override fun getType() = GuideType.DOUBLE_LIKE
    override fun getLevel(): Int = 1
    override fun priority(): Int = 3
    override fun isShowing(): Boolean = shown
    
    // 设置视频信息以供判断
    fun setVideoInfo(info: AfVideoInfo) {
        this.videoInfo = info
    }
    
    // 标记为不再显示双击引导
    fun markLiked() {
       // Sets only the MMKV flag, not the SPUtils copy that show also writes.
       mmkv?.putBoolean(doubleClickKey, true)
    }
}
