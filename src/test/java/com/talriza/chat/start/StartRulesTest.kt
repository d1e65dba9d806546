package com.talriza.chat.start

import android.content.Intent
import android.net.Uri
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.VshowApplication
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.net.HttpTimeOutConfig
import com.talriza.chat.startup.StartupDispatcher
import com.talriza.chat.ui.activity.LaunchActivity
import com.talriza.chat.utils.AccountManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowApplication
import java.time.Duration

/** Rules the start rests on: which startup a process gets, the once-per-process stage flags, and what the launcher hands on. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [ShadowMMKV::class, ShadowARouterClassUtils::class])
class StartRulesTest {

    @Test
    fun processNamePicksTheStartup() {
        val app = RuntimeEnvironment.getApplication() as VshowApplication
        VshowApplication.isDaemon = false
        ShadowApplication.setProcessName("com.talriza.chat:remote")
        StartupDispatcher().apply { start(app); dispatchAttach(app) }
        assertFalse(VshowApplication.isDaemon)

        ShadowApplication.setProcessName("com.talriza.chat:core")
        StartupDispatcher().start(app)
        assertTrue(VshowApplication.isDaemon)
    }

    @Test
    fun newUserDispatchIsCountedOncePerProcess() {
        assertEquals(1, VshowApplication.initFlags and 1)
        VshowApplication.initFlags = (VshowApplication.initFlags and 4.inv()) or 8
        val store = AccountManager.getInstance6()
        store.putString(HttpTimeOutConfig.NEW_USER_DISPATCH_AB_CONFIG, "A")
        val before = store.getInt(HttpTimeOutConfig.NEW_USER_DISPATCH_COUNTER, 0)
        HttpTimeOutConfig.getInstance().getLocalPopularType()
        HttpTimeOutConfig.getInstance().getLocalPopularType()
        assertEquals(before + 1, store.getInt(HttpTimeOutConfig.NEW_USER_DISPATCH_COUNTER, 0))
        assertEquals(4, VshowApplication.initFlags and 4)
    }

    @Test
    fun aDeepLinkReachesTheMainScreenWithItsTarget() {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val link = Uri.parse("lannetro://open?target_url=https%3A%2F%2Fh5.app.example%2Fevent")
        val intent = Intent(Intent.ACTION_VIEW, link).putExtra("from", "share")
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainTabActivity::class.java.name, next.component?.className)
        assertEquals(Intent.ACTION_VIEW, next.action)
        assertEquals(link, next.data)
        assertTrue(next.getStringExtra("referrer")!!.startsWith("https://h5.app.example/event"))
        assertEquals("share", next.getStringExtra("from"))
        assertTrue(launch.isFinishing)
    }
}
