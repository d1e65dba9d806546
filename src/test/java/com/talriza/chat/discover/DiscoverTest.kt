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
import com.talriza.chat.base.net.ConnectivitySnifferManager
import com.talriza.chat.camera.recorder.activity.record.RecordVideoActivity
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity
import com.talriza.chat.collect.activity.AggregatePageActivity
import com.talriza.chat.collect.activity.InvestDetailActivity
import com.talriza.chat.collect.activity.MusicCollectActivity
import com.talriza.chat.collect.fragment.HottestVideoFragment
import com.talriza.chat.discover.explore.activity.ExplorerRankingActivity
import com.talriza.chat.discover.explore.activity.HomeSearchActivity
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.me.login.login.like.LikeLoginActivity
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.find
import com.talriza.chat.start.AppRun.idle
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.customview.EnhanceTabLayout
import com.talriza.chat.ui.customview.afrecyclerview.AfRecyclerView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers
import standin.StandIn
import java.io.File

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

    /**
     * Walks the view tree depth first and appends the text of each shown TextView to one shared
     * list. isShown also checks the ancestors, so text inside hidden containers is left out. A
     * null view matches neither type and adds nothing.
     */
    private fun texts(v: View?, into: MutableList<String> = mutableListOf()): List<String> {
        if (v is TextView && v.isShown) into.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), into)
        return into
    }

    /**
     * Fails with !! if the main screen holds no HomeTabFragment.
     */
    private fun home(main: MainTabActivity) = find(main.supportFragmentManager, HomeTabFragment::class.java)!!

    /** The home tab's Explore page after its first banner, board and category answers. */
    private fun explore(main: MainTabActivity): SearchFragment {
        // Tab index 1 of the home tab layout is Explore. The idle lets its first requests go out
        // before the waits below.
        home(main).requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle(6)
        waitFor("the category answer") { StandIn.received("lannetro/search/v2/catagory-list").isNotEmpty() }
        waitFor("the banners") { StandIn.received("lannetro/banner/v2/getlist").isNotEmpty() }
        waitFor("the board list") { StandIn.received("lannetro/search/v2/board-list").isNotEmpty() }
        // a board's tap reads the boards the page holds: wait until the page has taken the answer
        val boards = SearchFragment::class.java.getDeclaredField("boards").apply { isAccessible = true }
        // Reads the fragment's private boards list by reflection. The check is true only once the
        // fragment exists and the list is non-empty.
        waitFor("the boards on the page") { find(main.supportFragmentManager, SearchFragment::class.java)?.let { (boards.get(it) as List<*>).isNotEmpty() } == true }
        return find(main.supportFragmentManager, SearchFragment::class.java)!!
    }

    /** The home tab's search icon, then a query typed and sent from the keyboard; returns once General's [list] shows the answer. */
    private fun search(query: String, list: Int = R.id.invest_lv): HomeSearchActivity {
        val main = AppRun.mainScreen()
        // tab_icon is the home tab's search icon, which starts HomeSearchActivity.
        home(main).requireView().findViewById<View>(R.id.tab_icon).performClick()
        idle(2)
        val search = AppRun.next(main, HomeSearchActivity::class.java)
        val box = search.findViewById<SearchView>(R.id.searchView)
        box.setQuery(query, false)
        // setQuery with submit false only fills the box. The editor action then sends the search,
        // as the keyboard's search key would.
        box.findViewById<TextView>(R.id.search_src_text).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the search") { StandIn.received("lannetro/search/v2/range").isNotEmpty() }
        // By default the wait is on the hashtag list, invest_lv; soundPage passes music_lv to wait
        // on the sound list instead.
        waitFor("the search's answer shown") { search.findViewById<RecyclerView>(list).childCount > 0 }
        return search
    }

    /**
     * Renders each range request as "dataType,pageSize,pageIndex". For example, General's first
     * request becomes "1,3,1".
     */
    private fun searches() = StandIn.received("lannetro/search/v2/range").map {
        listOf(it.query("dataType"), it.query("pageSize"), it.query("pageIndex")).joinToString(",")
    }

    @Test
    fun aSearchListsTheStandInsMatchingUsersAndHashtags() {
        val search = search("mar")
        fun shown() = texts(search.findViewById(R.id.user_lv)) + texts(search.findViewById(R.id.invest_lv))
        waitFor("the matching users and hashtags") { shown().contains("Mara Lind") && shown().any { it.contains("NightMarket") } }
        val shown = shown()
        assertTrue(shown.toString(), shown.contains("Mara Lind"))
        assertTrue(shown.toString(), shown.any { it.contains("NightMarket") })
        // The other seeded user and hashtag don't contain "mar" and must not be listed.
        assertFalse(shown.toString(), shown.any { it.contains("Theo Brandt") || it.contains("RooftopDance") })
    }

    @Test
    fun aHashtagPageShowsItsVideosAndItsJoinButtonStartsTheRecorderWithThatHashtag() {
        val search = search("roof")
        // The first hashtag row for "roof" opens that hashtag's aggregate page.
        search.findViewById<RecyclerView>(R.id.invest_lv).getChildAt(0).performClick()
        idle(1)
        val page = AppRun.next(search, AggregatePageActivity::class.java)
        waitFor("the hashtag's videos") { StandIn.received("lannetro/video/v3/activity/videolist").isNotEmpty() }
        val list = HottestVideoFragment::class.java.getDeclaredField("adapter").apply { isAccessible = true }
        fun videos() = find(page.supportFragmentManager, HottestVideoFragment::class.java)?.let { (list.get(it) as VideoListAdapter?)?.videos?.map { v -> v.vid } }.orEmpty()
        waitFor("the hashtag's videos shown") { videos().size >= 2 }
        assertEquals("RooftopDance", page.findViewById<TextView>(R.id.vtv).text.toString())
        assertEquals(listOf("20001", "20005"), videos())
        // The search result passed the hashtag's details to the page, so no detail request is
        // expected.
        assertTrue(StandIn.received("lannetro/video/activity/detail").isEmpty())

        // The join button's intent carries the hashtag's id 30001 as tag and its title as
        // activity_title.
        page.findViewById<View>(R.id.vFollowTips).performClick()
        idle(1)
        val recorder = shadowOf(page).nextStartedActivity
        assertEquals(RecordVideoActivity::class.java.name, recorder.component?.className)
        val info = recorder.getSerializableExtra("upload_video_param") as AfUploadVideoInfo
        assertEquals("30001", info.tag)
        assertEquals("RooftopDance", info.activity_title)
    }

    /** Sees each feed request on the thread that posts it, before any screen takes it. */
    class FeedRequests {
        /**
         * A CopyOnWriteArrayList, because the posting thread adds to it while the test thread
         * reads it.
         */
        val posted = java.util.concurrent.CopyOnWriteArrayList<app.data.model.FeedRequest>()
        fun onEvent(request: app.data.model.FeedRequest) { posted.add(request) }
    }

    @Test
    fun aHashtagsFullScreenListTakesItsNextPageEvenWhenThePlayerPausesWhileItLoads() {
        // twelve videos carry the hashtag: its page lists ten, the next page two
        val first = StandIn.store().find("videos", "video_id", "20001")!!
        // Makes ten copies of video 20001 with ids 21001 to 210010, each tagged 30001. Their
        // created_at falls as i grows, so the copies sort after one another.
        for (i in 1..10) StandIn.store().table("videos").add(first.deepCopy().apply {
            addProperty("video_id", "2100$i"); addProperty("created_at", 1764000000000L - i)
            add("hashtag_ids", com.google.gson.JsonArray().apply { add("30001") })
        })
        val search = search("roof")
        search.findViewById<RecyclerView>(R.id.invest_lv).getChildAt(0).performClick()
        idle(1)
        val page = AppRun.next(search, AggregatePageActivity::class.java)
        val grid = find(page.supportFragmentManager, HottestVideoFragment::class.java)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        fun cover() = (0 until grid.childCount).firstNotNullOfOrNull { grid.getChildAt(it).findViewById<View>(R.id.iv_cover) }
        // Waits for both the request and a cover in the grid, because the click below needs a
        // cover view.
        waitFor("the hashtag's first page") { StandIn.received("lannetro/video/v3/activity/videolist").isNotEmpty() && cover() != null }
        cover()!!.performClick()
        // Builds the player from the intent that the cover tap started.
        val player = org.robolectric.Robolectric.buildActivity(com.talriza.chat.ui.activity.home.NewPlayVideoListActivity::class.java,
            shadowOf(page).nextStartedActivity).setup()
        val feed = find(player.get().supportFragmentManager, com.tn.module.video.fragment.VideoListFragment::class.java)!!
        fun shown() = (feed.binding.pager.adapter as video.feed2.VideoFeedAdapter?)?.items?.size ?: 0
        // The player opens with the first page's ten videos.
        waitFor("the page in the player") { shown() == 10 }
        val requests = FeedRequests()
        de.greenrobot.event.EventBus.getDefault().register(requests)
        try {
            // the user swipes to the last video, which asks for the next page
            feed.binding.pager.setCurrentItem(9, true)
            val end = System.currentTimeMillis() + 30_000
            // Polls for the next-page request until 30 seconds have passed. Each turn idles the
            // main looper 100 ms and sleeps 20 ms, so background threads can post.
            while (requests.posted.none { it.isTypeOneFor("HottestFragment") }) {
                check(System.currentTimeMillis() < end) { "no request for the next page" }
                shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
                Thread.sleep(20)
            }
        } finally {
            // Unregisters in finally, so the bus doesn't keep this listener for later tests.
            de.greenrobot.event.EventBus.getDefault().unregister(requests)
        }
        // while the page loads, the player is paused (a call, the home key) and comes back
        player.pause().resume()
        // 12 is the ten videos already shown plus the two on the next page.
        waitFor("the next page in the player", 30) { shown() == 12 }
    }

    @Test
    fun aCategoryAnswerWithoutItemsStillBuildsTheTabsAndShowsTheEmptyPage() {
        // Empties every item table that a category could list, but keeps the categories
        // themselves.
        for (kind in listOf("videos", "hashtags", "sounds", "duets", "stickers", "mv_templates")) StandIn.store().table(kind).clear()
        val main = AppRun.mainScreen()
        val explore = explore(main)
        val tabs = explore.requireView().findViewById<ViewGroup>(R.id.tab_container)
        waitFor("the category tabs") { tabs.childCount > 0 && find(explore.childFragmentManager, CategoryFragment::class.java)?.view != null }
        assertEquals(1 + StandIn.store().table("categories").size, tabs.childCount)
        val hot = find(explore.childFragmentManager, CategoryFragment::class.java)!!
        // The first CategoryFragment found is taken as Hot's page, and it must show its empty
        // view.
        assertEquals(View.VISIBLE, hot.requireView().findViewById<View>(R.id.empty_view_2).visibility)
    }

    @Test
    fun theExplorePageOpenedOfflineShowsTheNoNetworkView() {
        val main = AppRun.mainScreen()
        // the device loses its network before the Explore tab is opened
        ReflectionHelpers.setStaticField(ConnectivitySnifferManager::class.java, "connected", false)
        try {
            home(main).requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
            idle(6)
            val explore = find(main.supportFragmentManager, SearchFragment::class.java)!!
            // The no-network view is the fragment's private emptyView, read by reflection.
            val offline = SearchFragment::class.java.getDeclaredField("emptyView").apply { isAccessible = true }
            waitFor("the no-network view") { (offline.get(explore) as View?)?.isShown == true }
        } finally {
            ReflectionHelpers.setStaticField(ConnectivitySnifferManager::class.java, "connected", true)
        }
    }

    @Test
    fun aTappedCategoryTabOtherThanHotListsThatCategorysItems() {
        val main = AppRun.mainScreen()
        val explore = explore(main)
        val tabs = explore.requireView().findViewById<ViewGroup>(R.id.tab_container)
        // Reads tab i's label.
        fun title(i: Int) = tabs.getChildAt(i).findViewById<TextView>(R.id.category_title).text.toString()
        // the stand-in's "Hashtags" category (id 1) lists its hashtags
        waitFor("the category tabs") { (0 until tabs.childCount).any { title(it) == "Hashtags" } }
        tabs.getChildAt((0 until tabs.childCount).first { title(it) == "Hashtags" }).performClick()
        waitFor("the category's page asked for") { StandIn.received("lannetro/search/v2/catagory-list").any { it.query("category_id") == "1" } }
        // single fails unless exactly one category page carries id 1.
        val page = explore.childFragmentManager.fragments.filterIsInstance<CategoryFragment>().single { it.requireArguments().getInt("catagroy_id") == 1 }
        val list = page.requireView().findViewById<AfRecyclerView>(R.id.recycler_view_2)
        // Every hashtag title in the store must appear in the category's list.
        val hashtags = StandIn.store().table("hashtags").map { it["activity_title"].asString }
        waitFor("the category's items shown") { texts(list).containsAll(hashtags) }
    }

    @Test
    fun eachSearchTabAsksForItsOwnPageSizeAndTheNextPage() {
        // Adds twelve hashtags, Stairs1 to Stairs12, all owned by user 10003.
        for (i in 1..12) {
            val tag = JsonObject()
            tag.addProperty("activity_id", "3900$i")
            tag.addProperty("activity_title", "Stairs$i")
            tag.addProperty("user_id", "10003")
            StandIn.store().table("hashtags").add(tag)
        }
        val search = search("stairs")
        // General's search asks dataType 1 with three items per section, page 1.
        assertEquals(listOf("1,3,1"), searches())
        // General's "see more" label of this section opens the third tab
        search.findViewById<View>(R.id.user_tab_user_label).performClick()
        idle(2)
        waitFor("the hashtag tab's search") { searches().size > 1 }
        val tab = find(search.supportFragmentManager, HashtagResultFragment::class.java)!!
        val shown = tab.requireView().findViewById<AfRecyclerView>(R.id.afrecyclerview).adapter!!
        // Waits until the hashtag tab's adapter holds more than ten items before it pages on.
        waitFor("the first page") { shown.itemCount > 10 }
        val firstPage = shown.itemCount
        tab.onLoadMore()
        waitFor("the next page") { searches().size > 2 }
        waitFor("the next page shown") { shown.itemCount > firstPage }
        tab.onLoadMore()
        idle(2)
        // The hashtag tab asks dataType 3, ten per page: page 1, then page 2. The second
        // onLoadMore adds no request, because twelve hashtags are used up by ten plus two.
        assertEquals(listOf("1,3,1", "3,10,1", "3,10,2"), searches())
    }

    @Test
    fun aNewQueryTypedWhileTheNextPageLoadsShowsOnlyTheNewQuerysHashtags() {
        // Ids are "39" followed by the title's length and i: Stairs gives 3961 to 39612, and Lamps
        // gives 3951 to 3953.
        for ((title, n) in listOf("Stairs" to 12, "Lamps" to 3)) for (i in 1..n) {
            val tag = JsonObject()
            tag.addProperty("activity_id", "39${title.length}$i")
            tag.addProperty("activity_title", "$title$i")
            tag.addProperty("user_id", "10003")
            StandIn.store().table("hashtags").add(tag)
        }
        val search = search("stairs")
        search.findViewById<View>(R.id.user_tab_user_label).performClick()
        idle(2)
        val tab = find(search.supportFragmentManager, HashtagResultFragment::class.java)!!
        // Reads the tab's private resultList by reflection.
        val listed = HashtagResultFragment::class.java.getDeclaredField("resultList").apply { isAccessible = true }
        @Suppress("UNCHECKED_CAST")
        fun titles() = (listed.get(tab) as List<AfInvestInfo>).map { it.invest_title }
        // The first Stairs page holds ten of the twelve.
        waitFor("the first page") { titles().size == 10 }
        // the list's end is reached, and before the next page lands a new query is sent from the keyboard
        tab.onLoadMore()
        val box = search.findViewById<SearchView>(R.id.searchView)
        box.setQuery("lamps", false)
        box.findViewById<TextView>(R.id.search_src_text).onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        waitFor("the new query's hashtags") { titles().any { it.startsWith("Lamps") } }
        // the earlier query's next page lands too
        Thread.sleep(1000)
        idle(1)
        // Only the three Lamps hashtags may remain, so the late Stairs page must not be appended.
        // The titles are sorted because their order isn't asserted.
        assertEquals(listOf("Lamps1", "Lamps2", "Lamps3"), titles().sorted())
    }

    @Test
    fun anAggregatePageFetchesItsDetailsWhenTheOpenerLeftThemOut() {
        val main = AppRun.mainScreen()
        // The opener sets only the hashtag's id, so the page has to fetch its details.
        val opened = AfInvestInfo()
        opened.invest_id = "30002"
        InvestDetailActivity.openInvestDetail(main, opened)
        val page = AppRun.next(main, AggregatePageActivity::class.java)
        waitFor("the hashtag's details") { StandIn.received("lannetro/video/activity/detail").isNotEmpty() }
        waitFor("the details on the page") { page.findViewById<TextView>(R.id.vtv).text.isNotEmpty() }
        // The detail request names the id that the opener passed.
        assertEquals("30002", StandIn.received("lannetro/video/activity/detail")[0].query("activity_id"))
        assertEquals("NightMarket", page.findViewById<TextView>(R.id.vtv).text.toString())
    }

    @Test
    fun aBoardOpensItsRankingOfTheStandInsUsers() {
        val main = AppRun.mainScreen()
        val explore = explore(main)
        // board_one_card is the first board's card on the Explore page.
        explore.requireView().findViewById<View>(R.id.board_one_card).performClick()
        val ranking = AppRun.next(main, ExplorerRankingActivity::class.java)
        waitFor("the board") { StandIn.received("lannetro/search/v2/board-detail").isNotEmpty() }
        waitFor("the ranking shown") { texts(ranking.findViewById(R.id.list)).isNotEmpty() }
        assertEquals("lannetro_board_tc", StandIn.received("lannetro/search/v2/board-detail")[0].query("code"))
        // Totals the likes of each user's videos. The user with the largest total is expected in
        // the ranking, and !! fails if the videos table is empty.
        val likes = StandIn.store().table("videos").groupBy { it["user_id"].asString }.mapValues { v -> v.value.sumOf { it["likes"].asLong } }
        val top = StandIn.store().find("users", "user_id", likes.maxByOrNull { it.value }!!.key)["name"].asString
        assertTrue(texts(ranking.findViewById(R.id.list)).contains(top))
    }

    @Test
    fun aBoardListOfFewerThanTwoBoardsOpensNoRanking() {
        // Drops the second board row, leaving fewer than two boards.
        StandIn.store().table("boards").removeAt(1)
        val main = AppRun.mainScreen()
        val explore = explore(main)
        // Clears the earlier intents, so assertNull sees only what the tap starts.
        shadowOf(main).clearNextStartedActivities()
        explore.requireView().findViewById<View>(R.id.board_one_card).performClick()
        assertNull(shadowOf(main).nextStartedActivity)
    }

    /** The sound page of "Market Drums", opened from General's sound list. */
    private fun soundPage(): MusicCollectActivity {
        val search = search("drums", R.id.music_lv)
        // Opens the first row of General's sound list.
        search.findViewById<RecyclerView>(R.id.music_lv).getChildAt(0).performClick()
        idle(1)
        val page = AppRun.next(search, MusicCollectActivity::class.java)
        // the page fetches its sound as it opens and reports the saved copy, whose path the join reads (the copy is
        // saved on an executor; an earlier test of this process may have left the app a saved copy elsewhere)
        val model = androidx.lifecycle.ViewModelProvider(page)[com.talriza.chat.collect.viewmodel.AggregatePageViewModel::class.java]
        waitFor("the sound saved") { model.getErrorEvent().value?.first == 0 }
        // Compares sizes rather than paths, since the saved copy's path may come from an earlier
        // test.
        assertEquals(File("stubs/server/media/sound.m4a").length(), File(model.getErrorEvent().value!!.second!!).length())
        return page
    }

    @Test
    fun aSoundPageDownloadsItsSoundAndItsJoinStartsTheRecorderWithThatSound() {
        val page = soundPage()
        page.findViewById<View>(R.id.vFollowTips).performClick()
        idle(1)
        val recorder = shadowOf(page).nextStartedActivity
        assertEquals(RecordVideoActivity::class.java.name, recorder?.component?.className)
        val info = recorder.getSerializableExtra("upload_video_param") as AfUploadVideoInfo
        assertEquals("40001", info.music_id)
        assertEquals("Market Drums", info.music_title)
        assertEquals(File("stubs/server/media/sound.m4a").length(), File(info.choose_audio).length())
        // Accepts a window of 100 either side of 3000 rather than an exact length.
        assertTrue(info.m_music_time.toString(), info.m_music_time in 2900..3100)
    }

    @Test
    fun aSoundPagesCollectWhileSignedOutOpensTheLogin() {
        // Signs the user out before the page opens.
        AccountRun.freshInstall()
        val page = soundPage()
        // ivRightAction2 is the collect action. Signed out, it must open the login and send no
        // collect request.
        page.findViewById<com.tn.lib.view.ToolBar>(R.id.tb_detail).ivRightAction2.performClick()
        idle(1)
        assertEquals(LikeLoginActivity::class.java.name, shadowOf(page).nextStartedActivity?.component?.className)
        assertTrue(StandIn.received("lannetro/video/music/collect").isEmpty())
    }

    @Test
    fun collectingAndSubscribingASoundChangeWhatTheStandInHolds() {
        // Signs in user 10005 by writing the preferences and the cached user info directly.
        com.talriza.chat.utils.AppPreferences.getInstance().apply { setUserId("10005"); setToken("tok10005"); setLoginType(3) }
        com.talriza.chat.data.CacheManager.getInstance().setUserInfo(
            com.talriza.chat.ui.activity.home.bean.AfUserInfo().apply { userid = "10005"; phone = "5550105" })
        val page = soundPage()
        val toolBar = page.findViewById<com.tn.lib.view.ToolBar>(R.id.tb_detail)
        // Reads the toolbar's private action views by reflection.
        fun action(name: String) = com.tn.lib.view.ToolBar::class.java.getDeclaredField(name).apply { isAccessible = true }.get(toolBar) as View
        action("ivRightAction2").performClick()
        waitFor("the collect") { StandIn.received("lannetro/video/music/collect").isNotEmpty() }
        // The collect must have stored a row for sound 40001 owned by 10005.
        assertEquals("10005", StandIn.store().find("music_collects", "music_id", "40001")?.get("user_id")?.asString)
        action("rightAction3").performClick()
        waitFor("the subscribe") { StandIn.received("lannetro/video/music/subscribe").isNotEmpty() }
        assertEquals("10005", StandIn.store().find("music_subscribes", "music_id", "40001")?.get("user_id")?.asString)
    }

    @Test
    fun theDuetStickerAndMvPagesJoinButtonsOpenTheirRecorders() {
        val main = AppRun.mainScreen()
        fun join(open: () -> Unit, detail: String): android.content.Intent {
            // Counts the detail requests before opening, so the wait needs a new one. Sticker and
            // MV pages share the agg/info path, so a bare non-empty check would pass at once.
            val asked = StandIn.received(detail).size
            open()
            val page = AppRun.next(main, AggregatePageActivity::class.java)
            waitFor("the details") { StandIn.received(detail).size > asked }
            // the join reads the page's details
            waitFor("the details on the page") { page.findViewById<TextView>(R.id.vtv).text.isNotEmpty() }
            page.findViewById<View>(R.id.vFollowTips).performClick()
            idle(1)
            // Fails with a message if the join button starts nothing.
            return shadowOf(page).nextStartedActivity ?: error("the join opened nothing")
        }
        val duet = join({ InvestDetailActivity.openDuetDetail(main, com.talriza.chat.ui.activity.home.bean.AfDuetInfo().apply { duetVideoid = "50001" }) },
            "lannetro/video/duet/detail")
        assertEquals(RecordDuetVideoActivity::class.java.name, duet.component?.className)
        assertEquals("50001", duet.getStringExtra("key_camera_mix_video_id"))
        // An AggBean with only an id and a type; by the asserts below, type 5 opens a sticker page
        // and type 6 an MV page.
        fun agg(id: String, type: Int) = com.talriza.chat.collect.fragment.info.AggBean(id, null, null, type, null, null, null, null, null, null, null)
        val sticker = join({ AggregatePageActivity.LAUNCHER.start(main, agg("60001", 5), null, null) }, "lannetro/video/agg/info")
        assertEquals(RecordVideoActivity::class.java.name, sticker.component?.className)
        assertEquals("60001", sticker.getStringExtra("key_camera_paster_string"))
        val mv = join({ AggregatePageActivity.LAUNCHER.start(main, agg("70001", 6), null, null) }, "lannetro/video/agg/info")
        assertEquals(com.talriza.chat.camera.mvlist.MvListActivity::class.java.name, mv.component?.className)
        // The MV join goes to MvListActivity with the MV's id rather than to the recorder.
        assertEquals("70001", mv.getStringExtra("key_camera_mv_id"))
    }
}
