package com.talriza.chat.push

import android.app.ActivityManager
import android.content.Context
import android.os.Bundle
import android.os.Process
import com.google.firebase.messaging.RemoteMessage
import com.tn.module.push.firebase.CoreFirebaseMessagingService
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.talriza.chat.VshowApplication
import com.talriza.chat.service.keepalive.DaemonPersistService
import org.junit.Assert.assertEquals
import org.robolectric.Robolectric
import com.talriza.chat.accounts.AccountRun.waitFor
import com.tn.module.push.TNPushManager
import com.tn.module.push.pull.loader.PullOperationMessageLoader
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import standin.StandIn
import android.view.View
import android.widget.FrameLayout
import com.tn.module.push.PushId
import com.tn.module.push.PushLayout
import com.tn.module.push.permanent.PermanentManager
import com.tn.module.push.permanent.PermanentMmkv
import org.robolectric.shadows.ShadowBuild

/** The app started by Android in its ":core" process (the push service's process): the core startup and its push loaders. */
@RunWith(RobolectricTestRunner::class)
@Config(application = CoreProcessTest.CoreProcess::class)
class CoreProcessTest {

    /** The host's part: the process carries its name before the app's Application is made, and the servers are up. */
    class CoreProcess : VshowApplication() {
        override fun attachBaseContext(base: Context) {
            StandIn.start()
            ShadowApplication.setProcessName("com.talriza.chat:core")
            shadowOf(base.getSystemService(ActivityManager::class.java)).setProcesses(listOf(
                ActivityManager.RunningAppProcessInfo("com.talriza.chat:core", Process.myPid(), null)))
            super.attachBaseContext(base)
        }
    }

    @Test
    fun theCoreProcessRunsThePushLoadersAgainstTheStandIn() {
        assertTrue(VshowApplication.isDaemon)
        // PermanentManager asks for its switches, and with them on, for the permanent notifications.
        waitFor("the permanent pull") { StandIn.received("lannetro/mps/message/permanent/v2/pull").isNotEmpty() }
        assertTrue(StandIn.received("lannetro/mps/common/config/pull").isNotEmpty())
        assertTrue(StandIn.received("app/share/lannetro/mps/common/config/pull").isEmpty())
    }

    @Test
    fun theDaemonServiceThatAndroidStartsHereSchedulesItsWatchdog() {
        val service = Robolectric.buildService(DaemonPersistService::class.java).create().get()
        val work = WorkManager.getInstance(service).getWorkInfosForUniqueWork("msfWork").get()
        assertEquals(1, work.size)
        assertEquals(WorkInfo.State.ENQUEUED, work[0].state)
        assertTrue(work[0].tags.contains("KA-WatchDog"))
    }

    @Test
    fun anAwakeMessageToTheServicePullsTheOperationMessagesAgainAfterItsDelay() {
        // The start's own pull, if any (the push setup, on an IO thread, makes one in the JVM's first start), is over:
        // one pull runs at a time, so a pull asked for while it runs would not be made.
        val pull = "lannetro/mps/message/operation/v2/pull"
        val setUp = TNPushManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        waitFor("the start's own pull") { setUp.getBoolean(null) && !PullOperationMessageLoader.loading.get() }
        val before = StandIn.received(pull).size
        Robolectric.buildService(CoreFirebaseMessagingService::class.java).create().get().onMessageReceived(RemoteMessage(Bundle().apply {
            putString("awake_client_type", "1")
            putString("awake_delay_time", "1")
        }))
        waitFor("the operation pull") { StandIn.received(pull).size == before + 1 }
        assertEquals("0", StandIn.received(pull).last().query("last_message_id"))
    }

    @Test
    fun theClearButtonOfThePermanentNotificationSendsTheAppsClearAction() {
        // A Tecno phone whose user keeps the permanent notification on: the notification carries its clear button.
        ShadowBuild.setManufacturer("TECNO")
        PermanentMmkv.userPermanentStatus = true
        // The push setup runs once a process (the JVM's first start) and asks for the permanent switches.
        val setUp = TNPushManager::class.java.getDeclaredField("initialized").apply { isAccessible = true }
        waitFor("the permanent switches") { setUp.getBoolean(null) && PermanentManager.isPermanentEnabled() }
        // The operator puts out a newer permanent message, and a refresh of the notification brings it.
        StandIn.store().table("permanent_notifications")[0].apply {
            addProperty("ver", 3)
            addProperty("title", "Today's top duets")
        }
        PermanentManager.loadPermanentNotice(true)
        var clear: View? = null
        waitFor("the permanent notification with its clear button") {
            PushRun.notifications().mapNotNull { it.bigContentView }.filter { it.layoutId == PushLayout.push_notification_permanent_big }
                .map { it.apply(VshowApplication.getInstance(), FrameLayout(VshowApplication.getInstance())).findViewById<View>(PushId.notification_clear) }
                .firstOrNull { it.visibility == View.VISIBLE }?.also { clear = it } != null
        }
        clear!!.performClick()
        assertTrue(shadowOf(VshowApplication.getInstance()).broadcastIntents.any { it.action == "com.talriza.chat.notify.permanent.clear" })
    }
}
