package com.talriza.chat.coins

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.TextView
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.start.AppRun
import com.talriza.chat.webview.JsCallAndroid
import com.tn.incentives.IncentivesDownloadAppActivity
import com.tn.incentives.TaskStatusDialog
import com.tn.incentives.web.IncentivesWebViewFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import java.io.File

/** The coins tab: the page the common config names, unpacked from its zip, and a task it starts through the bridge. */
@RunWith(RobolectricTestRunner::class)
class CoinsJobTest {

    @Before
    fun server() {
        StandIn.start()
    }

    @Test
    fun coinsTabShowsTheUnpackedPageAndAnAppTaskItStartsPaysItsCoins() {
        val main = AppRun.mainScreen()
        val web = coinsPage(main)
        // The page URL that the common config names. WebViewClient.shouldInterceptRequest must
        // answer it from the unpacked zip, and its body is compared with the copy under
        // stubs/server/money.
        val page = "https://money.service.example/h5/index.html"
        assertEquals(page, shadowOf(web).lastLoadedUrl)
        // Hands the page's WebViewClient a main-frame GET built by get(), as the WebView would
        // send it. If the unpacked page isn't served, the client returns null and the !! fails the
        // test here.
        val served = shadowOf(web).webViewClient.shouldInterceptRequest(web, get(page))!!
        assertEquals(File("stubs/server/money/index.html").readText(), served.data.reader().readText())

        // Starts the task through the bridge with the JSON that task() builds, without running any
        // of the page's own script.
        bridge(web).startTask(task("t-partner-app"))
        // The task's link is an app link: Android hands it to the launcher, which passes it to the main screen.
        var link: Intent? = null
        // Each poll takes one intent off the main screen's started queue. An intent whose scheme
        // is not lannetro is consumed and never seen again.
        waitFor("the coins page's link", 60) { link = shadowOf(main).nextStartedActivity; link?.data?.scheme == "lannetro" }
        // Launches the app with the link, waits for it to reach MainTabActivity, then waits for
        // the download screen that the main screen starts.
        val download = await(AppRun.next(AppRun.launch(link!!), MainTabActivity::class.java), IncentivesDownloadAppActivity::class.java)
        // The bridge started the task; the page posts its start again, which the stand-in keeps as one.
        assertEquals(1, StandIn.store().table("coin_records").toList().count { it["step"].asString == "start" })
        val name = download.findViewById<TextView>(com.tn.incentives.R.id.tv_app_name)
        waitFor("the task's app", 60) { name.text.toString() == "Install Partner Maps" }

        // The user taps download, installs the app from the store's page and comes back.
        download.findViewById<android.view.View>(com.tn.incentives.R.id.cl_download).performClick()
        // The download tap only opens the store's page with ACTION_VIEW. The install is simulated
        // on the next line through the shadow package manager, and the task dialog is then
        // awaited.
        assertEquals(Intent.ACTION_VIEW, shadowOf(download).nextStartedActivity.action)
        shadowOf(download.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.partnermaps" })
        waitFor("the task dialog", 60) { ShadowDialog.getLatestDialog() is TaskStatusDialog }

        // 150 is the guest's seeded 100 plus the 50 that the dialog shows through incentives_add.
        assertEquals(150, guestCoins())
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(download.getString(com.tn.incentives.R.string.incentives_add, 50),
            dialog.findViewById<TextView>(com.tn.incentives.R.id.tv_coin).text.toString())
        assertEquals("Open Partner Puzzle once to collect",
            dialog.findViewById<TextView>(com.tn.incentives.R.id.tv_next_task).text.toString())
    }

    @Test
    fun anAppTaskTheUserLeavesAndComesBackToBeforeInstallingPaysOnce() {
        val main = AppRun.mainScreen()
        bridge(coinsPage(main)).startTask(task("t-partner-app"))
        var link: Intent? = null
        waitFor("the coins page's link", 60) { link = shadowOf(main).nextStartedActivity; link?.data?.scheme == "lannetro" }
        val screen = awaitScreen(AppRun.next(AppRun.launch(link!!), MainTabActivity::class.java), IncentivesDownloadAppActivity::class.java)
        // Keeps the controller rather than the activity, so the lifecycle can be driven below.
        val download = screen.get()
        val name = download.findViewById<TextView>(com.tn.incentives.R.id.tv_app_name)
        waitFor("the task's app", 60) { name.text.toString() == "Install Partner Maps" }

        // The user goes to the store's page and comes back three times before the app is installed.
        repeat(3) { screen.pause().stop().restart().resume() }
        shadowOf(download.packageManager).installPackage(PackageInfo().apply { packageName = "com.example.partnermaps" })
        waitFor("the task dialog", 60) { ShadowDialog.getLatestDialog() is TaskStatusDialog }
        AppRun.idle(5)

        assertEquals(1, StandIn.received("money/task/finish").size)
        assertEquals(150, guestCoins())
    }

    @Test
    fun aTaskTheServerRefusesOpensNothingAndPaysNothingMore() {
        val main = AppRun.mainScreen()
        val web = coinsPage(main)
        // Seeds a finish row for the guest, which the server takes as the task being done. The row
        // also brings the guest's total to 150 without any new pay.
        StandIn.store().table("coin_records").add(com.google.gson.JsonParser.parseString(
            "{\"user_id\":\"guest\",\"task_id\":\"t-partner-app\",\"step\":\"finish\",\"coins\":50}").asJsonObject)

        bridge(web).startTask(task("t-partner-app"))
        waitFor("the task's start", 60) { StandIn.received("money/task/start").isNotEmpty() }
        AppRun.idle(2)
        // Drains every intent the main screen started, stopping at the first null, so a lannetro
        // link anywhere in the queue is caught.
        val started = generateSequence { shadowOf(main).nextStartedActivity }.toList()
        assertTrue(started.none { it.data?.scheme == "lannetro" })
        assertNull(StandIn.store().table("coin_records").toList().find { it["step"].asString == "start" })
        assertEquals(150, guestCoins())
    }

    /** Selects the coins tab and waits for its page. */
    private fun coinsPage(main: MainTabActivity): WebView {
        // Tab index 1 is the coins tab.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(1)!!.select()
        AppRun.idle(2)
        var web: WebView? = null
        waitFor("the coins page", 60) {
            // Casts the fragment's root view. The fragment's view must itself be the WebView, or
            // the wait never ends.
            web = AppRun.find(main.supportFragmentManager, IncentivesWebViewFragment::class.java)?.view as WebView?
            web != null
        }
        return web!!
    }

    /**
     * The bridge is the object registered on the WebView under the name "android"; the cast fails
     * if anything else is registered there.
     */
    private fun bridge(web: WebView) = shadowOf(web).getJavascriptInterface("android") as JsCallAndroid

    /** A task as the page has it from the task list: the stand-in's row at its first step. */
    private fun task(id: String) =
        StandIn.store().find("coin_tasks", "task_id", id).deepCopy().apply { addProperty("task_step", 0) }.toString()

    /**
     * Sums the coins of every guest row in coin_records, whatever its step. For example, 100
     * seeded plus a 50-coin finish gives 150.
     */
    private fun guestCoins() = StandIn.store().table("coin_records").toList()
        .filter { it["user_id"].asString == "guest" }.sumOf { it["coins"].asInt }

    /**
     * The same wait as awaitScreen, returning the activity and dropping its controller.
     */
    private fun <T : Activity> await(main: Activity, type: Class<T>): T = awaitScreen(main, type).get()

    private fun <T : Activity> awaitScreen(main: Activity, type: Class<T>): ActivityController<T> {
        var intent: Intent? = null
        waitFor("the next screen", 60) {
            // Checks the given screen's started intents first and then the application's. Each
            // check consumes an intent, so an intent for another screen is dropped.
            intent = shadowOf(main).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
            intent?.component?.className == type.name
        }
        // Builds the awaited activity from the matching intent and runs it through setup, so its
        // views exist on return.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /**
     * A minimal request (main frame, GET, no headers, no gesture) that is enough for
     * shouldInterceptRequest.
     */
    private fun get(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = false
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

}
