package com.talriza.chat.ads

import android.os.Looper
import androidx.viewpager2.widget.ViewPager2
import ad.model.FeedItem
import com.google.gson.JsonParser
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.start.AppRun
import com.tn.libad.AdManager
import com.tn.module.video.fragment.VideoListFragment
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

/** The feed's ad slot when the ad server bids (its own process: the ad SDK keeps its state). */
@RunWith(RobolectricTestRunner::class)
class AdFeedFillTest {

    @Before
    fun standIn() {
        StandIn.start()
        StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"feed-1","position_type":"INFO_STREAM","enable_flag":1,"advert_priority":1,"info_stream_advert_start_position":1,"info_stream_advert_interval":1,"app_id":"app-1"}""").asJsonObject)
        val cover = StandIn.store().fileUrl("cover.png")
        StandIn.store().table("ad_campaigns").add(JsonParser.parseString(
            """{"bidId":"bid-7","native":{"assets":[{"img":{"url":"$cover","type":1}},{"img":{"url":"$cover","type":16,"w":180,"h":320}},
            {"data":{"type":13,"value":"Partner Maps"}},{"data":{"type":14,"value":"Find your way"}},{"data":{"type":17,"value":"Install"}}],
            "link":{"url":"https://partner.example/maps"}}}""").asJsonObject)
    }

    @Test
    fun theFeedShowsTheAdTheServerBidsAfterTheVideoOnScreen() {
        val main = AppRun.mainScreen()
        waitFor("the ad SDK", 30) { AdManager.isInitialized() && StandIn.received("adl/campaign/get").isNotEmpty() }
        val popular = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!
        // The feed's first load sets a new adapter on the pager, which may come after the SDK's start.
        fun feed() = popular.binding.pager.adapter as VideoFeedAdapter
        waitFor("the feed", 30) { feed().itemCount >= 4 }
        val before = popular.binding.pager.currentItem
        AppRun.swipeUp(popular.binding.pager)
        fun ads() = feed().items.mapNotNull { (it as? FeedItem.VideoItem)?.videoItem?.adStreamInfo }
        waitFor("the feed's ad", 20) { ads().isNotEmpty() }
        // The server bids for every slot that asks, so a slow run may already hold a later slot's ad too.
        val ad = ads().first()
        assertEquals(listOf("Partner Maps", "Find your way", "Install", "bid-7"), listOf(ad.name, ad.title, ad.adActivityButton, ad.bidId))
        // The ad goes right after the video on screen when it fills, and the bid may come back before, during or after
        // the swipe: so after one of the videos from the first to the one swiped to.
        val at = feed().items.indexOfFirst { (it as? FeedItem.VideoItem)?.videoItem?.adStreamInfo != null }
        assertTrue(at - 1 in before..popular.binding.pager.currentItem)
    }

}
