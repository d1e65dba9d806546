/*
 * Checks five ad positions while StandIn's ad server fills none. Every position gets an enabled
 * config. The test waits for the SDK's preloads, then visits the feed, the explore list and the
 * trends list, comparing StandIn's count of requests per position before and after each visit. A
 * list slot counts as left out when the list holds only ordinary items. The float layout must stay
 * hidden, and no AdRequestHelper fragment may exist. The banner list is cut to one shoot link, so
 * that tapping the banner reaches the trends list.
 */
package com.talriza.chat.ads

import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.viewpager2.widget.ViewPager2
import app.ad.feed.CataGroyAdapter
import app.category.CategoryFragment
import app.main.home.HomeTabFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.camera.router.RecorderRouterActivity
import com.talriza.chat.camera.router.adapter.TrendAdapter
import com.talriza.chat.camera.router.fragment.TrendListFragment
import com.talriza.chat.start.AppRun
import com.tn.libad.AdManager
import com.tn.module.video.fragment.VideoListFragment
import ad.model.FeedItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import popup.AdRequestHelper
import standin.StandIn
import video.feed2.VideoFeedAdapter
import java.time.Duration

/**
 * The ad slots of the feed, explore and trends lists, and the home tab's float ad and start popup, while the ad
 * server fills none (its own process: the ad SDK keeps its state).
 */
@RunWith(RobolectricTestRunner::class)
class AdSlotsTest {

    private val positions = listOf("INDEX_FLOAT", "START_POPUP", "INFO_STREAM", "EXPLORE_COVER", "TRENDING_COVER")

    @Before
    fun standIn() {
        StandIn.start()
        // Each of the five configs is enabled with priority 1.
        for (type in positions) StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"$type-1","position_type":"$type","enable_flag":1,"advert_priority":1,"info_stream_advert_start_position":1,"info_stream_advert_interval":1,"app_id":"app-1"}""").asJsonObject)
        // The Explore banner is a shoot link: it opens the create hub with its trends list.
        val banners = StandIn.store().table("banners")
        // A copy of the first banner with a web_shoot deeplink becomes the only banner, so the
        // cover shows it.
        val banner = banners[0].deepCopy().apply { addProperty("deeplink", "lannetro://vshow.app/?type=web_shoot") }
        banners.clear()
        banners.add(banner)
    }

    /** The ad server's requests for a list's slot (a stream slot names its position). */
    private fun asked(type: String) = StandIn.received("adl/campaign/get").count { it.json().get("position_type")?.toString() == "\"$type\"" }

    @Test
    fun theListsSlotsAskAndAreLeftOutAndTheHomeAdsStayHiddenWhenNoAdFills() {
        val main = AppRun.mainScreen()
        // The SDK starts and preloads each position once.
        waitFor("the SDK's preloads", 30) { AdManager.isInitialized() && StandIn.received("adl/campaign/get").size >= positions.size }
        // By here all five preloads, one per position, are logged, so later counts come only from
        // the visits.
        val home = AppRun.find(main.supportFragmentManager, HomeTabFragment::class.java)!!
        val popular = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!
        // The feed's first load sets a new adapter on the pager, which may come after the SDK's preloads.
        waitFor("the feed", 30) { popular.binding.pager.adapter!!.itemCount >= 4 }
        val feed = popular.binding.pager.adapter as VideoFeedAdapter
        // Counts are taken before each action, so only a request that action caused passes the
        // later wait.
        val feedAsked = asked("INFO_STREAM")
        AppRun.swipeUp(popular.binding.pager)
        waitFor("the feed slot's request", 20) { asked("INFO_STREAM") > feedAsked }
        AppRun.idle(2)
        val videos = StandIn.store().table("videos").map { it["video_id"].asString }
        // The cast fails on any non-video item, so this also shows no ad item joined the feed; the
        // ids must follow the seeded videos in order.
        assertEquals(videos.take(feed.itemCount), feed.items.map { (it as FeedItem.VideoItem).videoItem.vid })
        assertFalse(home.requireView().findViewById<View>(R.id.float_ad_layout).isShown)
        assertNull(AppRun.find(main.supportFragmentManager, AdRequestHelper::class.java))

        val exploreAsked = asked("EXPLORE_COVER")
        home.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        AppRun.idle(3)
        waitFor("the explore slot's request", 20) { asked("EXPLORE_COVER") > exploreAsked }
        val hot = AppRun.find(main.supportFragmentManager, CategoryFragment::class.java)!!
        // The list's adapter is a private field, read by reflection.
        val explore = CategoryFragment::class.java.getDeclaredField("adapter").apply { isAccessible = true }.get(hot) as CataGroyAdapter
        waitFor("the explore list", 20) { explore.items.isNotEmpty() }
        // Every explore item must have adType 0, so no ad entry was put in.
        assertEquals(listOf(0), explore.items.map { it.adType }.distinct())

        val trendAsked = asked("TRENDING_COVER")
        val cover = main.findViewById<View>(R.id.cover_pic)
        waitFor("the banner", 15) { AppRun.firstImage(cover) != null }
        // The first image under the cover is the one banner, whose link is expected to open
        // RecorderRouterActivity.
        AppRun.firstImage(cover)!!.performClick()
        AppRun.idle(2)
        val hub = AppRun.next(main, RecorderRouterActivity::class.java)
        waitFor("the trends slot's request", 20) { asked("TRENDING_COVER") > trendAsked }
        val list = AppRun.find(hub.supportFragmentManager, TrendListFragment::class.java)!!
        // Read afresh on each call, since the field may still be null while the list loads.
        fun trends() = TrendListFragment::class.java.getDeclaredField("adapter").apply { isAccessible = true }.get(list) as TrendAdapter?
        waitFor("the trends", 20) { !trends()?.data.isNullOrEmpty() }
        AppRun.idle(2)
        // As with explore, only adType 0 is allowed in the trends data.
        assertEquals(listOf(0), trends()!!.data.map { it.adType }.distinct())
    }

}
