package com.talriza.chat.coins

import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.push.PushRun
import com.talriza.chat.start.AppRun
import com.tn.module.syritro.SyriTroString
import com.tn.module.video.fragment.VideoListFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.time.Duration

/**
 * Play time in the feed pays coins (group C: FullPlayTask). A class of its own: the start's sync takes the A/B group
 * once a minute in a process, and the sync's gate is a singleton that an earlier test in the same JVM would leave behind.
 */
@RunWith(RobolectricTestRunner::class)
class CoinsPlayTest {

    @Before
    fun server() {
        StandIn.start()
    }

    @Test
    fun aSignedInUserWatchingTheFeedReportsItsPlayTimeAndTheCoinWidgetShowsTheBalance() {
        // the play task's start is counted in the statistics under the task the money config names
        PushRun.statisticsConfig(100340)
        val main = watchTheFeed("C")
        assertEquals(listOf(1), watched().map { it.asJsonObject["type"].asInt }.distinct())
        assertEquals(10, coins())
        // The widget's next round fetches the balance and shows what is left to a withdrawal.
        val left = main.getString(SyriTroString.guide_gold_no_withdraw, "4990")
        waitFor("the coin widget's balance", 30) { shown().contains(left) }
        val start = PushRun.batchWith(100340).getAsJsonArray("body").map { it.asJsonObject }.first { it["type"].asInt == 100340 }
        assertEquals("video", start["extra_2"].asString)
    }

    companion object {
        /**
         * A signed-in user that the start's sync puts in [group] of "view_video_task_ab" watches each 3 s video to its
         * end and swipes on until a 5 s circle of play time is reported.
         */
        fun watchTheFeed(group: String): MainTabActivity {
            StandIn.store().table("ab_tests").add(JsonParser.parseString(
                "{\"ab_name\":\"view_video_task_ab\",\"ab_group\":\"$group\",\"ab_status\":1,\"ab_value\":\"\"}").asJsonObject)
            AccountRun.signedIn("10001", "tok10001")
            val main = AppRun.mainScreen()
            val pager = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!.binding.pager
            var next = System.currentTimeMillis() + 3500
            waitFor("a play-time report", 90) {
                if (System.currentTimeMillis() > next) AppRun.swipeUp(pager, 1).also { next = System.currentTimeMillis() + 3500 }
                watched().size() > 0
            }
            assertEquals(5000, watched().sumOf { it.asJsonObject["view_duration"].asInt })
            return main
        }

        /** The videos of the first play-time report that listed any. */
        fun watched() = StandIn.received("money/task/report-view-video")
            .map { it.json().getAsJsonArray("view_video_list") ?: JsonArray() }.firstOrNull { it.size() > 0 } ?: JsonArray()

        /** The user's coins at the stand-in. */
        fun coins() = StandIn.store().table("coin_records").toList().filter { it["user_id"].asString == "10001" }.sumOf { it["coins"].asInt }
    }

    /** The texts of every window on the screen (the widget's guide is a popup window). */
    private fun shown() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.flatMap { AccountRun.texts(wm.getRootView(it)) } }

}
