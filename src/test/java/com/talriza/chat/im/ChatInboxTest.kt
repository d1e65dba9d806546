/*
 * Drives the chat, share and inbox screens through Robolectric against StandIn, which stands in
 * for the app's servers and keeps their rows, such as users, sessions, im_messages, notices and
 * im_blocks, in its store. Most tests call signIn before mainScreen, so the app starts already
 * logged in, then reach the inbox tab and open screens with start or openChat. Each new screen is
 * built from the intent its opener queued. Other users act by plain HTTP calls to StandIn routes
 * (theoSends, noorDoes), and waitFor polls the main looper until the screens or the store show the
 * result.
 */
package com.talriza.chat.im

import android.app.Activity
import android.content.Intent
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.message.list.MessageListFragment
import cache.image.ImageCache
import app.message.list.NewsFragment
import app.message.list.NoticeFragment
import com.google.android.material.tabs.TabLayout
import com.lannetro.im.user.ImMessageStore
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.data.CacheManager
import com.talriza.chat.friend.activity.FriendActivity
import com.talriza.chat.im.ui.chat.IMChatFragment
import com.talriza.chat.im.ui.chat.IMChatUI
import com.talriza.chat.im.ui.chat.setting.ChatSettingActivity
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.me.person.PersonFragment
import com.talriza.chat.me.association.relation.UserRelationActivity
import com.talriza.chat.me.person.photo.PhotoDetailActivity
import com.talriza.chat.me.person.photo.PhotoManagerActivity
import com.talriza.chat.me.person.photo.PhotoShareIMInfo
import com.talriza.chat.ui.im.media.select.IMMediaSelectUI
import java.io.File
import java.nio.file.Files
import org.json.JSONObject
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.find
import com.talriza.chat.start.AppRun.idle
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import com.talriza.chat.ui.activity.notice.NoticeActivity
import com.talriza.chat.ui.activity.home.NewPlayVideoListActivity
import com.talriza.chat.utils.AppPreferences
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import com.talriza.chat.LaunchSharePreferenceUtils
import org.robolectric.Robolectric
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.talriza.chat.utils.ConfirmDialog
import org.robolectric.android.controller.ActivityController
import standin.StandIn

/**
 * Chat and inbox from the app's start, against the stand-in: Mara (10001, seeded session) is signed in the way the
 * login stores it; Theo (10002) is the other user, acting at the stand-in through its routes.
 */
@RunWith(RobolectricTestRunner::class)
class ChatInboxTest {

    /**
     * Base for the file URLs that messages, shares and posts in these tests carry; each test adds
     * a file name such as cover.png or clip.mp4.
     */
    private val files = "https://files.service.example/files"

    @Before
    fun startStandIn() {
        // Runs before each test, so every case starts from a new install before any sign-in or
        // screen.
        AccountRun.freshInstall()
        // The chat SDK stand-in lives as long as the JVM: it forgets the last run's messages, as the store does.
        ImMessageStore.INSTANCE.logout()
    }

    /** Android's part at the end of a run: the screens opened are destroyed (their chat listeners go with them). */
    @After
    fun closeScreens() {
        AccountRun.closeScreens()
    }

    /** The activity that [from] asked for last, started as AppRun.next does, with its controller kept for Android's later part. */
    private fun <T : Activity> start(from: Activity, type: Class<T>): ActivityController<T> {
        // nextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next queued start.
        var intent = shadowOf(from).nextStartedActivity
        // Requests for system pages (no component) go to the system, not to the app.
        while (intent != null && intent.component == null) intent = shadowOf(from).nextStartedActivity
        // An empty queue, or one holding only system requests, fails the test here instead of at
        // the class check below.
        intent ?: error("${from.javaClass.simpleName} started nothing")
        // Comparing class names catches a screen that opened something other than the expected
        // activity.
        assertEquals(type.name, intent.component?.className)
        // setup() takes the activity through create, start and resume with the very intent the app
        // built, so its extras reach it unchanged.
        return Robolectric.buildActivity(type, intent).setup().also { AccountRun.opened.add(it) }
    }

    /** The main screen as AppRun.mainScreen reaches it (LaunchActivity, then MainTabActivity), with its controller. */
    private fun mainScreen(): ActivityController<MainTabActivity> {
        // Set before the launch screen is built, since start then requires that screen to have
        // asked for MainTabActivity.
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val main = start(AppRun.launch(), MainTabActivity::class.java)
        idle(5)
        return main
    }

    /** A session stored as the login stores it: user id, token, the profile (with its IM id) and the login type. */
    private fun signIn(userId: String) {
        // Both lookups assume StandIn holds a user row and a session row for userId; the token
        // comes from the session row.
        val user = StandIn.store().find("users", "user_id", userId)
        val info = AfUserInfo()
        info.userid = userId
        info.imId = user.get("im_id").asString
        info.name = user.get("name").asString
        info.token = StandIn.store().find("sessions", "user_id", userId).get("token").asString
        // All of this is stored before any screen starts, so the main screen comes up already
        // signed in.
        AppPreferences.getInstance().setUserId(userId)
        AppPreferences.getInstance().setToken(info.token)
        CacheManager.getInstance().setUserInfo(info)
        AppPreferences.getInstance().saveLoginType(3)
    }

