/*
 * Drives publishing end to end under Robolectric, the way a user reaches it from the main screen.
 * Each test signs in and fills the host media store with clips or pictures made by ffmpeg. It then
 * taps through the gallery, editor and publish pages and waits until StandIn's store holds the
 * post. The helpers play Android's part: until runs the main looper and polls, started pulls
 * queued activity intents, and handOnServices runs each FileTransportIntentService the app queues.
 * Two tests swap HttpUtils' upload client for a copy whose interceptor answers or drops one block,
 * to see the job carry on.
 */
package com.talriza.chat.publish

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.content.Intent
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import imageselect2.ImageSelectFragment
import app.person.myvideo.PersonMyVideoFragment
import app.video.list.VideoListAdapter
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import com.talriza.chat.camera.recorder.activity.mention.MentionActivity
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity
import com.talriza.chat.camera.recorder.activity.publish.PublishTopicActivity
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.camera.upload.VideoPhotoActivity
import com.talriza.chat.camera.upload.photo.PhotoMMKV
import com.talriza.chat.camera.upload.photo.PhotoPreViewActivity
import com.talriza.chat.camera.upload.photo.PhotoUploadActivity
import com.talriza.chat.data.FileTransportIntentService
import com.talriza.chat.data.PublishManager
import com.talriza.chat.data.bean.HashTagInfo
import com.talriza.chat.net.HttpUtils
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Protocol
import okhttp3.Response
import okhttp3.ResponseBody.Companion.toResponseBody
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.random.Random
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.me.person.draft.VideoUploadActivity
import com.talriza.chat.me.setting.settings.SettingsActivity
import com.talriza.chat.me.setting.settings.SettingsFragment
import com.talriza.chat.me.setting.settings.cache.ui.VsSpaceActivity
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import com.talriza.chat.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import ui.publish.PublishAuthDialogFragment
import java.io.File
import java.io.IOException
import java.time.Duration

