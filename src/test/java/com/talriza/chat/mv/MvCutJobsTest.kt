package com.talriza.chat.mv

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.R
import com.talriza.chat.camera.mvcut.list.MvCutListActivity
import com.talriza.chat.camera.mvcut.list.MvCutListFragment
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.io.File

/** Issue 15: MV cut, from the app's start, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MvCutJobsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        StandIn.start()
        // the home feed behind the MV pages stays empty: these jobs do not look at it
        StandIn.store().table("videos").clear()
        HostMediaStore.install()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun theCutLinkOpensTheCutsPageWithItsTemplate() {
        val preview = openTheCut("70002")
        // the page stays open with the template the list passed, and shows its bottom panel
        val info = preview.intent.getSerializableExtra("key_mv_cut_info") as com.talriza.chat.data.bean.MvDetailInfo
        assertEquals("70002", info.mv_id)
        assertEquals(false, preview.isFinishing)
        until(10) { AppRun.find(preview.supportFragmentManager,
            com.talriza.chat.camera.mvcut.preview.MvCutBottomPreviewFragment::class.java)?.view }
        // the template's ui_zip is downloaded and unpacked: MVSources.json gives its slots
        val sources = com.talriza.chat.camera.mvcut.MvFileManager.getSourcesJsonFile(info)
        assertEquals(true, sources.exists())
        val source = com.google.gson.Gson().fromJson(sources.readText(), com.talriza.chat.camera.mvcut.model.MvCutSource::class.java)
        assertEquals(true, com.talriza.chat.camera.mvcut.MvCutSourceValidator.isValid(source))
    }

    // ---- the user's and the host's part ----

    /** A link to the MV cuts opened from outside: LaunchActivity, MainTabActivity, the cut list, then the cut's page. */
    private fun openTheCut(mvId: String): MvCutPreviewActivity {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = AppRun.launch(Intent(Intent.ACTION_VIEW, Uri.parse("lannetro://main?pageId=117")))
        val main = AppRun.next(launch, MainTabActivity::class.java)
        AppRun.idle(2)
        val list = start(until(10) { started(main, MvCutListActivity::class.java) }, MvCutListActivity::class.java)
        val cover = until(20) { AppRun.find(list.supportFragmentManager, MvCutListFragment::class.java)?.view
            ?.findViewById<RecyclerView>(R.id.recycler_view)
            ?.let { grid -> (0 until grid.childCount).firstNotNullOfOrNull { grid.getChildAt(it).findViewById<View>(R.id.iv_cover) } } }
        tap(cover)
        return start(until(10) { started(list, MvCutPreviewActivity::class.java) }, MvCutPreviewActivity::class.java)
    }

    private fun tap(view: View) {
        check(view.performClick())
        AppRun.idle(1)
    }

    private fun <T : Activity> start(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent).setup().get().also { AppRun.idle(2) }

    private fun started(from: Activity, type: Class<*>): Intent? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component?.className == type.name) return intent
        }
    }

    private fun <T> until(seconds: Int, value: () -> T?): T {
        repeat(seconds * 10) {
            value()?.let { return it }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
        return value() ?: error("not within $seconds s")
    }
}
