/*
 * Shows a guide view over tab 1 of a TabLayout and decides when to show it, using a main-looper
 * Handler and timing state kept in MainTabGuideMmkv across launches. scheduleGuide() restarts the
 * timing window and queues a one-off display. Its delay is computed from the first open time, the
 * time of the last display and the accumulated viewing time. pauseTiming() cancels pending
 * messages and adds the time since the last scheduleGuide() to that total. Separately, when
 * IncentivesMmkv reports users, scheduleGuide() queues a refresh message. Selecting tab 1 persists
 * the clicked flag, which stops further one-off scheduling, and every path requires the incentives
 * config type "money".
 */
package com.talriza.chat.main.tab.guide

import logging.Logger2
import android.annotation.SuppressLint
import android.os.Handler
import android.os.Looper
import android.os.Message
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import com.google.android.material.tabs.TabLayout
import com.tn.incentives.IncentivesManager
import com.tn.incentives.IncentivesMmkv

class MainTabGuideControl(val tabLayout: TabLayout): DefaultLifecycleObserver {

    private val TAG = "MainTabGuideControl"

    private val MSG_SHOW_GUIDE_ONCE = 11
    private val MSG_SHOW_GUIDE_EVERY = 12

    /**
     * Fixed delay used for the day-1, day-7 and day-15 displays.
     */
    private val SHOW_INTERVAL = 8000L

    /**
     * Counts scheduleGuide calls on this instance; only the first call delays the refresh message,
     * by 5000 ms.
     */
    private var tickCount = 0
    private var guideView : MainIncentivesGuideView? = null

    /**
     * Zero until scheduleGuide has started timing, and pauseTiming adds nothing while it is zero.
     */
    private var resumeTime = 0L

    /**
     * These three use -1 to mean not yet loaded from MainTabGuideMmkv; scheduleGuide loads each of
     * them once per instance.
     */
    private var firstOpenTime = -1L
    private var accumulatedViewTime = -1L
    private var viewTimeStamp = -1L

    private fun showGuide(index: Int = 2) {
        if (guideView == null) {
            guideView = MainIncentivesGuideView(tabLayout.context)
        }
        // Tab 1's custom view must be a ConstraintLayout or null; if it is null, showTabGuideView
        // returns without showing anything.
        guideView?.showTabGuideView(tabLayout.getTabAt(1)?.customView as ConstraintLayout?, index)
    }

    fun onTabSelected(position: Int) {
        // Persisting clicked stops later one-off scheduling and time accumulation, and dropping
        // the view makes the next show create a new one.
        if (position == 1) {
            MainTabGuideMmkv.clicked = true
            guideView?.dismiss()
            guideView = null
        }
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
        Logger2.log(TAG, "popular 隐藏停止计时")

        // Only the refresh message is cancelled here; a pending one-off display stays queued until
        // pauseTiming runs.
        handler.removeMessages(MSG_SHOW_GUIDE_EVERY)
    }

    fun pauseTiming() {
        handler.removeMessages(MSG_SHOW_GUIDE_ONCE)
        handler.removeMessages(MSG_SHOW_GUIDE_EVERY)

        // For example, resuming at 10,000 ms and pausing at 40,000 ms adds 30,000 ms to the
        // persisted total.
        if (resumeTime != 0L && !MainTabGuideMmkv.clicked) {
            accumulatedViewTime += (System.currentTimeMillis() - resumeTime)
            MainTabGuideMmkv.viewTimeSnapshot = accumulatedViewTime
        }
    }

    fun release() {
    }

