package com.talriza.chat.settings

import android.text.Spanned
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import app.launch.PrivacyDialog
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.idle
import com.talriza.chat.ui.activity.WebViewActivity
import com.talriza.chat.webview.JsCallAndroid
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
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

    /** The argument the app handed to the page's [callback] last, decoded from the javascript: URL. */
    private fun answer(web: WebView, callback: String): String? {
        val url = shadowOf(web).lastLoadedUrl ?: return null
        val prefix = "javascript:$callback('"
        if (!url.startsWith(prefix)) return null
        return Regex("\\\\u([0-9a-f]{4})").replace(url.substring(prefix.length, url.length - 2)) {
            it.groupValues[1].toInt(16).toChar().toString()
        }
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
