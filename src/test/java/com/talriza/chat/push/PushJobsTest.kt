package com.talriza.chat.push

import android.app.Activity
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.auth.api.signin.GoogleSignInAccount
import com.google.android.gms.common.api.Status
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import app.lifecycle.AppForegroundMonitor
import app.stats2.AppEventDatabaseHolder
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.config.CommonConfigManager
import com.talriza.chat.data.count.Event1Min
import com.talriza.chat.me.login.login.like.LikeLoginActivity
import com.talriza.chat.ui.activity.pushfloat.PushFloatActivity
import com.talriza.chat.utils.AppPreferences
import com.tn.lib.statistics.data.count.ReportEngine
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.LaunchActivity
import com.talriza.chat.ui.activity.notice.MessageListActivity
import com.tn.module.push.firebase.CoreFirebaseMessagingService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** Push jobs from the system's side: a message handed to the app's FCM service, a tap on what it shows. */
@RunWith(RobolectricTestRunner::class)
class PushJobsTest {

    /** The app runs against the stand-in; its feed stays empty, as these jobs do not look at it. */
    @Before
    fun standIn() {
        StandIn.start()
        StandIn.store().table("videos").clear()
    }

    @Test
    fun stationMessageShowsItsNotificationAndItsTapOpensTheScreenItsLinkNames() {
        AppRun.mainScreen()
        val message = stationMessage("web_like_msg", "Mara liked your video", "lannetro://main?pageId=21")
        Robolectric.buildService(CoreFirebaseMessagingService::class.java).create().get().onMessageReceived(message)

        val shown = PushRun.notificationTitled("Mara liked your video")
        assertEquals("Tap to see who", shown.extras.getString(Notification.EXTRA_TEXT))

        val tap = shadowOf(shown.contentIntent).savedIntent
        assertEquals(LaunchActivity::class.java.name, tap.component?.className)
        val launch = AppRun.launch(tap)
        val main = AppRun.next(launch, MainTabActivity::class.java)
        AppRun.idle(2)
        assertEquals(MessageListActivity::class.java.name, shadowOf(main).nextStartedActivity?.component?.className)
    }

    @Test
    fun theFirstFloatOfTheDayShowsItsTitlePictureAndButtonAndItsTapOpensItsLink() {
        // A new process: no started activities, and the push core's foreground tracking on this Application
        // (TNPushManager sets it up once per process, on the first test's Application).
        AppForegroundMonitor.setActivityCount(0)
        AppForegroundMonitor.registerCallbacks(RuntimeEnvironment.getApplication())
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = AppRun.launch()
        val main = Robolectric.buildActivity(MainTabActivity::class.java, shadowOf(launch).nextStartedActivity).setup()
        AppRun.idle(5)
        // Android stops the launcher that finished, then the user leaves the app.
        ReflectionHelpers.callInstanceMethod<Any>(Activity::class.java, launch, "performStop",
            ClassParameter.from(Boolean::class.javaPrimitiveType, false), ClassParameter.from(String::class.java, "finished"))
        main.pause().stop()
        ShadowSettings.setCanDrawOverlays(true)
        Robolectric.buildService(CoreFirebaseMessagingService::class.java).create().get().onMessageReceived(floatMessage("cms_float_1"))
        // With the app in the background, the float waits for the user to unlock the phone.
        AppRun.idle(1)
        launch.application.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        var shown: Intent? = null
        AccountRun.waitFor("the float") {
            shown = generateSequence { shadowOf(launch.application).nextStartedActivity }
                .firstOrNull { it.component?.className == PushFloatActivity::class.java.name }
            shown != null
        }
        val float = Robolectric.buildActivity(PushFloatActivity::class.java, shown).setup().get()
        AppRun.idle(1)
        assertEquals("Today's top dance", float.findViewById<TextView>(R.id.tv_content_name).text.toString())
        assertEquals("Watch", float.findViewById<TextView>(R.id.bt_apk_download).text.toString())
        assertTrue(float.findViewById<ImageView>(R.id.iv_cover_img).drawable is BitmapDrawable)

        float.findViewById<View>(R.id.rtl_description_layout).performClick()
        assertEquals("lannetro://main?pageId=1", shadowOf(launch.application).nextStartedActivity.dataString)
        assertTrue(float.isFinishing)
    }

    @Test
    fun recordedEventsReachTheStandInUnderTheSessionsHead() {
        PushRun.statisticsConfig(100331, 100332)
        PushRun.agreeToPrivacy()
        // The dialog's events and the agreement its "agree" records go up under the session's head; the log thread's
        // 200 ms debounce runs on its own thread, so a busy machine may send them in one batch or in two.
        PushRun.batchWith(100332)
        val batch = PushRun.batchWith(100331)
        val head = JsonParser.parseString(batch.get("client").asString).asJsonObject
        assertEquals(ReportEngine.getInstance().sessionId, head.get("session_id").asString)
    }

    @Test
    fun aStoredEventWithNoRecordedHeadStillReachesTheStandIn() {
        PushRun.agreeToPrivacy()
        // A row the event table holds without a head (head id 0), as one stored before heads were recorded.
        AppEventDatabaseHolder.getInstance().database.eventDao.insert(Event1Min(100333).apply { uploadState = 4 })
        ReportEngine.getInstance().setUploadState(4)
        ReportEngine.getInstance().tick()
        // It goes up with no head header instead of stopping the upload.
        PushRun.batchWith(100333)
    }

