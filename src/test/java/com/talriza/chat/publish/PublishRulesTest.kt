/*
 * Checks the rules the publish jobs rest on, below the UI. Posts start straight from
 * PublishManager.startUpload with a hand-built AfUploadVideoInfo. handOnUpload then runs the
 * queued FileTransportIntentService, and standing polls StandIn's store for the post's
 * client_video_unique_id. Other tests call RangeHelper directly, post EventBus upload events to
 * the main screen, set the connectivity value by hand, or save a photo draft and read it back from
 * UploadDraftManager. dropSecondBlock wraps HttpUtils' upload client so that sending the block at
 * byte 524288 fails a set number of times.
 */
package com.talriza.chat.publish

import android.content.Intent
import android.view.View
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.net.ConnectivitySnifferManager
import com.talriza.chat.camera.recorder.activity.mention.widget.MentionEditText
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.upload.photo.PhotoUploadActivity
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.FileTransportIntentService
import com.talriza.chat.data.SyncManager
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.eventbusmodel.EventBeanUploadVideo
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.data.PublishManager
import com.talriza.chat.accounts.AccountRun
import com.google.gson.JsonObject
import okhttp3.Interceptor
import okhttp3.Protocol
import okhttp3.Request
import okhttp3.Response
import net.RangeHelper
import okhttp3.OkHttpClient
import java.io.IOException
import java.util.concurrent.atomic.AtomicInteger
import de.greenrobot.event.EventBus
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import kotlin.random.Random

/** Rules the publish jobs rest on: a video goes up in blocks and a failed block is sent again, a failed upload resumes when the network returns, a caption's mention keeps its span. */
@RunWith(RobolectricTestRunner::class)
class PublishRulesTest {

    @Before
    fun startServer() {
        StandIn.start()
    }

    @Test
    fun aPostedVideoIsUploadedInBlocksAndStandsWithItsCaptionAndHashtag() {
        AppRun.mainScreen()
        // 1,200,000 bytes split into 524288-byte blocks gives 524288, 524288 and 151424 bytes,
        // that is three block requests; the cover adds a fourth.
        val bytes = Random(7).nextBytes(1_200_000)
        // the save's sign covers the caption's UTF-8 bytes: a wrong one is refused and nothing stands
        val posted = post(bytes)
        assertEquals("three blocks of the video and one of the cover", 4, StandIn.received("vshow/file/upload").size)
        assertNotNull("the post stands at the server", posted)
        // The caption mixes accented, symbol and CJK characters, so it has multi-byte UTF-8 and a
        // sign computed over characters rather than bytes would not match.
        assertEquals("Évening run ☕ 夕方", posted!!.get("title").asString)
        assertEquals("10001", posted.get("user_id").asString)
        assertEquals("sunset", posted.getAsJsonArray("activity_list")[0].asJsonObject.get("activity_title").asString)
        val uploaded = File("target/standin/uploads", posted.get("video_url").asString.substringAfterLast('/'))
        // A byte-for-byte match shows the blocks were joined in order, with no gap and no
        // duplicate.
        assertTrue("the whole video reached the server", uploaded.readBytes().contentEquals(bytes))
    }

    @Test
    fun theServersRangesOnA201CountTheBytesItHolds() {
        AppRun.mainScreen()
        // Builds a bare 201 response that has a range header only when one is given, and asks
        // RangeHelper how many bytes it counts.
        fun held(range: String?) = RangeHelper.countUploadedBytes(Response.Builder().code(201).message("")
            .request(Request.Builder().url("https://upload.service.example/vshow/file/upload").build()).protocol(Protocol.HTTP_1_1)
            .apply { range?.let { header("range", it) } }.build())
        // The span 0-524288 counts as 524288 bytes, so its end offset is not counted.
        assertEquals(524288L, held("0-524288/1200000"))
        // The second span gives 1200000 − 1048576 = 151424, so the total is 675712 bytes and the
        // gap between the spans is not counted.
        assertEquals("two spans held apart", 524288L + 151424L, held("0-524288/1200000,1048576-1200000/1200000"))
        assertEquals("no range: nothing held", 0L, held(null))
    }

