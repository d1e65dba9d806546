package com.talriza.chat.discover

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import app.category.CategoryFragment
import app.main.home.HomeTabFragment
import app.search.HashtagResultFragment
import app.video.list.VideoListAdapter
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.activity.record.RecordVideoActivity
import com.talriza.chat.collect.activity.AggregatePageActivity
import com.talriza.chat.collect.activity.InvestDetailActivity
import com.talriza.chat.collect.fragment.HottestVideoFragment
import com.talriza.chat.discover.explore.activity.HomeSearchActivity
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.find
import com.talriza.chat.start.AppRun.idle
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.customview.EnhanceTabLayout
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/**
 * Discover: the Explore tab (banners, boards, category tabs), the search, and the aggregate pages with their join
 * button, each reached from the app's start against the server stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class DiscoverTest {

    @Before
    fun server() {
        StandIn.start()
        // The device is online: a failed request of an earlier test in this JVM leaves the app's static flag off.
        app.util2.NetworkUtils2.setNetworkEnabled(true)
    }

    /** Runs the main looper (and the app's network threads) until the check holds, for a few seconds at most. */
    private fun until(what: String, check: () -> Boolean) {
        val end = System.currentTimeMillis() + 15000
        while (!check()) {
            check(System.currentTimeMillis() < end) { "waited for $what" }
            Thread.sleep(50)
            idle(1)
        }
    }

    private fun texts(v: View?, into: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.isShown) into.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), into)
        return into
    }

    private fun home(main: MainTabActivity) = find(main.supportFragmentManager, HomeTabFragment::class.java)!!

    /** The home tab's Explore page after its first banner, board and category answers. */
    private fun explore(main: MainTabActivity): SearchFragment {
        home(main).requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle(6)
        until("the category answer") { StandIn.received("lannetro/search/v2/catagory-list").isNotEmpty() }
        idle(2)
        return find(main.supportFragmentManager, SearchFragment::class.java)!!
    }

    /** The home tab's search icon, then a query typed and sent from the keyboard. */
    private fun search(query: String): HomeSearchActivity {
        val main = AppRun.mainScreen()
        home(main).requireView().findViewById<View>(R.id.tab_icon).performClick()
        idle(2)
        val search = AppRun.next(main, HomeSearchActivity::class.java)
        val box = search.findViewById<SearchView>(R.id.searchView)
        box.setQuery(query, false)
        box.findViewById<TextView>(R.id.search_src_text).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        until("the search") { StandIn.received("lannetro/search/v2/range").isNotEmpty() }
        idle(2)
        return search
    }

    private fun searches() = StandIn.received("lannetro/search/v2/range").map {
        listOf(it.query("dataType"), it.query("pageSize"), it.query("pageIndex")).joinToString(",")
    }

    @Test
    fun aSearchListsTheStandInsMatchingUsersAndHashtags() {
        val search = search("mar")
        val shown = texts(search.findViewById(R.id.user_lv)) + texts(search.findViewById(R.id.invest_lv))
        assertTrue(shown.toString(), shown.contains("Mara Lind"))
        assertTrue(shown.toString(), shown.any { it.contains("NightMarket") })
        assertFalse(shown.toString(), shown.any { it.contains("Theo Brandt") || it.contains("RooftopDance") })
    }

    @Test
    fun aHashtagPageShowsItsVideosAndItsJoinButtonStartsTheRecorderWithThatHashtag() {
        val search = search("roof")
        search.findViewById<RecyclerView>(R.id.invest_lv).getChildAt(0).performClick()
        idle(1)
        val page = AppRun.next(search, AggregatePageActivity::class.java)
        until("the hashtag's videos") { StandIn.received("lannetro/video/v3/activity/videolist").isNotEmpty() }
        idle(2)
        assertEquals("RooftopDance", page.findViewById<TextView>(R.id.vtv).text.toString())
        val hottest = find(page.supportFragmentManager, HottestVideoFragment::class.java)!!
        val list = HottestVideoFragment::class.java.getDeclaredField("adapter").apply { isAccessible = true }
        assertEquals(listOf("20001", "20005"), (list.get(hottest) as VideoListAdapter).videos.map { it.vid })
        assertTrue(StandIn.received("lannetro/video/activity/detail").isEmpty())

        page.findViewById<View>(R.id.vFollowTips).performClick()
        idle(1)
        val recorder = shadowOf(page).nextStartedActivity
        assertEquals(RecordVideoActivity::class.java.name, recorder.component?.className)
        val info = recorder.getSerializableExtra("upload_video_param") as AfUploadVideoInfo
        assertEquals("30001", info.tag)
        assertEquals("RooftopDance", info.activity_title)
    }

    @Test
    fun aCategoryAnswerWithoutItemsStillBuildsTheTabsAndShowsTheEmptyPage() {
        for (kind in listOf("videos", "hashtags", "sounds", "duets", "stickers", "mv_templates")) StandIn.store().table(kind).clear()
        val main = AppRun.mainScreen()
        val explore = explore(main)
        val tabs = explore.requireView().findViewById<ViewGroup>(R.id.tab_container)
        until("the category tabs") { tabs.childCount > 0 }
        assertEquals(1 + StandIn.store().table("categories").size, tabs.childCount)
        val hot = find(explore.childFragmentManager, CategoryFragment::class.java)!!
        assertEquals(View.VISIBLE, hot.requireView().findViewById<View>(R.id.empty_view_2).visibility)
    }

    @Test
    fun eachSearchTabAsksForItsOwnPageSizeAndTheNextPage() {
        for (i in 1..12) {
            val tag = JsonObject()
            tag.addProperty("activity_id", "3900$i")
            tag.addProperty("activity_title", "Stairs$i")
            tag.addProperty("user_id", "10003")
            StandIn.store().table("hashtags").add(tag)
        }
        val search = search("stairs")
        assertEquals(listOf("1,3,1"), searches())
        search.findViewById<EnhanceTabLayout>(R.id.tab).tabLayout.getTabAt(2)!!.select()
        idle(1)
        until("the hashtag tab's search") { searches().size > 1 }
        val tab = find(search.supportFragmentManager, HashtagResultFragment::class.java)!!
        val shown = tab.requireView().findViewById<AfRecyclerView>(R.id.afrecyclerview).adapter!!
        until("the first page") { shown.itemCount > 10 }
        val firstPage = shown.itemCount
        tab.onLoadMore()
        until("the next page") { searches().size > 2 }
        until("the next page shown") { shown.itemCount > firstPage }
        tab.onLoadMore()
        idle(2)
        assertEquals(listOf("1,3,1", "3,10,1", "3,10,2"), searches())
    }

    @Test
    fun anAggregatePageFetchesItsDetailsWhenTheOpenerLeftThemOut() {
        val main = AppRun.mainScreen()
        val opened = AfInvestInfo()
        opened.invest_id = "30002"
        InvestDetailActivity.openInvestDetail(main, opened)
        val page = AppRun.next(main, AggregatePageActivity::class.java)
        until("the hashtag's details") { StandIn.received("lannetro/video/activity/detail").isNotEmpty() }
        idle(2)
        assertEquals("30002", StandIn.received("lannetro/video/activity/detail")[0].query("activity_id"))
        assertEquals("NightMarket", page.findViewById<TextView>(R.id.vtv).text.toString())
    }
}
