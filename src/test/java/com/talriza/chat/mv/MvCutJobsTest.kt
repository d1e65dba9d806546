/*
 * Drives the app's MV cut flow end to end under Robolectric, starting from a deep link. Clips are
 * made with ffmpeg and registered in HostMediaStore, then chosen in the album, kept on the crop
 * page and composed. Results are checked with ffprobe, with the intents each activity started, and
 * with fragment fields read by reflection. openTheCut sets list and openTheAlbum sets bottom, and
 * later steps read both, so those helpers have to run first. Every wait goes through until, which
 * polls while it advances the main looper and lets background threads and ffmpeg run.
 */
package com.talriza.chat.mv

import android.Manifest
import android.app.Activity
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.R
import com.talriza.chat.camera.mvcut.album.MvCutAlbumFragment
import com.talriza.chat.camera.mvcut.album.MvCutAlbumSelectActivity
import com.talriza.chat.camera.mvcut.album.MvVideoItemData
import com.talriza.chat.camera.mvcut.album.VideoAlbumTab
import com.talriza.chat.camera.mvcut.compose.MvCutComposeActivity
import com.talriza.chat.camera.mvcut.compose.MvCutShareFragment
import com.talriza.chat.camera.mvcut.crop.CropVideoInfo
import com.talriza.chat.camera.mvcut.crop.MvCutVideoCropActivity
import com.talriza.chat.camera.mvcut.crop.widget.BitmapCache
import com.talriza.chat.camera.mvcut.list.MvCutDownloadFragment
import com.talriza.chat.camera.mvcut.list.MvCutDownloadHistoryActivity
import com.talriza.chat.camera.mvcut.list.MvCutListActivity
import com.talriza.chat.camera.mvcut.list.MvCutListFragment
import com.talriza.chat.camera.mvcut.preview.MvCutBottomPreviewFragment
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewActivity
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.tn.lib.view.ToolBar
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowToast
import org.robolectric.util.ReflectionHelpers
import standin.StandIn
import java.io.File