    @Test
    fun aBlockWhoseSendingFailsIsSentAgainAndTheFileArrivesWhole() {
        AppRun.mainScreen()
        // With times 1, the first send of the second block fails and the second send passes, hence
        // the count of 2 asserted below.
        val secondBlockSends = dropSecondBlock(1)
        val bytes = Random(9).nextBytes(1_200_000)
        val posted = post(bytes)
        assertEquals("the second block was sent again", 2, secondBlockSends.get())
        assertNotNull("the post stands at the server", posted)
        val uploaded = File("target/standin/uploads", posted!!.get("video_url").asString.substringAfterLast('/'))
        assertTrue("the whole video reached the server", uploaded.readBytes().contentEquals(bytes))
    }

    /** The host's network drops the connection the first [times] times the second block is sent; counts its sendings. */
    private fun dropSecondBlock(times: Int): AtomicInteger {
        val sends = AtomicInteger()
        val field = HttpUtils::class.java.getDeclaredField("mUploadClient").apply { isAccessible = true }
        val client = field.get(HttpUtils.getInstance()) as OkHttpClient
        field.set(HttpUtils.getInstance(), client.newBuilder().apply {
            // Inserted at index 0, so a dropped request never reaches the client's other
            // interceptors or StandIn.
            interceptors().add(0, Interceptor { chain ->
                val second = chain.request().header("X-Content-Range")?.startsWith("bytes 524288-") == true
                // getAndIncrement counts every send, failed ones included. Sends numbered below
                // times throw, and later ones go through.
                if (second && sends.getAndIncrement() < times) throw IOException("connection reset")
                chain.proceed(chain.request())
            })
        }.build())
        return sends
    }

    /**
     * Returns null when the post has not appeared within standing's 90 s.
     */
    private fun post(bytes: ByteArray): JsonObject? = standing(startPost(bytes))

    /** Starts the upload service for [bytes] as a video with a caption and a hashtag, as Android runs it. */
    private fun startPost(bytes: ByteArray): AfUploadVideoInfo {
        // Set before startUpload, so the upload is made as user 10001, which the tests assert as
        // the post's user_id.
        AppPreferences.getInstance().apply { setLoginType(0); setToken("tok10001"); setUserId("10001") }
        val app = RuntimeEnvironment.getApplication()
        // The same cache paths are overwritten on each call, so each post reads only its own
        // bytes.
        val video = File(app.cacheDir, "post.mp4").apply { writeBytes(bytes) }
        val cover = File(app.cacheDir, "post.png").apply { writeBytes(File("stubs/server/media/cover.png").readBytes()) }
        val info = AfUploadVideoInfo().apply {
            videoFile = video.path
            isDefaultCover = false
            setPicFile(cover.path)
            title = "Évening run ☕ 夕方"
            hashTags = listOf(HashTagInfo("sunset"))
            width = 180; height = 320; time = 3000
            setUploadId()
            buildUploadInfo()
        }
        PublishManager.getInstance().startUpload(app, info, false)
        handOnUpload()
        return info
    }

    /** Android's part: runs the upload service the app starts next (60 s at most). */
    private fun handOnUpload() {
        var intent: Intent? = null
        AccountRun.waitFor("the upload service to start") {
            // generateSequence drains the queued service starts until it finds the upload service;
            // other starts it passes are dropped.
            intent = generateSequence { shadowOf(RuntimeEnvironment.getApplication()).nextStartedService }
                .firstOrNull { it.component?.className == FileTransportIntentService::class.java.name }
            intent != null
        }
        // Runs the service as Android would on a first start: onCreate, then onStartCommand with
        // flags 0 and startId 1.
        Robolectric.buildService(FileTransportIntentService::class.java, intent).create().startCommand(0, 1)
    }

    /** The post of [info] at the stand-in, waiting 90 s at most. */
    private fun standing(info: AfUploadVideoInfo): JsonObject? {
        val deadline = System.currentTimeMillis() + 90_000
        // Looks the post up by client_video_unique_id, which the app fills from uploadId, so the
        // match does not depend on the caption.
        var posted = StandIn.store().find("videos", "client_video_unique_id", info.uploadId)
        while (posted == null && System.currentTimeMillis() < deadline) {
            // Each round runs the main looper for a second, letting the app take the server's
            // answers.
            AppRun.idle(1)
            posted = StandIn.store().find("videos", "client_video_unique_id", info.uploadId)
        }
        return posted
    }