    /** Theo sends a text (or a message of [type] with the [more] fields) to Mara through the stand-in's IM route; the answer's code. */
    private fun theoSends(text: String, type: String = "TXT", more: String = ""): Int {
        // The text and the extra fields are pasted into the JSON unescaped; more must begin with a
        // comma, as in the image message of the picture test.
        val body = """{"to":"im10001","type":"$type","content":"$text"$more}""".toRequestBody("application/json".toMediaType())
        // The token in the query names the sender, user 10002, while the body's "to" names user
        // 10001's IM id.
        val request = Request.Builder().url("https://im.service.example/im/message/send?token=tok10002").post(body).build()
        // Returns the code field of StandIn's JSON answer, not the HTTP status: the tests expect 0
        // when the message is taken and 20001 once user 10001 has blocked the sender.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getInt("code") }
    }

    /** Noor (10005, seeded session) calls one of the stand-in's API routes as her app would; the HTTP status. */
    private fun noorDoes(path: String, json: String): Int {
        // Unlike theoSends, this returns the HTTP status itself; the tests expect 200 for every
        // action.
        val request = Request.Builder().url("https://api.service.example/$path?token=tok10005")
            .post(json.toRequestBody("application/json".toMediaType())).build()
        return OkHttpClient().newCall(request).execute().use { it.code }
    }

    /**
     * Lists root first, then each child's subtree in child order, so the result holds every view
     * under root, root included.
     */
    private fun views(root: View): List<View> =
        listOf(root) + if (root is ViewGroup) (0 until root.childCount).flatMap { views(root.getChildAt(it)) } else emptyList()

