/*
 * Drives the app's feed, comment, follow, share and Nearby screens under Robolectric, and checks
 * both what the screen shows and what the StandIn server received or stored. Each test first runs
 * server(), which starts StandIn, clears the saved login and resets the download manager
 * singleton. Tests that need a user then seed one with loggedIn before opening their first screen.
 * Every wait goes through waitFor, which alternates real sleeps with advancing the main looper, so
 * network callbacks and posted UI work both get to run. The list helpers read the Popular list's
 * data and laid-out rows afresh on each call, because rows may be rebound between reads.
 */
package com.talriza.chat.feed

import android.Manifest
import android.app.Dialog
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.content.pm.PackageInfo
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.feed.adapter.FeedAdapter
import app.following2.FollowListFragment
import com.talriza.chat.me.setting.settings.SettingsActivity
import org.robolectric.RuntimeEnvironment
import app.main.home.HomeTabFragment
import app.util2.AndroidUtils
import com.aliyun.common.utils.MD5Util
import app.ui2.ImageListBinding
import app.ui2.VideoAuthorBinding
import app.ui2.VideoItemBinding
import app.ui2.OutEditBinding
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.data.FileDownloadManager
import com.talriza.chat.discover.nearby.NearbyFragment
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.data.CacheManager
import com.talriza.chat.me.person.me.MeFragment
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.me.login.login.like.LikeLoginActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity
import com.talriza.chat.utils.AppPreferences
import com.tn.module.video.ext.HolderDelegate
import com.tn.module.video.fragment.VideoListFragment
import com.tn.module.video.manager.item.video.VideoSinglePlayerLayerManager
import app.player3.ExoPlayerManager
import com.tn.module.video.manager.fragment.VideoListUiFragmentManager
import com.tn.sdk.base.cache.tryGetObject
import ad.model.FeedItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import video.feed2.VideoFeedAdapter
import com.tn.lib.net.manager.RetrofitServiceGenerator
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicBoolean
import java.time.Duration

/** Watching and interacting: the Popular feed's like and comments, Nearby's grid and its full-screen list, follow. */
@RunWith(RobolectricTestRunner::class)
class InteractTest {

