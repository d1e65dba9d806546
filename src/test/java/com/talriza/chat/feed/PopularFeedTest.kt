package com.talriza.chat.feed

import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.discover.tab.TabHomeManager
import com.talriza.chat.main.tab.MainTabFragment
import com.talriza.chat.push.PushRun
import com.talriza.chat.start.AppRun
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.fragment.VideoListUiFragmentManager
import com.tn.sdk.base.cache.FragmentCache
import com.tn.module.video.manager.item.video.VideoSinglePlayerLayerManager
import app.player3.ExoPlayerManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.StandIn
import ad.model.FeedItem
import video.feed2.VideoFeedAdapter
import java.time.Duration

/** The home tab's Popular list, from the app's start, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PopularFeedTest {

    @Before
    fun server() {
        StandIn.start()
    }

    @Test
    fun popularListShowsTheStandInsVideosPlaysTheOneSwipedToAndLoadsTheNextPageAtItsEnd() {
        val main = AppRun.mainScreen()
        val popular = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!
        val pager = popular.binding.pager
        val stored = StandIn.store().table("videos").map { it["title"].asString }

        assertEquals(stored.take(4), titles(awaitItems(pager, 4)))
        val shown = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(stored[0], shown.findViewById<TextView>(R.id.tv_video_desc).text.toString())

        while (pager.currentItem < 3) AppRun.swipeUp(pager)
        assertEquals(stored, titles(awaitItems(pager, 8)))
        assertEquals("1", StandIn.received("lannetro/v3/videos/popular").last().query("page"))
        // The video swiped to plays in the app's ExoPlayer, which reads the stand-in's file.
        val player = playingPlayer(pager, 3)
        assertTrue(player.isPlaying)
        assertTrue(StandIn.received("files/clip.mp4").isNotEmpty())
    }

    @Test
    fun aVideoWatchedInTheFeedReportsItsViewWithItsPlayTimeWhenSwipedAway() {
        PushRun.statisticsConfig(100051)
        val main = AppRun.mainScreen()
        val pager = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!.binding.pager
        val first = (awaitItems(pager, 4).items[0] as FeedItem.VideoItem).videoItem.vid
        // The user watches the first video for a while (its player counts the time played), then swipes to the next.
        playingPlayer(pager, 0)
        repeat(5) {
            Thread.sleep(300)
            AppRun.idle(1)
        }
        flickUp(pager)
        val view = PushRun.batchWith(100051).getAsJsonArray("body").map { it.asJsonObject }.first { it["type"].asInt == 100051 }
        assertEquals(first, view["video_id"].asString)
        assertTrue(view["play_duration"].asLong > 0)
    }

    @Test
    fun anAlbumAtTheTopOfTheFeedShowsOnTheHomeTabThatStaysSelected() {
        val cover = StandIn.store().fileUrl("cover.png")
        StandIn.store().table("videos").add(JsonParser.parseString(
            """{"video_id":"20101","video_type":1,"title":"Harbour album","user_id":"10001","created_at":1766000000000,"visibility":0,
            "picture_url":"$cover","popular_picture_url":"$cover","picture_album":[{"play":{"url":"$cover","width":180,"height":320}}]}""").asJsonObject)
        val main = AppRun.mainScreen()
        val pager = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!.binding.pager
        val album = awaitItems(pager, 4).items[0] as FeedItem.ImageListItem
        assertEquals(cover, album.videoItem.imageUrlList[0].play!!.url)
        AppRun.idle(3)
        assertTrue((pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView.isShown)
        // Sizing the album's picture to the screen leaves the user on the home tab, in front of the feed.
        assertEquals(MainTabFragment.TAB_HOME, AppRun.find(main.supportFragmentManager, MainTabFragment::class.java)!!.getCurrentTab())
        assertTrue(pager.isShown)
    }

    @Test
    fun theNearbyTabsPermissionPromptComesOnTheSecondVisitAfterAFreshInstall() {
        val main = AppRun.mainScreen()
        // a fresh install: the first visit shows nothing, the second asks for the location permission
        val tabs = TabHomeManager.getInstance()
        ReflectionHelpers.setField(tabs, "firstInstallPv", 0) // the manager outlives the earlier tests' apps
        assertEquals(listOf(3, 1), listOf(tabs.getNearbyGuideState(main), tabs.getNearbyGuideState(main)))
    }

    @Test
    fun aPullUpAtTheEndOfTheFeedLoadsMoreAfterTheUserFirstDraggedItDown() {
        val main = AppRun.mainScreen()
        val popular = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!
        val pager = popular.binding.pager
        awaitItems(pager, 4)
        while (pager.currentItem < 7) AppRun.swipeUp(pager)
        assertEquals(7, pager.currentItem)
        assertEquals(8, pager.adapter!!.itemCount)
        // The feed's own loads of its next page, asked for on the way, are over.
        val feed = FragmentCache.tryGetObject(popular, VideoListUiFragmentManager::class.java)!!
        AccountRun.waitFor("the feed's own loads") { !ReflectionHelpers.getField<Boolean>(feed, "isLoading") }
        val list = pager.getChildAt(0) as RecyclerView
        // At the last video the user drags down a little and lets go; the feed settles back on that video.
        drag(list, 160f, 310f)
        assertEquals(7, pager.currentItem)
        val page = "lannetro/v3/videos/popular"
        val before = StandIn.received(page).size
        // Then the user pulls up by more than the load-more distance and lets go: the feed asks for its next page.
        drag(list, 420f, 60f)
        AccountRun.waitFor("the next page", 20) { StandIn.received(page).size > before }
    }

    /** A finger put on [list] at [fromY], moved slowly to [toY] in ten steps (each move carrying its earlier sample), then lifted. */
    private fun drag(list: RecyclerView, fromY: Float, toY: Float) {
        val x = list.width / 2f
        val down = SystemClock.uptimeMillis()
        var time = down
        list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, fromY, 0))
        var y = fromY
        for (step in 1..10) {
            val next = fromY + (toY - fromY) * step / 10
            val move = MotionEvent.obtain(down, time + 50, MotionEvent.ACTION_MOVE, x, y, 0)
            time += 100
            move.addBatch(time, x, next, 1f, 1f, 0)
            list.dispatchTouchEvent(move)
            y = next
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_UP, x, toY, 0))
        AppRun.idle(2)
    }

    /** The ExoPlayer of the feed's video at [position], after waiting up to 15 s for it to play. */
    private fun playingPlayer(pager: ViewPager2, position: Int): ExoPlayerManager {
        val holder = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) as VideoFeedAdapter.ViewHolder
        val player = HolderDelegate(VideoSinglePlayerLayerManager::class.java, holder).value!!.getPlayer() as ExoPlayerManager
        val end = System.currentTimeMillis() + 15_000
        while (!player.isPlaying && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            AppRun.idle(1)
        }
        return player
    }

    /** A short flick up, which moves the feed by one video (on the host a full swipe passes several). */
    private fun flickUp(pager: ViewPager2) {
        pager.beginFakeDrag()
        repeat(2) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            pager.fakeDragBy(-pager.height * 0.06f)
        }
        pager.endFakeDrag()
        AppRun.idle(2)
    }

    private fun titles(adapter: VideoFeedAdapter) = adapter.items.map { (it as FeedItem.VideoItem).videoItem.tips }

    /**
     * The feed's adapter once it holds [count] items, after waiting up to 30 s. It is read from the pager: the feed's
     * first load sets a new adapter, which may come after the main screen is up.
     */
    private fun awaitItems(pager: ViewPager2, count: Int): VideoFeedAdapter {
        val end = System.currentTimeMillis() + 30_000
        while (pager.adapter!!.itemCount < count && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            AppRun.idle(1)
        }
        return pager.adapter as VideoFeedAdapter
    }
}