    @Test
    fun theTokenFcmGivesIsReportedAndAgainWithTheUserAfterLogin() {
        val main = AccountRun.mainScreen().get()
        Robolectric.buildService(CoreFirebaseMessagingService::class.java).create().get().onNewToken("fcm-token-7")
        AccountRun.waitFor("the token at the stand-in") { StandIn.store().find("fcm_tokens", "firebase_token", "fcm-token-7") != null }
        assertEquals("", StandIn.store().find("fcm_tokens", "firebase_token", "fcm-token-7").get("user_id").asString)

        // A Google sign-in from the me tab; Google's page is not rebuilt: the host hands back its account.
        AccountRun.tap(AccountRun.live(AccountRun.meTab(main).requireView(), R.id.edit_button))
        val (_, sheet) = AccountRun.open(main, LikeLoginActivity::class.java)
        AccountRun.tap(sheet.findViewById(R.id.visitor_google_view_cl))
        val account = GoogleSignInAccount.zab("g-77", "id-token-77", "ida@gmail.example", null, null, null,
            null, System.currentTimeMillis() / 1000 + 3600, "g-77", HashSet())
        shadowOf(sheet).receiveResult(shadowOf(sheet).nextStartedActivityForResult.intent, Activity.RESULT_OK,
            Intent().putExtra("googleSignInAccount", account).putExtra("googleSignInStatus", Status.RESULT_SUCCESS))
        AccountRun.waitFor("the continue-with-Google dialog") { ShadowDialog.getLatestDialog()?.isShowing == true }
        AccountRun.tap(AccountRun.withText(ShadowDialog.getLatestDialog().window!!.decorView, sheet.getString(R.string.alert_google_tip_continue)))
        AccountRun.waitFor("the token with the signed-in user") {
            val user = StandIn.store().find("users", "google_id", "g-77")?.get("user_id")?.asString
            user != null && StandIn.store().find("fcm_tokens", "firebase_token", "fcm-token-7").get("user_id").asString == user
        }
    }

    @Test
    fun theFirstStartAsksOnceADayToLetTheAppRunInTheBackground() {
        val main = AppRun.mainScreen()
        fun asked() = generateSequence { shadowOf(main.application).nextStartedActivity }
            .count { it.action == Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS && it.data.toString() == "package:com.talriza.chat" }
        assertEquals(1, asked())
        AppRun.launch()
        assertEquals(0, asked())
    }

    companion object {
        /** A data message of the float style (11) as FCM hands it to the service. */
        fun floatMessage(id: String): RemoteMessage = RemoteMessage(Bundle().apply {
            putString("from_type", "cms")
            putString("style", "11")
            putString("type", "web_like_msg")
            putString("message_id", id)
            putString("title", "Today's top dance")
            putString("desc", "Watch it before your friends")
            putString("btn_txt", "Watch")
            putString("image_list", "https://files.service.example/files/cover.png")
            putString("deeplink", "lannetro://main?pageId=1")
        })

        /** A data message of the station style as FCM hands it to the service. */
        fun stationMessage(type: String, title: String, deeplink: String): RemoteMessage =
            RemoteMessage(Bundle().apply {
                putString("from", "1234567890")
                putString("google.message_id", "0:$title")
                putString("from_type", "station")
                putString("type", type)
                putString("message_id", "st_" + title.hashCode())
                putString("title", title)
                putString("desc", "Tap to see who")
                putString("deeplink", deeplink)
            })
    }
}

/** Waits, bounded, for what the app's push threads post. */
object PushRun {
    fun notifications(): List<Notification> {
        val manager = RuntimeEnvironment.getApplication().getSystemService(NotificationManager::class.java)
        return shadowOf(manager).allNotifications
    }

    fun notificationTitled(title: String, seconds: Int = 60): Notification {
        repeat(seconds * 10) {
            notifications().firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title }?.let { return it }
            AppRun.idle()
            Thread.sleep(100)
        }
        error("no notification titled $title among ${notifications().map { it.extras.getString(Notification.EXTRA_TITLE) }}")
    }

    /**
     * The common config's statistics_config, as the stand-in's operator sets it: the event types to report. The install
     * holds no common config yet (the app's singletons outlive a test in its process, a new install would not).
     */
    fun statisticsConfig(vararg types: Int) {
        configured = types.toList()
        StandIn.store().table("common_configs")[0].add("statistics_config",
            JsonParser.parseString("{\"version\":2,\"type_list\":${types.toList()}}"))
        CommonConfigManager.isInit = false
        AppPreferences.getInstance().getSharedPreferences("common_config").edit().clear().commit()
    }

    private var configured = emptyList<Int>()

    /**
     * A new user's first start: the privacy dialog, and a tap on its "agree" once the types of [statisticsConfig] are in
     * force. The launch fetches the common config on the app's own threads, in real time that the launch's looper
     * seconds do not give; until it arrives the engine's default list leaves these events out, as it does on a phone.
     */
    fun agreeToPrivacy() {
        AppRun.launch()
        AccountRun.waitFor("the statistics types of the common config") {
            configured.none { ReportEngine.getInstance().hookAddEvent(Event1Min(it)) }
        }
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_agree).performClick()
    }

    fun types(batch: JsonObject): Set<Int> = batch.getAsJsonArray("body").map { it.asJsonObject.get("type").asInt }.toSet()

    /**
     * The first batch of events at the stand-in that holds an event of [type]; waits past the engine's 60 s upload round
     * (real time), which sends what a quick upload left behind.
     */
    fun batchWith(type: Int): JsonObject {
        repeat(200) {
            synchronized(StandIn.store().table("logs")) { StandIn.store().table("logs").toList() }
                .firstOrNull { type in types(it) }?.let { return it }
            // the app's upload waits on its own looper's clock, which runs with the main one
            AppRun.idle(1)
            Thread.sleep(300)
        }
        error("no batch with $type among ${StandIn.store().table("logs").map { types(it) }}")
    }
}
