package com.talriza.chat.settings

import android.os.Environment
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.me.setting.settings.cache.ui.VsSpaceActivity
import com.talriza.chat.start.AppRun
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import standin.StandIn
import java.io.File
import java.io.RandomAccessFile

/**
 * The start's check of the device's free space, against the server stand-in. A class of its own: the main screens that
 * other cases leave open would take the start's one-time dialog event first.
 */
@RunWith(RobolectricTestRunner::class)
class LowSpaceDialogTest {

    @Before
    fun server() {
        StandIn.start()
    }

    @Test
    fun aLargeCacheOnANearlyFullDeviceAsksAtTheStartToFreeSpaceAndOpensTheSpacePage() {
        // 40 MB of the device are left free, and 60 MB of blurred covers from earlier runs lie in the cache.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 10_000, 10_000)
        val covers = File(VshowApplication.getInstance().cacheDir, "image_cache_blur").apply { mkdirs() }
        RandomAccessFile(File(covers, "cover_blur.0"), "rw").use { it.setLength(60_000_000) }

        val main = AppRun.mainScreen()
        AccountRun.waitFor("the free-up-space dialog", 30) { main.supportFragmentManager.findFragmentByTag("space_dialog") != null }
        val dialog = main.supportFragmentManager.findFragmentByTag("space_dialog")!!.requireView()
        assertTrue(main.getString(R.string.free_up_space) in AccountRun.texts(dialog))
        AccountRun.withText(dialog, main.getString(com.talriza.chat.net.R.string._ok)).performClick()
        AppRun.next(main, VsSpaceActivity::class.java)
    }
}
