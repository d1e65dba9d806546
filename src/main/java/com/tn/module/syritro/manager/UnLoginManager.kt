/*
 * Drives the logged-out coin pocket. A Handler on the constructing thread's looper steps a
 * progress ring from 0 to 100, one point per message. At 100 it loads a locale-specific red-packet
 * SVGA once, plays it, and asks GoldGuideManager to show the visitor award anchored on the
 * progress bar. restartProgress starts a cycle, onPause stops stepping through the visible flag
 * and pauses playback, and onResume resumes both unless playback has finished. The finished,
 * hongbaoLoaded and visible flags are shared between the handler, the SVGA callback and the
 * lifecycle methods.
 */
package com.tn.module.syritro.manager

import logging.Logger2
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import android.widget.FrameLayout
import app.listener3.LifecycleListener
import com.opensource.svgaplayer.SVGACallback
import com.opensource.svgaplayer.SVGADrawable
import com.opensource.svgaplayer.SVGADynamicEntity
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import gold.guide.GoldGuideManager
import syritro.binding.CoinInPocketBinding

internal class UnLoginManager(goldUnloginRoot: FrameLayout) : LifecycleListener {

    private val tag = "UnLoginManager"
    private var progressValue: Float = 0f
    private var finished = false
    private var hongbaoLoaded = false
    private var visible = true
    private var handler: ProgressHandler? = null
    private var binding: CoinInPocketBinding? = null

    init {
        binding = CoinInPocketBinding.bind(goldUnloginRoot)
        // Must be constructed on a thread that has a Looper; otherwise the !! throws a
        // NullPointerException.
        handler = ProgressHandler(Looper.myLooper()!!)
        binding?.inPocketSvga?.callback = object : SVGACallback {
            override fun onStep(frame: Int, percentage: Double) {
                // Hide the progress ring and red packet once playback has begun.
                if (percentage > 0) {
                    binding?.progressBar?.visibility = View.GONE
                    binding?.redPacket?.visibility = View.GONE
                }
            }

            override fun onFinished() {
                // Once set, onResume no longer restarts stepping or playback.
                finished = true
            }

            override fun onRepeat() {
            }

            override fun onPause() {
            }

        }
    }

    private fun loadHongbao() {
        binding?.root?.context?.let { context ->
            val locale = context.resources?.configuration?.locales?.get(0)
            locale?.let {
                var fileName = "hongbao.svga"
                if (locale.language.lowercase() == "fr") {
                    fileName = "hongbao_fr.svga"
                }
                val svgaParser = SVGAParser(context)
                svgaParser.decodeFromAssets(
                    fileName,
                    object : SVGAParser.ParseCompletion {
                        override fun onComplete(videoItem: SVGAVideoEntity) {
                            val dynamicEntity = SVGADynamicEntity()
                            dynamicEntity.setHidden(true, "abnormal")
                            val drawable = SVGADrawable(videoItem, dynamicEntity)
                            binding?.inPocketSvga?.setImageDrawable(drawable)
                            binding?.inPocketSvga?.startAnimation()
                        }

                        override fun onError() {
                        }
                    })
                // Called right after the decode request, not in onComplete, so the award guide can
                // appear before the animation starts.
                showAward(binding?.progressBar)
            }
        }
    }

    fun restartProgress() {
        progressValue = .0f
        hongbaoLoaded = false
        // Removing pending 1303 messages first keeps a single chain of steps; at 20 ms per step a
        // full cycle takes at least about 2 s.
        handler?.removeMessages(1303)
        handler?.sendEmptyMessage(1303)
    }

    // Advances the progress by one step every 20 ms while visible.
    inner class ProgressHandler(looper: Looper) : Handler(looper) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            // Returns without rescheduling, which ends the chain; onResume starts a new one.
            if (!visible) {
                return
            }
            if (progressValue >= 100f) {
                // The flag keeps loadHongbao to once per cycle even if another 1303 message
                // arrives at 100.
                if (!hongbaoLoaded) {
                    hongbaoLoaded = true
                    loadHongbao()
                }
                removeCallbacksAndMessages(null)
                return
            }
            progressValue += 1
            binding?.progressBar?.progress = progressValue

            sendEmptyMessageDelayed(1303, 20L)
        }
    }

    override fun onResume() {
        super.onResume()
        visible = true
        if (!finished && progressValue >= 0) {
            handler?.removeMessages(1303)
            handler?.sendEmptyMessageDelayed(1303, 20L)
        }
        // Restarts playback that onPause paused, as long as the packet was loaded and has not
        // finished.
        if (!finished && hongbaoLoaded) {
            binding?.inPocketSvga?.startAnimation()
        }
        Logger2.log(tag, "fragment onResume")
        GoldGuideManager.onResume()
    }

    override fun onPause() {
        super.onPause()
        visible = false
        binding?.inPocketSvga?.pauseAnimation()
        Logger2.log(tag, "fragment onPause")
        GoldGuideManager.onPause()
    }

    private fun showAward(view: View?) {
        view?.let {
            GoldGuideManager.showVisitorAward(view)
        }
    }

}