    /** Lets the screens and the app's background work run until the check holds (at most about 60 s of real time). */
    private fun waitFor(check: () -> Boolean): Boolean {
        // Each round runs one idle step before checking, so work queued on the main looper gets a
        // chance to run before the first check.
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            idle(1)
            if (check()) return true
            Thread.sleep(200)
        }
        // One last check after the deadline, so a condition met during the final sleep still
        // counts.
        return check()
    }

    private fun inbox(main: MainTabActivity): MessageListFragment {
        // The inbox is the tab at index 3; selecting it creates the MessageListFragment, which the
        // idle steps let attach before find looks for it.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(3)!!.select()
        idle(5)
        return find(main.supportFragmentManager, MessageListFragment::class.java)!!
    }

    private fun rows(list: RecyclerView): List<View> = (0 until list.childCount).map { list.getChildAt(it) }

    /** The inbox's conversation row whose name is [name], or null. */
    private fun conversation(inbox: MessageListFragment, name: String): View? {
        val list = inbox.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Only rows laid out as children of the list are searched, so a conversation scrolled out
        // of view counts as absent.
        return rows(list).firstOrNull { it.findViewById<TextView>(R.id.user_name)?.text == name }
    }

    /**
     * A hidden badge gives null, not its stale text; theUnreadCountIsGoneOnceTheChatIsRead waits
     * for exactly that null.
     */
    private fun unread(row: View): String? =
        row.findViewById<TextView>(R.id.tv_unread_count).takeIf { it.visibility == View.VISIBLE }?.text?.toString()

    /**
     * Collects in tree order the text of every TextView under root with that id, root included.
     */
    private fun texts(root: View, id: Int): List<String> {
        val out = ArrayList<String>()
        fun walk(v: View) {
            if (v.id == id && v is TextView) out.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        return out
    }

    private fun openChat(main: MainTabActivity, row: View): IMChatUI {
        // The row's click must queue a start of IMChatUI, which start then checks and builds.
        row.performClick()
        return start(main, IMChatUI::class.java).get()
    }

    private fun touch(list: RecyclerView, child: View) {
        // Both positions are window coordinates; their difference places the child inside the
        // list's own coordinate space.
        val at = IntArray(2).also { child.getLocationInWindow(it) }
        val from = IntArray(2).also { list.getLocationInWindow(it) }
        // Aims at the child's centre: a 100 by 80 child at window (40, 600) in a list at (0, 200)
        // is touched at (90, 440).
        val x = (at[0] - from[0] + child.width / 2).toFloat()
        val y = (at[1] - from[1] + child.height / 2).toFloat()
        val now = SystemClock.uptimeMillis()
        // Down and up at one point 50 ms apart make a tap delivered through the list's own touch
        // dispatch, not through performClick on the child.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(1)
    }

    @Test
    fun aSentTextReachesTheStandInAndTheOtherUsersReplyShowsInTheChat() {
        signIn("10001")
        val main = mainScreen().get()
        val inbox = inbox(main)
        // The conversation with user 10002 comes from StandIn's seeded messages; the chat opens
        // only once its row has been laid out.
        assertTrue(waitFor { conversation(inbox, "Theo Brandt") != null })
        val chat = openChat(main, conversation(inbox, "Theo Brandt")!!)
        val fragment = find(chat.supportFragmentManager, IMChatFragment::class.java)!!.requireView()
        assertTrue(waitFor { "Hi Mara, nice video!" in texts(fragment, R.id.im_chat_content) })

        fragment.findViewById<EditText>(R.id.input_edit).setText("Hello Theo")
        fragment.findViewById<View>(R.id.input_send).performClick()
        // Success is seen at StandIn's store, not on screen: the typed text must arrive as an
        // im_messages row.
        assertTrue(waitFor { StandIn.store().table("im_messages").any { it.get("content").asString == "Hello Theo" } })
        val sent = StandIn.store().table("im_messages").first { it.get("content").asString == "Hello Theo" }
        // The row must go from user 10001's IM id to user 10002's, matching the session stored by
        // signIn.
        assertEquals("im10001", sent.get("from").asString)
        assertEquals("im10002", sent.get("to").asString)
        assertTrue(waitFor { "Hello Theo" in texts(fragment, R.id.im_chat_content) })

        // Code 0 means StandIn took the reply; the next wait checks that the open chat receives it
        // without reopening.
        assertEquals(0, theoSends("Thanks Mara"))
        assertTrue(waitFor { "Thanks Mara" in texts(fragment, R.id.im_chat_content) })
    }

    /** Theo as the share page's launcher hands him over, already picked. */
    private fun theo(): AfUserInfo = AfUserInfo().apply { userid = "10002"; imId = "im10002"; name = "Theo Brandt" }

    /** The share page once its friend list is in (the bottom bar shows for the picked friend), after tapping send. */
    private fun sendFromSharePage(main: MainTabActivity): FriendActivity {
        val share = start(main, FriendActivity::class.java).get()
        // Send is tapped only after the bottom bar shows, since tapping it earlier would meet an
        // empty list.
        assertTrue(waitFor { share.findViewById<View>(R.id.bottom_bar).visibility == View.VISIBLE })
        share.findViewById<View>(R.id.btn_send).performClick()
        return share
    }

    @Test
    fun aPhotoSharedToAFriendReachesTheStandInAndThePageClosesSayingItWasSent() {
        signIn("10001")
        val main = mainScreen().get()
        FriendActivity.launchWithPhoto(main, listOf(theo()), PhotoShareIMInfo("a1", "$files/cover.jpg", "", "", "Mara Lind", 720, 1280))
        val share = sendFromSharePage(main)
        // event is read null-safely because plain text rows carry no event field.
        assertTrue(waitFor { StandIn.store().table("im_messages").any { it.get("to").asString == "im10002" && it.get("event")?.asString == "_photo_share" } })
        // The page finishing after the send is part of what the test asserts, besides the stored
        // message.
        assertTrue(waitFor { share.isFinishing })
        assertTrue(ShadowToast.showedToast(share.getString(R.string.send_friend_success_share)))
    }

    /** The share sheet of Ines's photo (Ines follows Mara): a friend picked in its friend row gets the photo. */
    @Test
    fun aPhotoSentFromItsShareSheetReachesTheFriendPickedInTheSheet() {
        signIn("10001")
        val main = mainScreen().get()
        // The sheet's friend row lists the chat's conversations: Theo's, with his IM id, once they are in.
        val inbox = inbox(main)
        assertTrue(waitFor { conversation(inbox, "Theo Brandt") != null })
        val me = AccountRun.meTab(main).requireView()
        // The first run of digits in the likes count must read 1 before the count buttons are
        // tapped; the tap on the following count below comes only after that.
        AccountRun.waitFor("the me tab's counts") {
            Regex("\\d+").find((AccountRun.live(me, R.id.likes_count_text) as TextView).text)?.value == "1"
        }
        AccountRun.tap(AccountRun.live(me, R.id.following_count_text))
        val followers = AccountRun.open(main, UserRelationActivity::class.java).second
        AccountRun.waitFor("the follower list") { "Ines Okafor" in AccountRun.texts(followers.window.decorView) }
        var name = AccountRun.withText(followers.window.decorView, "Ines Okafor")
        // Climbs from the name's TextView to the nearest ancestor with a click listener, which is
        // the view the tap must reach.
        while (!name.hasOnClickListeners()) name = name.parent as View
        AccountRun.tap(name)
        val person = AccountRun.open(followers, PersonActivity::class.java).second
        // A missing list is read as zero children, so the wait keeps polling until the photo list
        // exists and holds a cell.
        AccountRun.waitFor("Ines's photos") { person.findViewById<RecyclerView>(R.id.rv_photo_list)?.childCount ?: 0 > 0 }
        val photos = person.findViewById<RecyclerView>(R.id.rv_photo_list)
        // Taps through the list's touch dispatch, since the cell's click comes through the list's
        // touch handling.
        touch(photos, photos.getChildAt(0))
        val manager = AccountRun.open(person, PhotoManagerActivity::class.java).second
        val albums = manager.findViewById<RecyclerView>(R.id.photo_album_recycler)
        AccountRun.waitFor("Ines's albums") { albums.findViewById<View>(R.id.album_cover_view) != null }
        touch(albums, albums.findViewById(R.id.album_cover_view))
        val detail = AccountRun.open(manager, PhotoDetailActivity::class.java).second
        val share = detail.findViewById<View>(R.id.share_layout)
        // While the check fails, the right side of the || taps share again and then yields false,
        // so the share button is retapped on each poll until a dialog holding the friend list
        // appears.
        AccountRun.waitFor("the share sheet") {
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.recycler_friends) != null || run { AccountRun.tap(share); false }
        }
        val sheet = ShadowDialog.getLatestDialog()
        val friends = sheet.findViewById<RecyclerView>(R.id.recycler_friends)
        // The sheet's friend list fills in after it opens, so the row with user 10002's name is
        // waited for before it is clicked.
        assertTrue(waitFor { rows(friends).any { "Theo Brandt" in texts(it, R.id.tv_friend_name) } })
        rows(friends).first { "Theo Brandt" in texts(it, R.id.tv_friend_name) }.performClick()
        sheet.findViewById<View>(R.id.share_dialog_send).performClick()
        assertTrue(waitFor { StandIn.store().table("im_messages").any {
            // Besides the recipient and the event, the message's params._pid must read 90001,
            // tying the sent message to a single photo id.
            it.get("to").asString == "im10002" && it.get("event")?.asString == "_photo_share" && it.get("params").asJsonObject.get("_pid").asString == "90001"
        } })
        // the sheet's send finishes here, so its toast doesn't land in the next case
        assertTrue(waitFor { ShadowToast.showedToast(sheet.context.getString(R.string.send_friend_success_share)) })
    }

    @Test
    fun aVideoSharedToAFriendReachesTheStandInAndThePageClosesSayingItWasSent() {
        signIn("10001")
        val main = mainScreen().get()
        val video = AfVideoInfo().apply { vid = "v1"; mUserinfo = AfUserInfo().apply { userid = "10001"; name = "Mara Lind" } }
        FriendActivity.launchWithVideo(main, listOf(theo()), video)
        val share = sendFromSharePage(main)
        assertTrue(waitFor { StandIn.store().table("im_messages").any { it.get("to").asString == "im10002" && it.get("event")?.asString == "_video_share" } })
        assertTrue(waitFor { share.isFinishing })
        assertTrue(ShadowToast.showedToast(share.getString(R.string.send_friend_success_share)))
    }

    @Test
    fun theInboxListsTheConversationWithOneUnreadAndAnotherUsersLikeCommentAndFollowInTheirLists() {
        signIn("10001")
        // Noor likes and comments on Mara's video and follows her, through the stand-in's routes.
        assertEquals(200, noorDoes("vshow/videos/v2/like", """{"video_id":"20001","req_type":1}"""))
        assertEquals(200, noorDoes("vshow/video/comment", """{"video_id":"20001","content":"Lovely light"}"""))
        assertEquals(200, noorDoes("vshow/user/follow", """{"userId":"10001","reqType":1}"""))
        // and posts a duet with it (the post's sign as her app makes it)
        val post = """"token":"tok10005","ts":"1","fileMd5":"f1","videoTitle":"Duet","videoHeight":"320","videoWidth":"180","videoDuration":"3000","userId":"10005""""
        // The sign is the MD5 of the post's field values joined in order: token tok10005, ts 1,
        // fileMd5 f1, title Duet, height 320, width 180, duration 3000 and user 10005 give the
        // string hashed here.
        val sign = java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5")
            .digest("tok100051f1Duet320180300010005".toByteArray())).toString(16).padStart(32, '0')
        // The duet names video 20001, the same video liked and commented on above, so all four
        // notices concern user 10001's content.
        assertEquals(200, noorDoes("vshow/video/save", """{$post,"duetVideoId":"20001","sign":"$sign","videoUrl":"$files/clip.mp4","imageUrl":"$files/cover.png"}"""))
        val main = mainScreen().get()
        val inbox = inbox(main)
        // The seeded conversation with user 10002 must show one unread message; its last line is
        // checked next.
        assertTrue(waitFor { conversation(inbox, "Theo Brandt")?.let(::unread) == "1" })
        val row = conversation(inbox, "Theo Brandt")!!
        assertEquals("Hi Mara, nice video!", row.findViewById<TextView>(R.id.tv_last_message).text.toString())

        var notices: NoticeActivity? = null
        // Pairs each inbox entry with the name view its notice list uses; after the loop notices
        // holds the last screen opened, the duet list.
        for ((entry, name) in listOf(R.id.layout_like to R.id.like_name, R.id.layout_comments to R.id.comment_name,
                R.id.layout_followers to R.id.follower_name, R.id.layout_duet to R.id.duet_name)) {
            inbox.requireView().findViewById<View>(entry).performClick()
            notices = start(main, NoticeActivity::class.java).get()
            val list = find(notices.supportFragmentManager, NoticeFragment::class.java)!!
            assertTrue(waitFor { "Noor Haddad" in texts(list.requireView(), name) })
            // Lets the notice screen settle before the next entry is clicked from the inbox.
            idle(2)
        }
        // the duet row's name opens the profile of the user who joined the duet
        val duets = find(notices!!.supportFragmentManager, NoticeFragment::class.java)!!.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // Taps the name itself, not the row, since the row's other parts may lead elsewhere.
        touch(duets, rows(duets).first { "Noor Haddad" in texts(it, R.id.duet_name) }.findViewById(R.id.duet_name))
        // Only the queued intent's class is checked; the profile screen itself is never built.
        assertEquals(PersonActivity::class.java.name, shadowOf(notices).nextStartedActivity?.component?.className)
    }

    @Test
    fun deletingAConversationInTheInboxRemovesItThereAndAtTheStandIn() {
        signIn("10001")
        val main = mainScreen().get()
        val inbox = inbox(main)
        assertTrue(waitFor { conversation(inbox, "Theo Brandt") != null })
        // the delete button a swipe on the row reveals, then the confirmation
        conversation(inbox, "Theo Brandt")!!.findViewById<View>(R.id.iv_delete_item).performClick()
        idle(1)
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<View>(R.id.tv_right).performClick()
        assertTrue(waitFor { conversation(inbox, "Theo Brandt") == null })
        // At StandIn the message is not removed: message 1 stays and gains user 10001's IM id in
        // its deleted_by list.
        assertTrue(waitFor { StandIn.store().find("im_messages", "msg_id", "1").getAsJsonArray("deleted_by").any { it.asString == "im10001" } })
    }

    @Test
    fun pullingDownInAChatPagesBackThroughItsHistory() {
        // Theo has sent 24 more: the chat opens on the latest 20, and the 5 older ones are history
        repeat(24) { assertEquals(0, theoSends("Note ${it + 1}")) }
        signIn("10001")
        val main = mainScreen().get()
        val inbox = inbox(main)
        assertTrue(waitFor { conversation(inbox, "Theo Brandt") != null })
        // Only the chat fragment's view is kept; the chat activity itself is not needed again.
        val fragment = find(openChat(main, conversation(inbox, "Theo Brandt")!!).supportFragmentManager, IMChatFragment::class.java)!!.requireView()
        val list = fragment.findViewById<RecyclerView>(R.id.recyclerview)
        assertTrue(waitFor { "Note 24" in texts(fragment, R.id.im_chat_content) })
        // The count before the pull, so the wait below can require exactly the older messages to
        // be added.
        val shown = list.adapter!!.itemCount
        // the user scrolls to the top and pulls the list down
        list.scrollToPosition(0)
        // Lets the scroll to the top settle, so the pull starts at the top of the list.
        idle(1)
        val now = SystemClock.uptimeMillis()
        // A down at y 100, then moves 20 ms apart to 130, 400, 700, 1000 and 1300: a short first
        // step, then a long downward pull.
        for ((i, y) in listOf(100f, 130f, 400f, 700f, 1000f, 1300f).withIndex()) {
            val action = if (i == 0) MotionEvent.ACTION_DOWN else MotionEvent.ACTION_MOVE
            list.dispatchTouchEvent(MotionEvent.obtain(now, now + i * 20L, action, 50f, y, 0))
        }
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 200, MotionEvent.ACTION_UP, 50f, 1300f, 0))
        // Exactly five items must be added, the older messages beyond the first page, so a load
        // adding none or too many fails.
        assertTrue(waitFor { list.adapter!!.itemCount == shown + 5 })
        list.scrollToPosition(0)
        assertTrue(waitFor { "Hi Mara, nice video!" in texts(fragment, R.id.im_chat_content) })
    }

    /** A chat opened from Theo's profile, reached from his like in the likes list, and its message button. */
    @Test
    fun aChatOpenedFromAProfilesMessageButtonShowsTheirMessagesAndSendsToThem() {
        signIn("10001")
        val main = mainScreen().get()
        inbox(main).requireView().findViewById<View>(R.id.layout_like).performClick()
        val notices = start(main, NoticeActivity::class.java).get()
        val likes = find(notices.supportFragmentManager, NoticeFragment::class.java)!!.requireView()
        assertTrue(waitFor { "Theo Brandt" in texts(likes, R.id.like_name) })
        val list = likes.findViewById<RecyclerView>(R.id.recycler_view)
        touch(list, rows(list).first { "Theo Brandt" in texts(it, R.id.like_name) }.findViewById(R.id.like_name))
        val profile = start(notices, PersonActivity::class.java).get()
        // The user waits for the profile to load: its counts, which bring Theo's IM id (without it the button does
        // nothing), and the following mark, once the profile has asked the stand-in whether Mara follows Theo.
        val person = find(profile.supportFragmentManager, PersonFragment::class.java)!!
        val page = person.requireView()
        // Reads the fragment's private userInfo by reflection; null until the profile has loaded.
        fun shownUser() = PersonFragment::class.java.getDeclaredField("userInfo").apply { isAccessible = true }.get(person) as AfUserInfo?
        assertTrue(waitFor {
            // All three must hold at once: a tappable follower count that starts with a digit, the
            // following mark shown, and a loaded user with an IM id.
            views(page).any { it.id == R.id.txt_follower_num && it.hasOnClickListeners() && (it as TextView).text.firstOrNull()?.isDigit() == true } &&
                views(page).any { it.id == R.id.iv_following && it.isShown } && !shownUser()?.imId.isNullOrEmpty()
        })
        views(page).first { it.id == R.id.fl_message && it.hasOnClickListeners() }.performClick()
        idle(1)
        // Mara follows Theo (the profile asks the stand-in), so the chat opens without the follow-first dialog.
        assertTrue(ShadowDialog.getLatestDialog() !is ConfirmDialog)
        // Set inside the waited check, so it holds the found intent once the wait ends.
        var toChat: Intent? = null
        // The message reports the login state and IM id if no chat opens, which tells a profile
        // that did not load apart from a refused chat.
        assertTrue("no chat opened (logged in: ${AppPreferences.getInstance().isLoggedIn()}, IM id: ${shownUser()?.imId})", waitFor {
            toChat = shadowOf(profile).nextStartedActivity
            // Drops queued intents of other screens until one for IMChatUI is found or the queue
            // is empty; the next poll looks again.
            while (toChat != null && toChat!!.component?.className != IMChatUI::class.java.name) toChat = shadowOf(profile).nextStartedActivity
            toChat != null
        })
        // Built from the found intent directly, since start would take a further intent from the
        // queue.
        val chat = Robolectric.buildActivity(IMChatUI::class.java, toChat).setup().also { AccountRun.opened.add(it) }.get()
        val fragment = find(chat.supportFragmentManager, IMChatFragment::class.java)!!.requireView()
        assertTrue(waitFor { "Hi Mara, nice video!" in texts(fragment, R.id.im_chat_content) })

        fragment.findViewById<EditText>(R.id.input_edit).setText("Saw your like")
        fragment.findViewById<View>(R.id.input_send).performClick()
        assertTrue(waitFor { StandIn.store().table("im_messages").any { it.get("content").asString == "Saw your like" } })
        assertEquals("im10002", StandIn.store().table("im_messages").first { it.get("content").asString == "Saw your like" }.get("to").asString)
    }

    /** Mara picks a picture on the device (a copy of the stand-in's cover) with the chat's picture button and sends it to Theo: the chat, its fragment's view and the picture. */
    private fun sendPickedPicture(): Triple<IMChatUI, View, File> {
        // A picture on the device, in its MediaStore (the host's part).
        HostMediaStore.install()
        // A fresh temporary folder keeps the picture's name fixed, which the upload check relies
        // on through its _beach.png ending.
        val picture = File(Files.createTempDirectory("pictures").toFile(), "beach.png")
        // The path is relative to the test's working folder; copyTo fails if the target exists,
        // which the fresh folder rules out.
        File("stubs/server/media/cover.png").copyTo(picture)
        // The one picture in the host's media store is what lets the picker's grid be asserted to
        // hold exactly one cell.
        HostMediaStore.add(picture, "image/png")
        signIn("10001")
        val main = mainScreen().get()
        val inbox = inbox(main)
        assertTrue(waitFor { conversation(inbox, "Theo Brandt") != null })
        val chat = openChat(main, conversation(inbox, "Theo Brandt")!!)
        val fragment = find(chat.supportFragmentManager, IMChatFragment::class.java)!!.requireView()
        fragment.findViewById<View>(R.id.input_image).performClick()
        // The picture button must start the picker for a result; the queued request keeps the
        // intent needed to route the result back.
        val request = shadowOf(chat).nextStartedActivityForResult ?: error("the picture button opened nothing")
        assertEquals(IMMediaSelectUI::class.java.name, request.intent.component?.className)
        val picker = Robolectric.buildActivity(IMMediaSelectUI::class.java, request.intent).setup().also { AccountRun.opened.add(it) }.get()
        idle(1)
        val content = picker.findViewById<ViewGroup>(android.R.id.content)
        // The picker's content must hold exactly one RecyclerView, the grid of device pictures.
        val grid = views(content).filterIsInstance<RecyclerView>().single()
        assertEquals(1, grid.childCount)
        grid.getChildAt(0).performClick()
        // The send button is found by its visible text and must be the only TextView reading Send.
        views(content).filterIsInstance<TextView>().single { it.text == "Send" }.performClick()
        idle(1)
        assertTrue(picker.isFinishing)
        // Hands the picker's result code and data back to the chat, as Android would on returning
        // from the picker.
        shadowOf(chat).receiveResult(request.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        return Triple(chat, fragment, picture)
    }

    @Test
    fun aPickedPictureIsUploadedReachesTheStandInAndShowsInTheChat() {
        val (_, fragment, picture) = sendPickedPicture()
        assertTrue(waitFor { StandIn.store().table("im_messages").any { it.get("type").asString == "IMAGE" } })
        val sent = StandIn.store().table("im_messages").first { it.get("type").asString == "IMAGE" }
        assertEquals("im10001", sent.get("from").asString)
        assertEquals("im10002", sent.get("to").asString)
        // The stored URL keeps the picked file's name at its end, after a prefix.
        assertTrue(sent.get("remote_url").asString.endsWith("_beach.png"))
        // StandIn must have received exactly one upload, whose bytes equal the picked file's.
        assertTrue(picture.readBytes().contentEquals(StandIn.received("im/file/upload").single().bytes()))
        assertTrue(waitFor { views(fragment).any { it.id == R.id.im_chat_image && it.isShown } })
    }

    @Test
    fun aPictureTheOtherUserSendsShowsInTheChatAndIsKeptInTheImageCache() {
        signIn("10001")
        val main = mainScreen().get()
        val inbox = inbox(main)
        assertTrue(waitFor { conversation(inbox, "Theo Brandt") != null })
        val chat = openChat(main, conversation(inbox, "Theo Brandt")!!)
        val fragment = find(chat.supportFragmentManager, IMChatFragment::class.java)!!.requireView()
        assertEquals(0, theoSends("", "IMAGE", ""","remote_url":"$files/cover.png","width":180,"height":320"""))
        // Either image view id counts as the shown picture.
        assertTrue(waitFor { views(fragment).any { (it.id == R.id.im_chat_image || it.id == R.id.im_chat_image_blue) && it.isShown } })
        // the full picture the chat downloaded is found again in the app's image cache, as the chat's next showing looks it up
        val cover = File("stubs/server/media/cover.png").readBytes()
        // resolveFile gives the cached file for the URL, or null before the download is kept; its
        // bytes must equal the cover's.
        assertTrue(waitFor { ImageCache.resolveFile(null, "$files/cover.png")?.readBytes()?.contentEquals(cover) == true })
    }

    @Test
    fun aSentPictureSavedFromThePreviewIsCopiedIntoTheAppsCacheFolder() {
        // Storage permissions are granted up front, so saving from the preview needs no permission
        // prompt.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE)
        val (chat, fragment, picture) = sendPickedPicture()
        assertTrue(waitFor { StandIn.store().table("im_messages").any { it.get("type").asString == "IMAGE" } })
        val remote = StandIn.store().table("im_messages").first { it.get("type").asString == "IMAGE" }.get("remote_url").asString
        assertTrue(waitFor { views(fragment).any { it.id == R.id.im_chat_image && it.isShown } })
        // the picture ignores a tap while its preload spinner shows
        assertTrue(waitFor { views(fragment).none { it.id == R.id.im_chat_preload_progress && it.isShown } })
        // the user opens the picture, lets it load and taps its download button
        while (shadowOf(chat).nextStartedActivity != null) continue
        // The start queue was emptied just before, so the next intent queued is the one this tap
        // makes.
        views(fragment).first { it.id == R.id.im_chat_image && it.isShown }.performClick()
        val preview = start(chat, com.talriza.chat.im.media.preview.PreviewMediaActivity::class.java).get()
        // The preview is waited on until the remote picture is in the image cache before its
        // download button is looked for.
        assertTrue(waitFor { ImageCache.resolveFile(null, remote) != null })
        idle(3)
        assertTrue(waitFor { views(preview.window.decorView).any { it.id == R.id.preview_down_status && it.isShown && it.hasOnClickListeners() } })
        views(preview.window.decorView).first { it.id == R.id.preview_down_status && it.isShown && it.hasOnClickListeners() }.performClick()
        assertTrue(waitFor { ShadowToast.showedToast(preview.getString(R.string.im_save_image_success)) })
        // The saved file is named _IM_ plus the absolute hash of the remote URL, with a .jpg
        // ending whatever the picture's type; its bytes must equal the picked file's.
        val saved = File(preview.cacheDir, "_IM_${remote.hashCode().let(Math::abs)}.jpg")
        assertTrue(saved.isFile && saved.readBytes().contentEquals(picture.readBytes()))
    }

    @Test
    fun theUnreadCountIsGoneOnceTheChatIsRead() {
        signIn("10001")
        val host = mainScreen()
        val main = host.get()
        val inbox = inbox(main)
        assertTrue(waitFor { conversation(inbox, "Theo Brandt")?.let(::unread) == "1" })
        val chat = openChat(main, conversation(inbox, "Theo Brandt")!!)
        // The main screen is paused while the chat is in front, as it would be behind a real chat
        // screen.
        host.pause()
        // Opening the chat must mark message 1 as read at StandIn before the inbox is checked
        // again.
        assertTrue(waitFor { StandIn.store().find("im_messages", "msg_id", "1").get("read").asBoolean })
        chat.finish()
        // Resuming the main screen brings the inbox back to the front, as returning from the chat
        // would, before the badge is checked.
        host.resume()
        assertTrue(waitFor { conversation(inbox, "Theo Brandt")?.let(::unread) == null })
    }

    @Test
    fun blockingThePeerInTheSettingsRefusesTheirNextMessage() {
        signIn("10001")
        val main = mainScreen().get()
        val inbox = inbox(main)
        assertTrue(waitFor { conversation(inbox, "Theo Brandt") != null })
        val chat = openChat(main, conversation(inbox, "Theo Brandt")!!)
        find(chat.supportFragmentManager, IMChatFragment::class.java)!!.requireView().findViewById<View>(R.id.title_menu).performClick()
        val settings = start(chat, ChatSettingActivity::class.java).get()
        val allow = settings.findViewById<Switch>(R.id.allow_send_swichbutton)
        // Sending is allowed until the switch is turned off; a switch already off would make the
        // click below allow it instead.
        assertTrue(allow.isChecked)
        allow.performClick()
        // The block shows at StandIn as an im_blocks row for user 10001 naming user 10002 as the
        // peer.
        assertTrue(waitFor { StandIn.store().find("im_blocks", "im_id", "im10001")?.get("peer")?.asString == "im10002" })
        // With the block stored, StandIn refuses the peer's next message with code 20001 instead
        // of 0.
        assertEquals(20001, theoSends("Still there?"))
        // The switch stays off after the block is stored.
        assertFalse(allow.isChecked)
    }

    @Test
    fun theLoggedOutInboxHoldsNoConversationsAndAsksTheChatServiceNothing() {
        val main = mainScreen().get()
        val inbox = inbox(main)
        // Gives the inbox time to ask for messages if it were going to, so the empty request list
        // below means something.
        idle(3)
        assertNull(conversation(inbox, "Theo Brandt"))
        // No request may have reached the chat service's sync route while logged out.
        assertTrue(StandIn.received("im/message/sync").isEmpty())
    }

    @Test
    fun clearingTheLikesListRemovesItsNoticesThereAndAtTheStandIn() {
        signIn("10001")
        val main = mainScreen().get()
        inbox(main).requireView().findViewById<View>(R.id.layout_like).performClick()
        val notices = start(main, NoticeActivity::class.java).get()
        val likes = find(notices.supportFragmentManager, NoticeFragment::class.java)!!.requireView()
        assertTrue(waitFor { "Theo Brandt" in texts(likes, R.id.like_name) })
        likes.findViewById<View>(R.id.clear_btn).performClick()
        idle(1)
        (ShadowDialog.getLatestDialog() as ConfirmDialog).findViewById<View>(R.id.tv_right).performClick()
        // The clear must remove every like notice of user 10001 from StandIn's notices table, not
        // only hide them.
        assertTrue(waitFor { StandIn.store().table("notices").none { it.get("user_id").asString == "10001" && it.get("type").asString == "like" } })
        assertTrue(waitFor { "Theo Brandt" !in texts(likes, R.id.like_name) })
    }

    @Test
    fun aTutorialOpensItsVideoAndANewsItemWhoseLinkTheAppDoesNotKnowOpensNothing() {
        signIn("10001")
        val main = mainScreen().get()
        inbox(main).requireView().findViewById<View>(R.id.layout_system).performClick()
        val page = start(main, NoticeActivity::class.java).get()
        val news = find(page.supportFragmentManager, NewsFragment::class.java)!!.requireView()
        assertTrue(waitFor { "A new look for the inbox" in texts(news, R.id.news_title) })
        val list = news.findViewById<RecyclerView>(R.id.recycler_view)
        // Empties the start queue, so the check below sees only what the tap on the news item
        // starts.
        while (shadowOf(page).nextStartedActivity != null) continue
        val item = rows(list).first { texts(it, R.id.news_title).contains("A new look for the inbox") }
        // Taps the item's root layout when it has one, else the row itself.
        touch(list, item.findViewById(R.id.news_root_layout) ?: item)
        // The item's link is not one the app knows, so nothing is started and the page stays open.
        assertNull(shadowOf(page).nextStartedActivity)
        assertFalse(page.isFinishing)

        // the tutorials' row: a tutorial's "web" link with a video opens the player on that video
        inbox(main).requireView().findViewById<View>(R.id.layout_inbox).performClick()
        val tutorials = start(main, NoticeActivity::class.java).get()
        val view = find(tutorials.supportFragmentManager, NewsFragment::class.java)!!.requireView()
        assertTrue(waitFor { "Your first duet" in texts(view, R.id.news_title) })
        val items = view.findViewById<RecyclerView>(R.id.recycler_view)
        val tutorial = rows(items).first { texts(it, R.id.news_title).contains("Your first duet") }
        touch(items, tutorial.findViewById(R.id.news_root_layout) ?: tutorial)
        // The tutorial's tap must queue the video player screen.
        val player = shadowOf(tutorials).nextStartedActivity
        assertEquals(NewPlayVideoListActivity::class.java.name, player?.component?.className)
        // The player receives the tutorial's video id under this extra key.
        assertEquals("20001", player!!.getStringExtra("resourecebvideoid"))
    }
}