/** MV cut, from the app's start, against the stand-in. */
@RunWith(RobolectricTestRunner::class)
class MvCutJobsTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        // StandIn is started again for each test. Its videos table is emptied, and the host media
        // store is installed, so the album reads only the clips each test makes.
        StandIn.start()
        // the home feed behind the MV pages stays empty: these jobs do not look at it
        StandIn.store().table("videos").clear()
        HostMediaStore.install()
        // Granting the media and storage permissions up front means the album lists clips without
        // asking for them.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    @Test
    fun aCutFilledWithClipsComposesAVideoOfItsLengthAndOpensPublishWithIt() {
        // The first clip is 720x1440, so choosing it goes through the crop confirmation in
        // chooseClip. The second uses the default 360x640.
        val clips = listOf(clip("beach.mp4", "orange", 3, "720x1440"), clip("city.mp4", "purple", 3))
        val compose = composeTheCut(clips)
        // the clip over 1280 pixels went through ffmpeg's crop to 540x960 before its slot took it
        val slot = ReflectionHelpers.getField<List<Any>>(bottom, "items")[0] as MvVideoItemData
        assertEquals("540x960 3.0", probe(slot.mediaInfo!!.filePath))
        // composeResult stays null until composing finishes, so until waits on it for up to 60 s.
        val share = until(60) { AppRun.find(compose.supportFragmentManager, MvCutShareFragment::class.java)?.composeResult }
        assertEquals("360x640 4.0", probe(share.videoPath!!))
        val post = AppRun.find(compose.supportFragmentManager, MvCutShareFragment::class.java)!!.recyclerView.getChildAt(0)
        tap(post.findViewById(R.id.ll_root))
        // Tapping the composed post's root starts PublishActivity, which must carry the same
        // composed file as upload_video_param.
        val publish = until(10) { started(compose, PublishActivity::class.java) }
        assertEquals(share.videoPath, (publish.getSerializableExtra("upload_video_param") as AfUploadVideoInfo).videoFile)
        // the cut list's history button lists the cut that was downloaded
        tap(list.findViewById<ToolBar>(R.id.toolbar_top).ivRightAction1ImageView!!)
        // started drains list's queue of started activities, so the history page is found even
        // when other starts come before it.
        val history = start(until(10) { started(list, MvCutDownloadHistoryActivity::class.java) }, MvCutDownloadHistoryActivity::class.java)
        val downloaded = until(10) { AppRun.find(history.supportFragmentManager, MvCutDownloadFragment::class.java)
            ?.let { ReflectionHelpers.getField<List<MvDetailInfo>>(it, "mvInfos") }?.takeIf { it.isNotEmpty() } }
        assertEquals(listOf("70002"), downloaded.map { it.mv_id })
    }

    @Test
    fun aClipShorterThanItsSlotIsNotTakenForIt() {
        clip("short.mp4", "red", 1)
        // A 1-second clip is the only clip on the device, so it is the album's first cell.
        val (album, _) = openTheAlbum(openTheCut("70002"))
        tap(clipCell(album, 0))
        assertEquals(album.getString(R.string.string_video_limit), ShadowToast.getTextOfLatestToast())
        // A refused clip shows the video-limit toast and must not open the crop page.
        assertNull(startedForResult(album, MvCutVideoCropActivity::class.java))
    }

    @Test
    fun aClipRecordedWithTheCameraAppGoesToItsSlot() {
        val (album, _) = openTheAlbum(openTheCut("70002"))
        // The camera permission, the camera feature and an activity that answers
        // ACTION_VIDEO_CAPTURE all have to exist before the album's camera button starts a
        // capture.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        shadowOf(album.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true)
        val cameraApp = ComponentName("camera.app", "camera.app.Record")
        shadowOf(album.packageManager).addActivityIfNotPresent(cameraApp)
        shadowOf(album.packageManager).addIntentFilterForActivity(cameraApp, IntentFilter(MediaStore.ACTION_VIDEO_CAPTURE)
            .apply { addCategory(Intent.CATEGORY_DEFAULT) })
        tap(album.findViewById<ToolBar>(R.id.tool_bar).ivRightAction1ImageView!!)
        val capture = shadowOf(album).nextStartedActivityForResult
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.intent.action)
        // the camera app writes the recording to the output it was given and answers OK with no intent
        val recorded = ReflectionHelpers.getField<File>(album, "videoFile")
        ffmpeg("-f", "lavfi", "-i", "color=green:s=360x640:r=15:d=3", "-c:v", "libx264", "-preset", "ultrafast",
            "-pix_fmt", "yuv420p", recorded.path)
        // An OK result with a null intent makes the album take the recording from its own file,
        // and the recording then goes to the crop page.
        shadowOf(album).receiveResult(capture.intent, Activity.RESULT_OK, null)
        val crop = until(30) { startedForResult(album, MvCutVideoCropActivity::class.java) }
        assertEquals(recorded.path, (crop.intent.getSerializableExtra("KEY_VIDEO_INFO") as CropVideoInfo).mediaInfo.filePath)
    }

    @Test
    fun aComposeThatFailsLeavesTheComposePage() {
        val clips = listOf(clip("beach.mp4", "orange", 3), clip("city.mp4", "purple", 3))
        // a chosen clip is gone from the device when the cut is composed
        val compose = composeTheCut(clips) { clips[0].delete() }
        until(30) { compose.isFinishing.takeIf { it } }
        assertNull(AppRun.find(compose.supportFragmentManager, MvCutShareFragment::class.java)!!.composeResult)
    }

    @Test
    fun aCropPageLeftStopsReadingItsClipsFrames() {
        val short = clip("short.mp4", "purple", 3)
        val long = clip("long.mp4", "orange", 60)
        val (album, _) = openTheAlbum(openTheCut("70002"))
        // Counts how many of the clip's first 60 one-second frame keys are in BitmapCache.
        fun frames(clip: File) = (0 until 60).count { BitmapCache.getBitmap(BitmapCache.buildKey(clip.path, it * 1000)) != null }
        // the long clip's crop page shows its first frames, then the user goes back from it
        tap(clipCell(album, 0))
        val longIntent = until(30) { startedForResult(album, MvCutVideoCropActivity::class.java) }
        val longCrop = Robolectric.buildActivity(MvCutVideoCropActivity::class.java, longIntent.intent).setup()
        until(30) { frames(long).takeIf { it > 0 } }
        // Destroying the crop page and answering CANCELED is what leaving the page looks like.
        // idle then lets any work still queued for it run.
        longCrop.pause().stop().destroy()
        shadowOf(album).receiveResult(longIntent.intent, Activity.RESULT_CANCELED, null)
        AppRun.idle(2)
        // the short clip's crop page reads its frames after whatever is still queued for the long one
        tap(clipCell(album, 1))
        Robolectric.buildActivity(MvCutVideoCropActivity::class.java,
            until(30) { startedForResult(album, MvCutVideoCropActivity::class.java) }.intent).setup()
        until(60) { frames(short).takeIf { it > 0 } }
        // The long clip must have stopped being read well short of its 60 frames after its page
        // was left.
        assertTrue("${frames(long)} of the left page's 60 frames were read", frames(long) < 30)
    }

    // ---- the user's and the host's part ----

    private lateinit var list: MvCutListActivity
    private lateinit var bottom: MvCutBottomPreviewFragment

    /** The cut's slots filled with the clips through the album and the crop page, then its "next" (after [before]). */
    private fun composeTheCut(clips: List<File>, before: () -> Unit = {}): MvCutComposeActivity {
        val preview = openTheCut("70002")
        assertEquals("Movie Night Cut", ReflectionHelpers.getField<TextView>(preview.toolbar, "tvTitle").text.toString())
        val (album, albumIntent) = openTheAlbum(preview)
        // The album lists newest first, so the clip added first sits last. With two clips,
        // clips[0] is cell 1 and clips[1] is cell 0, and slots fill in the list's order.
        for (clip in clips) chooseClip(album, clips.size - 1 - clips.indexOf(clip))
        tap(until(10) { album.findViewById<TextView>(R.id.tv_next)?.takeIf { it.isEnabled } })
        until(15) { album.isFinishing.takeIf { it } }
        // The album's result is handed back to the preview by hand, because Robolectric does not
        // deliver results between activities built separately.
        shadowOf(preview).receiveResult(albumIntent.intent, shadowOf(album).resultCode, shadowOf(album).resultIntent)
        AppRun.idle(2)
        // the chosen clips fill the slots; "next" is enabled once the GL player has prepared, and composes the cut
        val next = until(30) { bottom.view!!.findViewById<TextView>(R.id.tv_next).takeIf { it.isEnabled } }
        // before runs after "next" is enabled and before it is tapped, which is where a test can
        // change the device.
        before()
        tap(next)
        return start(until(10) { started(preview, MvCutComposeActivity::class.java) }, MvCutComposeActivity::class.java)
    }

    /** MVSources.json gives the template's two clip slots; a tap on the first opens the album for them. */
    private fun openTheAlbum(preview: MvCutPreviewActivity): Pair<MvCutAlbumSelectActivity, ShadowActivity.IntentForResult> {
        bottom = AppRun.find(preview.supportFragmentManager, MvCutBottomPreviewFragment::class.java)!!
        // The bottom fragment's list shows exactly two slots once MVSources.json has loaded, so
        // the wait is for itemCount 2.
        val slots = until(20) { bottom.view?.findViewById<RecyclerView>(R.id.rv_share)?.takeIf { it.adapter?.itemCount == 2 } }
        tap(slots.getChildAt(0))
        val albumIntent = until(10) { startedForResult(preview, MvCutAlbumSelectActivity::class.java) }
        return Robolectric.buildActivity(MvCutAlbumSelectActivity::class.java, albumIntent.intent).setup().get() to albumIntent
    }

    /** The album's clip tab lists the device's clips, newest first. */
    private fun clipCell(album: MvCutAlbumSelectActivity, index: Int): View {
        // The album's clip tab is the MvCutAlbumFragment whose "key_item" argument is
        // VideoAlbumTab.
        val tab = until(10) { album.supportFragmentManager.fragments.filterIsInstance<MvCutAlbumFragment>()
            .firstOrNull { it.arguments?.getSerializable("key_item") == VideoAlbumTab } }
        return until(15) { tab.view?.findViewById<RecyclerView>(R.id.recyclerview)?.takeIf { it.childCount > index } }.getChildAt(index)
    }

    /** On the album's clip tab, the clip at that place is chosen, then its crop page's "next" keeps it for the slot. */
    private fun chooseClip(album: MvCutAlbumSelectActivity, index: Int) {
        tap(clipCell(album, index))
        // Each poll confirms the processing dialog if it is showing, then looks for the crop
        // page's start. Clips that skip cropping go straight to the crop page.
        val cropIntent = until(30) {
            // a clip over 1280 pixels is first cropped with ffmpeg, once the user confirms
            (album.supportFragmentManager.findFragmentByTag("videoProcessing") as? DialogFragment)?.takeIf { it.isAdded }?.let {
                val confirm = ArrayList<View>()
                it.requireView().findViewsWithText(confirm, album.getString(com.talriza.chat.net.R.string.confirm), View.FIND_VIEWS_WITH_TEXT)
                tap(confirm[0])
            }
            startedForResult(album, MvCutVideoCropActivity::class.java) }
        val crop = Robolectric.buildActivity(MvCutVideoCropActivity::class.java, cropIntent.intent).setup().get()
        AppRun.idle(2)
        tap(crop.findViewById(R.id.tv_next))
        // The crop page's result is passed back to the album by hand, the same way composeTheCut
        // does for the album.
        shadowOf(album).receiveResult(cropIntent.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        AppRun.idle(2)
    }

    /** A clip on the device, made with ffmpeg, in the host's media store. */
    private fun clip(name: String, colour: String, seconds: Int, size: String = "360x640"): File {
        val file = File(folder.root, name)
        // The clip has a solid colour and a 440 Hz tone, both `seconds` long, at 15 fps, in H.264
        // and AAC. -shortest keeps both streams to the same length.
        ffmpeg("-f", "lavfi", "-i", "color=$colour:s=$size:r=15:d=$seconds", "-f", "lavfi", "-i",
            "sine=frequency=440:duration=$seconds", "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p",
            "-c:a", "aac", "-shortest", file.path)
        HostMediaStore.add(file, "video/mp4")
        return file
    }

    private fun ffmpeg(vararg args: String) {
        // inheritIO shows ffmpeg's errors in the test output, and a non-zero exit fails the test
        // with the arguments that were used.
        val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-v", "error", "-y") + args).inheritIO().start()
        check(process.waitFor() == 0) { "ffmpeg failed: ${args.joinToString(" ")}" }
    }

    /** "WxH seconds" of a file, read with ffprobe. */
    private fun probe(path: String): String {
        // With no keys and no wrappers, ffprobe prints width, height and duration on their own
        // lines, in that order. A 540x960 clip of 3.02 s gives "540x960 3.0".
        val out = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
            "stream=width,height:format=duration", "-of", "default=noprint_wrappers=1:nokey=1", path)
            .start().inputStream.bufferedReader().readLines()
        return "${out[0]}x${out[1]} ${"%.1f".format(java.util.Locale.ENGLISH, out[2].toDouble())}"
    }

    /** A link to the MV cuts opened from outside: LaunchActivity, MainTabActivity, the cut list, then the cut's page. */
    private fun openTheCut(mvId: String): MvCutPreviewActivity {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        // Privacy consent is set first so launching does not stop at the consent step. The link
        // with pageId 117 leads from MainTabActivity to the cut list.
        val launch = AppRun.launch(Intent(Intent.ACTION_VIEW, Uri.parse("lannetro://main?pageId=117")))
        val main = AppRun.next(launch, MainTabActivity::class.java)
        AppRun.idle(2)
        list = start(until(10) { started(main, MvCutListActivity::class.java) }, MvCutListActivity::class.java)
        // The cut's page is reached through the first cover in the list's grid.
        val cover = until(20) { AppRun.find(list.supportFragmentManager, MvCutListFragment::class.java)?.view
            ?.findViewById<RecyclerView>(R.id.recycler_view)
            ?.let { grid -> (0 until grid.childCount).firstNotNullOfOrNull { grid.getChildAt(it).findViewById<View>(R.id.iv_cover) } } }
        tap(cover)
        return start(until(10) { started(list, MvCutPreviewActivity::class.java) }, MvCutPreviewActivity::class.java)
    }

    private fun tap(view: View) {
        // A view whose click is not handled fails at once instead of waiting for a page that will
        // never open.
        check(view.performClick())
        AppRun.idle(1)
    }

    /**
     * setup() takes the activity through to resumed, then the main looper is idled for the page's
     * first loading.
     */
    private fun <T : Activity> start(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent).setup().get().also { AppRun.idle(2) }

    private fun started(from: Activity, type: Class<*>): Intent? {
        // Each call takes started intents off the queue until one matches the type, throwing away
        // the rest. So a later call cannot see intents an earlier one skipped. An empty queue
        // gives null, which keeps until polling.
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component?.className == type.name) return intent
        }
    }

    private fun startedForResult(from: Activity, type: Class<*>): ShadowActivity.IntentForResult? {
        // Works like started, but on activities started for result, so the caller can answer them
        // with receiveResult.
        while (true) {
            val started = shadowOf(from).nextStartedActivityForResult ?: return null
            if (started.intent.component?.className == type.name) return started
        }
    }

    private fun <T> until(seconds: Int, value: () -> T?): T {
        // a busy machine makes the app's threads, ffmpeg and Glide slow: poll at least 30 s
        repeat(maxOf(seconds, 30) * 10) {
            value()?.let { return it }
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
        return value() ?: error("not within ${maxOf(seconds, 30)} s")
    }
}
