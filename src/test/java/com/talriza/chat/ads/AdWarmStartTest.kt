package com.talriza.chat.ads

import android.content.Intent
import android.os.SystemClock
import android.widget.ImageView
import android.view.View
import androidx.test.platform.app.InstrumentationRegistry
import com.google.gson.JsonParser
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.ad.activity.AdActivity
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.room.ad.AdConfigHelper
import com.talriza.chat.start.AppRun
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import standin.StandIn

/**
 * The splash ad on a return to the foreground (its own process: the ad SDK keeps its state): with a campaign the
 * test gives the ad server, a return within 60 s of the last splash shows none, a later one shows it, up to the
 * START position's daily limit.
 */
// The ad helper reads the JVM's clock: instrumented, its System.currentTimeMillis() is the host's clock, which the
// run moves on.
@Config(instrumentedPackages = ["com.talriza.chat.room.ad"])
@RunWith(RobolectricTestRunner::class)
class AdWarmStartTest {

    @Before
    fun standIn() {
        StandIn.start()
        StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"start-1","position_type":"START","enable_flag":1,"advert_priority":1,"show_time":3,"show_frequency":2,"app_id":"app-1"}""").asJsonObject)
        StandIn.store().table("ad_campaigns").add(JsonParser.parseString(
            """{"bidId":"bid-1","native":{"bidId":"bid-1","adUnitId":"start-1","assets":[{"img":{"url":"${StandIn.store().fileUrl("cover.png")}","w":180,"h":320,"type":3}}]}}""").asJsonObject)
    }

    private var shownAt = 0L

    @Test
    fun theWarmStartShowsTheSplashAdAfter60SecondsUpToTheDailyLimit() {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = AppRun.launch()
        val mainIntent = AccountRun.started(launch, MainTabActivity::class.java)
        until("the splash ad to fill") { AdConfigHelper.getInstance().startAdId != null }
        // The cold start shows the splash ad that filled.
        val main = Robolectric.buildActivity(MainTabActivity::class.java, mainIntent).setup()
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(launch)
        showSplash(main.get())

        /** The user leaves the app and comes back [seconds] after the last splash. */
        fun returnAfter(seconds: Long) {
            main.pause().stop()
            AppRun.idle(seconds - (SystemClock.uptimeMillis() - shownAt) / 1000)
            main.restart().resume()
            AppRun.idle(1)
        }
        returnAfter(40)
        assertNull("a return within 60 s of the last splash shows none", splashAsked(main.get()))
        returnAfter(61)
        showSplash(main.get())
        returnAfter(61)
        assertNull("the daily limit of 2 is reached", splashAsked(main.get()))
        assertTrue(main.get().findViewById<View>(R.id.main_tab_layout).isShown)
    }

    /** The splash [main] asked for: it shows the ad's image for its time and the next ad is asked for meanwhile. */
    private fun showSplash(main: MainTabActivity) {
        shownAt = SystemClock.uptimeMillis()
        val asked = StandIn.received("adl/campaign/get").size
        val intent = splashAsked(main) ?: error("no splash ad asked for")
        val ad = Robolectric.buildActivity(AdActivity::class.java, intent).setup()
        until("the ad's image") { ad.get().findViewById<ImageView>(R.id.iv_ad_image)?.drawable != null }
        until("the next splash ad to fill") { AdConfigHelper.getInstance().startAdId != null }
        assertTrue(StandIn.received("adl/campaign/get").size > asked)
        AppRun.idle(4)
        assertTrue(ad.get().isFinishing)
        ad.pause().stop().destroy()
    }

    /** The splash ad among the screens [main] asked for since the last look (the keep-alive's battery prompt may come too). */
    private fun splashAsked(main: MainTabActivity): Intent? {
        while (true) {
            val intent = shadowOf(main).nextStartedActivity ?: return null
            if (intent.component?.className == AdActivity::class.java.name) return intent
        }
    }
}
