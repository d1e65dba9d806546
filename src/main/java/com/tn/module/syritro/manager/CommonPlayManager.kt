/*
 * Binds the pocket layout, then subscribes to five SyriTroViewModel LiveData streams with the
 * activity as owner. Duration ticks grow the ring, report chooses between ring and static packet,
 * secondReport and flag start SVGA playback, and timestamp forces the static packet. When a
 * playback ends, the SVGA callback resets the counters, notifies Task entries through
 * ListenerFilter, and uses the stored secondReport to pick the next state. progressValue,
 * reportResponse and DotManager.progressDuration are shared between the observers and that
 * callback.
 */
package com.tn.module.syritro.manager

import logging.Logger2
import android.view.View
import android.widget.FrameLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import app.syritro.vm.SyriTroViewModel
import app.listener3.LifecycleListener
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.tn.module.syritro.bean.ReportResponse
import com.tn.module.syritro.config.SyriTroConfigManager
import com.tn.module.syritro.dot.DotManager
import com.tn.module.syritro.scheduler.TaskScheduler
import com.tn.sdk.base.cache.dispatchEntries
import gold.guide.GoldGuideManager
import syritro.binding.CoinPocketBinding

/**
 * Drives the logged-in coin pocket. SyriTroViewModel.duration fills a progress ring, and the
 * report observers pick the SVGA red-packet animation. Which views show is switched only through
 * showProgressView, showRedPacketState and hideProgressView.
 */