    /**
     * Runs before every test. The private static field named instance is made accessible through
     * reflection and set to null, so no FileDownloadManager kept from a previous test stays in it.
     * This only works while the class keeps a static field with exactly that name.
     */
    @Before
    fun server() {
        StandIn.start()
        // Clears any saved login, so each test runs logged out unless it calls loggedIn. The
        // logged-out follow test expects the login screen because of this.
        AppPreferences.getInstance().clearLoginInfo()
        // Each test is a new process: the download manager's singleton would keep the last test's folders.
        FileDownloadManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** A seeded session, kept the way the app's login keeps the answer of a successful login. */
    private fun loggedIn(userId: String = "10005", token: String = "tok10005") {
        // The defaults seed user 10005 with token tok10005. Tests that act as another seeded user
        // pass both values, as the Following and comment-author tests do with 10001 and 10002.
        // Every caller does this before opening its first screen.
        AppPreferences.getInstance().setUserId(userId)
        AppPreferences.getInstance().setToken(token)
        AppPreferences.getInstance().setLoginType(3)
    }

    /**
     * Polls done until it returns true. Each round sleeps 100 ms of real time, so background
     * threads such as network calls can progress, then advances the paused main looper by 100 ms
     * so posted and delayed UI work runs. With the default 60 s, end is now plus 60,000 ms, which
     * allows roughly 600 rounds; passing 10 allows about 100. A condition that is already true
     * returns without sleeping.
     */
    private fun waitFor(what: String, seconds: Int = 60, done: () -> Boolean) {
        val end = System.currentTimeMillis() + seconds * 1000L
        while (!done()) {
            // check throws IllegalStateException carrying the label. The deadline is only tested
            // after done() was false, so the last poll can run one round past end.
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        }
    }

    /**
     * Returns only after the list has items and its first row is laid out, so callers can use
     * menu(feed, 0) straight away.
     */
    private fun popular(main: MainTabActivity): VideoListFragment {
        val feed = AppRun.find(main.supportFragmentManager, VideoListFragment::class.java)!!
        waitFor("the Popular list") { items(feed).isNotEmpty() && holder(feed, 0) != null }
        return feed
    }

    /**
     * Reaches the fragment's list manager through tryGetObject. While the manager or its adapter
     * is absent, the result is an empty list rather than null, which lets waitFor poll it from the
     * start.
     */
    private fun items(feed: VideoListFragment): List<FeedItem> =
        tryGetObject(feed, VideoListUiFragmentManager::class.java)?.adapter?.items ?: emptyList()

    /**
     * Treats the pager's first child as the RecyclerView holding the pages and asks it for the
     * holder at that adapter position. A null result means the row is not laid out, which is why
     * popular and several tests wait on it.
     */
    private fun holder(feed: VideoListFragment, position: Int): VideoFeedAdapter.ViewHolder? =
        (feed.binding.pager.getChildAt(0) as RecyclerView).findViewHolderForAdapterPosition(position) as VideoFeedAdapter.ViewHolder?

    private fun menu(feed: VideoListFragment, position: Int): VideoAuthorBinding =
        (holder(feed, position)!!.binding as VideoItemBinding).layerRightMenu

    /** The like count the first video shows, read afresh (the feed may rebind its rows). */
    private fun likes(feed: VideoListFragment): String? = holder(feed, 0)?.let { (it.binding as VideoItemBinding).layerRightMenu.likeText.text.toString() }

    /**
     * Returns the StandIn's stored row for the video, or null if there is none. Tests read counts
     * from it after a call, and also change it before the app loads, as the one-million test does.
     */
    private fun video(id: String) = StandIn.store().find("videos", "video_id", id)

    /**
     * Collects the text of every TextView under the view, depth first in child order. EditText is
     * a TextView, so typed input counts too, and views that show no text add nothing. Both
     * presence and absence checks use it, so a match anywhere in the tree counts.
     */
    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    @Test
    fun aLikeAndUnlikeOnThePopularListChangeTheCountOnScreenAndAtTheStandIn() {
        loggedIn()
        val feed = popular(AppRun.mainScreen())
        val first = (items(feed)[0] as FeedItem.VideoItem).videoItem
        // In the seed data, the Popular list starts with video 20001, which has 3 likes.
        assertEquals("20001", first.vid)
        assertEquals("3", menu(feed, 0).likeText.text.toString())

        // The first tap toggles the like on and the later second tap toggles it off, so the count
        // goes 3 → 4 → 3.
        menu(feed, 0).likeAnimation.performClick()
        // the count on screen may change before the stand-in has the like: wait for both
        waitFor("the like") { likes(feed) == "4" && StandIn.received("vshow/videos/v2/like").size == 1 }
        // The StandIn stores the like as a row of likes, raises the video's count, and files a
        // like notice for 10001, the video's author.
        assertEquals(4, video("20001")!!.get("likes").asInt)
        assertTrue(StandIn.store().table("likes").any { it.get("user_id").asString == "10005" && it.get("video_id").asString == "20001" })
        assertTrue(StandIn.store().table("notices").any { it.get("type").asString == "like" && it.get("user_id").asString == "10001" })

        Thread.sleep(600) // taps closer than half a second apart count as one
        menu(feed, 0).likeAnimation.performClick()
        // Waiting for two received calls on the same path stops the first like from satisfying
        // this wait.
        waitFor("the unlike") { likes(feed) == "3" && StandIn.received("vshow/videos/v2/like").size == 2 }
        assertEquals(3, video("20001")!!.get("likes").asInt)
        // After the unlike, no like row remains for this user.
        assertFalse(StandIn.store().table("likes").any { it.get("user_id").asString == "10005" })
    }

    @Test
    fun aLikeCountThatRoundsUpToAThousandKShowsAsOneMillion() {
        // 999,960 is 999.96K, which rounds to 1000K, so the list is expected to show 1M instead.
        // The stored row is changed before the app starts, so the very first load already carries
        // this value.
        video("20001")!!.addProperty("likes", 999_960)
        loggedIn()
        val feed = popular(AppRun.mainScreen())
        assertEquals("1M", menu(feed, 0).likeText.text.toString())
    }

    @Test
    fun aLikeTheStandInRefusesLeavesTheCountAndSaysSo() {
        // No session is seeded here, unlike the accepted-like test, and the StandIn refuses the
        // like.
        val feed = popular(AppRun.mainScreen())
        menu(feed, 0).likeAnimation.performClick()
        // other work may show toasts too: look for this one among all shown
        fun failed() = ShadowToast.showedToast("like failed") ||
            shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { t -> t.view?.let { "like failed" in texts(it) } == true }
        // failed() checks the plain toast text and, for toasts built from a custom view, the texts
        // inside that view, because either form may carry the message.
        waitFor("the like's answer") { StandIn.received("vshow/videos/v2/like").isNotEmpty() && failed() }
        assertTrue(failed())
        // The count stays at the seeded 3, both on screen and at the StandIn.
        assertEquals("3", menu(feed, 0).likeText.text.toString())
        assertEquals(3, video("20001")!!.get("likes").asInt)
    }

    @Test
    fun aRefusedLikeLeavesTheButtonReadyForAnotherTap() {
        val feed = popular(AppRun.mainScreen())
        menu(feed, 0).likeAnimation.performClick()
        fun failed() = ShadowToast.showedToast("like failed") ||
            shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { t -> t.view?.let { "like failed" in texts(it) } == true }
        waitFor("the refused like") { StandIn.received("vshow/videos/v2/like").size == 1 && failed() }
        Thread.sleep(600) // taps closer than half a second apart count as one
        // The user taps the button again, as a finger does: a disabled button takes no tap.
        val like = menu(feed, 0).likeAnimation
        // A real touch sequence goes through the view's enabled state, unlike performClick.
        // ACTION_DOWN and ACTION_UP share downTime t, with the up 50 ms later, at point (10, 10)
        // inside the button.
        val t = SystemClock.uptimeMillis()
        like.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        like.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 10f, 10f, 0))
        // A second received like means the button took the tap after the refusal. This wait allows
        // only 10 s.
        waitFor("the second like", 10) { StandIn.received("vshow/videos/v2/like").size == 2 }
    }

    @Test
    fun aLikeWhoseAnswerTheNetworkLosesIsSentOnceAndSaysSo() {
        loggedIn()
        val feed = popular(AppRun.mainScreen())
        // the host's network loses the answer to the first like, after the stand-in has taken it
        val lost = AtomicBoolean()
        // The generator's private plainRetrofit field is swapped for a copy whose OkHttp client
        // adds an interceptor. The original stays in retrofit and is put back at the end of the
        // test, so the interceptor does not outlive this test.
        val field = RetrofitServiceGenerator::class.java.getDeclaredField("plainRetrofit").apply { isAccessible = true }
        val retrofit = field.get(RetrofitServiceGenerator.getInstance()) as Retrofit
        field.set(RetrofitServiceGenerator.getInstance(), retrofit.newBuilder().client((retrofit.callFactory() as OkHttpClient).newBuilder()
            .addInterceptor { chain ->
                val like = chain.request().url.encodedPath.endsWith("/v2/like")
                // proceed runs the call first, so the StandIn receives and stores the like. The
                // response is then closed and an IOException thrown, and the app sees a network
                // failure on a request that did arrive.
                chain.proceed(chain.request()).also { if (like && lost.compareAndSet(false, true)) { it.close(); throw IOException("connection reset") } }
            }
            .build()).build())
        menu(feed, 0).likeAnimation.performClick()
        fun failed() = ShadowToast.showedToast("like failed") ||
            shadowOf(RuntimeEnvironment.getApplication()).shownToasts.any { t -> t.view?.let { "like failed" in texts(it) } == true }
        // The wait stops on either the failure message or a second request, so a resend ends it at
        // once instead of timing out.
        waitFor("the lost like") { failed() || StandIn.received("vshow/videos/v2/like").size > 1 }
        // Exactly one like request arrived, so the app did not resend after the lost answer, and
        // the count on screen stayed at 3.
        assertEquals(1, StandIn.received("vshow/videos/v2/like").size)
        assertEquals("3", menu(feed, 0).likeText.text.toString())
        field.set(RetrofitServiceGenerator.getInstance(), retrofit)
        Thread.sleep(600) // taps closer than half a second apart count as one, also across tests
    }

    /**
     * Taps the first row's comment icon and waits until Robolectric has recorded one more shown
     * dialog than before, then returns the newest. Counting against before keeps a sheet from an
     * earlier open from counting.
     */
    private fun openComments(feed: VideoListFragment): Dialog {
        val before = ShadowDialog.getShownDialogs().size
        menu(feed, 0).commentIcon.performClick()
        waitFor("the comment sheet") { ShadowDialog.getShownDialogs().size > before }
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun aPostedCommentShowsInTheOpenSheetAndStandsInTheNextLoadedList() {
        loggedIn()
        // the login keeps the user's profile too; the sheet shows a new comment under its name
        CacheManager.getInstance().setUserInfo(AfUserInfo().apply { userid = "10005"; name = "Noor Haddad" })
        val feed = popular(AppRun.mainScreen())
        var sheet = openComments(feed)
        // "Those moves!" is the seeded comment on 20001, so its presence means the list has loaded
        // into the sheet.
        waitFor("the comments") { "Those moves!" in texts(sheet.window!!.decorView) }
        sheet.findViewById<EditText>(R.id.edit_input).setText("Great light on the roof")
        sheet.findViewById<View>(R.id.comment_send).performClick()
        // the stand-in counts the comment on its video after storing it: wait for the whole call
        waitFor("the posted comment") { StandIn.received("vshow/video/comment").isNotEmpty() && StandIn.store().table("comments").size == 2 }
        // The new comment is the second stored row, under the seeded user, and the video's comment
        // count goes from 1 to 2.
        assertEquals("10005", StandIn.store().table("comments")[1].get("user_id").asString)
        assertEquals(2, video("20001")!!.get("comment_count").asInt)
        // Waits for two things: the new text appears in the sheet's list, and the input box has
        // been cleared after sending.
        waitFor("the comment in the open sheet") {
            "Great light on the roof" in texts(sheet.findViewById(R.id.recyclerView)) && sheet.findViewById<EditText>(R.id.edit_input).text.isEmpty()
        }

        // Dismissing and reopening the sheet forces a fresh comment-list request. Waiting for at
        // least two requests rules out the text being left over from the first sheet's list.
        sheet.dismiss()
        AppRun.idle(1)
        sheet = openComments(feed)
        waitFor("the next list") { StandIn.received("vshow/video/v3/commentlist").size >= 2 && "Great light on the roof" in texts(sheet.window!!.decorView) }
    }

    @Test
    fun aCommentPostedFromTheFullScreenListsCommentBarWithoutOpeningTheSheetGoesThrough() {
        loggedIn()
        CacheManager.getInstance().setUserInfo(AfUserInfo().apply { userid = "10005"; name = "Noor Haddad" })
        val main = AppRun.mainScreen()
        // The extra named resourecebvideoid carries the id of the video the list opens on, 20002
        // here.
        val intent = Intent(main, NewPlayVideoListActivity::class.java).putExtra("resourecebvideoid", "20002")
        // setup() takes the activity through create, start and resume, so its list fragment exists
        // for the lookup below.
        val player = Robolectric.buildActivity(NewPlayVideoListActivity::class.java, intent).setup().get()
        val feed = AppRun.find(player.supportFragmentManager, VideoListFragment::class.java)!!
        // the full-screen list's rows carry a comment bar of their own
        val bar = { (holder(feed, 0)?.binding as? VideoItemBinding)?.layerComment?.stub?.tag as OutEditBinding? }
        waitFor("the comment bar") { bar() != null }
        bar()!!.editText.setText("Great light on the roof")
        // The post goes out from the bar without the comment sheet ever being opened.
        bar()!!.outPostButton.performClick()
        waitFor("the posted comment") { StandIn.received("vshow/video/comment").isNotEmpty() && StandIn.store().table("comments").size == 2 }
        // The success toast is matched by the app's own string resource, so the check follows that
        // text in any locale.
        waitFor("the answer on the page") { ShadowToast.showedToast(player.getString(R.string.base_video_comment_detail_submit_success)) }
        assertEquals("Great light on the roof", StandIn.store().table("comments")[1].get("content").asString)
    }

    @Test
    fun aCommentListAnsweredWithAnErrorCodeShowsNoComments() {
        val feed = popular(AppRun.mainScreen())
        // Removing 20001 from the store after the list has loaded leaves the row on screen, while
        // the StandIn no longer has the video when the comment list is asked for.
        StandIn.store().table("videos").remove(video("20001"))
        val sheet = openComments(feed)
        waitFor("the list's answer") { StandIn.received("vshow/video/v3/commentlist").isNotEmpty() }
        // Two more seconds give any resend time to go out before the request count is checked.
        AppRun.idle(2)
        // An answer that is no server fault is not retried, and no comment shows.
        assertEquals(1, StandIn.received("vshow/video/v3/commentlist").size)
        assertFalse("Those moves!" in texts(sheet.window!!.decorView))
    }

    /**
     * Opens the Nearby tab inside the home tab's TabLayout and waits until its grid has at least
     * one cell. A missing adapter counts as zero cells.
     */
    private fun nearby(main: MainTabActivity): NearbyFragment {
        val home = AppRun.find(main.supportFragmentManager, HomeTabFragment::class.java)!!
        val tabs = home.requireView().findViewById<TabLayout>(R.id.tab_layout)
        tabs.getTabAt(2)!!.view.performClick() // the fixed tabs: following, explore, nearby, popular
        AppRun.idle(1)
        val fragment = AppRun.find(main.supportFragmentManager, NearbyFragment::class.java)!!
        waitFor("the Nearby grid") { (fragment.requireView().findViewById<RecyclerView>(R.id.rv_list).adapter?.itemCount ?: 0) > 0 }
        return fragment
    }

    @Test
    fun nearbyLoadsItsNextPageAtTheEndAndStopsAtTheLast() {
        val fragment = nearby(AppRun.mainScreen())
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.rv_list)
        // The first request's JSON body asks for page 1.
        assertEquals("1", StandIn.received("lannetro/video/nearby/list")[0].json().get("page").asString)
        // The host gives no location, so the position sent is lng/lat 0, and the list still fills.
        assertEquals(0.0, StandIn.received("lannetro/video/nearby/list")[0].json().get("lng").asDouble, 0.0)
        // Scrolling to the last cell makes the grid load its next page, which goes out with page
        // 2.
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        waitFor("the second page") { StandIn.received("lannetro/video/nearby/list").size >= 2 }
        assertEquals("2", StandIn.received("lannetro/video/nearby/list")[1].json().get("page").asString)
        // Waits until the second page has been added, at least 8 cells, before scrolling to the
        // end again.
        waitFor("the whole list") { grid.adapter!!.itemCount >= 8 }
        grid.scrollToPosition(grid.adapter!!.itemCount - 1)
        // After two more seconds the request count is still 2, so reaching the end of the last
        // page asks for no third page.
        AppRun.idle(2)
        assertEquals(2, StandIn.received("lannetro/video/nearby/list").size)
    }

    @Test
    fun fullScreenPlayOfTheNearbyGridOpensOnTheTappedVideo() {
        val main = AppRun.mainScreen()
        val fragment = nearby(main)
        val grid = fragment.requireView().findViewById<RecyclerView>(R.id.rv_list)
        // Cell 2 is scrolled into view first, because a holder only exists for laid-out cells.
        grid.scrollToPosition(2)
        waitFor("the tapped cell") { grid.findViewHolderForAdapterPosition(2) != null }
        val tapped = grid.findViewHolderForAdapterPosition(2)!!.itemView
        // The click goes to the cell's image view, and that click opens full-screen play.
        tapped.findViewById<View>(R.id.image).performClick()
        val player = AppRun.next(main, NewPlayVideoListActivity::class.java)
        val feed = AppRun.find(player.supportFragmentManager, VideoListFragment::class.java)!!
        // The full-screen list must hold at least three items, and its pager must have moved to
        // index 2, the same index as the tapped cell.
        waitFor("the full-screen list on the tapped video") { items(feed).size >= 3 && feed.binding.pager.currentItem == 2 }
        val shown = (items(feed)[2] as FeedItem.VideoItem).videoItem
        // The video id at index 2 is the same in the grid's data and in the full-screen list.
        assertEquals((grid.adapter as FeedAdapter).data[2].vid, shown.vid)
        // the tapped video plays, as the first one does
        waitFor("the tapped video playing") {
            // HolderDelegate reaches the row's player layer manager, and its player is cast to
            // ExoPlayerManager. The wait needs isPlaying, so a row that is bound but not playing
            // does not pass.
            holder(feed, 2)?.let { HolderDelegate(VideoSinglePlayerLayerManager::class.java, it).value?.getPlayer() as ExoPlayerManager? }?.isPlaying == true
        }
    }

    @Test
    fun aCommentNoticeOpensItsVideoFromTheDetailCallWithTheCommentSheetOnThatComment() {
        val main = AppRun.mainScreen()
        // The intent NoticeFragment builds for a comment notice.
        val intent = Intent(main, NewPlayVideoListActivity::class.java)
            .putExtra("resourecebvideoid", "20002").putExtra("sticky_comment_id", "30001").putExtra("show_comment", true)
        // The three extras name the video, name the comment to keep on top, and ask for the sheet
        // to open. Nothing is tapped.
        val player = Robolectric.buildActivity(NewPlayVideoListActivity::class.java, intent).setup().get()
        val feed = AppRun.find(player.supportFragmentManager, VideoListFragment::class.java)!!
        waitFor("the notice's video") { items(feed).isNotEmpty() }
        // The list holds the notice's video as its first item.
        assertEquals("20002", (items(feed)[0] as FeedItem.VideoItem).videoItem.vid)
        waitFor("the comment sheet's list") { StandIn.received("vshow/video/v3/commentlist").isNotEmpty() }
        val list = StandIn.received("vshow/video/v3/commentlist")[0]
        // The sheet's first list request carries both the video id and the comment id as query
        // parameters.
        assertEquals("20002", list.query("video_id"))
        assertEquals("30001", list.query("comment_id"))
    }

    @Test
    fun aLoggedOutFollowGoesToLoginAndSendsNothing() {
        val main = AppRun.mainScreen()
        val feed = popular(main)
        // No session is seeded, so a follow tap is expected to start the login screen instead of
        // sending anything.
        menu(feed, 0).followAnimation.performClick()
        AppRun.idle(1)
        // nextStartedActivity returns the next intent Robolectric recorded as started from main,
        // and the check compares its target class name.
        assertEquals(LikeLoginActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
        assertTrue(StandIn.received("vshow/user/follow").isEmpty())
    }

    @Test
    fun theFollowingTabShowsTheFollowedUsersWithTheirVideosAndPlaysTheTappedOne() {
        loggedIn("10001", "tok10001") // follows Theo Brandt (10002)
        val main = AppRun.mainScreen()
        val home = AppRun.find(main.supportFragmentManager, HomeTabFragment::class.java)!!
        // Tab 0 is the following tab, in the fixed order noted in nearby.
        home.requireView().findViewById<TabLayout>(R.id.tab_layout).getTabAt(0)!!.view.performClick()
        AppRun.idle(6) // the tab binds its views 5.3 s after it is shown
        val following = AppRun.find(main.supportFragmentManager, FollowListFragment::class.java)!!
        val list = following.requireView().findViewById<RecyclerView>(R.id.rv_following)
        waitFor("the followed users") { "Theo Brandt" in texts(list) }
        // A seeded user whom 10001 does not follow must not appear.
        assertFalse("Ines Okafor" in texts(list))
        // findViewById returns the first nested video_list, which is the followed user's row of
        // videos.
        val row = list.findViewById<RecyclerView>(R.id.video_list)
        // Scrolling to position 1 makes the row create the second video's holder before it is
        // tapped.
        row.scrollToPosition(1)
        waitFor("the user's videos") { row.findViewHolderForAdapterPosition(1) != null }
        assertEquals(2, row.adapter!!.itemCount) // 20002 and 20006, newest first
        row.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        val player = AppRun.next(main, NewPlayVideoListActivity::class.java)
        val feed = AppRun.find(player.supportFragmentManager, VideoListFragment::class.java)!!
        // Tapping index 1 must open the full-screen list on index 1, which holds video 20006.
        waitFor("the full-screen list on the tapped video") { items(feed).size >= 2 && feed.binding.pager.currentItem == 1 }
        assertEquals("20006", (items(feed)[1] as FeedItem.VideoItem).videoItem.vid)
    }

    private fun openShare(feed: VideoListFragment): Dialog {
        val before = ShadowDialog.getShownDialogs().size
        // Uses the pager's current item rather than row 0, so after a dislike has moved the list
        // on, the sheet belongs to the video now showing.
        menu(feed, feed.binding.pager.currentItem).shareIcon.performClick()
        waitFor("the share sheet") { ShadowDialog.getShownDialogs().size > before }
        return ShadowDialog.getLatestDialog()
    }

    private fun tap(sheet: Dialog, id: Int) {
        sheet.findViewById<View>(id).performClick()
        AppRun.idle(1) // the sheet acts when its click animation ends
    }

    @Test
    fun theShareSheetCopiesTheStandInsLinkOfTheVideo() {
        loggedIn()
        val feed = popular(AppRun.mainScreen())
        // Copying needs the StandIn's share info first. That request goes out with type 2, and the
        // link it returns is what lands on the clipboard.
        tap(openShare(feed), R.id.tv_copy_link)
        val clipboard = RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        waitFor("the copied link") { clipboard.primaryClip != null }
        assertEquals("https://share.service.example/v/20001", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals("2", StandIn.received("lannetro/video/common-share-info/get")[0].query("type"))
    }

    @Test
    fun notInterestedMovesToTheNextVideoAndAReportOnTheStandInsChoicesReachesTheStandIn() {
        loggedIn()
        val main = AppRun.mainScreen()
        val feed = popular(main)
        val sheet = openShare(feed)
        tap(sheet, R.id.tv_dislike)
        waitFor("the dislike") { StandIn.store().table("dislikes").isNotEmpty() }
        // The dislike reaches the store as a row for 20001, the video that was showing.
        assertEquals("20001", StandIn.store().table("dislikes")[0].get("video_id").asString)
        // the sheet closes on the dislike's answer; a share tap while it still shows opens no new one
        waitFor("the next video") { feed.binding.pager.currentItem == 1 && !sheet.isShowing }

        // openShare follows the current item, so this second sheet belongs to 20002.
        tap(openShare(feed), R.id.tv_report)
        val report = AppRun.next(main, SettingsActivity::class.java)
        assertEquals("20002", report.intent.getStringExtra("resourecebvideoid")) // the video now shown
        waitFor("the report's choices") { StandIn.received("lannetro/user/inform/config/list").isNotEmpty() }
        // The report's choices are requested with data_type 1.
        assertEquals("1", StandIn.received("lannetro/user/inform/config/list")[0].query("data_type"))
        waitFor("the report's choices shown") { "Tell us more" in texts(report.window.decorView) } // the description of the stand-in's "Other" choice

        // The user taps that row, writes why and sends the report.
        val list = report.findViewById<RecyclerView>(R.id.recycler_view)
        // Picks the laid-out child of the list whose texts contain the description of the "Other"
        // choice. first throws if no such row is laid out.
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { "Tell us more" in texts(it) }
        val now = SystemClock.uptimeMillis()
        // The touch lands at the row's centre in list coordinates: x is half its width, y is its
        // top plus half its height. Down and up share one downTime and are 50 ms apart, so the
        // list's item-touch handling sees a tap.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, row.width / 2f, row.top + row.height / 2f, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, row.width / 2f, row.top + row.height / 2f, 0))
        AppRun.idle(1)
        report.findViewById<EditText>(R.id.et_feedback).setText("Filmed from a stranger's balcony")
        report.findViewById<View>(R.id.btn_submit_feedback).performClick()
        waitFor("the report") { StandIn.store().table("reports").any { it.get("video_id")?.asString == "20002" } }
        val sent = StandIn.store().table("reports").first { it.get("video_id")?.asString == "20002" }
        // The chosen row arrives as inform_type 3, with the typed text as its description.
        assertEquals("3", sent.get("inform_type").asString)
        assertEquals("Filmed from a stranger's balcony", sent.get("description").asString)
    }

    @Test
    fun aFollowFromTheFeedFollowsTheAuthorAtTheStandIn() {
        loggedIn()
        CacheManager.getInstance().setUserInfo(AfUserInfo().apply { userid = "10005"; name = "Noor Haddad" })
        val main = AppRun.mainScreen()
        // the me tab, opened first, shows whom the user follows: nobody yet
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        // Tab 4 is the me tab, and six seconds of idle let it load before its count is read.
        tabs.getTabAt(4)!!.select()
        AppRun.idle(6)
        // Reads the me tab's following count afresh on each call. Only the leading digit is
        // checked, so any text after the number does not matter.
        val following = { AppRun.find(main.supportFragmentManager, MeFragment::class.java)!!.requireView()
            .findViewById<TextView>(R.id.likes_count_text).text.toString() }
        waitFor("the me tab's following count") { following().startsWith("0") }
        tabs.getTabAt(0)!!.select()
        val feed = popular(main)
        menu(feed, 0).followAnimation.performClick()
        waitFor("the follow") { StandIn.received("vshow/user/follow").isNotEmpty() && StandIn.store().table("follows").any { it.get("user_id").asString == "10005" && it.get("follow_user_id").asString == "10001" } }
        // The me fragment is looked up again and must now show a count starting with 1, so the
        // follow has to reach the me tab without it being reopened.
        waitFor("the me tab's new following count") { following().startsWith("1") }
        // The follow request body carries reqType 1.
        assertEquals(1, StandIn.received("vshow/user/follow")[0].json().get("reqType").asInt)
        assertTrue(StandIn.store().table("notices").any { it.get("type").asString == "follow" && it.get("user_id").asString == "10001" })
    }

    @Test
    fun aFollowFromTheFeedAlsoShowsOnTheSameAuthorsAlbumFurtherDown() {
        // fileUrl gives a StandIn URL for the image, used as the cover and as the album's only
        // picture.
        val cover = StandIn.store().fileUrl("cover.png")
        // An album by the author of 20001 (10001), fourth in the Popular list, between 20003 and 20004.
        StandIn.store().table("videos").add(JsonParser.parseString(
            """{"video_id":"20101","video_type":1,"title":"Harbour album","user_id":"10001","created_at":1764990000000,"visibility":0,
            "picture_url":"$cover","popular_picture_url":"$cover","picture_album":[{"play":{"url":"$cover","width":180,"height":320}}]}""").asJsonObject)
        loggedIn()
        CacheManager.getInstance().setUserInfo(AfUserInfo().apply { userid = "10005"; name = "Noor Haddad" })
        val feed = popular(AppRun.mainScreen())
        waitFor("the album in the list") { items(feed).size >= 4 }
        // Index 3 is the album, which is shown through an image-list row rather than a video row.
        assertTrue(items(feed)[3] is FeedItem.ImageListItem)
        menu(feed, 0).followAnimation.performClick()
        waitFor("the follow") { StandIn.store().table("follows").any { it.get("user_id").asString == "10005" && it.get("follow_user_id").asString == "10001" } }
        AppRun.idle(1)
        // Jumps to the album without animation, so its row is bound after the follow.
        feed.binding.pager.setCurrentItem(3, false)
        waitFor("the album's row") { holder(feed, 3) != null }
        AppRun.idle(1)
        // The album row's follow button must not be visible, because its author is now followed.
        assertTrue((holder(feed, 3)!!.binding as ImageListBinding).layerRightMenu.followAnimation.visibility != View.VISIBLE)
    }

    @Test
    fun aFollowOnTheAuthorsProfileOpenedFromTheFeedShowsOnTheFeed() {
        loggedIn()
        CacheManager.getInstance().setUserInfo(AfUserInfo().apply { userid = "10005"; name = "Noor Haddad" })
        val main = AppRun.mainScreen()
        val feed = popular(main)
        // Before any follow, the author's follow button shows on the feed.
        assertEquals(View.VISIBLE, menu(feed, 0).followAnimation.visibility)
        // The avatar opens the author's profile.
        menu(feed, 0).avatar.performClick()
        val person = AppRun.next(main, PersonActivity::class.java)
        // the profile builds its page lazily; its follow button is the one that listens
        fun views(v: View): List<View> = listOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
        // Searches the whole window for a view with id fl_follow that has a click listener. Other
        // views may share that id while the page is still being built.
        val follow = { views(person.window.decorView).firstOrNull { it.id == R.id.fl_follow && it.hasOnClickListeners() } }
        waitFor("the profile's follow button") { follow() != null }
        follow()!!.performClick()
        waitFor("the follow") { StandIn.store().table("follows").any { it.get("user_id").asString == "10005" && it.get("follow_user_id").asString == "10001" } }
        // The feed row must reflect a follow made on another screen. The wait reads the row afresh
        // on each round.
        waitFor("the feed's follow button gone") { menu(feed, 0).followAnimation.visibility != View.VISIBLE }
    }

    @Test
    fun saveToDeviceWritesTheStandInsFileToTheCameraFolder() {
        loggedIn()
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO) // storage on SDK 35
        val feed = popular(AppRun.mainScreen())
        tap(openShare(feed), R.id.tv_download)
        // The video's stored URL is read to work out the saved file's name.
        val url = video("20001")!!.get("video_url").asString
        // The name is Lannetro, plus the MD5 of the URL, plus .mp4, inside the camera directory.
        val saved = File(AndroidUtils.getCameraDirectory(app), "Lannetro" + MD5Util.getMD5(url) + ".mp4")
        // The wait ends only when the saved file is as long as stubs/server/media/clip.mp4, so a
        // partly written file does not pass.
        waitFor("the saved video") { saved.length() == File("stubs/server/media/clip.mp4").length() }
        // Saving asks for share info with type 0.
        assertEquals("0", StandIn.received("lannetro/video/common-share-info/get")[0].query("type"))
    }

    @Test
    fun shareToAnotherAppSendsTheDownloadedVideoWithItsLink() {
        loggedIn()
        val main = AppRun.mainScreen()
        // WhatsApp is on the device and takes videos.
        val pm = shadowOf(main.packageManager)
        pm.installPackage(PackageInfo().apply { packageName = "com.whatsapp" })
        val picker = ComponentName("com.whatsapp", "com.whatsapp.ContactPicker")
        pm.addActivityIfNotPresent(picker)
        pm.addIntentFilterForActivity(picker, IntentFilter(Intent.ACTION_SEND).apply { addDataType("video/*") })
        val feed = popular(main)
        // Pops every intent already recorded for main, so the intent read below is the one the
        // share started.
        while (shadowOf(main).nextStartedActivity != null) Unit // what the start opened before
        tap(openShare(feed), R.id.tv_whatsapp)
        var chooser: Intent? = null
        // The intent is assigned inside the lambda, so the one the wait finds is kept for the
        // checks below.
        waitFor("the share intent") { chooser = shadowOf(main).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("com.whatsapp", send.`package`)
        assertEquals("https://share.service.example/v/20001", send.getStringExtra(Intent.EXTRA_TEXT))
        // The stream URI points at an .mp4 file, the downloaded video.
        assertTrue(send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!.path!!.endsWith(".mp4"))
        // Sharing to another app asks for share info with type 4.
        assertEquals("4", StandIn.received("lannetro/video/common-share-info/get")[0].query("type"))
    }

    /**
     * Returns the first laid-out child of the sheet's list whose texts contain the string. Throws
     * NoSuchElementException when no such row is laid out.
     */
    private fun rowOf(sheet: Dialog, text: String): View {
        val list = sheet.findViewById<RecyclerView>(R.id.recyclerView)
        return (0 until list.childCount).map { list.getChildAt(it) }.first { text in texts(it) }
    }

    /**
     * Depth-first search for the first TextView whose whole text equals the string, followed by a
     * click and one second of idle. The !! fails if no such view is in the dialog's window.
     */
    private fun tapText(dialog: Dialog, text: String) {
        fun find(v: View): View? = if (v is TextView && v.text.toString() == text) v
            else (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { find(g.getChildAt(it)) } }
        find(dialog.window!!.decorView)!!.performClick()
        AppRun.idle(1)
    }

    @Test
    fun aCommentsAuthorLikesItAndDeletesItFromTheSheet() {
        loggedIn("10002", "tok10002") // wrote "Those moves!" under 20001
        val main = AppRun.mainScreen()
        val sheet = openComments(popular(main))
        waitFor("the comments") { "Those moves!" in texts(sheet.window!!.decorView) }
        // The row's like_area sends the comment like, after which stored comment 30001 has 1 like.
        rowOf(sheet, "Those moves!").findViewById<View>(R.id.like_area).performClick()
        waitFor("the comment's like") { StandIn.received("vshow/video/commentlike").isNotEmpty() && StandIn.store().table("comment_likes").isNotEmpty() }
        assertEquals(1, StandIn.store().find("comments", "comment_id", "30001")!!.get("likes").asInt)

        // A long press opens the comment's menu as a new dialog. getLatestDialog picks up that
        // menu, and then the confirm dialog that follows it.
        rowOf(sheet, "Those moves!").performLongClick()
        AppRun.idle(1)
        // The option is found by the text of R.string.base_video_comment_detail_blocklist, and
        // R.string.yes then confirms it.
        tapText(ShadowDialog.getLatestDialog(), main.getString(R.string.base_video_comment_detail_blocklist))
        tapText(ShadowDialog.getLatestDialog(), main.getString(R.string.yes))
        waitFor("the deletion") { StandIn.received("vshow/video/comment/delete").isNotEmpty() && StandIn.store().find("comments", "comment_id", "30001") == null }
        // The video's count drops back to 0, and the row leaves the sheet that is still open.
        assertEquals(0, video("20001")!!.get("comment_count").asInt)
        waitFor("the list without it") { "Those moves!" !in texts(sheet.window!!.decorView) }
    }

    @Test
    fun aDoubleTapOnTheVideoLikesIt() {
        loggedIn()
        val feed = popular(AppRun.mainScreen())
        // The touches go to the pager's inner list, the same RecyclerView that holder() uses.
        val list = feed.binding.pager.getChildAt(0) as RecyclerView
        val t = SystemClock.uptimeMillis()
        // Event times are t, t+60, t+120 and t+180. The first pair's downTime is t and the second
        // pair's is t+120, so each gesture starts at its own DOWN, 60 ms after the previous UP,
        // all at point (200, 400).
        listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP).forEachIndexed { i, action ->
            val at = t + i * 60L
            list.dispatchTouchEvent(MotionEvent.obtain(if (i < 2) t else t + 120L, at, action, 200f, 400f, 0))
        }
        // A like from a double tap goes to the same endpoint and changes the same count as the
        // button.
        waitFor("the like") { likes(feed) == "4" && StandIn.received("vshow/videos/v2/like").isNotEmpty() }
        assertEquals(4, video("20001")!!.get("likes").asInt)
    }
}
