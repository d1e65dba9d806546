package com.talriza.chat.push

import android.app.Notification
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.LaunchActivity
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The permanent notification: its switches and its message come from the stand-in at the app's first start. */
@RunWith(RobolectricTestRunner::class)
class PermanentNotificationTest {

    @Before
    fun standIn() {
        StandIn.start()
    }

    @Test
    fun theStartShowsThePermanentNotificationThePullGivesAndItsTapOpensItsPage() {
        AppRun.mainScreen()
        val shown = PushRun.notificationTitled("Tap to watch what is trending")
        assertEquals("Today's top dances", shown.extras.getString(Notification.EXTRA_TEXT))
        assertEquals("0", StandIn.received("app/share/lannetro/mps/message/permanent/v2/pull").first().query("ver"))

        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(LaunchActivity::class.java.name, tap.component?.className)
        assertEquals("web_view_msg", tap.getStringExtra("type"))
        val launch = AppRun.launch(tap)
        // The notification's page (its body's pageId 1, the home tab's Popular) goes on to the main screen.
        assertEquals("1", shadowOf(launch).peekNextStartedActivity()?.getStringExtra("pageId"))
        val main = AppRun.next(launch, MainTabActivity::class.java)
        assertEquals(0, main.findViewById<TabLayout>(R.id.main_tab_layout).selectedTabPosition)
    }
}