/** Publishing: a post from the editor, drafts, the publish page's close button, a photo post, and uploads the server
 *  asks to start again or that fail once; each from the app's start as a user reaches it, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class PublishJobsTest {
    /**
     * A fresh directory for each test's generated clips, pictures and upload files; JUnit deletes
     * it after the test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    /**
     * The order matters: StandIn must answer before any page asks the server, and HostMediaStore
     * must be installed before a test adds media to it.
     */
    @Before
    fun setUp() {
        StandIn.start()
        HostMediaStore.install()
        // Grants both the per-type media permissions and READ_EXTERNAL_STORAGE, so the gallery can
        // read the media without a permission prompt whichever one the app checks.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun aVideoPostedFromTheEditorWithAHashtagStandsAtTheServerAndInTheAuthorsList() {
        // Must come before mainScreen, so the main screen starts as user 10001, whose id the post
        // is checked against.
        signedIn()
        // A 4 s clip registered as video/mp4; it is the only media, so it becomes the gallery's
        // first item.
        HostMediaStore.add(video("walk.mp4", 4), "video/mp4")
        val main = AppRun.mainScreen()
        val editor = editorWithTheGalleryVideo(main)
        tap(editor.findViewById(R.id.next_button_2))
        val publish = AppRun.next(editor, PublishActivity::class.java)
        AppRun.idle(2)
        val title = publish.findViewById<EditText>(R.id.title_input)
        title.setText("Evening walk ")
        // The mention is inserted at the cursor, so with the cursor after "Evening walk " (13
        // characters) the mention starts at index 13.
        title.setSelection(title.length())
        // the mention button opens the mention page, which lists whom the user follows; a tap on one mentions them
        tap(publish.findViewById(R.id.mention_entry))
        // Robolectric records the start but does not run the mention page, so the test builds that
        // page from the recorded intent and hands its result back further down.
        val asked = shadowOf(publish).nextStartedActivityForResult
        val mentions = Robolectric.buildActivity(MentionActivity::class.java, asked.intent).setup().get()
        val friends = mentions.findViewById<RecyclerView>(R.id.recy_follow_list)
        // The follow list fills from the server off the main thread, so the rows are polled for up
        // to 60 s among the RecyclerView's laid-out children.
        tap(until(60) {
            (0 until friends.childCount).map { friends.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.tv_user_name)?.text?.toString() == "Theo Brandt" }
        })
        // Delivers the mention page's result code and intent to the publish page, which then puts
        // the mention into the title.
        shadowOf(publish).receiveResult(asked.intent, shadowOf(mentions).resultCode, shadowOf(mentions).resultIntent)
        // who may watch: the second choice, the author alone
        tap(publish.findViewById(R.id.rights_item))
        // The cast fails the test if no PublishAuthDialogFragment is shown under this tag.
        val rights = publish.supportFragmentManager.findFragmentByTag("PublishAuthDialog") as PublishAuthDialogFragment
        // The second choice is checked below as visibility 1.
        tap(rights.requireView().findViewById(R.id.auth_type_two_button))
        // the hashtag page lists the server's hashtags; a tap on one adds it to the post
        tap(publish.findViewById(R.id.topic_entry))
        val topics = AppRun.next(publish, PublishTopicActivity::class.java)
        val list = topics.findViewById<RecyclerView>(R.id.record_list)
        // The hashtag list also loads from the server; the tapped tag is the one whose id 30001 is
        // checked below.
        val tag = until(60) {
            (0 until list.childCount).map { list.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.title)?.text?.toString() == "RooftopDance" }
        }
        tap(tag)
        // The publish button starts composing and the upload. handOnServices runs the queued
        // upload services until the caption stands at the server and composing has ended.
        tap(publish.findViewById(R.id.publish_activity_view))
        // The expected title: the typed text, then "@" and the followed user's name, then the
        // space the mention adds after it.
        val caption = "Evening walk @Theo Brandt "
        handOnServices(120) { StandIn.store().find("videos", "title", caption) != null }

        val posted = StandIn.store().find("videos", "title", caption)!!
        assertEquals("10001", posted.get("user_id").asString)
        assertEquals("30001", posted.getAsJsonArray("hashtag_ids")[0].asString)
        val mention = posted.getAsJsonArray("mention_list").single().asJsonObject
        // start 13 is the length of "Evening walk ". len 12 is "@" plus the 11-character name, so
        // the trailing space is not part of the span.
        assertEquals(listOf("10002", "Theo Brandt", 13, 12), listOf(mention.get("user_id").asString,
            mention.get("user_name").asString, mention.get("start").asInt, mention.get("len").asInt))
        assertEquals(1, posted.get("visibility").asInt)
        // The last path segment of video_url names the file StandIn wrote. takeIf turns a missing
        // or empty file into null, so assertNotNull fails on either.
        assertNotNull(File("target/standin/uploads", posted.get("video_url").asString.substringAfterLast('/')).takeIf { it.length() > 0 })
        // the main screen the post returned to showed the upload's progress, then the post-upload share
        assertNotNull(main.findViewById<View>(R.id.base_upload_video_tip))
        val notices = shadowOf(main.getSystemService(NotificationManager::class.java))
        // The notification is polled rather than checked at once, because the upload path posts it
        // asynchronously.
        until(60) { notices.allNotifications.takeIf { it.isNotEmpty() } }
        // the author's list holds it with its caption
        val me = AccountRun.meTab(main)
        val mine = until(60) { AppRun.find(me.childFragmentManager, PersonMyVideoFragment::class.java) }
        // Reads the private field videoAdapter by reflection; renaming that field breaks this
        // test.
        val adapter = PersonMyVideoFragment::class.java.getDeclaredField("videoAdapter").apply { isAccessible = true }
        // Passes only when a row whose tips equal the caption has loaded from the server.
        until(60) { (adapter.get(mine) as VideoListAdapter).videos.firstOrNull { it.tips == caption } }
    }

    @Test
    fun aSavedDraftIsListedAndPostingItFromTheListUploadsIt() {
        signedIn()
        HostMediaStore.add(video("later.mp4", 3), "video/mp4")
        val main = AppRun.mainScreen()
        val editor = editorWithTheGalleryVideo(main)
        tap(editor.findViewById(R.id.next_button_2))
        val publish = AppRun.next(editor, PublishActivity::class.java)
        AppRun.idle(2)
        publish.findViewById<EditText>(R.id.title_input).setText("Saved for later")
        // The second publish button saves a draft rather than posting; the save_success toast
        // confirms it.
        tap(publish.findViewById(R.id.publish_activity_view_2))
        assertTrue(ShadowToast.showedToast(publish.getString(R.string.save_success)))
        // the storage page's drafts row opens the drafts, which list it
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(4)!!.select()
        AppRun.idle(5)
        tap(main.findViewById(R.id.settings_button))
        val settings = AppRun.next(main, SettingsActivity::class.java).also { AppRun.idle(2) }
        tap(AppRun.find(settings.supportFragmentManager, SettingsFragment::class.java)!!.requireView().findViewById(R.id.settings_spaceRow))
        val space = AppRun.next(settings, VsSpaceActivity::class.java)
        // The drafts row is tapped only once it is shown, that is, once it and all its ancestors
        // are visible.
        tap(until(60) { space.findViewById<View>(R.id.upload_draft_layout)?.takeIf { it.isShown } })
        val drafts = AppRun.next(space, VideoUploadActivity::class.java)
        val rows = drafts.findViewById<RecyclerView>(R.id.recycler_view)
        val row = until(60) {
            (0 until rows.childCount).map { rows.getChildAt(it) }
                .firstOrNull { it.findViewById<TextView>(R.id.upload_item_desp)?.text?.toString() == "Saved for later" }
        }
        // a tap on it composes it again and posts it
        tap(row.findViewById(R.id.upload_item_layout))
        // Posting from the drafts list goes through the same upload services, so the same wait
        // applies here.
        handOnServices(120) { StandIn.store().find("videos", "title", "Saved for later") != null }
        assertEquals("10001", StandIn.store().find("videos", "title", "Saved for later")!!.get("user_id").asString)
    }

    @Test
    fun thePublishPagesCloseButtonGoesBackToTheEditor() {
        signedIn()
        HostMediaStore.add(video("undecided.mp4", 3), "video/mp4")
        val editor = editorWithTheGalleryVideo(AppRun.mainScreen())
        tap(editor.findViewById(R.id.next_button_2))
        val publish = AppRun.next(editor, PublishActivity::class.java)
        AppRun.idle(2)
        tap(publish.findViewById(R.id.close_button_2))
        // The close button finishes only the publish page; the editor under it stays, which is the
        // way back.
        assertTrue(publish.isFinishing)
        assertFalse(editor.isFinishing)
    }

    @Test
    fun aPhotoPostOfThreePicturesStandsAtTheServerWithThreePictures() {
        signedIn()
        // Three solid-colour PNGs; the names are only used to tell the files apart.
        for ((name, colour) in listOf("red" to "red", "green" to "green", "blue" to "blue")) {
            HostMediaStore.add(picture("$name.png", colour), "image/png")
        }
        val main = AppRun.mainScreen()
        val gallery = theGallery(main)
        // the gallery's second page lists the pictures
        gallery.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        val grid = until(60) {
            // picturePage searches the nested fragments. The wait lasts until the grid holds all
            // three thumbnails, because it fills asynchronously.
            picturePage(gallery.supportFragmentManager)?.view?.findViewById<RecyclerView>(R.id.rv_list)?.takeIf { it.childCount >= 3 }
        }
        val next = gallery.findViewById<TextView>(R.id.next_btn)
        for (count in 1..3) {
            tap(grid.getChildAt(count - 1).findViewById(R.id.thumbnail))
            // Waiting for the "next" label to show the new count makes sure each selection has
            // registered before the next tap.
            until(60) { next.takeIf { it.text == gallery.getString(R.string.btn_next_step, count) } }
        }
        tap(next)
        // This user has seen the preview's gesture hint its five times (endless, it would keep the host's clock running).
        PhotoMMKV.mmkv.putInt("k_lps_count", 5)
        // Built from the recorded intent, as Robolectric does not start the activity itself.
        val preview = Robolectric.buildActivity(PhotoPreViewActivity::class.java,
            until(60) { started(gallery, PhotoPreViewActivity::class.java) }).setup().get()
        AppRun.idle(1)
        tap(preview.findViewById(R.id.tv_next))
        val upload = AppRun.next(preview, PhotoUploadActivity::class.java)
        AppRun.idle(2)
        upload.findViewById<EditText>(R.id.et_publish_content).setText("Three colours")
        tap(upload.findViewById(R.id.tv_publish_post))
        AppRun.idle(3)
        handOnServices(120) { StandIn.store().find("videos", "title", "Three colours") != null }

        val posted = StandIn.store().find("videos", "title", "Three colours")!!
        assertEquals("10001", posted.get("user_id").asString)
        // The post is checked as a photo post: video_type 1, with one album entry for each
        // selected picture.
        assertEquals(1, posted.get("video_type").asInt)
        assertEquals(3, posted.getAsJsonArray("picture_album").size())
    }

    @Test
    fun anUploadTheServerAsksToStartAgainIsPostedAndItsUserStaysSignedIn() {
        signedIn()
        AppRun.mainScreen()
        // the server answers the video's first block with 220010: the upload is to start again from its first byte
        val answered = AtomicBoolean()
        // Replaces HttpUtils' private mUploadClient with a copy of itself. The added interceptor
        // sits at index 0, so it sees each request before the client's other interceptors do.
        val field = HttpUtils::class.java.getDeclaredField("mUploadClient").apply { isAccessible = true }
        field.set(HttpUtils.getInstance(), (field.get(HttpUtils.getInstance()) as OkHttpClient).newBuilder().apply {
            interceptors().add(0, Interceptor { chain ->
                if (chain.request().header("X-Content-Range") == null || !answered.compareAndSet(false, true)) chain.proceed(chain.request())
                else Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body("""{"code":220010,"msg":"Upload again"}""".toResponseBody("application/json".toMediaType())).build()
            })
        }.build())
        val info = AfUploadVideoInfo().apply {
            // A seeded 300,000-byte random video, below the 524288-byte block size, so it goes up
            // in one block.
            videoFile = File(folder.root, "again.mp4").apply { writeBytes(Random(7).nextBytes(300_000)) }.path
            isDefaultCover = false
            setPicFile(File(folder.root, "again.png").apply { writeBytes(File("stubs/server/media/cover.png").readBytes()) }.path)
            title = "Sent again"
            hashTags = listOf(HashTagInfo("sunset"))
            width = 180; height = 320; time = 3000
            setUploadId()
            buildUploadInfo()
        }
        // Skips the UI: the upload starts straight from the hand-built info, and handOnServices
        // then runs the service it queues.
        PublishManager.getInstance().startUpload(RuntimeEnvironment.getApplication(), info, false)
        handOnServices(120) { StandIn.store().find("videos", "title", "Sent again") != null }
        // answered shows the canned answer was really used, so the post did go through a restart.
        assertTrue(answered.get())
        // The user stays signed in, so the 220010 answer did not end the session.
        assertTrue(AppPreferences.getInstance().isLoggedIn)
    }

    @Test
    fun aPostWhoseCoversSecondBlockFailsOnceIsPosted() {
        signedIn()
        AppRun.mainScreen()
        // the host's network drops the cover's second block once (the video is one block, the cover two)
        val dropped = AtomicBoolean()
        val field = HttpUtils::class.java.getDeclaredField("mUploadClient").apply { isAccessible = true }
        field.set(HttpUtils.getInstance(), (field.get(HttpUtils.getInstance()) as OkHttpClient).newBuilder().apply {
            interceptors().add(0, Interceptor { chain ->
                val second = chain.request().header("X-Content-Range")?.startsWith("bytes 524288-") == true
                // Throws once, to look like a dropped connection; the flag then lets every retry
                // through.
                if (second && dropped.compareAndSet(false, true)) throw IOException("connection reset")
                chain.proceed(chain.request())
            })
        }.build())
        val info = AfUploadVideoInfo().apply {
            videoFile = File(folder.root, "small.mp4").apply { writeBytes(Random(8).nextBytes(300_000)) }.path
            isDefaultCover = false
            setPicFile(File(folder.root, "large.png").apply {
                // The PNG plus 700,000 random bytes is more than 524288 bytes, so the cover goes
                // up in two blocks.
                writeBytes(File("stubs/server/media/cover.png").readBytes() + Random(9).nextBytes(700_000)) }.path)
            title = "Cover sent twice"
            hashTags = listOf(HashTagInfo("sunset"))
            width = 180; height = 320; time = 3000
            setUploadId()
            buildUploadInfo()
        }
        PublishManager.getInstance().startUpload(RuntimeEnvironment.getApplication(), info, false)
        handOnServices(120) { StandIn.store().find("videos", "title", "Cover sent twice") != null }
        // Checks the drop really happened, so the post standing proves the retry worked.
        assertTrue(dropped.get())
    }

    // ---- the host's and the user's part ----

    /** The camera tab's album button, the gallery's first video, its "next": the editor with that video. */
    private fun editorWithTheGalleryVideo(main: MainTabActivity): EditorActivity {
        val gallery = theGallery(main)
        // The gallery's list fills asynchronously, so the wait lasts until at least one thumbnail
        // exists.
        val grid = until(60) { gallery.findViewById<RecyclerView>(R.id.rv_list)?.takeIf { it.childCount >= 1 } }
        tap(grid.getChildAt(0).findViewById(R.id.thumbnail))
        val next = gallery.findViewById<TextView>(R.id.next_btn)
        until(60) { next.takeIf { it.text == gallery.getString(R.string.btn_next_step, 1) } }
        tap(next)
        // The editor is started for a result or plainly; started drains the recorded intents until
        // it finds the editor's.
        val intent = until(60) { started(gallery, EditorActivity::class.java) }
        val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get().also { AppRun.idle(2) }
        // the editor writes its project file on its own thread; the publish page its "next" opens reads it at once
        val project = EditorActivity::class.java.getDeclaredField("projectJsonPath").apply { isAccessible = true }
        // Polls for up to 60 s until the path is set and the file is non-empty.
        until(60) { (project.get(editor) as String?)?.let { File(it) }?.takeIf { it.length() > 0 } }
        return editor
    }

    /** The gallery's page of pictures. */
    private fun picturePage(fm: FragmentManager): ImageSelectFragment<*>? {
        // A depth-first search through each fragment and its child fragments. It returns the first
        // image page whose sortmode argument is 1, or null when there is none.
        for (f in fm.fragments) {
            if (f is ImageSelectFragment<*> && f.arguments?.getInt("sortmode") == 1) return f
            picturePage(f.childFragmentManager)?.let { return it }
        }
        return null
    }

    /** What an earlier email login of the seeded user left in the app's preferences. */
    private fun signedIn() {
        AccountRun.signedIn("10001", "tok10001")
        AppPreferences.getInstance().setLoginType(3)
    }

    /** The camera tab's album button: the gallery it opens. */
    private fun theGallery(main: MainTabActivity): VideoPhotoActivity {
        // Tab 2 is the camera tab. idle(5) lets RecordVideoFragment attach, which the !! below
        // requires.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.select()
        AppRun.idle(5)
        val record = AppRun.find(main.supportFragmentManager, RecordVideoFragment::class.java)!!
        tap(record.requireView().findViewById(R.id.btn_album))
        return Robolectric.buildActivity(VideoPhotoActivity::class.java,
            until(60) { started(main, VideoPhotoActivity::class.java) }).setup().get().also { AppRun.idle(2) }
    }

    /**
     * Android's part for the services the app starts: each started upload service runs, until [done] and the app has
     * taken the server's answer (a test that ended before would drop it from the main looper, and the upload would stay
     * under way for the next test, whose post the app then refuses with "Composing text").
     */
    private fun handOnServices(seconds: Long, done: () -> Boolean) {
        val app = RuntimeEnvironment.getApplication()
        until(seconds) {
            while (true) {
                // Drains every queued service start in each round. Starts of other services are
                // taken off the queue and not run.
                val intent = shadowOf(app).nextStartedService ?: break
                if (intent.component?.className == FileTransportIntentService::class.java.name) {
                    // Runs the service's onCreate, then onStartCommand with flags 0 and startId 1,
                    // the way Android would on a first start.
                    Robolectric.buildService(FileTransportIntentService::class.java, intent).create().startCommand(0, 1)
                }
            }
            // Returns null to keep polling until done() holds and VideoComposer has stopped
            // composing, so no job carries over into the next test.
            if (done() && !VideoComposer.getInstance().isComposing) true else null
        }
    }

    private fun video(name: String, seconds: Int): File {
        val file = File(folder.root, name)
        // A test pattern at 320x240 and 25 fps with a 440 Hz tone, as H.264 yuv420p and AAC.
        // -shortest ends the file with the shorter of the two streams.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=$seconds", "-f", "lavfi",
            "-i", "sine=frequency=440:duration=$seconds", "-c:v", "libx264", "-preset", "ultrafast",
            "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", file.path)
        return file
    }

    private fun picture(name: String, colour: String): File {
        val file = File(folder.root, name)
        // A single frame of one solid colour at 640x480.
        ffmpeg("-f", "lavfi", "-i", "color=c=$colour:size=640x480", "-frames:v", "1", file.path)
        return file
    }

    private fun ffmpeg(vararg args: String) {
        // Needs ffmpeg on the PATH. -nostdin keeps it off the test's input, -y overwrites any
        // earlier file, and inheritIO puts its errors in the test output.
        val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-v", "error", "-y") + args).inheritIO().start()
        check(process.waitFor() == 0) { "ffmpeg failed: ${args.joinToString(" ")}" }
    }

    private fun tap(view: View) {
        // performClick returns false when the view has no click listener, so a tap on a dead view
        // fails the test right here.
        check(view.performClick())
        AppRun.idle(1)
    }

    private fun started(from: Activity, type: Class<*>): Intent? {
        while (true) {
            // Each call takes intents off the recorded queue, so an intent skipped here is gone
            // for any later call.
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component?.className == type.name) return intent
        }
    }

    private fun <T> until(seconds: Long, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Advances the main looper by 100 ms of virtual time so delayed posts fire. The 50 ms
            // real sleep then lets background threads move on. The deadline uses the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(50)
        }
        // Includes the latest toast in the error, since the app reports most refusals as toasts.
        error("nothing after $seconds s; toast: ${ShadowToast.getTextOfLatestToast()}")
    }
}
