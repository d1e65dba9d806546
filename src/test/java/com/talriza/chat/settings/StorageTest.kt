package com.talriza.chat.settings

import android.os.Environment
import android.view.View
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import app.preload.VideoCacheFiles
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.me.setting.settings.SettingsActivity
import com.talriza.chat.me.setting.settings.SettingsFragment
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.me.setting.settings.cache.ui.VsSpaceActivity
import com.talriza.chat.me.setting.settings.cache.ui.main.CacheSpaceViewModel
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.find
import com.talriza.chat.start.AppRun.idle
import com.talriza.chat.utils.CacheDirs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowStatFs
import standin.StandIn
import java.io.File

/**
 * Storage and cache cleaning, against the server stand-in: the sizes of the app's folders on the space page, cleaning,
 * and the auto-clean rules.
 */
@RunWith(RobolectricTestRunner::class)
class StorageTest {

    /**
     * Reaches SettingsActivity as a user would: the tab at index 4 (the one eachTabOpensItsScreen
     * expects to show MeFragment), then five seconds of looper time, then the settings button, and
     * finally AppRun.next builds the activity that was started.
     */
    private fun settings(): SettingsActivity {
        val main = AppRun.mainScreen()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        idle(5)
        main.findViewById<View>(R.id.settings_button).performClick()
        return AppRun.next(main, SettingsActivity::class.java).also { idle(2) }
    }

    /**
     * Creates dir if needed and writes a file of [bytes] zero bytes, then sets its modification
     * time, which the age-based cleaning in the auto-clean test compares; the default time is the
     * moment of the call.
     */
    private fun file(dir: File, name: String, bytes: Int, modified: Long = System.currentTimeMillis()): File {
        dir.mkdirs()
        return File(dir, name).apply { writeBytes(ByteArray(bytes)); setLastModified(modified) }
    }

    /**
     * Checks done up to seconds * 10 times, running due main-looper tasks and sleeping 100 ms
     * between checks, so waitFor(30) allows about 30 s of wall time; it returns true as soon as
     * done holds, and otherwise the result of one last check.
     */
    private fun waitFor(seconds: Int, done: () -> Boolean): Boolean {
        repeat(seconds * 10) {
            if (done()) return true
            idle()
            Thread.sleep(100)
        }
        return done()
    }

    /** The device's storage: 16 GB, half of it free (the host's part; Robolectric's StatFs knows no sizes). */
    @Before
    fun storage() {
        StandIn.start()
        // 4,000,000 blocks with 2,000,000 free and 2,000,000 available give the free half that the
        // space bar test adds up to.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 4_000_000, 2_000_000, 2_000_000)
    }

    @Test
    fun cleaningTheCacheEmptiesTheVideoFolderAndItsSizeShowsZero() {
        val settings = settings()
        // Videos played before this run left their cached files behind.
        val videos = File(VideoCacheFiles.getCacheDir2())
        // Two files of 300,000 and 200,000 bytes, named with the video cache's own URL hash, so
        // the space page has a nonzero size to count.
        file(videos, VideoCacheFiles.getUrlHash("https://files.service.example/files/a.mp4"), 300_000)
        file(videos, VideoCacheFiles.getUrlHash("https://files.service.example/files/b.mp4"), 200_000)

        val fragment = find(settings.supportFragmentManager, SettingsFragment::class.java)!!
        fragment.requireView().findViewById<View>(R.id.settings_spaceRow).performClick()
        val space = AppRun.next(settings, VsSpaceActivity::class.java)
        val size = space.findViewById<TextView>(R.id.img_value)
        val clear = space.findViewById<View>(R.id.space_btn)
        // The size is trusted only once the clear button is enabled and the text starts with a
        // digit and is not 0KB, so the test never cleans before the size was counted.
        assertTrue(size.text.toString(), waitFor(30) { clear.isEnabled && size.text.first().isDigit() && size.text != "0KB" })

        clear.performClick()
        assertTrue(size.text.toString(), waitFor(30) { size.text == "0KB" })
        // listFiles() is null when the folder itself is gone, so both an emptied folder and a
        // deleted one pass.
        assertTrue(videos.listFiles().isNullOrEmpty())
        assertFalse(clear.isEnabled)
    }

    @Test
    fun autoCleanKeepsTheVideoCacheUnderItsSizeLimitAndCleansMadeVideosByAge() {
        AppRun.mainScreen()
        val manager = VsAutoCleanManager.getInstance()
        // The stand-in's common config keeps the played videos' cache under 20 MB (cacheClearConfig).
        assertTrue(waitFor(30) { manager.getFileRules().getMaxSize() == 20_000_000L })

        val now = System.currentTimeMillis()
        val videos = File(VideoCacheFiles.getCacheDir2())
        // Three 8 MB files make 24 MB, over the 20 MB limit; removing only the oldest (changed 300
        // s ago) leaves 16 MB, so the files aged 200 s and 100 s must both survive.
        val oldest = file(videos, "v1", 8_000_000, now - 300_000)
        val older = file(videos, "v2", 8_000_000, now - 200_000)
        val newest = file(videos, "v3", 8_000_000, now - 100_000)
        manager.getContentVideo().putVideoInfos(0, emptyList())
        manager.getContentVideo().scheduleCleanCache()
        assertTrue(waitFor(60) { !oldest.exists() })
        assertTrue(older.exists() && newest.exists())

        val compose = File(CacheDirs.getComposeDir(VshowApplication.getInstance()))
        // made.mp4 was changed a minute before the cutoff set below and making.mp4 a minute after
        // it, so only the first is older than the cutoff and may be removed.
        val made = file(compose, "made.mp4", 1_000, now - 60_000)
        val making = file(compose, "making.mp4", 1_000, now + 60_000)
        manager.getDemoVideo().setCutoffTime(now)
        manager.getDemoVideo().scheduleResetClean()
        assertTrue(waitFor(60) { !made.exists() })
        assertTrue(making.exists())
    }

    @Test
    fun theSpaceBarShowsTheAppsAndTheOtherDataAsTheUsedHalfOfTheDevice() {
        val settings = settings()
        val fragment = find(settings.supportFragmentManager, SettingsFragment::class.java)!!
        fragment.requireView().findViewById<View>(R.id.settings_spaceRow).performClick()
        val space = AppRun.next(settings, VsSpaceActivity::class.java)
        // ViewModelProvider on the activity returns the activity's own CacheSpaceViewModel, so the
        // test reads the ratios the page itself computed.
        val ratios = ViewModelProvider(space)[CacheSpaceViewModel::class.java].spaceRatios
        assertTrue(waitFor(30) { ratios.value != null })
        // 8 GB of the 16 GB are free, so the app's share and the other data's share together fill half the bar.
        val (app, other) = ratios.value!!
        // With half of the device free, the two shares sum to 0.5 within 0.01; other above 0.4
        // leaves the app's share below about 0.1.
        assertEquals(0.5f, app + other, 0.01f)
        assertTrue(other > 0.4f)
    }
}
