/*
 * Shows a guide screen that tells the user how many coins they can earn, limited by display caps
 * from the remote coin config. showGuide checks the coin amount, reads the total and daily caps
 * through the ARouter-provided ISyriTroProvider, and compares them with counters stored in
 * IncentivesMmkv. It then increases the daily counter and starts the activity with the coin extra.
 * The activity renders the amount and closes on any tap outside the content panel.
 */
package com.tn.incentives.tornetra

import logging.Logger2
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Build
import android.os.Bundle
import android.view.View
import binding.GuideClickBinding
import com.alibaba.android.arouter.launcher.ARouter
import com.tn.incentives.IncentivesMmkv
import com.tn.incentives.IncentivesStringIds
import com.tn.module.syritro.api.ISyriTroProvider
import androidx.appcompat.app.AppCompatActivity

class IncentivesTornetraClickGuideActivity : AppCompatActivity() {

    private lateinit var binding: GuideClickBinding

    /**
     * One listener is shared by the close button, the root layout and tvNoted, so all three simply
     * finish the screen.
     */
    private val clickListener = View.OnClickListener(::closeClick)

    companion object {

        // Returns without showing anything when coin is zero or negative, when the provider or
        // config is missing, or when a cap is reached.
        fun showGuide(context: Context, coin: Int) {
            if (coin <= 0) {
                return
            }
            val syriTroProvider =
                ARouter.getInstance().navigation(ISyriTroProvider::class.java) ?: return
            val coinConfig = syriTroProvider.getCoinConfig()
            val clickGuideConfig = coinConfig?.tornetra_ad_click_guide_config ?: return
            val maxLimit = clickGuideConfig.total_display_num
            val dayLimit = clickGuideConfig.daily_display_num
            val displayCount = IncentivesMmkv.getClickGuideCountAll()
            val dayDisplayCount = IncentivesMmkv.getTodayClickGuideCount()
            // Caps are compared with <=, so a cap of 0 blocks display. For example, a daily cap of
            // 3 with 3 shown today returns here.
            if (maxLimit <= displayCount) {
                Logger2.d("TornetraClickGuide", "总数达到上限了：$displayCount")
                return
            }
            if (dayLimit <= dayDisplayCount) {
                Logger2.d("TornetraClickGuide", "今天达到上限了：$dayDisplayCount")
                return
            }
            // The counter is written before startActivity, so the display counts even if the start
            // fails. Only the daily counter is written here.
            IncentivesMmkv.setTodayClickGuideCount(dayDisplayCount + 1)
            context.startActivity(
                Intent(
                    context, IncentivesTornetraClickGuideActivity::class.java
                ).apply {
                    putExtra("coin", coin)
                })
        }

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
        }
        // Both animations are set to 0, so the screen appears without a transition.
        overridePendingTransition(0, 0)
        binding = GuideClickBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.btnClose.setOnClickListener(clickListener)
        // The no-op listener consumes taps inside the content panel, so they do not reach
        // rootLayout's close listener.
        binding.clContent.setOnClickListener(::ignoreClick)
        binding.rootLayout.setOnClickListener(clickListener)
        binding.tvNoted.setOnClickListener(clickListener)
        // The coin amount falls back to 0 when the extra is missing.
        val coin = intent?.getIntExtra("coin", 0) ?: 0
        binding.tvCoin.text = getString(IncentivesStringIds.incentives_add, coin)
    }

    private fun closeClick(view: View) {
        finish()
    }

    private fun ignoreClick(view: View) {

    }

}
