package com.talriza.chat.push

import android.app.DownloadManager
import android.content.Intent
import android.view.View
import androidx.fragment.app.FragmentActivity
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.ui.activity.LaunchActivity
import org.robolectric.Robolectric
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.start.AppRun
import com.transsion.updatesdk.UpdateVersionDialog
import com.transsion.updatesdk.VersionApi
import com.transsion.updatesdk.VersionManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn

/** The app update: the stand-in's upgrade config, the dialog its trigger shows, the download and its end. */
@RunWith(RobolectricTestRunner::class)
class UpdateJobTest {

    @Before
    fun standIn() = StandIn.start()

    /**
     * The launcher while it waits for its splash ad, and the automatic update check that RequestManager makes from it
     * (called here too, as RequestManager's two-minute guard may hold it back after an earlier test's start).
     */
    private fun splash(): LaunchActivity {
        answered = false
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = Robolectric.buildActivity(LaunchActivity::class.java, Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get()
        VersionApi.getUpdateConfig(false).subscribe({ answered = true }, { answered = true })
        return launch
    }

    /** Whether the app has had and handled the answer to the update check that [splash] made. */
    private var answered = false

    private fun shownDialog(on: FragmentActivity): UpdateVersionDialog? {
        repeat(600) {
            (on.supportFragmentManager.findFragmentByTag("update") as? UpdateVersionDialog)?.let { return it }
            AppRun.idle()
            Thread.sleep(100)
        }
        return null
    }

    @Test
    fun triggerThreeShowsTheDialogAndTheCompletedDownloadEndsIt() {
        StandIn.store().table("upgrades")[0].addProperty("target_version_code", 2)
        val dialog = shownDialog(splash()) ?: error("no update dialog")
        assertEquals("Version 1.1", dialog.dialog!!.findViewById<android.widget.TextView>(R.id.tv_new_version).text.toString())

        dialog.dialog!!.findViewById<View>(R.id.tv_update).performClick()
        assertTrue(VersionManager.downloading)
        val downloads = RuntimeEnvironment.getApplication().getSystemService(DownloadManager::class.java)
        val cursor = downloads.query(DownloadManager.Query())
        assertTrue(cursor.moveToFirst())
        val id = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_ID))
        assertTrue(cursor.getString(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_URI)).endsWith("update.apk"))

        RuntimeEnvironment.getApplication().sendBroadcast(
            Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id))
        AppRun.idle()
        assertFalse(VersionManager.downloading)
    }

    @Test
    fun aForcedUpdateShowsADescriptionWithAPercentSignAndCannotBeCancelled() {
        val upgrade = StandIn.store().table("upgrades")[0]
        upgrade.addProperty("target_version_code", 2)
        upgrade.addProperty("upgrade_type", 2)
        upgrade.addProperty("upgrade_desc", "Up to 50% faster")
        val dialog = shownDialog(splash()) ?: error("no update dialog")
        AppRun.idle()
        assertEquals("Up to 50% faster", dialog.dialog!!.findViewById<android.widget.TextView>(R.id.update_app_version_description).text.toString())
        assertFalse(dialog.isCancelable)
        // The test closes it, so that the next test's dialog is not held back by this one's guide.
        dialog.dismissAllowingStateLoss()
        AppRun.idle()
    }

    @Test
    fun anUpdateThatIsNotNewerShowsNoDialog() {
        val launch = splash()
        AccountRun.waitFor("the answer to the update check") { answered }
        AppRun.idle()
        assertNull(launch.supportFragmentManager.findFragmentByTag("update"))
        assertFalse(StandIn.received("lannetro/common/config/upgrade").isEmpty())
        assertNull(VersionManager.config)
    }
}
