package com.talriza.chat.publish

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.data.FileTransportIntentService
import com.talriza.chat.data.PublishManager
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.me.person.draft.VideoUploadActivity
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.utils.AppPreferences
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import java.io.File
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import kotlin.random.Random

/** A failed upload stands in the drafts, a retry there finishes it and delete removes it. Its own class: one app start in its JVM, so the drafts hold only its uploads. */
@RunWith(RobolectricTestRunner::class)
class PublishDraftRetryTest {

    /** The second block's sendings since the last upload began. */
    private val sends = AtomicInteger()

    @Before
    fun startServer() {
        StandIn.start()
    }

    @Test
    fun aFailedUploadStandsInTheDraftsWhereATapFinishesItAndDeleteRemovesAnother() {
        val main = AppRun.mainScreen()
        AppPreferences.getInstance().apply { setLoginType(0); setToken("tok10001"); setUserId("10001") }
        // the host's network drops each upload's second block twice: on its first sending and on its retry
        val field = HttpUtils::class.java.getDeclaredField("mUploadClient").apply { isAccessible = true }
        field.set(HttpUtils.getInstance(), (field.get(HttpUtils.getInstance()) as OkHttpClient).newBuilder().apply {
            interceptors().add(0, Interceptor { chain ->
                val second = chain.request().header("X-Content-Range")?.startsWith("bytes 524288-") == true
                if (second && sends.getAndIncrement() < 2) throw IOException("connection reset")
                chain.proceed(chain.request())
            })
        }.build())
        // two uploads fail: one is deleted on the drafts page, the other retried there
        val deleted = failedUpload("Deleted from the drafts", 3)
        val info = failedUpload("Retried from the drafts", 5)

        // the main screen's tip opens the drafts, which list the failed uploads by their captions
        // (the upload's state changes before the screen hears of it: wait until the tip, which the failure shows, takes the tap)
        val tip = main.findViewById<View>(R.id.base_upload_video_tip)
        AccountRun.waitFor("the main screen's tip") { tip.isShown && tip.hasOnClickListeners() }
        tip.performClick()
        val drafts = AppRun.next(main, VideoUploadActivity::class.java)
        val rows = drafts.findViewById<RecyclerView>(R.id.recycler_view)
        fun row(caption: String): View? = (0 until (rows.adapter?.itemCount ?: 0)).firstNotNullOfOrNull { i ->
            rows.scrollToPosition(i)
            AppRun.idle()
            (0 until rows.childCount).map { rows.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.upload_item_desp)?.text?.toString() == caption }
        }
        AccountRun.waitFor("the failed uploads' rows") { row(info.title) != null && row(deleted.title) != null }
        // delete: the row's more button, then "yes"
        row(deleted.title)!!.findViewById<View>(R.id.upload_more_btn).performClick()
        AppRun.idle(1)
        val ask = drafts.supportFragmentManager.findFragmentByTag("delete_dialog") as DialogFragment
        tapText(ask.requireView(), drafts.getString(R.string.yes))
        AccountRun.waitFor("the deleted row to go") { row(deleted.title) == null }
        assertTrue("the drafts no longer hold it", UploadDraftManager.getAll().values.none { it?.uploadId == deleted.uploadId })
        // retry: a tap on the failed upload's row uploads it again
        row(info.title)!!.findViewById<View>(R.id.upload_item_layout).performClick()
        handOnUploads(120) { StandIn.store().find("videos", "client_video_unique_id", info.uploadId) != null }
        assertNotNull(StandIn.store().find("videos", "title", "Retried from the drafts"))
        assertNull(StandIn.store().find("videos", "title", "Deleted from the drafts"))
    }

    /** Posts a video of random bytes ([seed]) with [caption]; its upload fails, as its second block is dropped twice. */
    private fun failedUpload(caption: String, seed: Int): AfUploadVideoInfo {
        sends.set(0)
        val app = RuntimeEnvironment.getApplication()
        val info = AfUploadVideoInfo().apply {
            videoFile = File(app.cacheDir, "$seed.mp4").apply { writeBytes(Random(seed).nextBytes(1_200_000)) }.path
            isDefaultCover = false
            setPicFile(File(app.cacheDir, "$seed.png").apply { writeBytes(File("stubs/server/media/cover.png").readBytes()) }.path)
            title = caption
            hashTags = listOf(HashTagInfo("sunset"))
            width = 180; height = 320; time = 3000
            setUploadId()
            buildUploadInfo()
        }
        PublishManager.getInstance().startUpload(app, info, false)
        handOnUploads(120) { UploadDraftManager.getAll().values.any { it?.uploadId == info.uploadId && it.isUploadFailed } }
        assertNull(StandIn.store().find("videos", "client_video_unique_id", info.uploadId))
        return info
    }

    /** The user's tap on the view under [root] that reads [text]. */
    private fun tapText(root: View, text: String) {
        if (root is TextView && root.text.toString() == text) root.performClick()
        if (root is ViewGroup) for (i in 0 until root.childCount) tapText(root.getChildAt(i), text)
        AppRun.idle(1)
    }

    /** Android's part: runs each upload service the app starts, until [done] (waits [seconds] at most). */
    private fun handOnUploads(seconds: Int, done: () -> Boolean) {
        val app = RuntimeEnvironment.getApplication()
        AccountRun.waitFor("the upload", seconds) {
            generateSequence { shadowOf(app).nextStartedService }
                .filter { it.component?.className == FileTransportIntentService::class.java.name }
                .forEach { Robolectric.buildService(FileTransportIntentService::class.java, it).create().startCommand(0, 1) }
            done()
        }
    }
}
