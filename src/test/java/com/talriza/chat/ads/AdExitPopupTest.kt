package com.talriza.chat.ads

import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.start.AppRun
import com.tn.libad.AdManager
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn

/** The exit popup's ad on the back press of the home tab (its own process: the ad SDK keeps its state). */
@RunWith(RobolectricTestRunner::class)
class AdExitPopupTest {

    @Before
    fun standIn() {
        StandIn.start()
        StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"exit-1","position_type":"EXIT_POPUP","enable_flag":1,"advert_priority":1,"app_id":"app-1"}""").asJsonObject)
    }

    @Test
    fun theBackPressAsksForTheExitPopupAndWithNoFillShowsNothingAndGoesOn() {
        val main = AppRun.mainScreen()
        // The SDK preloads the position once.
        waitFor("the SDK's preload", 30) { AdManager.isInitialized() && StandIn.received("adl/campaign/get").isNotEmpty() }
        AppRun.idle(3)
        val asked = StandIn.received("adl/campaign/get").size
        main.onBackPressed()
        waitFor("the exit popup's request", 20) { StandIn.received("adl/campaign/get").size > asked }
        AppRun.idle(2)
        assertNull(ShadowDialog.getLatestDialog())
        // other work of the start may show a toast of its own meanwhile (a slow answer's error)
        assertTrue(ShadowToast.showedToast(main.getString(R.string.presstoexit)))
        assertFalse(main.isFinishing)
        // A second press within two seconds closes the app.
        main.onBackPressed()
        main.onBackPressed()
        assertTrue(main.isFinishing)
    }
}
