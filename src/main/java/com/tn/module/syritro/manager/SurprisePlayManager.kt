/*
 * Drives a coin-reward widget by switching among a red-packet view, a circular progress bar with a
 * round counter, a surprise-egg animation and SVGA award animations. Data arrives through LiveData
 * fields of SyriTroViewModel observed in initViewModel, and report responses are kept in
 * reportResponse and routed by dispatchResponse on next_play_style. Every SVGA loader starts with
 * clearAnimations. When the award view finishes playing, its callback resets progress and
 * listeners and then redraws from whatever reportResponse holds at that moment. Ticks from the
 * duration field build up progress, which is mirrored into DotManager.progressDuration.
 */
package com.tn.module.syritro.manager

import logging.Logger2
import android.annotation.SuppressLint
import android.content.res.Resources
import android.graphics.Paint
import android.text.TextPaint
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.syritro.vm.SyriTroViewModel
import app.listener3.LifecycleListener
import app.listener3.Task
import com.blankj.utilcode.util.SizeUtils
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.tn.module.syritro.bean.ReportResponse
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.dot.DotManager
import com.tn.module.syritro.scheduler.TaskScheduler
import com.tn.sdk.base.cache.ContextCache
import data.listen.DataDispatcher
import gold.guide.GoldGuideManager
import syritro.binding.CoinSurpriseBinding

/**
 * Implements LifecycleListener only to forward pause and resume to GoldGuideManager; the binding
 * is made once on goldLoginRoot, and a null taskScheduler means entering the ready state stops
 * nothing.
 */
