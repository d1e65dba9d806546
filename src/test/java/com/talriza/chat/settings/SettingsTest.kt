package com.talriza.chat.settings

import android.os.SystemClock
import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.about.AboutUsFragment
import app.launch.PrivacyDialog
import app.report.ReportEditorFragment
import app.notification3.NotificationSettingsFragment
import app.score.ScoreGuideDialog
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.base.score.internal.ScoreManager
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.data.NoticesManager
import com.talriza.chat.data.bean.NoticeInfo
import com.talriza.chat.me.association.relation.UserRelationActivity
import com.talriza.chat.me.person.PersonActivity
import com.talriza.chat.me.person.photo.PhotoDetailActivity
import com.talriza.chat.me.person.photo.PhotoManagerActivity
import com.talriza.chat.me.setting.settings.AccountManageActivity
import com.talriza.chat.me.setting.settings.SettingsActivity
import com.talriza.chat.me.setting.settings.SettingsFragment
import com.talriza.chat.me.setting.settings.netdetect.NetDetectFragment
import com.talriza.chat.me.setting.viewresult.ViewResultsActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.find
import com.talriza.chat.start.AppRun.idle
import com.talriza.chat.ui.activity.WebViewActivity
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.webview.JsCallAndroid
import com.tn.lib.view.SwitchButton
import com.transsion.updatesdk.UpdateVersionDialog
import feedback.FeedbackEditorFragment
import helper.HelperSelectorFragment
import ui.qafragment.QuestionAnswerFragment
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

