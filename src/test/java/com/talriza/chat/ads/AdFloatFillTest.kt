/*
 * Checks that the home tab's float ad appears with the text of the campaign StandIn bids. The
 * setup seeds one enabled INDEX_FLOAT config and one campaign. The test opens the main screen,
 * waits up to 30 seconds for the float layout to be shown, then reads its text.
 */
package com.talriza.chat.ads

import android.view.View
import android.widget.TextView
import app.main.home.HomeTabFragment
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.start.AppRun
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

/** The home tab's float ad when the ad server bids (its own process: the ad SDK keeps its state). */
@RunWith(RobolectricTestRunner::class)
class AdFloatFillTest {

    @Before
    fun standIn() {
        StandIn.start()
        StandIn.store().table("ad_configs").add(JsonParser.parseString(
            """{"advert_id":"float-1","position_type":"INDEX_FLOAT","enable_flag":1,"advert_priority":1,"app_id":"app-1"}""").asJsonObject)
        // The campaign's data asset carries the text the float ad is expected to show.
        StandIn.store().table("ad_campaigns").add(JsonParser.parseString(
            """{"bidId":"bid-1","native":{"bidId":"bid-1","adUnitId":"float-1","assets":[{"img":{"url":"${StandIn.store().fileUrl("cover.png")}","w":180,"h":320,"type":3}},{"data":{"type":2,"value":"Float offer"}}]}}""").asJsonObject)
    }

    @Test
    fun theHomeShowsTheFloatAdOnceTheServerBids() {
        val main = AppRun.mainScreen()
        val home = AppRun.find(main.supportFragmentManager, HomeTabFragment::class.java)!!
        val float = home.requireView().findViewById<View>(R.id.float_ad_layout)
        // isShown is true only once the layout and every one of its parents are visible.
        waitFor("the float ad", 30) { float.isShown }
        assertEquals("Float offer", home.requireView().findViewById<TextView>(R.id.float_ad_text).text.toString())
    }
}
