/*
 * Decides whether a follow-prompt animation may play on a bound view, and plays it. A small
 * counter record is kept as JSON in an MMKV store. The record is loaded on construction off the
 * main thread, or synchronously by getFollowGuideBean if that is called first, and any parsed
 * record has seeCount cleared. isShowable resets the daily count and checks the gates, while show
 * raises showCount, saves the record and runs a pulsing scale animation. When that animation ends,
 * GuideManager moves on to the next guide, so bindView must supply a view before show.
 */
package com.tn.module.video.manager.guide

import android.view.View
import android.view.animation.Animation
import android.view.animation.ScaleAnimation
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.TimeUtils
import com.tencent.mmkv.MMKV
import com.tn.module.video.bean.FollowGuideBean
import com.tn.module.video.guide.Guide
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.guide.GuideType
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger

class FollowGuideManager(private val fragment: Fragment) :
    Guide {
    private val logTag = "FollowManager"
    /**
     * Cached record. It stays null until the init coroutine or getFollowGuideBean fills it.
     */
    private var guideBean: FollowGuideBean? = null

    private val mmkvLazy = lazy {
        MMKV.mmkvWithID("vshow")
    }
    private val mmkv: MMKV
        get() = mmkvLazy.value

    private var guideView: View? = null

    /**
     * Set by show and cleared only by hide. destroy leaves it unchanged.
     */
    private var shown = false

    init {
        val source = mmkv.getString(
            "kv_follow_info",
            ""
        )
        // The parsed result is applied only if getFollowGuideBean has not already created a
        // record, so a record loaded earlier, and any changes made to it, is not overwritten.
        fragment.lifecycleScope.launch {
            val parsed = withContext(Dispatchers.IO){
                parseGuideBean(source)
            }
            if (guideBean == null) {
                guideBean = parsed
            }
        }
    }

    private fun parseGuideBean(source: String?): FollowGuideBean? {
        try {
            // A null parse result falls back to a default record. seeCount is cleared in both
            // cases, so only views counted by this instance count toward the seeCount gate.
            val bean = JSON.parseObject(source, FollowGuideBean::class.java) ?: FollowGuideBean()
            bean.seeCount = 0
            return bean
        } catch (e: Exception) {
            e.printStackTrace()
            // Malformed JSON gives null. The init path then leaves guideBean unset, and
            // getFollowGuideBean creates a fresh record.
            return null
        }
    }

    fun bindView(view: View, isUGC: Boolean) {
        guideView = view
        // Forces the record to exist so isUGC is kept on it. The flag is not saved here.
        getFollowGuideBean().let {
            it.isUGC = isUGC
        }
    }

    /**
     * 获取关注引导信息，为空时创建
     */
    fun getFollowGuideBean(): FollowGuideBean {
        if (guideBean == null) {
            guideBean = parseGuideBean(mmkv.getString("kv_follow_info", "")) ?: FollowGuideBean()
        }
        return guideBean!!
    }

    /**
     * 是否可以显示关注引导动画
     */
    override fun isShowable(): Boolean {
        val followGuideBean = getFollowGuideBean()
        Logger.d(logTag, "isCanShow followGuideBean:${followGuideBean}")

        // When the stored date fails the TimeUtils.isToday check, it is moved to now and showCount is cleared,
        // which reopens the showCount gate below. The reset is saved at once.
        if(!TimeUtils.isToday(followGuideBean.date)){
            followGuideBean.date = System.currentTimeMillis() //时间更新为今天
            followGuideBean.showCount = 0
            updateFollowGuideBean(followGuideBean)
        }

        //无引导显示
        if (followGuideBean.showCount > 0) return false
        //观看次数小于6
        if (followGuideBean.seeCount < 6) return false
        //用户已关注
        if (followGuideBean.isFollow) return false
        //非UGC用户
        if (!followGuideBean.isUGC) return false

        // Reached only when all four gates pass. For example, showCount 0, seeCount 6, isFollow
        // false and isUGC true returns true.
        return true
    }

    /**
     * 展示关注引导并播放缩放动画
     */
    override fun show() {
        Logger.d(logTag, "关注引导展示")
        // Raising showCount before the save makes isShowable return false for the rest of the day.
        val followGuideBean = getFollowGuideBean()
        //更新引导显示次数
        followGuideBean.showCount++
        updateFollowGuideBean(followGuideBean)

        shown = true
        playScaleAnimation()
    }

    private fun playScaleAnimation() {
        // Scales from 1.0 to 1.2 around the view's centre. Each pass takes 700 ms, and REVERSE
        // with 5 repeats gives 6 passes of about 4.2 s, ending back at 1.0.
        val scaleAnimation = ScaleAnimation(
            1.0f,
            1.2f,
            1.0f,
            1.2f,
            Animation.RELATIVE_TO_SELF,
            0.5f,
            Animation.RELATIVE_TO_SELF,
            0.5f
        )
        scaleAnimation.setRepeatCount(5) // -1:无限循环, 0: 不循环，n: 具体次数
        scaleAnimation.setDuration(700L)
        scaleAnimation.setRepeatMode(Animation.REVERSE) //重复动画的模式，1.RESTART: 重复时动画将在其开始位置重复运行。2.REVERSE: 重复时将反转动画以逆向播放。
        // With no bound view nothing starts, so the listener never reaches onAnimationEnd and the
        // next guide is not triggered from here.
        guideView?.startAnimation(scaleAnimation)
        scaleAnimation.setAnimationListener(FollowAnimationListener())
    }

    override fun getLevel() = 3

    override fun getType() = GuideType.FOLLOW_ANIM

    override fun isShowing() = shown

    /**
     * Only drops the view reference. shown and the stored record are kept.
     */
    override fun destroy() {
        guideView = null
    }

    override fun hide() {
        shown = false
    }

    /**
     * 保存关注引导的相关信息
     */
    fun updateFollowGuideBean(followGuideBean: FollowGuideBean) {
        // The save is asynchronous, in the fragment's lifecycle scope on IO. The bean is
        // serialized when the coroutine runs, so changes made before then are included.
        fragment.lifecycleScope.launch {
            withContext(Dispatchers.IO){
                Logger.d(logTag, "updateFollowGuideBean followGuideBean:${followGuideBean}")
                try {
                    val encodeStr = JSON.toJSON(followGuideBean).toString()
                    mmkv.putString("kv_follow_info", encodeStr)
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * A nested class with no reference to the manager. When the animation ends, it hands control
     * to GuideManager for this guide type.
     */
    private class FollowAnimationListener : Animation.AnimationListener {
        override fun onAnimationStart(animation: Animation?) {
        }

        override fun onAnimationEnd(animation: Animation?) {
            GuideManager.hideAndShowNext(GuideType.FOLLOW_ANIM)
        }

        override fun onAnimationRepeat(animation: Animation?) {
        }

    }

    override fun priority() = 7
}
