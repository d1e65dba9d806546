package com.talriza.chat.ads

import ad.database.AdDatabaseHolder
import com.google.gson.JsonParser
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.start.AppRun
import com.tn.libad.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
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
    fun theStartWithAnAdConfigAsksForTheSplashAdAndOpensTheMainScreenWhenNoneFills() {
        val main = AppRun.mainScreen()
        assertTrue(main.findViewById<android.view.View>(com.talriza.chat.R.id.main_tab_layout).isShown)
        AccountRun.waitFor("the splash ad's request", 20) { StandIn.received("adl/campaign/get").isNotEmpty() }
        assertTrue(AdManager.isInitialized())
        assertNotNull(AdDatabaseHolder.getDatabase()!!.openHelper.writableDatabase)
        assertEquals("start-1", AdManager.findConfig("START")?.advertId)
        // The splash ad was asked of the ad server, which filled none.
        assertTrue(StandIn.received("adl/campaign/get").isNotEmpty())
    }
}
