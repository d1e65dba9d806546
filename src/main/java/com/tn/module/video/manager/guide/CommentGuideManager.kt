/*
 * Decides whether to pulse an anchor view as a comment prompt, and does so under the Guide
 * contract. At construction a CommentGuideBean is loaded from the "vshow" MMKV store on an IO
 * coroutine and kept in memory. isShowable and show change that bean, and saveGuideBean writes it
 * back as JSON. bindView supplies the view and the UGC flag. Until loading finishes,
 * getCurrentGuideBean returns null, so isShowable reports false.
 */
package com.tn.module.video.manager.guide

import logging.Logger2
import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.TimeUtils
import com.tencent.mmkv.MMKV
import com.tn.module.video.bean.CommentGuideBean
import com.tn.module.video.guide.Guide
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.guide.GuideType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class CommentGuideManager(private val fragment: Fragment) : Guide {

    private val logTag = "CommentGuideManager"
    private val mmkvHolder = lazy { MMKV.mmkvWithID("vshow") }
    private var guideBean: CommentGuideBean? = null
    private var anchorView: View? = null
    private var shown = false
    /**
     * Keeps the flag passed to bindView so it can be applied to the bean if bindView runs before
     * the asynchronous load finishes.
     */
    private var pendingUgc: Boolean? = null

    init {
        fragment.lifecycleScope.launch {
            val loaded = withContext(context = Dispatchers.IO, block = {
                var bean: CommentGuideBean? = null
                try {
                    val kvValue = requireMmkv().getString("kv_comment_info", "")
                    bean = JSON.parseObject(kvValue, CommentGuideBean::class.java)
                    if (bean == null) {
                        bean = CommentGuideBean()
                    }
                    // An empty or missing entry yields a fresh bean. seeCount is zeroed on each
                    // load, so it counts only from this manager's creation, while showCount and
                    // date persist.
                    bean?.seeCount = 0
                } catch (e: Exception) {
                    // A read or parse failure leaves the result null, and isShowable then stays
                    // false for this instance.
                    e.printStackTrace()
                }
                bean
            })
            // Runs after the IO block returns, so a bindView call made during loading overrides
            // the persisted isUGC value.
            pendingUgc?.let { ugc -> loaded?.isUGC = ugc }
            guideBean = loaded
        }
    }

    override fun isShowable(): Boolean {
        val guideBean = getCurrentGuideBean()
        Logger2.log(logTag, "isCanShow guideBean:$guideBean")
        if (guideBean == null) {
            return false
        } else {
            // The daily limit resets when the stored date isn't today: date moves to now and
            // showCount to 0, saved asynchronously.
            if (!TimeUtils.isToday(guideBean.date)) {
                guideBean.date = System.currentTimeMillis()
                guideBean.showCount = 0
                saveGuideBean(guideBean)
            }
        }
        // showCount <= 1 allows two shows per day. After the first show it is 1 and passes; after
        // the second it is 2 and fails. The guide also needs at least six counted views, no
        // comment click, and UGC content.
        return guideBean.showCount <= 1 && guideBean.seeCount >= 6 && !guideBean.isClickComment && guideBean.isUGC
    }
    
    // 提供绑定 View 的能力
    fun bindView(view: View, ugc: Boolean) {
        anchorView = view
        pendingUgc = ugc
        guideBean?.isUGC = ugc
    }

    override fun show() {
        // 更新计数
        val bean = getCurrentGuideBean()
        // The show is counted before the pulse starts. With no bean loaded, nothing is stored but
        // the pulse still runs.
        val showCount = (bean?.showCount ?: 0) + 1
        bean?.showCount = showCount
        if(bean != null) saveGuideBean(bean)
        // 播放动画
        shown = true
        startPulseAnimation()
    }

    override fun hide() {
        shown = false
    }

    override fun isShowing(): Boolean = shown

    override fun destroy() {
        anchorView = null
    }

    override fun getType() = GuideType.COMMENT
    
    override fun getLevel() = 3
    
    override fun priority() = 8

    private fun startPulseAnimation() {
        // Scales from 1.0 to 1.2 around the view's centre. Each pass is 700 ms, and 5 repeats in
        // reverse mode give 6 passes, about 4.2 s in total.
        val myAnimation = ScaleAnimation(
            1.0f, 1.2f, 1.0f, 1.2f,
            Animation.RELATIVE_TO_SELF, 0.5f,
            Animation.RELATIVE_TO_SELF, 0.5f
        )
        myAnimation.setRepeatCount(5)
        myAnimation.setDuration(700)
        myAnimation.setRepeatMode(Animation.REVERSE)
        
        anchorView?.startAnimation(myAnimation)
        
        myAnimation.setAnimationListener(object : Animation.AnimationListener{
            override fun onAnimationStart(animation: Animation?) {}
            override fun onAnimationEnd(animation: Animation?) {
                // 动画结束触发隐藏并检查下一个
                GuideManager.hideAndShowNext(GuideType.COMMENT)
            }
            override fun onAnimationRepeat(animation: Animation?) {}
        })
    }

    /**
     * The lazy MMKV instance is first opened from the IO block in init.
     */
    private fun requireMmkv(): MMKV = mmkvHolder.value

    fun getCurrentGuideBean(): CommentGuideBean? {
        return guideBean
    }

    fun saveGuideBean(guideBean: CommentGuideBean) {
        // Writes on the IO dispatcher inside the fragment's lifecycle scope. The JSON string
        // replaces the whole kv_comment_info entry that init reads.
        fragment.lifecycleScope.launch {
            withContext(context = Dispatchers.IO, block = {
                Logger2.log(logTag, "updateCommentGuideBean guideBean:$guideBean")
                try {
                    val jsonObject = JSON.toJSON(guideBean)
                    requireMmkv().putString(
                        "kv_comment_info", jsonObject.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            })
        }
    }

    companion object
}
