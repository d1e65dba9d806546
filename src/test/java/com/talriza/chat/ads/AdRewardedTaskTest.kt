/*
 * Follows the coins page's video task to the point where no ad fills. The test opens the coins tab
 * and hands the task to the page's JavaScript interface. It passes the resulting lannetro link
 * back in through a new launch, opens the video ad screen that launch asks for, and waits for its
 * load-failure text. It then checks StandIn's log and coin records: the task was started, but no
 * step past start was recorded.
 */
package com.talriza.chat.ads

import android.content.Intent
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.webview.JsCallAndroid
import com.tn.incentives.web.IncentivesWebViewFragment
import com.tn.incentives.tornetra.IncentivesTornetraVideoAdActivity
import com.tn.libad.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The coins page's rewarded video task when the ad network fills none (its own process: the ad SDK keeps its state). */
@RunWith(RobolectricTestRunner::class)
class AdRewardedTaskTest {

    @Before
    fun standIn() {
        StandIn.start()
        // An ad config starts the ad SDK, through which the task's video ad is asked of the ad network.
        StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"float-1","position_type":"INDEX_FLOAT","enable_flag":0,"advert_priority":1,"app_id":"app-1"}""").asJsonObject)
    }

    @Test
    fun theTaskVideoThatNoAdFillsTellsTheTaskAndPaysNothing() {
        val main = AppRun.mainScreen()
        waitFor("the ad SDK", 20) { AdManager.isInitialized() }
        // Selecting tab index 1 is what brings up the coins page's web fragment waited for below.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        AppRun.idle(2)
        var web: WebView? = null
        waitFor("the coins page", 60) {
            // The fragment's root view is the WebView, kept here so the JavaScript interface can
            // be read from it below.
            web = AppRun.find(main.supportFragmentManager, IncentivesWebViewFragment::class.java)?.view as WebView?
            web != null
        }
        // A copy, so the seeded task row stays unchanged; step 0 and the ad ids are what the task
        // is started with.
        val task = StandIn.store().find("coin_tasks", "task_id", "t-watch-ad").deepCopy().apply {
            addProperty("task_step", 0)
            addProperty("tornetra_advert_id", "video-1")
            addProperty("tornetra_app_id", "app-1")
        }
        (shadowOf(web).getJavascriptInterface("android") as JsCallAndroid).startTask(task.toString())
        // The task's link reaches the app through Android's launcher.
        var link: Intent? = null
        // Each pass takes the next started intent and drops it unless it carries the lannetro
        // scheme.
        waitFor("the task's link", 60) { link = shadowOf(main).nextStartedActivity; link?.data?.scheme == "lannetro" }
        // The link goes through the app's launch, and the MainTabActivity it opens is the one
        // expected to start the video screen.
        val again = AppRun.next(AppRun.launch(link!!), MainTabActivity::class.java)
        var intent: Intent? = null
        waitFor("the task's video page", 60) {
            intent = shadowOf(again).nextStartedActivity
            intent?.component?.className == IncentivesTornetraVideoAdActivity::class.java.name
        }
        val video = Robolectric.buildActivity(IncentivesTornetraVideoAdActivity::class.java, intent).setup().get()
        val status = video.findViewById<TextView>(com.tn.incentives.R.id.tv_load_status)
        val failed = video.getString(com.tn.incentives.R.string.incentives_get_ad_failed)
        waitFor("the ad's answer", 30) { status.text.toString() == failed }
        // The task started at the stand-in and was not finished: it pays no coins.
        assertTrue(StandIn.received("money/task/start").isNotEmpty())
        // Any row for this task with a step other than start would make this list non-empty.
        assertEquals(emptyList<String>(), StandIn.store().table("coin_records").filter { it["task_id"].asString == "t-watch-ad" }.map { it["step"].asString }.filter { it != "start" })
    }
}
