package com.talriza.chat.coins

import ad.model.FeedItem
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.WindowManagerGlobal
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.player2.ExoStatePlayer
import app.player3.ExoPlayerManager
import app.video.res.VideoIdRes
import cache.PlayedVideoCache
import com.google.gson.JsonArray
import com.google.gson.JsonParser
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.push.PushRun
import com.talriza.chat.start.AppRun
import com.tn.module.syritro.SyriTroString
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.item.video.VideoSinglePlayerLayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import video.feed2.VideoFeedAdapter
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
        // The user pauses the second video with a tap and plays it again: no play time counts while it is paused (the
        // 6 s circle stays unreached), and the video counts on to its full length once it plays again.
        StandIn.store().table("coin_play_configs")[0].addProperty("circle_duration", 6000)
        var second = ""
        val main = watchTheFeed("C") { pager ->
            firstFrame(pager)
            val list = pager.getChildAt(0) as RecyclerView
            val holder = list.findViewHolderForAdapterPosition(pager.currentItem) as VideoFeedAdapter.ViewHolder
            second = ((pager.adapter as VideoFeedAdapter).items[pager.currentItem] as FeedItem.VideoItem).videoItem.vid!!
            val pause = holder.itemView.findViewById<View>(VideoIdRes.controller_iv_pause)
            waitFor("the pause", 30) { tap(list); pause.visibility == View.VISIBLE }
            // The video counts from its first frame on the task's own thread, so a busy machine may count some of it before
            // the pause (or all of it: then the circle is reached); from the pause on, at most the step under way counts.
            val counted = played(second)
            watch(3500)
            assertTrue(played(second) - counted <= 50)
            waitFor("the play", 30) { tap(list); pause.visibility != View.VISIBLE }
            waitFor("the play-time report", 30) { watched().size() > 0 }
        }
        assertEquals(3000, watched().first { it.asJsonObject["video_id"].asString == second }.asJsonObject["view_duration"].asInt)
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
         * end and swipes on until a circle of play time is reported; [second] is what the user does on the second video.
         */
        fun watchTheFeed(group: String, second: (ViewPager2) -> Unit = { firstFrame(it) }): MainTabActivity {
            StandIn.store().table("ab_tests").add(JsonParser.parseString(
                "{\"ab_name\":\"view_video_task_ab\",\"ab_group\":\"$group\",\"ab_status\":1,\"ab_value\":\"\"}").asJsonObject)
            AccountRun.signedIn("10001", "tok10001")
            val main = AppRun.mainScreen()
            val pager = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!.binding.pager
            var swiped = 0
            waitFor("a play-time report", 90) {
                // The play time counts on the task's own thread, in steps that a busy machine slows: the user swipes
                // once the video on screen has counted to its end.
                if (countedToItsEnd(pager)) {
                    AppRun.swipeUp(pager, 1)
                    if (swiped++ == 0) second(pager) else firstFrame(pager)
                }
                watched().size() > 0
            }
            assertEquals(StandIn.store().table("coin_play_configs")[0]["circle_duration"].asInt,
                watched().sumOf { it.asJsonObject["view_duration"].asInt })
            return main
        }

        private fun played(vid: String) = PlayedVideoCache.totalPlayedVideos[vid]?.playedTime ?: 0L

        private fun countedToItsEnd(pager: ViewPager2): Boolean {
            val video = ((pager.adapter as VideoFeedAdapter).items[pager.currentItem] as FeedItem.VideoItem).videoItem
            return played(video.vid) >= video.duration
        }

        /** The videos of the first play-time report that listed any. */
        fun watched() = StandIn.received("money/task/report-view-video")
            .map { it.json().getAsJsonArray("view_video_list") ?: JsonArray() }.firstOrNull { it.size() > 0 } ?: JsonArray()

        /**
         * The host decodes no video (its ExoPlayer plays the sound alone), so once the video swiped to plays, its player
         * reports the first frame as the device's video renderer would.
         */
        private fun firstFrame(pager: ViewPager2) {
            val field = ExoPlayerManager::class.java.getDeclaredField("mediaPlayer").apply { isAccessible = true }
            var player: ExoPlayerManager? = null
            waitFor("the video's player", 30) {
                AppRun.idle()
                val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(pager.currentItem)
                player = (holder as? VideoFeedAdapter.ViewHolder)?.let {
                    HolderDelegate(VideoSinglePlayerLayerManager::class.java, it).value?.getPlayer() as ExoPlayerManager?
                }
                player?.isPlaying == true
            }
            (field.get(player) as ExoStatePlayer).onRenderedFirstFrame()
        }

        /** The user's coins at the stand-in. */
        fun coins() = StandIn.store().table("coin_records").toList().filter { it["user_id"].asString == "10001" }.sumOf { it["coins"].asInt }
    }

    /** The user keeps watching for [ms] (the play-time task counts on its own thread in real time). */
    private fun watch(ms: Long) {
        val end = System.currentTimeMillis() + ms
        while (System.currentTimeMillis() < end) {
            AppRun.idle()
            Thread.sleep(100)
        }
    }

    /** A tap on the feed, which the list's gesture detector confirms as a single tap after the double-tap wait. */
    private fun tap(list: View) {
        val at = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(at, at, MotionEvent.ACTION_DOWN, list.width / 2f, list.height / 2f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(at, at + 50, MotionEvent.ACTION_UP, list.width / 2f, list.height / 2f, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
    }

    /** The texts of every window on the screen (the widget's guide is a popup window). */
    private fun shown() = WindowManagerGlobal.getInstance().let { wm -> wm.viewRootNames.flatMap { AccountRun.texts(wm.getRootView(it)) } }

}
