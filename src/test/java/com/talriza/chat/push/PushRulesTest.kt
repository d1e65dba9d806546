package com.talriza.chat.push

import android.app.Notification
import com.blankj.utilcode.util.SPUtils
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.pushfloat.PushFloatActivity
import com.tn.module.push.firebase.CoreFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import org.robolectric.shadows.ShadowSettings
import android.os.Bundle
import app.res5.ImChatManager
import com.google.firebase.messaging.RemoteMessage
import com.lannetro.im.user.ImMessageStore
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.data.CacheManager
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.utils.AppPreferences
import com.blankj.utilcode.util.TimeUtils
import com.talriza.chat.message.abtest.NewUserMsgService
import android.Manifest
import android.os.Environment
import app.util2.FileUtils2
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowEnvironment
import java.io.File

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
    fun anAutoHideFloatMessageComesAsANotification() {
        val main = AppRun.mainScreen()
        ShadowSettings.setCanDrawOverlays(true)
        // The flag travels as the string "true", as the app's own messages carry it.
        val message = PushJobsTest.floatMessage("cms_float_3").also { it.data["isAutoHide"] = "true" }
        service().onMessageReceived(message)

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

    @Test
    fun anAlertMessageHasTheChatPullWhatWaitsForTheUser() {
        // Mara (10001) is signed in to the chat; Theo's seeded text waits for her at the IM service.
        ImMessageStore.INSTANCE.logout()
        val info = AfUserInfo()
        info.userid = "10001"
        info.imId = StandIn.store().find("users", "user_id", "10001").get("im_id").asString
        info.token = StandIn.store().find("sessions", "user_id", "10001").get("token").asString
        AppPreferences.getInstance().setUserId("10001")
        AppPreferences.getInstance().setToken(info.token)
        CacheManager.getInstance().setUserInfo(info)
        AppPreferences.getInstance().saveLoginType(3)
        assertEquals(0, ImChatManager.getUnreadCount())

        // An old-style message (a big image, no style) goes to the main process, where its alert reaches the chat.
        service().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("alert", "im10002")
            putString("image_size", "BIG")
            putString("message_id", "alert_1")
        }))
        AccountRun.waitFor("Theo's text in the chat") { ImChatManager.getUnreadCount() == 1 }
    }

    @Test
    fun theNewUserConfigKeptFromAnEarlierDayIsAskedForAgain() {
        // The start asks the stand-in for the new-user config that gates every push, and keeps it for the day.
        val prefs = NewUserMsgService.getInstance().getPrefs()
        AccountRun.waitFor("the start's new-user config") { TimeUtils.isToday(prefs.getLong("_key_save_time", 0)) }
        val asked = StandIn.received("lannetro/msg/newuser/config").size

        // A day later the next start's fetch finds yesterday's config and asks again.
        prefs.edit().putLong("_key_save_time", System.currentTimeMillis() - 24 * 3600_000L).commit()
        NewUserMsgService.getInstance().fetchConfigAsync()
        AccountRun.waitFor("the config asked for again") { StandIn.received("lannetro/msg/newuser/config").size > asked }
        AccountRun.waitFor("the new config kept for today") { TimeUtils.isToday(prefs.getLong("_key_save_time", 0)) }
    }

    @Test
    fun theEndOfALogReportSendsTheLogZipLeftFromAnEarlierOne() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO) // storage on SDK 35
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED)
        // A zip that an earlier log report could not send waits in the app's external files.
        val left = File(FileUtils2.getExternalFilesDirOrNull()!!, "10001-1700000000000vs.zip").apply { writeBytes(ByteArray(64) { it.toByte() }) }

        // The end of a log report comes old-style (a big image, no style), so the main process handles it.
        service().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("type", "web_error_log_report-end")
            putString("image_size", "BIG")
            putString("message_id", "log_1")
        }))
        AccountRun.waitFor("the left zip at the stand-in") { StandIn.received("lannetro/error/log/upload").isNotEmpty() }
        assertTrue(StandIn.received("lannetro/error/log/upload")[0].body().contains(left.name))
    }
}
