/*
 * Decides whether a once-a-day guide may appear on a video screen, and runs its show and
 * auto-dismiss cycle. Its state is an InspireGuideBean that init reads from MMKV as JSON and
 * persistInspireBean writes back, both on the fragment's lifecycle scope. isShowable first rolls
 * the stored date over to a new day and resets the count, then checkDrawReady checks the count,
 * the stay flag and the scene type. show marks the guide shown, saves and reports it, and after
 * six seconds dismiss reports again and hands control to GuideManager.
 */
package com.tn.module.video.manager.guide

import logging.Logger2
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.fastjson.JSON
import com.blankj.utilcode.util.TimeUtils
import com.tencent.mmkv.MMKV
import com.tn.module.main.api.IAppProvider
import com.tn.module.video.bean.InspireGuideBean
import com.tn.module.video.guide.Guide
import com.tn.module.video.guide.GuideManager
import com.tn.module.video.guide.GuideType
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class InspireGuideManager(private val fragment: Fragment) : Guide {

    private val tag = "InspireGuideManager"

    private val mmkv by lazy { MMKV.mmkvWithID("vshow") }
    private val appProvider: IAppProvider? by lazy { ARouter.getInstance().navigation(IAppProvider::class.java) }


    private var videoInfo: AfVideoInfo? = null

    private var inspireBean: InspireGuideBean? = null

    //是否显示
    private var isShowing: Boolean = false


    companion object {
    }


    init {
        //获取缓存数据
        fragment.lifecycleScope.launch {
            // The load runs on IO after construction, so inspireBean stays null until it finishes,
            // and isShowable or show called earlier see null.
            withContext(Dispatchers.IO) {
                try {
                    val inspireStr = mmkv.getString("kv_inspire_show", "")
                    Logger2.log(tag, "inspireStr:${inspireStr}")
                    // A missing or empty string parses to null and falls through to a fresh bean
                    // below; malformed JSON throws and leaves inspireBean null.
                    inspireBean = JSON.parseObject(inspireStr, InspireGuideBean::class.java)
                    if (inspireBean == null) {
                        inspireBean = InspireGuideBean()
                    }
                    // The stay flag is never taken from storage: it starts false for every manager
                    // instance, so the guide cannot show until something sets it true.
                    inspireBean?.isStayEnoughTime = false
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

    @Override
    override fun isShowable(): Boolean {
        val bean = getInspireGuideBean()
        Logger2.log(tag, "isCanShow inspireBean:$inspireBean")
        // A null bean gives date 0, which is not today, so the reset branch runs; its null-safe
        // calls then do nothing and checkDrawReady returns false.
        val sameDay = TimeUtils.isToday(bean?.date ?: 0L)
        if (sameDay) {
            Logger2.log(tag, "是同一天")
            return checkDrawReady()
        } else {
            Logger2.log(tag, "不是同一天")
            // On a new day, a stored showCount of 1 from yesterday becomes 0 and the date becomes
            // now, so one more show is allowed today.
            bean?.date = System.currentTimeMillis()
            bean?.showCount = 0
            bean?.let {
                persistInspireBean(it)
            }
            return checkDrawReady()
        }
    }

    @Override
    override fun isShowing(): Boolean {
        return isShowing
    }

    override fun hide() {
        isShowing = false
    }

    override fun getLevel(): Int {
        return 3
    }

    override fun getType(): GuideType {
        return GuideType.INSPIRE
    }

    override fun show() {
        isShowing = true
        val bean = getInspireGuideBean()
        Logger2.log(tag, "show inspireBean:${inspireBean}")
        // The count is set to 1 rather than incremented; with the below-1 limit in checkDrawReady,
        // this allows one show per day.
        inspireBean?.showCount = 1
        inspireBean?.date = System.currentTimeMillis()
        persistInspireBean(bean!!)
        //上报数据
        videoInfo?.let { video: AfVideoInfo ->
            appProvider?.reportVideoAction(3, 1, video)
        }
        // onCompletion runs when the 6000 ms delay ends and also if the lifecycle scope is
        // cancelled first, so dismiss can run on either path.
        fragment.lifecycleScope.launch {
            flow<Unit> {
                Logger2.log(tag, "引导消失6s倒计时")
                delay(6000)
            }.flowOn(Dispatchers.IO).onCompletion {
                Logger2.log(tag, "开始消失")
                //自动消失
                dismiss()
            }.launchIn(this)
        }

    }

    /**
     * @description: 消失
     */
    fun dismiss() {
        // dismiss only acts while isShowing is true, and it leaves the flag unchanged; only hide()
        // clears it.
        if (isShowing) {
            //上报数据
            videoInfo?.let { video: AfVideoInfo ->
                appProvider?.reportVideoAction(3, 2, video)
            }
            GuideManager.hideAndShowNext(GuideType.INSPIRE)
        }
    }


    override fun destroy() {

    }

    fun getInspireGuideBean(): InspireGuideBean? {
        return inspireBean
    }

    fun setVideoInfo(videoInfo: AfVideoInfo) {
        this.videoInfo = videoInfo
    }

    /**
     * 优先级
     */
    @Override
    override fun priority(): Int {
        return 8
    }

    /**
     * 是否满足展示条件
     */
    private fun checkDrawReady(): Boolean {
        val bean = getInspireGuideBean()
        // All three conditions must hold: the count is below 1, the stay flag is true and the
        // scene is not excluded. A null bean fails the stay check.
        return (bean?.showCount ?: 0) < 1 && bean?.isStayEnoughTime == true
                && !isSceneExcluded()
    }

    /**
     * 播放页场景下是否排除展示
     */
    fun isSceneExcluded(): Boolean {
        // Scene types 3 through 6 block the guide; a null videoInfo or any other value allows it.
        return videoInfo?.sceneType == 3 ||
                videoInfo?.sceneType == 4
                || videoInfo?.sceneType == 5
                || videoInfo?.sceneType == 6
    }


    /**
     * 保存数据
     */
    fun persistInspireBean(inspireBean: InspireGuideBean) {
        // The write is fire-and-forget on IO and failures are only printed, so the in-memory bean
        // stays the source for later checks.
        fragment.lifecycleScope.launch {
            withContext(Dispatchers.IO) {
                try {
                    val inspireJson = JSON.toJSON(inspireBean)
                    mmkv.putString("kv_inspire_show", inspireJson.toString())
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }

}
