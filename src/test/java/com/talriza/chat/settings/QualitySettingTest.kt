package com.talriza.chat.settings

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.google.gson.JsonParser
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.me.setting.settings.SettingsActivity
import com.talriza.chat.me.setting.settings.SettingsFragment
import com.talriza.chat.me.setting.settings.quality.QualitySettingActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.find
import com.talriza.chat.start.AppRun.idle
import com.tn.module.video.quality.QualityMmkv
import com.tn.module.video.quality.VideoQualityManager
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandIn

/**
 * The quality row of Settings. A class of its own: the app fetches the common config once a process
 * (later starts read the stored body), so the test's videoQualityConfig row must stand before the first start.
 */
@RunWith(RobolectricTestRunner::class)
class QualitySettingTest {

    @Before
    fun server() {
        StandIn.start()
    }

    @Test
    fun theQualityRowListsTheCommonConfigsQualitiesAndKeepsTheOneChosen() {
        // Enables the quality choice and lists 720p (definitionType 4) before 360p (definitionType
        // 2); the later assertions rely on that order and on the 2.
        StandIn.store().table("common_configs").add(JsonParser.parseString("{\"videoQualityConfig\":{\"enableStatus\":true," +
            "\"videoQualityViewList\":[{\"title\":\"720p\",\"definitionType\":4},{\"title\":\"360p\",\"definitionType\":2}]}}").asJsonObject)
        AccountRun.signedIn("10001", "tok10001")
        val main = AppRun.mainScreen()
        // Settings shows the row only if the start's common config (fetched on another thread) has come.
        AccountRun.waitFor("the quality config") { VideoQualityManager.getInstance().isAutoQuality() }
        // Tab 4 is the me tab, which holds the settings button.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        idle(5)
        main.findViewById<View>(R.id.settings_button).performClick()
        val settings = find(AccountRun.open(main, SettingsActivity::class.java).second.supportFragmentManager, SettingsFragment::class.java)!!
        idle(2)
        val row = settings.requireView().findViewById<View>(R.id.settings_quality_videoQuality)
        assertEquals(View.VISIBLE, row.visibility)
        row.performClick()
        val screen = AccountRun.open(settings.requireActivity(), QualitySettingActivity::class.java).second
        val list = screen.findViewById<RecyclerView>(R.id.rv_recycler)
        idle(1)
        // Gathers each visible row's non-empty texts in list order, so a row with any extra text
        // would fail the exact two-title match.
        assertEquals(listOf("720p", "360p"), (0 until list.childCount).flatMap { AccountRun.texts(list.getChildAt(it)).filter { t -> t.isNotEmpty() } })
        (0 until list.childCount).map { list.getChildAt(it) }.first { "360p" in AccountRun.texts(it) }.performClick()
        // The choice is stored as JSON under K_QUALITY, and its definitionType of 2 is the one
        // seeded for 360p.
        assertEquals(2, JsonParser.parseString(QualityMmkv.mmkv.getString("K_QUALITY", "")).asJsonObject["definitionType"].asInt)
        // Closing the quality screen returns to Settings, whose row must then show the chosen
        // title.
        screen.finish()
        idle(1)
        assertEquals("360p", settings.requireView().findViewById<TextView>(R.id.tv_quality_text).text.toString())
    }
}
