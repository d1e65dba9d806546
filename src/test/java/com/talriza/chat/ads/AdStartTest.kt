package com.talriza.chat.ads

import android.os.Looper
import android.os.SystemClock
import ad.database.AdDatabaseHolder
import com.google.gson.JsonParser
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.start.AppRun
import com.tn.libad.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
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
    }

    @Test
    fun theStartWithAnAdConfigWaitsForTheSplashAdAndOpensTheMainScreenWhenNoneFills() {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val startedAt = SystemClock.uptimeMillis()
        val launch = AppRun.launch(seconds = 0)
        // The looper's clock stands still, so the launcher's 2 s wait cannot end by its timeout: the ad server's
        // answer that no splash ad fills opens the main screen.
        var mainIntent: android.content.Intent? = null
        until("the main screen") {
            mainIntent = generateSequence { shadowOf(launch).nextStartedActivity }.firstOrNull { it.component?.className == MainTabActivity::class.java.name }
            mainIntent != null
        }
        assertTrue("the splash ad was asked for first", StandIn.received("adl/campaign/get").isNotEmpty())
        assertTrue("within the 2 s wait", SystemClock.uptimeMillis() - startedAt < 2000)
        assertTrue(AdManager.isInitialized())
        assertNotNull(AdDatabaseHolder.getDatabase()!!.openHelper.writableDatabase)
        assertEquals("start-1", AdManager.findConfig("START")?.advertId)
        val main = Robolectric.buildActivity(MainTabActivity::class.java, mainIntent).setup().get()
        AppRun.idle(5)
        assertTrue(main.findViewById<android.view.View>(com.talriza.chat.R.id.main_tab_layout).isShown)
    }
}

/** Waits up to 60 s for the app's other threads, running the main looper without moving its clock. */
internal fun until(what: String, done: () -> Boolean) {
    val end = System.currentTimeMillis() + 60_000
    while (!done()) {
        check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
        Thread.sleep(50)
        shadowOf(Looper.getMainLooper()).idle()
    }
}
