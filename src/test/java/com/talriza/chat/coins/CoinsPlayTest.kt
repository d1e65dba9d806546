package com.talriza.chat.coins

import android.os.Looper
import android.view.WindowManagerGlobal
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.accounts.AccountRun.waitFor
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
 * Play time in the feed pays coins. A class of its own: the start's sync takes the A/B group once a minute in a
 * process, and the sync's gate is a singleton that an earlier test in the same JVM would leave behind.
 */
@RunWith(RobolectricTestRunner::class)
class CoinsPlayTest {

    @Before
    fun server() {
        StandIn.start()
    }

    @Test
    fun aSignedInUserWatchingTheFeedReportsItsPlayTimeAndTheCoinWidgetShowsTheBalance() {
        // the start's sync puts the device in the play-task group C of "view_video_task_ab"
        StandIn.store().table("ab_tests").add(JsonParser.parseString(
            "{\"ab_name\":\"view_video_task_ab\",\"ab_group\":\"C\",\"ab_status\":1,\"ab_value\":\"\"}").asJsonObject)
        AccountRun.signedIn("10001", "tok10001")
        val main = AppRun.mainScreen()
        val pager = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!.binding.pager
        // The user watches each 3 s video to its end and swipes on until a 5 s circle of play time is reported.
        var next = System.currentTimeMillis() + 3500
        waitFor("a play-time report", 90) {
            if (System.currentTimeMillis() > next) AppRun.swipeUp(pager, 1).also { next = System.currentTimeMillis() + 3500 }
            watched().size() > 0
        }
        assertEquals(5000, watched().sumOf { it.asJsonObject["view_duration"].asInt })
        assertEquals(10, StandIn.store().table("coin_records").toList()
            .filter { it["user_id"].asString == "10001" }.sumOf { it["coins"].asInt })
        // The widget's next round fetches the balance and shows what is left to a withdrawal.
        val left = main.getString(SyriTroString.guide_gold_no_withdraw, "4990")
        waitFor("the coin widget's balance", 30) { shown().contains(left) }
    }

    /** The videos of the first play-time report that listed any. */
    private fun watched() = StandIn.received("money/task/report-view-video")
        .map { it.json().getAsJsonArray("view_video_list") ?: JsonArray() }.firstOrNull { it.size() > 0 } ?: JsonArray()

    /** The texts of every window on the screen (the widget's guide is a popup window). */
    private fun shown() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.flatMap { AccountRun.texts(wm.getRootView(it)) } }

}