class SurprisePlayManager(
    private val activity: AppCompatActivity,
    private val taskScheduler: TaskScheduler?,
    goldLoginRoot: FrameLayout
) : LifecycleListener {
    private val tag = "SurprisePlayManager"

    /**
     * Declared nullable, so every view access below goes through a safe call and silently does
     * nothing when it is null.
     */
    private val binding: CoinSurpriseBinding? = CoinSurpriseBinding.bind(goldLoginRoot)
    private val svgaParser = SVGAParser(activity)

    // 当前进度
    private var progress = 0f

    // 保存最近一次的 response
    private var reportResponse: ReportResponse? = null

    private var rewardShown = false

    init {
        // All four loaders share this award view, so this finish callback runs after any of them;
        // the stored reportResponse, not the response the animation started with, decides the next
        // screen.
        binding?.surpriseAward?.setCallback(object : SVGACallback {
            override fun onPause() {}
            override fun onStep(frame: Int, percentage: Double) {}
            override fun onRepeat() {}
            override fun onFinished() {
                Logger2.log(tag, "SVGACallback onFinished--->")
                resetValues()
                // If flag emitted false before this point, reportResponse is null here and the
                // widget falls back to the ready state.
                dispatchResponse(reportResponse)
            }
        })
        initViewModel()
    }

    /**
     * 重置状态
     */
    private fun resetValues() {
        Logger2.log(tag, "resetValues-->")
        rewardShown = false
        progress = 0f
        DotManager.progressDuration = 0
        // Only Task entries pass handleData, and each Task given to addListener is told to reset,
        // so registered tasks are reset along with progress and the dot duration.
        ContextCache.dispatchEntries(activity,object :DataDispatcher<Task>{
            override fun handleData(data: Any): Boolean {
                return data is Task
            }

            override fun addListener(listener: Task) {
                listener.onReset()
            }
        })
    }

    /**
     * Plays hongbao.svga with the abnormal and goldcoin layers hidden and the award text bound to
     * the number layer; a null response or award_coin shows "+5". A parse error is ignored, so the
     * cleared award view stays up and no finish callback fires.
     */
    private fun loadHongbaoAnimation(response: ReportResponse?) {
        clearAnimations()
        svgaParser.decodeFromAssets("hongbao.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val dynamicEntity = SVGADynamicEntity().apply {
                    setHidden(true, "abnormal")
                    setHidden(true, "goldcoin")
                }

                val paint = TextPaint().apply {
                    color = android.graphics.Color.YELLOW
                    // The width is the whole display's, not this view's; 1080 pixels or wider gets
                    // the smaller 7dp text, so a 720-pixel-wide screen uses 10dp.
                    textSize = if (Resources.getSystem().displayMetrics.widthPixels >= 1080) {
                        SizeUtils.dp2px(7f).toFloat()
                    } else {
                        SizeUtils.dp2px(10f).toFloat()
                    }
                    textAlign = Paint.Align.CENTER
                    style = Paint.Style.FILL_AND_STROKE
                    isFakeBoldText = true
                }
                dynamicEntity.setDynamicText("+${response?.award_coin ?: 5}", paint, "number")

                val drawable = SVGADrawable(videoItem, dynamicEntity)
                binding?.surpriseAward?.setImageDrawable(drawable)
                binding?.surpriseAward?.startAnimation()
            }

            override fun onError() {}
        })
    }

    /**
     * 播放全红包动画（SVGA）
     */
    private fun playGoldCoinAnimation() {
        // Same asset as loadHongbaoAnimation, but only goldcoin is hidden and no dynamic text is
        // bound, so the abnormal layer shows and the number layer gets no amount.
        clearAnimations()
        svgaParser.decodeFromAssets("hongbao.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val dynamicEntity = SVGADynamicEntity().apply {
                    setHidden(true, "goldcoin")
                }
                val drawable = SVGADrawable(videoItem, dynamicEntity)
                binding?.surpriseAward?.setImageDrawable(drawable)
                binding?.surpriseAward?.startAnimation()
            }

            override fun onError() {}
        })
    }

    /**
     * 切换到圆形进度条界面
     */
    private fun showCircleProgress() {
        // Resets the bar to zero and stops the egg; the round text is shown only when the stored
        // reportResponse has next_play_style 2, so callers that want it store the response first,
        // as the report observer does.
        binding?.apply {
            // 显示圆形进度条 & 文本，SVGA 隐藏
            redPacket.visibility = View.VISIBLE
            surpriseAward.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            progressBar.progress = 0f
            progressBar.setProgress(0f)
            surpriseEgg.stopAnimation()
            surpriseEgg.visibility = View.GONE
            surpriseRoundText.visibility = if (reportResponse?.next_play_style == 2) View.VISIBLE else View.GONE
        }
    }

    private fun updateResponse(response: ReportResponse?) {
        // refreshState must run before the assignment because it reads the previous response's
        // is_surprise to pick the egg or red-packet animation; swapping these lines would pick it
        // from the new response.
        refreshState(response)
        reportResponse = response
    }

    // ===============================
    // 状态：准备状态
    // ===============================
    private fun resetToReadyState() {
        // Every path into the ready state (null report, style 0, flag true) passes here and halts
        // scheduled work.
        taskScheduler?.stopTask()
        // 隐藏svga动画
        binding?.surpriseAward?.visibility = View.GONE
        binding?.redPacket?.visibility = View.VISIBLE
        // 隐藏圆形进度条 & 文本
        binding?.progressBar?.visibility = View.GONE
        binding?.surpriseEgg?.visibility = View.GONE  // 隐藏惊喜蛋动画
        binding?.surpriseEgg?.pauseAnimation()       // 暂停动画
        binding?.surpriseRoundText?.visibility = View.GONE

    }

    /**
     * 播放惊喜蛋动画，并携带 response 信息
     */
    private fun loadRunningEggAnimation(response: ReportResponse?) {
        // Plays the egg asset with abnormalB hidden and the award amount drawn in white on the
        // number layer, sized by the same 1080-pixel rule as the red-packet text.
        clearAnimations()
        svgaParser.decodeFromAssets("surprise_running_egg.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val dynamicEntity = SVGADynamicEntity().apply { setHidden(true, "abnormalB") }
                val paint = TextPaint().apply {
                    color = android.graphics.Color.WHITE
                    if (Resources.getSystem().displayMetrics.widthPixels >= 1080) {
                        textSize = SizeUtils.dp2px(7f).toFloat()
                    } else {
                        textSize = SizeUtils.dp2px(10f).toFloat()
                    }
                    textAlign  = Paint.Align.CENTER
                    style      = Paint.Style.FILL_AND_STROKE
                    isFakeBoldText = true
                }
                dynamicEntity.setDynamicText("+${response?.award_coin}", paint, "number")

                val drawable = SVGADrawable(videoItem, dynamicEntity)
                binding?.surpriseAward?.setImageDrawable(drawable)
                binding?.surpriseAward?.startAnimation()
            }

            override fun onError() {}
        })
    }


    /**
     * 播放惊喜蛋动画（SVGA），不显示数字
     */
    private fun playNumberAnimation() {
        // Plays the egg asset with its number layer hidden and no dynamic text, so no amount
        // appears.
        clearAnimations()
        svgaParser.decodeFromAssets("surprise_running_egg.svga", object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                val dynamicEntity = SVGADynamicEntity().apply {
                    setHidden(true, "number")
                }
                val paint = TextPaint().apply {
                    color = android.graphics.Color.YELLOW
                    textSize = SizeUtils.dp2px(10f).toFloat()
                    textAlign = Paint.Align.CENTER
                    style = Paint.Style.FILL_AND_STROKE
                    isFakeBoldText = true
                }
                val drawable = SVGADrawable(videoItem, dynamicEntity)
                binding?.surpriseAward?.setImageDrawable(drawable)
                binding?.surpriseAward?.startAnimation()
            }

            override fun onError() {}
        })
    }


    /**
     * 根据当前 response.next_play_style 分发界面
     */
    private fun dispatchResponse(response: ReportResponse?) {

        // A missing response falls back to the ready state without touching the stored
        // reportResponse.
        if (response == null) {
            resetToReadyState()
            return
        }
        // Values other than 0, 1 and 2 match no branch and leave the views as they are.
        when (response.next_play_style) {
            // 准备状态：红包
            0 -> { resetToReadyState() }
            // 圆形进度条
            1 -> { showCircleProgress() }
            // 惊喜阶段中
            2 -> {
                // For a surprise the progress bar stays visible at zero while the egg animates;
                // otherwise the bar is shown along with the round counter.
                if (response.is_surprise) {
                    // 惊喜：展示蛋并播放动画
                    startSurpriseAnimation()        // 隐藏文字、展示蛋、开始播放动画

                } else {
                    showCircleProgress()                    // 隐藏 SVGA，显示圆形进度
                    updateCircleText(response)              // 更新轮数文本
                }
            }
        }
    }

    /**
     * 更新轮次文本，n 来自 response.next_circle，总轮数为 response.total_circle - 1
     */
    @SuppressLint("SetTextI18n")
    private fun updateCircleText(response: ReportResponse?) {
        binding?.apply {
            // Visibility is set before the null check, so a null response still shows the text
            // with its previous content.
            surpriseRoundText.visibility = View.VISIBLE
            response ?: return
            // 如果总圈数大于 1，额外处理一下
            if (response.total_circle > 1) {
                surpriseRoundText.text =
                    "${response.next_circle}/${response.total_circle - 1}"
            } else {
                surpriseRoundText.text = "${response.next_circle}/1"
            }
        }
    }

    private fun refreshState(response: ReportResponse?) {
        // 上一次 response 处于惊喜阶段时播放惊喜蛋动画；否则播放红包动画
        response?.let { updateCircleText(it) }
        // This reads the previous stored response, since updateResponse assigns the new one only
        // after this call; the new response supplies just the amount and round text.
        if (reportResponse?.is_surprise == true) {
            loadRunningEggAnimation(response)
        } else {
            loadHongbaoAnimation(response)
        }
    }

    /**
     * 清理所有动画和视图状态
     */
    private fun clearAnimations() {
        // Everything is hidden first and the award view is made visible again at the end, so only
        // the cleared SVGA view is on screen until a loader sets a new drawable.
        binding?.surpriseAward?.apply {
            clear()
            visibility = View.GONE
        }
        binding?.redPacket?.visibility = View.GONE
        binding?.surpriseEgg?.visibility = View.GONE
        binding?.surpriseEgg?.pauseAnimation()

        binding?.progressBar?.visibility = View.GONE
        binding?.surpriseRoundText?.visibility = View.GONE
        binding?.surpriseAward?.visibility = View.VISIBLE
    }

    /**
     * 初始化 ViewModel 监听数据变化
     */
    private fun initViewModel() {
        ViewModelProvider(activity).apply {
            get(SyriTroViewModel::class.java).duration.observe(activity) {
                // circleDuration is divided by 1000 before the Float conversion, so with an
                // integral type any sub-second remainder is dropped.
                val duration = (SyriTroConfigManager.circleDuration / 1000).toFloat()
                // Each emission adds 5 / duration percent: a 10-second circle adds 0.5, so 200
                // emissions bring the bar to 100. progress is not clamped and keeps rising past
                // 100 until resetValues zeroes it.
                progress += (100 / duration) / 1000 * 50
                if (progress <= 100) {
                    // Works out to duration × 1000 × progress / 100; duration 10 and progress 50
                    // give 5000. Updates stop once progress passes 100, leaving the last value.
                    DotManager.progressDuration = (duration  * progress * 10).toLong()
                }
                if (progress >= 100) {
                    Logger2.log(tag, "commonProgressValue=$progress")
                }
                binding?.progressBar?.progress = progress
            }

            get(SyriTroViewModel::class.java).report.observe(activity) { response ->
                if (response != null) {
                    // Stored before dispatching so showCircleProgress and the SVGA finish callback
                    // see this response.
                    reportResponse = response
                    dispatchResponse(response)       // 更新 UI
                } else {
                    // A null report leaves the stored response unchanged.
                    resetToReadyState()
                }
            }

            get(SyriTroViewModel::class.java).secondReport.observe(activity) { onlyShowFirst ->
                if(onlyShowFirst == null){
                    // A null value plays an animation with no amount, chosen by what is on screen:
                    // the egg asset if the egg view is visible, otherwise the red packet.
                    if (binding?.surpriseEgg?.visibility == View.VISIBLE) {
                        playNumberAnimation()
                    } else {
                        playGoldCoinAnimation()
                    }
                }else{
                    // updateResponse plays the award animation for this response and only then
                    // stores it.
                    updateResponse(onlyShowFirst)
                }

            }

            get(SyriTroViewModel::class.java).timestamp.observe(activity) {
                // The text is set before showCircleProgress, which may still hide it, depending on
                // the stored response's next_play_style.
                binding?.surpriseRoundText?.text = "0/2"
                showCircleProgress()
            }

            get(SyriTroViewModel::class.java).flag.observe(activity) {
                if (it) {
                    resetToReadyState()
                } else {
                    // Clearing the stored response means the animation's finish callback will
                    // dispatch null and return to the ready state.
                    reportResponse = null
                    if (binding?.surpriseEgg?.visibility == View.VISIBLE) {
                        playNumberAnimation()
                    } else {
                        playGoldCoinAnimation()
                    }
                }
            }
        }
    }

    /**
     * 判断圈数文本是否可见
     */
    val isCircleVisible: Boolean
        get() = binding?.surpriseRoundText?.visibility == View.VISIBLE

    /**
     * 展示 Surprise Egg，启动其动画
     */
    fun startSurpriseAnimation() {
        // dispatchResponse also calls this for a surprise style-2 response; the red packet, award
        // view and round text are hidden, and the bar is shown reset to zero under the running
        // egg.
        binding?.apply {
            redPacket.visibility = View.GONE
            surpriseAward.visibility = View.GONE
            progressBar.visibility = View.VISIBLE
            progressBar.progress = 0f
            progressBar.setProgress(0f)
            surpriseEgg.visibility = View.VISIBLE
            surpriseEgg.startAnimation()
            surpriseRoundText.visibility = View.GONE
        }
    }

    override fun onPause() {
        super.onPause()
        Logger2.log(tag, "fragment onPause")
        // Only logged and forwarded; animations and progress are not paused here.
        GoldGuideManager.onPause()
    }


    override fun onResume() {
        super.onResume()
        Logger2.log(tag, "fragment onResume")
        GoldGuideManager.onResume()
    }

    fun getCircleHeight(): Int? {
        // Null when the binding is null; before layout Android reports a height of 0.
        return binding?.surpriseRoundText?.height
    }
}
