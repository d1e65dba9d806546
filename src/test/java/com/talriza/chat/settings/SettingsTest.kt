package com.talriza.chat.settings

import android.text.Spanned
import android.view.MotionEvent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import app.launch.PrivacyDialog
import app.score.ScoreGuideDialog
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.base.score.internal.ScoreManager
import com.talriza.chat.me.setting.settings.SettingsActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.find
import com.talriza.chat.start.AppRun.idle
import com.talriza.chat.ui.activity.WebViewActivity
import com.talriza.chat.webview.JsCallAndroid
import feedback.FeedbackEditorFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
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
        // The common config's googleScorePopupType (other than 1) picks the app's own rating dialog over Google's;
        // the stand-in's common config does not hand it on yet.
        ScoreManager.getInstance().setEnabled(false)
        // Uploads that finished: ScoreManager counts them (as BaseUploadActivity reports each) and every third allows
        // the rating prompt; uploads it gets before its store is loaded are not counted.
        var prompt: ScoreGuideDialog? = null
        for (i in 1..9) {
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

        assertTrue(waitFor(10) { feedbackRows().isNotEmpty() })
        val row = feedbackRows().single()
        assertEquals("The upload bar stops at 90%", row["description"].asString)
        assertEquals("3", row["score"].asString)
        assertEquals("mara@mail.example", row["contact"].asString)
        assertTrue(waitFor(5) { ShadowToast.getTextOfLatestToast() == settings.getString(R.string.feedback_submitted) })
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

        assertTrue(waitFor(10) { answer(web, "showPolicy") != null })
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
        assertTrue(waitFor(10) { StandIn.received("h5/policy").isNotEmpty() })
        waitFor(2) { false }
        assertEquals(1, StandIn.received("h5/policy").size)
        assertEquals(page, shadowOf(web).lastLoadedUrl)
    }
}
