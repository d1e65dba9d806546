package com.talriza.chat.push

import android.app.Notification
import com.blankj.utilcode.util.SPUtils
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.pushfloat.PushFloatActivity
import com.tn.module.push.firebase.CoreFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import org.robolectric.shadows.ShadowSettings

/** The rules the push jobs rest on. */
@RunWith(RobolectricTestRunner::class)
class PushRulesTest {

    /** The app runs against the stand-in; its feed stays empty, as these jobs do not look at it. */
    @Before
    fun standIn() {
        StandIn.start()
        StandIn.store().table("videos").clear()
    }

    private fun service() = Robolectric.buildService(CoreFirebaseMessagingService::class.java).create().get()

    @Test
    fun stationMessageOfAnUnknownTypeShowsNothing() {
        AppRun.mainScreen()
        service().onMessageReceived(PushJobsTest.stationMessage("web_unknown_msg", "Nobody knows", "lannetro://main?pageId=21"))
        service().onMessageReceived(PushJobsTest.stationMessage("web_follow_msg", "Theo follows you", "lannetro://main?pageId=3"))

        PushRun.notificationTitled("Theo follows you")
        assertFalse(PushRun.notifications().any { it.extras.getString(Notification.EXTRA_TITLE) == "Nobody knows" })
    }

    @Test
    fun secondFloatOfTheDayComesAsANotification() {
        val main = AppRun.mainScreen()
        ShadowSettings.setCanDrawOverlays(true)
        SPUtils.getInstance().put("sp_push_show_time", System.currentTimeMillis())
        service().onMessageReceived(PushJobsTest.floatMessage("cms_float_2"))

        PushRun.notificationTitled("Today's top dance")
        AppRun.idle(3)
        val started = generateSequence { shadowOf(main.application).nextStartedActivity }.map { it.component?.className }.toList()
        assertFalse(started.contains(PushFloatActivity::class.java.name))
    }

    @Test
    fun eventsTheStatisticsConfigLeavesOutAreNotSent() {
        PushRun.statisticsConfig(100331)
        PushRun.agreeToPrivacy()
        assertEquals(setOf(100331), PushRun.types(PushRun.batchWith(100331)))
        assertFalse(StandIn.store().table("logs").any { 100332 in PushRun.types(it) })
    }
}
