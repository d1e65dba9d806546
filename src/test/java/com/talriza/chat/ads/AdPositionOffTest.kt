package com.talriza.chat.ads

import android.view.View
import app.main.home.HomeTabFragment
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.start.AppRun
import com.tn.libad.AdManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

/** A position the ad config switches off (its own process: the ad SDK keeps its state). */
@RunWith(RobolectricTestRunner::class)
class AdPositionOffTest {

    @Before
    fun standIn() {
        StandIn.start()
        StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"float-1","position_type":"INDEX_FLOAT","enable_flag":0,"advert_priority":1,"app_id":"app-1"}""").asJsonObject)
        // An ad the server would bid if asked.
        StandIn.store().table("ad_campaigns").add(JsonParser.parseString(
            """{"bidId":"bid-1","native":{"bidId":"bid-1","adUnitId":"float-1","assets":[{"img":{"url":"${StandIn.store().fileUrl("cover.png")}","w":180,"h":320,"type":3}},{"data":{"type":2,"value":"Float offer"}}]}}""").asJsonObject)
    }

    @Test
    fun theHomeFloatAdSwitchedOffAsksNothingAndStaysHidden() {
        val main = AppRun.mainScreen()
        waitFor("the ad SDK", 20) { AdManager.isInitialized() }
        // The user goes to the me tab and back to the home tab's popular list, where the float ad sits.
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        tabs.getTabAt(4)!!.select()
        AppRun.idle(3)
        tabs.getTabAt(0)!!.select()
        AppRun.idle(5)
        val home = AppRun.find(main.supportFragmentManager, HomeTabFragment::class.java)!!
        assertFalse(home.requireView().findViewById<View>(R.id.float_ad_layout).isShown)
        assertEquals(0, StandIn.received("adl/campaign/get").size)
    }
}
