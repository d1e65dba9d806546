package com.talriza.chat.start

import android.app.Activity
import android.app.Dialog
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.MediaStore
import android.view.View
import app.launch.PrivacyDialog
import app.launch.PrivacyExitDialog
import app.main.home.HomeTabFragment
import app.message.list.MessageListFragment
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.main.tab.IncentivesFragment
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.main.tab.MainTabFragment
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.me.person.me.MeFragment
import com.talriza.chat.start.AppRun.find
import com.talriza.chat.start.AppRun.idle
import com.talriza.chat.start.AppRun.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowDialog
import standin.StandIn
import com.tn.module.video.fragment.VideoListFragment
import ad.model.FeedItem
import video.feed2.VideoFeedAdapter
import java.io.File
import java.nio.file.Files

/**
 * The app's start as a user meets it: the Application named in the manifest, the launcher, its privacy dialog and
 * the main screen, against the server stand-in (stubs/server). The accepted run prints the Popular list's titles;
 * with -Dstart.picture=FILE it also saves a picture of the screen it reached.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest {

    @Before
    fun server() {
        StandIn.start()
    }

    private fun click(dialog: Dialog, id: Int) {
        // idle() with no time runs only tasks already due, enough for what the click posts without
        // moving the clock.
        dialog.findViewById<View>(id).performClick()
        idle()
    }

    @Test
    fun privacyAcceptedOpensTheMainScreenOnItsHomeTab() {
        val launch = launch()
        val privacy = ShadowDialog.getLatestDialog()
        assertTrue(privacy is PrivacyDialog)
        // Accepting stores 1 as the privacy choice and finishes the launcher after it asks for
        // MainTabActivity; the refusal test below reads -1 for the opposite case.
        click(privacy, R.id.tv_agree)
        assertEquals(1, LaunchSharePreferenceUtils.getAgreePrivacy())
        assertTrue(launch.isFinishing)
        val next = shadowOf(launch).nextStartedActivity
        assertEquals(MainTabActivity::class.java.name, next.component?.className)

        // The main screen is built from the very intent the launcher recorded, so any extras it
        // set reach MainTabActivity.
        val main = Robolectric.buildActivity(MainTabActivity::class.java, next).setup().get()
        idle(5)
        val host = find(main.supportFragmentManager, MainTabFragment::class.java)!!
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        assertEquals(0, host.getCurrentTab())
        // Tab fragments are added under the tags main_tab_N, N being the tab index; the tab test
        // relies on the same tags for indexes 1 to 4.
        assertTrue(host.childFragmentManager.findFragmentByTag("main_tab_0") is HomeTabFragment)
        println("Reached ${main.javaClass.simpleName}, tab ${tabs.getTabAt(host.getCurrentTab())?.text} of ${tabs.tabCount}")
        val popular = find(main.supportFragmentManager, VideoListFragment::class.java)!!.binding.pager.adapter as VideoFeedAdapter
        val end = System.currentTimeMillis() + 10_000
        while (popular.itemCount == 0 && System.currentTimeMillis() < end) {
            Thread.sleep(100)
            idle(1)
        }
        // Entries that are not FeedItem.VideoItem print as null, so the list keeps the feed's
        // positions.
        println("Popular list: " + popular.items.map { (it as? FeedItem.VideoItem)?.videoItem?.tips })
        // The picture is saved only when start.picture is set and not empty.
        System.getProperty("start.picture")?.takeIf { it.isNotEmpty() }?.let { save(main, File(it)) }
    }

    @Test
    fun privacyRefusedTwiceEndsTheLaunchWithoutTheMainScreen() {
        val launch = launch()
        // The first refusal opens PrivacyExitDialog instead of closing; only refusing there too
        // finishes the launcher, starts no activity and stores -1.
        click(ShadowDialog.getLatestDialog(), R.id.tv_refuse)
        val second = ShadowDialog.getLatestDialog()
        assertTrue(second is PrivacyExitDialog)
        click(second, R.id.tv_refuse)
        assertTrue(launch.isFinishing)
        assertNull(shadowOf(launch).nextStartedActivity)
        assertEquals(-1, LaunchSharePreferenceUtils.getAgreePrivacy())
    }

    @Test
    fun eachTabOpensItsScreen() {
        val main = AppRun.mainScreen()
        val host = find(main.supportFragmentManager, MainTabFragment::class.java)!!
        val tabs = main.findViewById<TabLayout>(R.id.main_tab_layout)
        val screens = listOf(IncentivesFragment::class.java, RecordVideoFragment::class.java,
            MessageListFragment::class.java, MeFragment::class.java)
        // Tab i + 1 is paired with screens[i], so the list must follow the tab bar from its second
        // tab on; after five seconds each screen must be resumed and have a view.
        for ((i, screen) in screens.withIndex()) {
            tabs.getTabAt(i + 1)!!.select()
            idle(5)
            assertEquals(i + 1, host.getCurrentTab())
            val shown = host.childFragmentManager.findFragmentByTag("main_tab_${i + 1}")
            assertTrue("tab ${i + 1}: $shown", screen.isInstance(shown) && shown!!.isResumed && shown.view != null)
        }
    }

    /** A picture saved while the app runs (a screenshot, say) becomes the latest media the camera tab's album button shows. */
    @Test
    fun aPictureSavedWhileTheAppRunsBecomesTheLatestMedia() {
        HostMediaStore.install()
        val folder = Files.createTempDirectory("pictures").toFile()
        fun picture(name: String) = File(folder, name).also { File("stubs/server/media/cover.png").copyTo(it); HostMediaStore.add(it, "image/png") }
        val first = picture("first.png")
        val main = AppRun.mainScreen()
        // Waits up to 30 s for the application's mediaInfo to point at file, failing with the
        // given label.
        fun latestIs(file: File) = AccountRun.waitFor("${file.name} as the latest media", 30) {
            VshowApplication.getInstance().mediaInfo?.filePath == file.path
        }
        latestIs(first)
        val second = picture("second.png")
        // Sends the change notice for the images URI after second.png is added, so anything
        // observing that URI learns of the new picture.
        main.contentResolver.notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null)
        latestIs(second)
    }

    private fun save(activity: Activity, file: File) {
        val root = activity.window.decorView
        // Bitmap.createBitmap rejects a width or height of 0, so this needs an activity whose
        // decor view has been laid out.
        val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
        root.draw(Canvas(bitmap))
        file.absoluteFile.parentFile?.mkdirs()
        // PNG is lossless, so the quality of 100 has no effect; use closes the stream even if
        // compress throws.
        file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
        println("Picture saved to ${file.absolutePath}")
    }
}