/** Settings, help and feedback, and the H5 pages' bridge, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {

    @Before
    fun server() {
        StandIn.start()
    }

    private fun waitFor(seconds: Int, done: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            if (done()) return true
            idle()
            Thread.sleep(100)
        }
        return done()
    }

    private fun feedbackRows(): List<JsonObject> = StandIn.store().table("feedback").toList()

    /** The argument the app handed to the page's [callback] last, decoded from the javascript: URL. */
    private fun answer(web: WebView, callback: String): String? {
        val url = shadowOf(web).lastLoadedUrl ?: return null
        val prefix = "javascript:$callback('"
        if (!url.startsWith(prefix)) return null
        return Regex("\\\\u([0-9a-f]{4})").replace(url.substring(prefix.length, url.length - 2)) {
            it.groupValues[1].toInt(16).toChar().toString()
        }
    }

    @Test
    fun feedbackFromTheRatingPromptReachesTheServerWithItsTextAndScore() {
        val main = AppRun.mainScreen()
        // The stand-in's common config gives googleScorePopupType 2: the app's own rating dialog rather than Google's.
        assertTrue(waitFor(30) { !ScoreManager.getInstance().isEnabled })
        // Uploads that finished: ScoreManager counts them (as BaseUploadActivity reports each) and every third allows
        // the rating prompt; uploads it gets before its store is loaded (on an executor) are not counted.
        var prompt: ScoreGuideDialog? = null
        val end = System.currentTimeMillis() + 60_000
        while (System.currentTimeMillis() < end) {
            ScoreManager.getInstance().onVideoUploaded()
            idle()
            prompt = find(main.supportFragmentManager, ScoreGuideDialog::class.java)
            if (prompt != null) break
            Thread.sleep(200)
        }
        val view = prompt!!.requireView()
        val stars = view.findViewById<View>(R.id.rb_dialog_score_rating) as android.view.ViewGroup
        val third = stars.getChildAt(2)
        val x = third.x + third.width / 2f
        stars.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, third.height / 2f, 0))
        view.findViewById<View>(R.id.tv_dialog_score_guide_rating_done).performClick()
        idle(2)
        // The keep-alive's request for the system battery page goes to the system, not to the app.
        while (shadowOf(main).peekNextStartedActivity()?.let { it.component == null } == true) shadowOf(main).nextStartedActivity
        val settings = AppRun.next(main, SettingsActivity::class.java)
        val page = find(settings.supportFragmentManager, FeedbackEditorFragment::class.java)!!.requireView()
        page.findViewById<EditText>(R.id.feedback_content).setText("The upload bar stops at 90%")
        page.findViewById<EditText>(R.id.feedback_contact).setText("mara@mail.example")
        page.findViewById<View>(R.id.feedback_submit).performClick()

        assertTrue(waitFor(30) { feedbackRows().isNotEmpty() })
        val row = feedbackRows().single()
        assertEquals("The upload bar stops at 90%", row["description"].asString)
        assertEquals("3", row["score"].asString)
        assertEquals("mara@mail.example", row["contact"].asString)
        assertTrue(waitFor(30) { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.feedback_submitted) })
    }

    /** The me tab's settings button, as Mara (10001, the stand-in's seeded session) signed in earlier. */
    private fun settings(meanwhile: () -> Unit = {}): SettingsFragment {
        AccountRun.signedIn("10001", "tok10001")
        val main = AppRun.mainScreen()
        meanwhile()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        idle(5)
        main.findViewById<View>(R.id.settings_button).performClick()
        val settings = AccountRun.open(main, SettingsActivity::class.java).second
        idle(2)
        return find(settings.supportFragmentManager, SettingsFragment::class.java)!!
    }

    private fun rowWith(list: RecyclerView, text: String): View? =
        (0 until list.childCount).map { list.getChildAt(it) }.firstOrNull { text in AccountRun.texts(it) }

    /** A user's tap on a list's row (the lists here take taps through their touch listeners). */
    private fun touch(list: RecyclerView, row: View) {
        val at = IntArray(2).also { row.getLocationInWindow(it) }
        val from = IntArray(2).also { list.getLocationInWindow(it) }
        val x = (at[0] - from[0] + row.width / 2).toFloat()
        val y = (at[1] - from[1] + row.height / 2).toFloat()
        val now = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0))
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0))
        idle(1)
    }

    /** Help: the question "I can't sign in" under "Account and login", answered. */
    private fun signInAnswer(settings: SettingsFragment): View {
        settings.requireView().findViewById<View>(R.id.settings_termsRow).performClick()
        idle(1)
        fun levels() = settings.childFragmentManager.fragments.filterIsInstance<HelperSelectorFragment>()
        fun list(level: Int) = levels()[level].requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(waitFor(30) { rowWith(list(0), "Account and login") != null && rowWith(list(0), "My upload stops") != null })
        touch(list(0), rowWith(list(0), "Account and login")!!)
        assertTrue(waitFor(30) { levels().size == 2 && rowWith(list(1), "I can't sign in") != null })
        touch(list(1), rowWith(list(1), "I can't sign in")!!)
        return find(settings.childFragmentManager, QuestionAnswerFragment::class.java)!!.requireView()
    }

    /** The feedback page under the sign-in answer. */
    private fun feedbackEditor(settings: SettingsFragment, answer: View = signInAnswer(settings)): View {
        answer.findViewById<View>(R.id.qa_report).performClick()
        idle(1)
        return find(settings.childFragmentManager, FeedbackEditorFragment::class.java)!!.requireView()
    }

    @Test
    fun helpAnswersAQuestionAndFeedbackFromThereReachesTheServerUnderItsType() {
        val settings = settings()
        // Opening Settings leaves the account alone (the suspend request starts only from the delete dialog).
        assertTrue(StandIn.received("lannetro/user/visitor/suspend-account").isEmpty())
        val answer = signInAnswer(settings)
        assertEquals("Why can't I sign in with my email?", answer.findViewById<TextView>(R.id.qa_question).text.toString())
        assertTrue(answer.findViewById<TextView>(R.id.qa_content).text.startsWith("Ask for a new password"))

        val editor = feedbackEditor(settings, answer)
        editor.findViewById<EditText>(R.id.feedback_content).setText("The code never came")
        editor.findViewById<View>(R.id.feedback_submit).performClick()
        assertTrue(waitFor(30) { feedbackRows().isNotEmpty() })
        assertEquals("41", feedbackRows().single()["type"].asString)
        assertEquals("The code never came", feedbackRows().single()["description"].asString)
    }

    @Test
    fun aNestedHelpLevelKeepsItsChoicesWhenTheScreenIsRebuilt() {
        AccountRun.signedIn("10001", "tok10001")
        val main = AppRun.mainScreen()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        idle(5)
        main.findViewById<View>(R.id.settings_button).performClick()
        val screen = Robolectric.buildActivity(SettingsActivity::class.java, AccountRun.started(main, SettingsActivity::class.java)).setup()
        idle(2)
        fun settings() = find(screen.get().supportFragmentManager, SettingsFragment::class.java)!!
        fun list(level: Int) = settings().childFragmentManager.fragments.filterIsInstance<HelperSelectorFragment>()[level]
            .requireView().findViewById<RecyclerView>(R.id.recycler_view)
        settings().requireView().findViewById<View>(R.id.settings_termsRow).performClick()
        idle(1)
        assertTrue(waitFor(30) { rowWith(list(0), "Account and login") != null })
        touch(list(0), rowWith(list(0), "Account and login")!!)
        assertTrue(waitFor(30) { rowWith(list(1), "I can't sign in") != null })
        // The screen is rebuilt, as on a rotation: each level shows its own choices again.
        screen.recreate()
        idle(2)
        assertTrue(waitFor(30) { rowWith(list(1), "I can't sign in") != null && rowWith(list(0), "Account and login") != null })
        assertTrue(rowWith(list(1), "Account and login") == null && rowWith(list(0), "I can't sign in") == null)
    }

    @Test
    fun feedbackWithoutTextCannotBeSentAndBlankTextIsRefusedByTheServer() {
        val editor = feedbackEditor(settings())
        val submit = editor.findViewById<View>(R.id.feedback_submit)
        val content = editor.findViewById<EditText>(R.id.feedback_content)
        content.setText("x")
        content.setText("")
        assertFalse(submit.isEnabled)
        // Spaces count as text for the page; the stand-in refuses them and the page shows its message.
        content.setText("   ")
        assertTrue(submit.isEnabled)
        submit.performClick()
        assertTrue(waitFor(30) { ShadowToast.getTextOfLatestToast() == "description is empty" })
        assertTrue(feedbackRows().isEmpty())
    }

    @Test
    fun theNetworkCheckTimesTheAppsHostsShowsTheOthersUnreachableAndUploadsOnce() {
        val settings = settings()
        settings.requireView().findViewById<View>(R.id.settings_netDetectRow).performClick()
        idle(1)
        val check = find(settings.childFragmentManager, NetDetectFragment::class.java)!!
        check.requireView().findViewById<View>(R.id.tv_start_detection).performClick()
        val dialog = ShadowDialog.getLatestDialog().window!!.decorView
        assertTrue(waitFor(30) { "100%" in AccountRun.texts(dialog) })
        AccountRun.withText(dialog, settings.getString(R.string.me_panel_setting_view_results)).performClick()
        val results = AppRun.next(settings.requireActivity(), ViewResultsActivity::class.java)
        val shown = JsonParser.parseString(results.findViewById<TextView>(R.id.tv_result).text.toString()).asJsonObject
        // A time for each host checked (the host's clock stands still between the looper's steps); the app's own hosts
        // resolve to the stand-in, the others resolve to nothing here.
        assertEquals(setOf("api.videoapp.example", "www.facebook.com", "www.google.com"), shown["ping_time"].asJsonObject.keySet())
        assertTrue(shown.has("download_time") && shown.has("upload_time"))
        val dns = shown["dns_ip"].asJsonObject
        assertEquals(setOf("api.videoapp.example", "cdn.videoapp.example", "upload.videoapp.example"), dns.keySet())
        assertEquals(1, StandIn.store().table("net_checks").size)
        assertEquals(java.io.File("stubs/server/media/cover.png").length(), StandIn.store().table("net_checks")[0]["bytes"].asLong)
    }

    @Test
    fun accountManagementOpensTheDeletePageWhoseBridgeCallsDeleteTheAccount() {
        val settings = settings()
        settings.requireView().findViewById<View>(R.id.settings_accountManageEntry).performClick()
        val manage = AccountRun.open(settings.requireActivity(), AccountManageActivity::class.java).second
        manage.findViewById<View>(R.id.account_manage_layout_openAccountTipPage).performClick()
        val page = AccountRun.open(manage, WebViewActivity::class.java).second
        val web = page.findViewById<View>(R.id.webview) as WebView
        assertEquals("https://test-h5.example/app-logout/logTip", shadowOf(web).lastLoadedUrl)
        // What stubs/server/h5/logout-tip.html calls: the account's counts, then the deletion when the user confirms.
        val bridge = shadowOf(web).getJavascriptInterface("android") as JsCallAndroid
        bridge.get("{\"path\":\"https://api.service.example/h5/account\",\"callback\":\"showAccount\"}", "true")
        assertTrue(waitFor(30) { answer(web, "showAccount") != null })
        assertEquals("10001", JsonParser.parseString(answer(web, "showAccount")).asJsonObject["data"].asJsonObject["user_id"].asString)
        // The me tab's profile request must be answered before the session ends: answered after, its 110003 comes back
        // late, and the app's logout then falls in the next test, signing out its session.
        AccountRun.waitFor("the me tab's profile") { StandIn.received("lannetro/user/v4/me").isNotEmpty() }
        bridge.post("{\"path\":\"https://api.service.example/lannetro/user/visitor/suspend-account\",\"params\":{\"reason\":\"user\"},\"callback\":\"onDeleted\"}", "true")
        assertTrue(waitFor(30) { answer(web, "onDeleted") != null })
        assertEquals(0, JsonParser.parseString(answer(web, "onDeleted")).asJsonObject["code"].asInt)
        // Signed in as the app reads it (the me tab's check): the login type and the token.
        assertTrue(AppPreferences.getInstance().isLoggedIn())
        bridge.deleteAccount()
        idle(1)
        assertTrue(StandIn.store().find("users", "user_id", "10001")["suspended"].asBoolean)
        assertFalse(AppPreferences.getInstance().isLoggedIn())
        assertTrue(page.isFinishing)
    }

    @Test
    fun aReportOnAnotherUsersPhotoReachesTheServerWithItsChoiceAndText() {
        val report = reportScreenForInesPhoto()
        fun choices() = report.supportFragmentManager.fragments.filterIsInstance<HelperSelectorFragment>()
            .single().requireView().findViewById<RecyclerView>(R.id.recycler_view)
        // The stand-in's "Other" choice, shown by its description.
        assertTrue(waitFor(30) { rowWith(choices(), "Tell us more") != null })
        touch(choices(), rowWith(choices(), "Tell us more")!!)
        val editor = find(report.supportFragmentManager, ReportEditorFragment::class.java)!!.requireView()
        editor.findViewById<EditText>(R.id.et_feedback).setText("Someone else's photos")
        editor.findViewById<View>(R.id.btn_submit_feedback).performClick()

        assertTrue(waitFor(30) { StandIn.store().table("reports").any { it["kind"]?.asString == "photo" } })
        val row = StandIn.store().table("reports").single { it["kind"]?.asString == "photo" }
        assertEquals("90001", row["album_id"].asString)
        assertEquals("3", row["inform_type"].asString)
        assertEquals("Someone else's photos", row["description"].asString)
        assertEquals("10001", row["user_id"].asString)
    }

    @Test
    fun aPhotoReportChosenOnANestedLevelReachesTheServerWithThePhoto() {
        // "Self-harm" (under "Violence or dangerous acts") has a choice of its own, so a tap on it opens a nested level.
        StandIn.store().find("inform_choices", "inform_id", "21").addProperty("description", "Self-harm")
        StandIn.store().table("inform_choices").add(JsonParser.parseString("{\"inform_id\":\"211\",\"parent_id\":\"21\"," +
            "\"data_type\":\"1\",\"inform_type\":211,\"description\":\"Someone may get hurt\",\"order\":1}").asJsonObject)
        val report = reportScreenForInesPhoto()
        fun levels() = report.supportFragmentManager.fragments.filterIsInstance<HelperSelectorFragment>()
        fun list(level: Int) = levels()[level].requireView().findViewById<RecyclerView>(R.id.recycler_view)
        assertTrue(waitFor(30) { rowWith(list(0), "Self-harm") != null })
        touch(list(0), rowWith(list(0), "Self-harm")!!)
        assertTrue(waitFor(30) { levels().size == 2 && rowWith(list(1), "Someone may get hurt") != null })
        touch(list(1), rowWith(list(1), "Someone may get hurt")!!)
        val editor = find(report.supportFragmentManager, ReportEditorFragment::class.java)!!.requireView()
        editor.findViewById<EditText>(R.id.et_feedback).setText("A photo of a fight")
        editor.findViewById<View>(R.id.btn_submit_feedback).performClick()

        assertTrue(waitFor(30) { StandIn.store().table("reports").any { it["kind"]?.asString == "photo" } })
        val row = StandIn.store().table("reports").single { it["kind"]?.asString == "photo" }
        assertEquals("90001", row["album_id"].asString)
        assertEquals("211", row["inform_type"].asString)
    }

    /**
     * Mara opens the profile of Ines, who follows her, from her follower list, then the report
     * screen from the share dialog of Ines's first album.
     */
    private fun reportScreenForInesPhoto(): SettingsActivity {
        AccountRun.signedIn("10001", "tok10001")
        val main = AccountRun.mainScreen().get()
        val me = AccountRun.meTab(main).requireView()
        // The me tab's counts come from the stand-in on another thread: the tap waits for them (Mara follows Theo).
        AccountRun.waitFor("the me tab's counts") {
            Regex("\\d+").find((AccountRun.live(me, R.id.likes_count_text) as TextView).text)?.value == "1"
        }
        AccountRun.tap(AccountRun.live(me, R.id.following_count_text))
        val followers = AccountRun.open(main, UserRelationActivity::class.java).second
        AccountRun.waitFor("the follower list") { "Ines Okafor" in AccountRun.texts(followers.window.decorView) }
        var name = AccountRun.withText(followers.window.decorView, "Ines Okafor")
        while (!name.hasOnClickListeners()) name = name.parent as View
        AccountRun.tap(name)
        val person = AccountRun.open(followers, PersonActivity::class.java).second
        AccountRun.waitFor("Ines's photos") { person.findViewById<RecyclerView>(R.id.rv_photo_list)?.childCount ?: 0 > 0 }
        val photos = person.findViewById<RecyclerView>(R.id.rv_photo_list)
        touch(photos, photos.getChildAt(0))
        val manager = AccountRun.open(person, PhotoManagerActivity::class.java).second
        val albums = manager.findViewById<RecyclerView>(R.id.photo_album_recycler)
        AccountRun.waitFor("Ines's albums") { albums.findViewById<View>(R.id.album_cover_view) != null }
        touch(albums, albums.findViewById(R.id.album_cover_view))
        val detail = AccountRun.open(manager, PhotoDetailActivity::class.java).second
        // The share button does nothing until the album's photos have come from the stand-in, so it is tapped until the dialog shows.
        val share = detail.findViewById<View>(R.id.share_layout)
        AccountRun.waitFor("the share dialog") {
            ShadowDialog.getLatestDialog()?.findViewById<View>(R.id.share_dialog_photo_report) != null || run { AccountRun.tap(share); false }
        }
        AccountRun.tap(ShadowDialog.getLatestDialog().findViewById(R.id.share_dialog_photo_report))
        return AccountRun.open(detail, SettingsActivity::class.java).second
    }

    @Test
    fun theVersionRowShowsTheStandInsNewerVersionInTheUpdateDialog() {
        // A newer version is published while the app runs (the check at its start found none).
        val settings = settings { StandIn.store().table("upgrades")[0].addProperty("target_version_code", 2) }
        val badge = settings.requireView().findViewById<View>(R.id.settings_updateBadge)
        assertTrue(waitFor(30) { badge.visibility == View.VISIBLE })
        settings.requireView().findViewById<View>(R.id.settings_versionRow).performClick()
        var dialog: UpdateVersionDialog? = null
        assertTrue(waitFor(30) {
            dialog = settings.requireActivity().supportFragmentManager.findFragmentByTag("update") as? UpdateVersionDialog
            dialog?.dialog != null
        })
        assertEquals("Version 1.1", dialog!!.dialog!!.findViewById<TextView>(R.id.tv_new_version).text.toString())
    }

    @Test
    fun aNotificationSwitchShowsTheServersSettingAndChangesItThere() {
        // Mara turned like notices off on another device: the stand-in keeps that per user.
        val like = JsonParser.parseString("{\"user_id\":\"10001\",\"notify_type\":1,\"effect_status\":0}").asJsonObject
        StandIn.store().table("notice_settings").add(like)
        val settings = settings()
        settings.requireView().findViewById<View>(R.id.settings_helpRow).performClick()
        idle(1)
        val page = find(settings.childFragmentManager, NotificationSettingsFragment::class.java)!!.requireView()
        // The switches show what the notice settings hold once the server's list has come.
        val notices = NoticesManager.getInstance()
        val likeSwitch = page.findViewById<SwitchButton>(R.id.like_on_off)
        val shown = SwitchButton::class.java.getDeclaredField("checked").apply { isAccessible = true }
        // The app's start fetches the same list (NoticePermanentControl): the switch must show it too before the tap.
        assertTrue(waitFor(30) { notices.isConfigSynced && !notices.getServePush2(NoticeInfo.NoticeType.LIKE) && !shown.getBoolean(likeSwitch) })
        assertTrue(notices.getServePush2(NoticeInfo.NoticeType.COMMENTS))
        // A tap on a switch that shows "off" turns it on, and the server hears of it.
        likeSwitch.performClick()
        // The app must also have the answer, which clears the change's unsent mark: a mark left over (the app's stores
        // outlive the test) sends the change again at every later sign-in or sign-out, without a session once the
        // suspension test has removed it, and that 110003 then signs out the following test's session.
        assertTrue(waitFor(30) { like["effect_status"].asInt == 1 && !notices.isConfigSynced })
    }

    @Test
    fun theAboutPagesBridgeOpensTheHelpAndFeedbackPage() {
        val settings = settings()
        settings.requireView().findViewById<View>(R.id.settings_languageRow).performClick()
        idle(1)
        val about = find(settings.requireActivity().supportFragmentManager, AboutUsFragment::class.java)!!
        val web = AccountRun.all(about.requireView(), WebView::class.java).single()
        assertEquals("https://share.service.example/about", shadowOf(web).lastLoadedUrl)
        // What stubs/server/h5/about.html's "Help and feedback" button calls.
        (shadowOf(web).getJavascriptInterface("android") as JsCallAndroid).feedback()
        val help = AccountRun.open(settings.requireActivity(), SettingsActivity::class.java).second
        assertTrue(find(help.supportFragmentManager, HelperSelectorFragment::class.java) != null)
    }

    private fun privacyPage(): WebViewActivity {
        val launch = AppRun.launch()
        val dialog = ShadowDialog.getLatestDialog() as PrivacyDialog
        val text = dialog.findViewById<TextView>(R.id.tv_privacy)
        (text.text as Spanned).getSpans(0, text.text.length, PrivacyDialog.PrivacyLinkSpan::class.java)[0].onClick(text)
        return AppRun.next(launch, WebViewActivity::class.java)
    }

    @Test
    fun thePrivacyPageBridgeGetHandsTheServerAnswerToThePage() {
        val web = privacyPage().findViewById<View>(R.id.webview) as WebView
        assertEquals("https://policies.example/aboutus/privacy", shadowOf(web).lastLoadedUrl)
        val bridge = shadowOf(web).getJavascriptInterface("android") as JsCallAndroid
        // What stubs/server/h5/privacy.html asks on load.
        bridge.get("{\"path\":\"https://api.service.example/h5/policy\",\"params\":{\"name\":\"privacy\"},\"callback\":\"showPolicy\"}", "false")

        assertTrue(waitFor(30) { answer(web, "showPolicy") != null })
        val reply = JsonParser.parseString(answer(web, "showPolicy")).asJsonObject
        assertEquals(0, reply["code"].asInt)
        assertEquals(StandIn.store().find("policies", "name", "privacy")["text"], reply["data"].asJsonObject["text"])
    }

    @Test
    fun aBridgeCallWithABadArgumentGetsNoServerAnswer() {
        val web = privacyPage().findViewById<View>(R.id.webview) as WebView
        val bridge = shadowOf(web).getJavascriptInterface("android") as JsCallAndroid
        val page = shadowOf(web).lastLoadedUrl
        bridge.get("null", "false")
        bridge.get("{\"path\":\"https://api.service.example/h5/policy\",\"params\":{\"name\":\"terms\"},\"callback\":\"showPolicy);alert(1\"}", "false")
        assertTrue(waitFor(30) { StandIn.received("h5/policy").isNotEmpty() })
        waitFor(2) { false }
        assertEquals(1, StandIn.received("h5/policy").size)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
    }
}
