/*
 * Checks start-up rules one at a time under Robolectric, by driving directly the pieces that
 * decide them. These are StartupDispatcher under chosen process names, HttpTimeOutConfig together
 * with the bits of VshowApplication.initFlags, and LaunchActivity built with the intents that a
 * deep link, a notification tap or a share would carry. Launcher tests record the privacy choice
 * as accepted first, then run the main looper so that the wait for a splash ad can end before the
 * started intent is read. tap() serves both notification tests.
 */
package com.talriza.chat.start

import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.melvirex.sdk.model.PushGroup
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.VshowApplication
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.net.HttpTimeOutConfig
import com.talriza.chat.startup.StartupDispatcher
import com.talriza.chat.ui.activity.LaunchActivity
import com.talriza.chat.ui.notification.NotificationUtil
import com.talriza.chat.utils.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowApplication
import java.time.Duration

/** Rules the start rests on: which startup a process gets, the once-per-process stage flags, and what the launcher hands on. */
@RunWith(RobolectricTestRunner::class)
class StartRulesTest {

    @Test
    fun processNamePicksTheStartup() {
        val app = RuntimeEnvironment.getApplication() as VshowApplication
        // isDaemon is static and outlives a test, so it is reset before the first startup, which
        // must leave it false.
        VshowApplication.isDaemon = false
        ShadowApplication.setProcessName("com.talriza.chat:remote")
        // A :remote process keeps isDaemon false even after dispatchAttach, while a :core process
        // sets it on start alone.
        StartupDispatcher().apply { start(app); dispatchAttach(app) }
        assertFalse(VshowApplication.isDaemon)

        ShadowApplication.setProcessName("com.talriza.chat:core")
        StartupDispatcher().start(app)
        assertTrue(VshowApplication.isDaemon)
    }

    @Test
    fun newUserDispatchIsCountedOncePerProcess() {
        // The test expects bit 1 already set when it begins, before it touches the flags.
        assertEquals(1, VshowApplication.initFlags and 1)
        // Clears bit 4 and sets bit 8 while keeping every other bit: starting from 0b0011, the
        // result is 0b1011.
        VshowApplication.initFlags = (VshowApplication.initFlags and 4.inv()) or 8
        val store = AccountManager.getInstance()
        store.putString(HttpTimeOutConfig.NEW_USER_DISPATCH_AB_CONFIG, "A")
        // The counter is compared with its value before the calls, since it lives in the account
        // store and may already hold a count.
        val before = store.getInt(HttpTimeOutConfig.NEW_USER_DISPATCH_COUNTER, 0)
        // Two calls in one process must raise the counter by exactly one and leave bit 4 set.
        HttpTimeOutConfig.getInstance().getLocalPopularType()
        HttpTimeOutConfig.getInstance().getLocalPopularType()
        assertEquals(before + 1, store.getInt(HttpTimeOutConfig.NEW_USER_DISPATCH_COUNTER, 0))
        assertEquals(4, VshowApplication.initFlags and 4)
    }

    @Test
    fun aDeepLinkReachesTheMainScreenWithItsTarget() {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        // The target_url parameter is percent-encoded, and the referrer checked below must carry
        // it decoded.
        val link = Uri.parse("lannetro://open?target_url=https%3A%2F%2Fh5.app.example%2Fevent")
        val intent = Intent(Intent.ACTION_VIEW, link).putExtra("from", "share")
        // Resolving a browsable VIEW intent for the link checks that the manifest routes such
        // links to LaunchActivity before the test starts it by hand.
        val opener = RuntimeEnvironment.getApplication().packageManager
            .resolveActivity(Intent(Intent.ACTION_VIEW, link).addCategory(Intent.CATEGORY_BROWSABLE), 0)
        assertEquals(LaunchActivity::class.java.name, opener?.activityInfo?.name)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        // Ten seconds of looper time let the launcher's wait end before its started intent is
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val next = shadowOf(launch).nextStartedActivity
        // The started intent keeps the action, the link as its data and the from extra, and adds a
        // referrer that starts with the decoded target URL.
        assertEquals(MainTabActivity::class.java.name, next.component?.className)
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(link, next.data)
        assertTrue(next.getStringExtra("referrer")!!.startsWith("https://h5.app.example/event"))
        assertEquals("share", next.getStringExtra("from"))
        assertTrue(launch.isFinishing)
    }

    @Test
    fun leavingTheLauncherWhileItWaitsForTheSplashAdOpensNothingAfterwards() {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launcher = Robolectric.buildActivity(LaunchActivity::class.java,
            Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup()
        // setup() without idling leaves the splash wait pending, so nothing has been started yet.
        assertNull(shadowOf(launcher.get()).nextStartedActivity)
        // the user backs out of the launch screen before the wait for the splash ad ends
        launcher.pause().stop().destroy()
        // Ten seconds of looper time would end the wait, but the destroyed launcher must still
        // have started nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        assertNull(shadowOf(launcher.get()).nextStartedActivity)
    }

    /** Posts a notification under tag and id, then taps it: LaunchActivity gets the intent the app puts on it. */
    private fun tap(tag: String, id: Int): NotificationManager {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val app = RuntimeEnvironment.getApplication()
        val shade = app.getSystemService(NotificationManager::class.java)
        // Notification.Builder with a channel ID is the API 26 form; the notification is posted
        // under the same tag and id that the launch intent names.
        shade.notify(tag, id, Notification.Builder(app, "push").setSmallIcon(android.R.drawable.ic_dialog_info).build())
        // The app builds the intent for the posted tag and id, as a tap would deliver it to
        // LaunchActivity.
        val intent = NotificationUtil.createLaunchIntent(app, tag, id, "1", "web", "m1", false, false)
        Robolectric.buildActivity(LaunchActivity::class.java, intent).setup()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        return shade
    }

    @Test
    fun aTappedNotificationIsClearedOnLaunch() {
        val shade = tap(PushGroup.CMS.tag, 1001)
        // the cancel runs on a background executor, which a busy machine may start late
        val end = System.currentTimeMillis() + 30_000
        // Polls the shade every 20 ms for up to 30 s of wall time, since running the main looper
        // does not run the background executor.
        while (shadowOf(shade).getNotification(PushGroup.CMS.tag, 1001) != null && System.currentTimeMillis() < end) {
            Thread.sleep(20)
        }
        assertNull(shadowOf(shade).getNotification(PushGroup.CMS.tag, 1001))
    }

    @Test
    fun thePermanentNotificationStaysWhenTapped() {
        // Unlike the CMS tag, the PERMANENT tag with id 98 must keep its notification after the
        // tap.
        val shade = tap(PushGroup.PERMANENT.tag, 98)
        Thread.sleep(1000) // any cancel runs on a background executor
        assertNotNull(shadowOf(shade).getNotification(PushGroup.PERMANENT.tag, 98))
    }

    @Test
    fun aSharedVideoGoesOnWithoutWaitingForTheSplashAd() {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val video = Uri.parse("content://media/external/video/media/7")
        val intent = Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, video)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        // idle() runs only tasks already due and moves no time, so a started activity here shows
        // the share does not wait out the splash ad's timeout.
        shadowOf(Looper.getMainLooper()).idle()
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainTabActivity::class.java.name, next?.component?.className)
        assertEquals(Intent.ACTION_SEND, next.action)
        assertEquals("video/mp4", next.type)
        // getParcelableExtra with a class argument is the API 33 form; the stream URI must arrive
        // unchanged.
        assertEquals(video, next.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java))
    }
}