internal class CommonPlayManager(
    activity: AppCompatActivity,
    taskScheduler: TaskScheduler?,
    goldLoginRoot: FrameLayout
) :
    LifecycleListener {

    private val tag = "CommonPlayManager"
    /**
     * Percent of the current circle; it is not clamped here and keeps rising past 100 until
     * resetValues sets it back to 0.
     */
    private var progressValue: Float = 0f
    private var activity: AppCompatActivity? = activity
    private var taskScheduler: TaskScheduler? = taskScheduler
    private var svgaParser: SVGAParser? = SVGAParser(activity)
    internal var binding: CoinPocketBinding? = null

    private var started = false
    /**
     * Latest secondReport value; it is kept so onFinished can choose the next state after the
     * animation that report started.
     */
    private var reportResponse: ReportResponse? = null

    init {
        binding = CoinPocketBinding.bind(goldLoginRoot)
        binding?.root?.setOnClickListener(this::onRootClick)
        binding?.pocketSvga?.callback = object : SVGACallback {
            override fun onStep(frame: Int, percentage: Double) {

            }

            override fun onFinished() {
                Logger2.log(tag, "SVGACallback onFinished--->")
                resetValues()
                val localResponse = reportResponse
                // A stored report with next_play_style 0 leads to the static packet with the
                // scheduler stopped; a null report or any other style restarts the progress ring
                // from 0.
                if (localResponse != null && localResponse.next_play_style == 0) {
                    showRedPacketState()
                } else {
                    showProgressView()
                }

            }

            override fun onRepeat() {
            }

            override fun onPause() {
                Logger2.log(tag, "SVGACallback onPause--->")
            }

        }
        // Runs last so binding and the SVGA callback exist before observers run, since LiveData
        // can deliver a held value as soon as observe is called on a started owner.
        initViewModel()
    }

    // Clicks on the root are consumed without any further action.
    private fun onRootClick(view: View) {
    }

    /**
     * Plays the packet with only "goldcoin" hidden and no number text; used when secondReport is
     * null or flag is false.
     */
    private fun showCoinAnimation() {
        hideProgressView()
        svgaParser?.decodeFromAssets(
            "hongbao.svga",
            object : SVGAParser.ParseCompletion {
                override fun onComplete(videoItem: SVGAVideoEntity) {
                    val dynamicEntity = SVGADynamicEntity()
                    dynamicEntity.setHidden(true, "goldcoin")
                    val drawable = SVGADrawable(videoItem, dynamicEntity)
                    binding?.pocketSvga?.setImageDrawable(drawable)
                    binding?.pocketSvga?.startAnimation()
                }

                override fun onError() {
                }
            }
        )
    }

    /**
     * Same asset as showCoinAnimation, but AwardCallback also hides "abnormal" and writes the
     * award amount.
     */
    private fun showAwardAnimation(localResponse: ReportResponse?) {
        hideProgressView()
        svgaParser?.decodeFromAssets(
            "hongbao.svga",
            AwardCallback(localResponse, this)
        )
    }

    private fun showProgressView() {
        Logger2.log(tag, "showProgressView ${binding?.progressBar}")
        binding?.redPacket?.visibility = View.VISIBLE
        binding?.pocketSvga?.visibility = View.GONE
        binding?.progressBar?.visibility = View.VISIBLE
        binding?.progressBar?.progress = .0f
        binding?.progressBar?.progress = 0f
    }

    private fun showRedPacketState() {
        // Stops the scheduler's task before freezing the view, so the static packet is shown with
        // no task running.
        taskScheduler?.stopTask()
        binding?.redPacket?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.GONE
        binding?.pocketSvga?.visibility = View.GONE
        binding?.pocketSvga?.pauseAnimation()
        binding?.progressBar?.progress = .0f
        binding?.progressBar?.progress = 0f
    }

    /**
     * Parsing is asynchronous, so the SVGA view becomes visible here before a drawable is set in
     * onComplete.
     */
    private fun hideProgressView() {
        Logger2.log(tag, "hideProgressView-->")
        binding?.redPacket?.visibility = View.GONE
        binding?.pocketSvga?.visibility = View.VISIBLE
        binding?.progressBar?.visibility = View.GONE
    }

    private fun initViewModel() {
        val lifecycleOwner = activity
        if (lifecycleOwner != null) {
            ViewModelProvider(lifecycleOwner).get(SyriTroViewModel::class.java).duration
                .observe(lifecycleOwner) {
                    // The step assumes one duration tick every 50 ms: if circleDuration is 30000,
                    // totalTime is 30 and each tick adds 100/30/1000*50 ≈ 0.167, so 600 ticks (30
                    // s) reach 100.
                    val totalTime = SyriTroConfigManager.circleDuration / 1000
                    progressValue += 100.0f / totalTime / 1000 * 50
                    if (progressValue <= 100F) {
                        // Elapsed milliseconds of the circle: at 50% with totalTime 30 it is
                        // 30*50*10 = 15000; it stops updating past 100, holding at totalTime*1000.
                        DotManager.progressDuration = (totalTime * progressValue * 10L).toLong()
                    }
                    if (progressValue >= 100) {
                        Logger2.log(tag, "commonProgressValue=$progressValue")
                    }
                    binding?.progressBar?.progress = progressValue
                }
            ViewModelProvider(lifecycleOwner).get(SyriTroViewModel::class.java).report
                .observe(lifecycleOwner) {
                    // A null report is treated like style 0 and shows the static packet.
                    if (it != null) {
                        if (it.next_play_style == 0) {
                            showRedPacketState()
                        } else {
                            showProgressView()
                        }
                    } else {
                        showRedPacketState()
                    }

                }
            ViewModelProvider(lifecycleOwner).get(SyriTroViewModel::class.java).secondReport
                .observe(lifecycleOwner) {
                    // Stored before starting playback so onFinished of that same animation reads
                    // this value.
                    reportResponse = it
                    if (it == null) {
                        showCoinAnimation()
                    } else {
                        showAwardAnimation(it)
                    }
                }
            ViewModelProvider(lifecycleOwner).get(SyriTroViewModel::class.java).timestamp
                .observe(lifecycleOwner) {
                    // Any emitted value, whatever its content, switches to the static packet.
                    showRedPacketState()
                }
            ViewModelProvider(lifecycleOwner).get(SyriTroViewModel::class.java).flag
                .observe(lifecycleOwner) {
                    // true shows the static packet; false plays the coin animation without an
                    // award number.
                    if (it)
                        showRedPacketState()
                    else
                        showCoinAnimation()
                }
        }
    }

    private fun resetValues() {
        Logger2.log(tag, "resetValues-->")
        started = false
        progressValue = .0f
        DotManager.progressDuration = 0
        // ListenerFilter accepts only Task items and calls onReset on each one it is given,
        // signalling that the circle restarted.
        activity?.dispatchEntries(ListenerFilter())
    }

    /**
     * Both lifecycle methods only log and forward to GoldGuideManager; the progress ring is not
     * paused here.
     */
    override fun onResume() {
        super.onResume()
        Logger2.log(tag, "fragment onResume")
        GoldGuideManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        Logger2.log(tag, "fragment onPause")
        GoldGuideManager.onPause()
    }

}
