package com.talriza.chat.feed

import android.os.Looper
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.talriza.chat.R
import com.talriza.chat.start.AppRun
import com.tn.module.video.fragment.VideoListFragment
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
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
    fun popularListShowsTheStandInsVideosAndTheNextPageAtItsEnd() {
        val main = AppRun.mainScreen()
        val popular = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!
        val pager = popular.binding.pager
        val adapter = pager.adapter as VideoFeedAdapter
        val stored = StandIn.store().table("videos").map { it["title"].asString }

        awaitItems(adapter, 4)
        assertEquals(stored.take(4), titles(adapter))
        val shown = (pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(0)!!.itemView
        assertEquals(stored[0], shown.findViewById<TextView>(R.id.tv_video_desc).text.toString())

        while (pager.currentItem < 3) swipeUp(pager)
        awaitItems(adapter, 8)
        assertEquals(stored, titles(adapter))
        assertEquals("1", StandIn.received("lannetro/v3/videos/popular").last().query("page"))
    }

    /** A finger's swipe up by most of the screen: the next video. */
    private fun swipeUp(pager: ViewPager2) {
        pager.beginFakeDrag()
        repeat(10) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16))
            pager.fakeDragBy(-pager.height * 0.06f)
        }
        pager.endFakeDrag()
        AppRun.idle(2)
    }

    private fun titles(adapter: VideoFeedAdapter) = adapter.items.map { (it as FeedItem.VideoItem).videoItem.tips }

    private fun awaitItems(adapter: VideoFeedAdapter, count: Int) {
        val end = System.currentTimeMillis() + 30_000
        while (adapter.itemCount < count && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            AppRun.idle(1)
        }
    }
}
