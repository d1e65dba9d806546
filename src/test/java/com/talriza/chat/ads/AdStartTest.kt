package com.talriza.chat.ads

import ad.database.AdDatabaseHolder
import com.google.gson.JsonParser
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.start.AppRun
import com.tn.libad.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import androidx.test.platform.app.InstrumentationRegistry
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The start with an ad configuration: the ad SDK starts, asks for the splash ad, and the app goes on when none fills. */
@RunWith(RobolectricTestRunner::class)
class AdStartTest {

    @Before
    fun standIn() {
        StandIn.start()
        StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"start-1","position_type":"START","enable_flag":1,"advert_priority":1,"show_time":3,"app_id":"app-1"}""").asJsonObject)
        StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"float-1","position_type":"INDEX_FLOAT","enable_flag":0,"advert_priority":1,"app_id":"app-1"}""").asJsonObject)
    }

    @Test
    fun theStartWithAnAdConfigAsksForTheSplashAdAndOpensTheMainScreenWhenNoneFills() {
        val main = AppRun.mainScreen()
        assertTrue(main.findViewById<android.view.View>(com.talriza.chat.R.id.main_tab_layout).isShown)
        assertTrue(AdManager.isInitialized())
        assertNotNull(AdDatabaseHolder.getDatabase()!!.openHelper.writableDatabase)
        assertEquals("start-1", AdManager.findConfig("START")?.advertId)
        // The splash ad was asked of the ad server, which filled none.
        assertTrue(StandIn.received("adl/campaign/get").isNotEmpty())
    }

    @Test
    fun eachReturnToTheForegroundAsksForTheSplashAdAgain() {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = AppRun.launch()
        val main = Robolectric.buildActivity(MainTabActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        AppRun.idle(5)
        fun asked() = StandIn.received("adl/campaign/get").size
        until { asked() > 0 }
        val atStart = asked()

        // The user goes to the home screen: the app prefetches the splash ad for its return.
        InstrumentationRegistry.getInstrumentation().callActivityOnStop(launch)
        main.pause().stop()
        until { asked() > atStart }
        val inBackground = asked()
        AppRun.idle(61)
        main.restart().resume()
        until { asked() > inBackground }
        assertTrue(main.get().findViewById<android.view.View>(com.talriza.chat.R.id.main_tab_layout).isShown)
    }

    @Test
    fun aPositionTheConfigDisablesAsksNothing() {
        AppRun.mainScreen()
        // The home tab's float ad has its config, switched off: it gets no provider to ask the ad server with.
        assertEquals("float-1", AdManager.findConfig("INDEX_FLOAT")?.advertId)
        assertNull(AdManager.getProvider("INDEX_FLOAT"))
        assertNotNull(AdManager.getProvider("START"))
    }

    private fun until(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20_000
        while (!done() && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            AppRun.idle(1)
        }
        assertTrue("waited 20 s", done())
    }
}