    @Test
    fun aFailedUploadResumesWhenTheNetworkReturns() {
        AppRun.mainScreen()
        VshowApplication.isDaemon = false
        // The instance is obtained before the connectivity value changes below.
        SyncManager.getInstance()
        AppRun.idle()
        val app = RuntimeEnvironment.getApplication()
        val info = AfUploadVideoInfo().apply {
            videoFile = File(app.cacheDir, "dropped.mp4").apply { writeBytes(ByteArray(16)) }.path
            setUploadId()
            // Marked as failed and given a timestamp, so the draft list holds a failed upload, the
            // kind the network's return should start again.
            setFailed()
            setUploadTimestamp()
        }
        UploadDraftManager.addAll(listOf(info))
        // The network drops while the upload runs, then comes back.
        UploadDraftManager.setPaused(true)
        // Setting the value to true stands for the network coming back. The idle lets observers on
        // the main thread react and queue the service.
        ConnectivitySnifferManager.connectiveLiveData.value = true
        AppRun.idle()

        val started = generateSequence { shadowOf(app).nextStartedService }
            .firstOrNull { it.component?.className == FileTransportIntentService::class.java.name }
        assertNotNull("the failed upload is started again", started)
        // The resumed intent carries the same upload, identified by its uploadId.
        val resumed = started!!.getSerializableExtra("com.talriza.chat.ui.extra.video.info") as AfUploadVideoInfo
        assertEquals(info.uploadId, resumed.uploadId)
    }

    @Test
    fun theMainScreenShowsTheUploadProgressUntilItIsDone() {
        val main = AppRun.mainScreen()
        val info = AfUploadVideoInfo().apply { setUploadId() }
        EventBus.getDefault().post(EventBeanUploadVideo(info, EventBeanUploadVideo.UPLOAD_PROGRESS).apply { progress = 40 })
        AppRun.idle(1)
        assertEquals(View.VISIBLE, main.findViewById<View>(R.id.base_upload_video_tip).visibility)
        // The progress event's value is written onto the same info object the event carries.
        assertEquals(40, info.postProgress)
        EventBus.getDefault().post(EventBeanUploadVideo(info, EventBeanUploadVideo.UPLOAD_SUCCESS))
        AppRun.idle(1)
        // The success event hides the tip again.
        assertEquals(View.GONE, main.findViewById<View>(R.id.base_upload_video_tip).visibility)
    }

    @Test
    fun aMentionInThePhotoCaptionKeepsItsStartAndLength() {
        AppRun.mainScreen()
        AppPreferences.getInstance().apply { setLoginType(0); setToken("tok10001"); setUserId("10001") }
        CacheManager.getInstance().userInfo = AfUserInfo().apply { id = "10001"; name = "Mara Lind" }
        val app = RuntimeEnvironment.getApplication()
        val info = AfUploadPhotoInfo().apply { mediaList = listOf(MediaInfo().apply { setFilePath(File(app.cacheDir, "a.png").path) }) }
        val page = Robolectric.buildActivity(PhotoUploadActivity::class.java,
            Intent(app, PhotoUploadActivity::class.java).putExtra("upload_video_param", info)).setup().get()
        val caption = page.findViewById<MentionEditText>(R.id.et_publish_content)
        caption.setText("Look ")
        // "Look " is five characters, so the cursor at 5 puts the mention right after it.
        caption.setSelection(5)
        page.findViewById<View>(R.id.rl_mention_layout).performClick()
        val asked = shadowOf(page).nextStartedActivityForResult
        val friend = AfUserInfo().apply { id = "10002"; name = "Ola" }
        // Hands back the mention page's answer as the page expects it: result code 10101 and the
        // chosen user under "mention_user_info".
        shadowOf(page).receiveResult(asked.intent, 10101, Intent().putExtra("mention_user_info", friend))
        // Saving a draft rather than posting keeps the check local: the mention span is read from
        // the stored draft, not from a server.
        page.findViewById<View>(R.id.tv_publish_save_draft).performClick()
        AppRun.idle()

        val draft = UploadDraftManager.getAll().values.filterIsInstance<AfUploadPhotoInfo>().single()
        val mention = draft.mention_list.single()
        assertEquals("Look @Ola ", draft.title)
        assertEquals(5, mention.start)
        // len 4 is "@" plus the three-character name. The space after it is in the title but not
        // in the span.
        assertEquals(4, mention.len)
        assertEquals("10002", mention.userId)
    }
}