    /**
     * Main looper, so the guide is created and shown on the UI thread.
     */
    private val handler : Handler = @SuppressLint("HandlerLeak")
    object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                MSG_SHOW_GUIDE_ONCE -> {
                    val config = IncentivesManager.getConfigLiveData().value
                    // Config and selected tab are checked again on delivery because either can
                    // change during the delay, and the stored display time marks which milestone
                    // has been served.
                    if (config?.type == "money" && tabLayout.selectedTabPosition != 1) {
                        showGuide()
                        viewTimeStamp = System.currentTimeMillis()
                        MainTabGuideMmkv.viewTime = viewTimeStamp
                    }
                }
                MSG_SHOW_GUIDE_EVERY -> {
                    refreshGuide()
                }
            }
        }
    }
    /**
     * Each call sets resumeTime, and pauseTiming later measures viewing time from that value.
     */
    fun scheduleGuide() {
        val config = IncentivesManager.getConfigLiveData().value
        if (config?.type == "money") {
            if (!MainTabGuideMmkv.clicked) {
                resumeTime = System.currentTimeMillis()

                if (firstOpenTime == -1L) {
                    firstOpenTime = MainTabGuideMmkv.firstOpenTime
                    // A stored 0 means no first open is recorded yet, so the current time becomes
                    // the persisted first open time.
                    if (firstOpenTime <= 0) {
                        firstOpenTime = resumeTime
                        MainTabGuideMmkv.firstOpenTime = firstOpenTime
                    }
                }
                if (viewTimeStamp == -1L) {
                    viewTimeStamp = MainTabGuideMmkv.viewTime
                }
                if (accumulatedViewTime == -1L) {
                    accumulatedViewTime = MainTabGuideMmkv.viewTimeSnapshot
                }

                // totalViewDuration is how long after first open the last display happened; with
                // no display stored (0) it is negative, so no milestone counts as served.
                val viewDuration = resumeTime - firstOpenTime
                val totalViewDuration = viewTimeStamp - firstOpenTime

                // On the first day the guide waits for 1 and 10 minutes of viewing;
                // later it is shown once after the 1st, 7th and 15th day since the first open.
                val showInterval =
                    if (viewDuration < 24L * 3600 * 1000 && accumulatedViewTime <= 10L * 60 * 1000) {
                        // For example, 20,000 ms accumulated gives a 40,000 ms delay to reach one
                        // minute, and 180,000 ms gives 420,000 ms to reach ten minutes.
                        when {
                            accumulatedViewTime <= 60 * 1000 -> {
                                60 * 1000 - accumulatedViewTime
                            }

                            else -> {
                                10L * 60 * 1000 - accumulatedViewTime
                            }
                        }
                    } else {
                        when {
                            // Milestones are checked from the latest down. For example, on day 8
                            // with the last display on day 2, neither day-15 check matches, the
                            // day-7 display is not yet served, and viewDuration has passed 7 days,
                            // so it is queued.
                            totalViewDuration >= 15L * 24 * 3600 * 1000 -> return

                            viewDuration >= 15L * 24 * 3600 * 1000 -> {
                                handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_ONCE, SHOW_INTERVAL)
                                return
                            }

                            totalViewDuration >= 7L * 24 * 3600 * 1000 -> return

                            viewDuration >= 7L * 24 * 3600 * 1000 -> {
                                handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_ONCE, SHOW_INTERVAL)
                                return
                            }

                            totalViewDuration >= 24L * 3600 * 1000 -> return

                            viewDuration >= 24L * 3600 * 1000 -> {
                                handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_ONCE, SHOW_INTERVAL)
                                return
                            }

                            else -> 24L * 3600 * 1000 - viewDuration
                        }
                    }

                handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_ONCE, showInterval)
            }
        }

        // This path ignores clicked; any earlier refresh message is removed first, so at most one
        // stays pending.
        if (config?.type == "money" && IncentivesMmkv.getUserCount() > 0 && tabLayout.selectedTabPosition != 1) {
            handler.removeMessages(MSG_SHOW_GUIDE_EVERY)
            handler.sendEmptyMessageDelayed(MSG_SHOW_GUIDE_EVERY, if (tickCount <= 0) 5000L else 0)
        }

        tickCount++
    }

    fun showGuideIfNeeded() {
        val config = IncentivesManager.getConfigLiveData().value
        if (config?.type == "money" && tabLayout.selectedTabPosition != 1) {
            // Loop count 1 makes a GIF play once instead of the default twice.
            showGuide(1)
        }
    }

    /**
     * Reached from the refresh message and from MainTabGuideHolder.refresh().
     */
    fun refreshGuide() {
        if (IncentivesMmkv.getUserCount() > 0) {
            val config = IncentivesManager.getConfigLiveData().value
            if (config?.type == "money" && tabLayout.selectedTabPosition != 1) {
                showGuide()
            }
        }
    }

    private companion object
}
