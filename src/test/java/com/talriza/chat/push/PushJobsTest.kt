package com.talriza.chat.push

import android.app.Notification
import android.app.NotificationManager
import android.os.Bundle
import org.robolectric.RuntimeEnvironment
import com.google.firebase.messaging.RemoteMessage
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.LaunchActivity
import com.talriza.chat.ui.activity.notice.MessageListActivity
import com.tn.module.push.firebase.CoreFirebaseMessagingService
import org.junit.Assert.assertEquals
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

    companion object {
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

    fun notificationTitled(title: String, seconds: Int = 10): Notification {
        repeat(seconds * 10) {
            notifications().firstOrNull { it.extras.getString(Notification.EXTRA_TITLE) == title }?.let { return it }
            AppRun.idle()
            Thread.sleep(100)
        }
        error("no notification titled $title among ${notifications().map { it.extras.getString(Notification.EXTRA_TITLE) }}")
    }
}
