/*
 * Runs the app's video and picture import paths end to end under Robolectric. Each test makes its
 * media with the ffmpeg command line, registers it in HostMediaStore, and reaches the app either
 * by a share or view intent that passes LaunchActivity and MainTabActivity, or by the camera tab's
 * album button and the gallery. Screens are walked with tap, started and until. Each outcome is
 * read from the intent the editor would get, from the project JSON it points at, from ffprobe's
 * reading of the written clip, or from the latest toast.
 */
package com.talriza.chat.camera

import android.Manifest
import android.content.Intent
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import app.util2.FileUtils2
import com.aliyun.quview.VideoSeekBar
import com.galviza.Clip
import com.galviza.LannetroEditorConfig
import com.google.android.material.tabs.TabLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.upload.VideoPhotoActivity
import com.google.gson.Gson
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.activity.crop.SpeedVideoCropActivity
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity
import com.talriza.chat.camera.mvlist.MvListActivity
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.system.image.SystemImageUI
import com.talriza.chat.system.player.SystemVideoPlayerUI
import com.talriza.chat.utils.PresetMvHelper
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import com.talriza.chat.accounts.AccountRun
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
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Import from the gallery, and the trim of a shared video with its rules; each from the app's start. */
@RunWith(RobolectricTestRunner::class)
class ImportAndTrimTest {
    /**
     * Each test gets a fresh folder, removed afterwards, so generated names such as sound.m4a can
     * repeat across tests.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        // The store is installed before any test calls HostMediaStore.add.
        HostMediaStore.install()
        // Granted on the application, so the app's checks of these read permissions pass in every
        // test.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun aSharedVideoIsTrimmedToTheHandlesAndCroppedTo540x960() {
        // With rotation 90 the written rotate tag is 270, so the 320x240 pattern plays as a
        // portrait clip.
        val video = video("shared.mp4", 8, rotation = 90)
        val crop = shareToTheApp(HostMediaStore.add(video, "video/mp4"))

        // Half of the span between the handles: on this 8 s clip the kept range is about 0 to 4 s,
        // which the startTime and duration checks below expect, with 300 ms of slack.
        dragRightHandle(crop, 0.5f)
        tap(crop.findViewById(R.id.tv_post))
        // The editor is only started after the crop's work is done, so its intent is polled for up
        // to 60 s rather than read once.
        val editor = until(60) { started(crop, EditorActivity::class.java) }

        // single() fails the test unless the project holds exactly one clip.
        val clip = project(editor).clips.single()
        assertEquals(0L, clip.startTime)
        assertEquals(4000.0, clip.duration.toDouble(), 300.0)
        // The written source is 540x960 and still 8.0 s long, so the trim shows up only in the
        // clip's startTime and duration, not in the file.
        assertEquals("540x960 8.0", probe(clip.source))
    }

    @Test
    fun theTrimStripOfAThreeSecondVideoShowsAFrameOfItsOwnInEachOfItsNineCells() {
        val crop = shareToTheApp(HostMediaStore.add(video("strip.mp4", 3), "video/mp4"))
        // Each cell is cast to an ImageView holding a BitmapDrawable; a cell of another kind
        // throws out of until and fails the test at once.
        val strip = crop.findViewById<RecyclerView>(R.id.trim_bar)
        // the nine cells stand for 0, 1/3, 2/3 ... 8/3 s: nine frames, none shared
        until(60) {
            (0 until strip.childCount).map { ((strip.getChildAt(it) as ImageView).drawable as BitmapDrawable).bitmap }
                .takeIf { it.size == 9 && it.distinct().size == 9 }
        }
    }

    @Test
    fun twoVideosFromTheGalleryOpenTheEditorWithBoth() {
        val first = video("first.mp4", 4)
        val second = video("second.mp4", 5)
        HostMediaStore.add(first, "video/mp4")
        HostMediaStore.add(second, "video/mp4")
        val gallery = openTheGallery()
        // Waits until both videos have cells in the grid.
        val grid = until(30) { gallery.findViewById<RecyclerView>(R.id.rv_list)?.takeIf { it.childCount >= 2 } }
        // the newest first: the second video, then the first; picked in the order first, second
        val next = gallery.findViewById<TextView>(R.id.next_btn)
        // Each pair is (count the next button must show, grid cell). Cell 1 holds the older
        // first.mp4 and is tapped first, giving count 1; cell 0 (second.mp4) follows, giving 2.
        for ((count, cell) in listOf(1 to 1, 2 to 0)) {
            tap(grid.getChildAt(cell).findViewById(R.id.thumbnail))
            until(30) { next.takeIf { it.text == gallery.getString(R.string.btn_next_step, count) } }
        }
        tap(next)

        val editor = until(30) { started(gallery, EditorActivity::class.java) }
        val clips = editor.getSerializableExtra("key_clip_list", Array<Clip>::class.java)!!
        // The clips follow the order of picking, not the grid's order, and each source is the
        // generated file's own path.
        assertEquals(listOf(first.path to 4000L, second.path to 5000L), clips.map { it.source to it.duration })
    }

    /** Five picked pictures fill more than the strip shows; one held there and let go leaves the pages swiping. */
    @Test
    fun thePagesSwipeAgainAfterAPickedPictureIsHeldInTheStripAndLetGo() {
        // The same stub picture is copied under five names, relative to the working directory, so
        // the gallery lists five separate entries.
        repeat(5) { HostMediaStore.add(File("stubs/server/media/cover.png").copyTo(File(folder.root, "picture$it.png")), "image/png") }
        val gallery = openTheGallery()
        // the gallery's second page lists the pictures
        gallery.findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        // Among the RecyclerViews AccountRun.all returns from the window, the grid is the one with
        // id rv_list and at least five cells, not simply the first view with that id.
        val grid = until(30) { AccountRun.all(gallery.window.decorView, RecyclerView::class.java).firstOrNull { it.id == R.id.rv_list && it.childCount >= 5 } }
        val next = gallery.findViewById<TextView>(R.id.next_btn)
        for (cell in 0 until 5) {
            tap(grid.getChildAt(cell).findViewById(R.id.thumbnail))
            until(30) { next.takeIf { it.text == gallery.getString(R.string.btn_next_step, cell + 1) } }
        }
        val strip = gallery.findViewById<RecyclerView>(R.id.select_list)
        val held = strip.getChildAt(0)
        // left and top are relative to the strip, so this is the first cell's centre in the
        // strip's own coordinates.
        val (x, y) = held.left + held.width / 2f to held.top + held.height / 2f
        // Down and up share one down time, as a single gesture.
        val time = SystemClock.uptimeMillis()
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0))
        // A second of main-looper time between down and up lets a long-press timeout posted on the
        // down event fire, so the touch counts as a hold.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1))
        strip.dispatchTouchEvent(MotionEvent.obtain(time, time + 1000, MotionEvent.ACTION_UP, x, y, 0))
        AppRun.idle(2)
        // After the up, the pager must take swipes again.
        assertTrue(gallery.findViewById<ViewPager2>(R.id.view_pager).isUserInputEnabled)
    }

    @Test
    fun aGalleryVideoWhoseSizeCannotBeReadShowsTheFailureWhenPicked() {
        val sound = File(folder.root, "sound.m4a")
        ffmpeg("-f", "lavfi", "-i", "sine=duration=5", "-c:a", "aac", sound.path)
        // An audio-only file registered as video/mp4: the gallery lists it as a video, but it has
        // no picture size to read.
        HostMediaStore.add(sound, "video/mp4")
        val gallery = openTheGallery()
        val grid = until(30) { gallery.findViewById<RecyclerView>(R.id.rv_list)?.takeIf { it.childCount >= 1 } }
        tap(grid.getChildAt(0).findViewById(R.id.thumbnail))
        until(30) { ShadowToast.getTextOfLatestToast()?.takeIf { it == gallery.getString(R.string.chat_string_video_transcode_failed) } }
    }

    @Test
    fun aTrimUnderThreeSecondsIsRefusedAndOneOverThirtyMinutesKeepsTheFirstThirty() {
        // At 2 s the clip is under the 3 s minimum, so posting must stop at the toast.
        val short = shareToTheApp(HostMediaStore.add(video("short.mp4", 2), "video/mp4"))
        tap(short.findViewById(R.id.tv_post))
        AppRun.idle(1)
        assertEquals(short.getString(R.string.edit_album_min_time), ShadowToast.getTextOfLatestToast())
        // started returns null once the queue of started activities holds no EditorActivity
        // intent.
        assertNull(started(short, EditorActivity::class.java))

        // 31 minutes (1860 s) at 16x16 and 1 frame a second keeps the file small; the kept clip
        // must be exactly 30 * 60 * 1000 = 1,800,000 ms.
        val long = shareToTheApp(HostMediaStore.add(video("long.mp4", 31 * 60, "16x16", rate = 1), "video/mp4"))
        tap(long.findViewById(R.id.tv_post))
        val editor = until(60) { started(long, EditorActivity::class.java) }
        assertEquals(30 * 60 * 1000L, project(editor).clips.single().duration)
    }

    @Test
    fun aSharedFileThatIsNotAVideoShowsTheFormatError() {
        val sound = File(folder.root, "sound.m4a")
        ffmpeg("-f", "lavfi", "-i", "sine=duration=5", "-c:a", "aac", sound.path)
        // The audio-only file is shared with a video type, so the failure comes from reading the
        // file, not from its declared type.
        val crop = shareToTheApp(HostMediaStore.add(sound, "video/mp4"))
        tap(crop.findViewById(R.id.tv_post))
        until(60) { ShadowToast.getTextOfLatestToast()?.takeIf { it == crop.getString(R.string.video_source_format_error) } }
        assertNull(started(crop, EditorActivity::class.java))
    }

    @Test
    fun anFfmpegFailureReachesTheTrimScreensError() {
        val crop = shareToTheApp(HostMediaStore.add(video("rotated.mp4", 4, rotation = 90), "video/mp4"))
        // the device's storage refuses the output: the crop folder is a file
        val cropDir = File(FileUtils2.cropDir)
        // Deleting the crop folder and writing an empty file at its path leaves no folder to write
        // the output into.
        cropDir.deleteRecursively()
        cropDir.writeText("")
        tap(crop.findViewById(R.id.tv_post))
        until(60) { ShadowToast.getTextOfLatestToast()?.takeIf { it == crop.getString(R.string.transcode_failed) } }
        assertNull(started(crop, EditorActivity::class.java))
    }

    @Test
    fun aPictureSharedToTheAppOpensThePresetMvWithIt() {
        val picture = File(folder.root, "shared.png")
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=320x240", "-frames:v", "1", picture.path)
        // Only this test of the file starts StandIn.
        standin.StandIn.start()
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        // the device's A/B group "mv_processes" A: templates are made in the MV maker
        AppPreferences.getInstance().setMvProcessesAb("A")
        // The share goes to SystemImageUI; the first activity it starts is handed to
        // AppRun.launch.
        val share = Robolectric.buildActivity(SystemImageUI::class.java, Intent(Intent.ACTION_SEND).setType("image/png")
            .putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))).setup().get()
        val launch = AppRun.launch(shadowOf(share).nextStartedActivity)
        val main = AppRun.next(launch, MainTabActivity::class.java)
        val mvList = AppRun.next(main, MvListActivity::class.java).also { AppRun.idle(2) }

        // the MV list plays the preset MV with the shared picture in it
        val play = until(30) { started(mvList, VideoPlayActivity::class.java) }
        // The MV played must be the preset one, with the shared picture's path as its default
        // image.
        assertEquals(PresetMvHelper.getPresetMvId(), (play.getSerializableExtra(VideoPlayActivity.EXTRA_MV_INFO) as MvDetailInfo).getMv_id())
        assertEquals(picture.path, play.getStringExtra("key_default_image"))
    }

    @Test
    fun aVideoOpenedFromAnotherAppPlaysAndItsAlbumButtonHandsItToTheApp() {
        val uri = HostMediaStore.add(video("opened.mp4", 3), "video/mp4")
        // ACTION_VIEW with the store's content uri, as another app would open the video.
        val player = Robolectric.buildActivity(SystemVideoPlayerUI::class.java,
            Intent(Intent.ACTION_VIEW).setDataAndType(uri, "video/mp4")).setup().get()
        assertEquals("opened.mp4", player.findViewById<TextView>(R.id.tv_title).text.toString())
        assertEquals(true, player.findViewById<com.google.android.exoplayer2.ui.PlayerView>(R.id.video_view).player != null)

        tap(player.findViewById(R.id.albumImageButton))
        val launch = until(30) { started(player, com.talriza.chat.ui.activity.LaunchActivity::class.java) }
        // the app opens the video in the trim screen
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        // The privacy agreement is set before the launch screen runs, so it forwards to the main
        // screen.
        val main = AppRun.next(AppRun.launch(launch), MainTabActivity::class.java)
        val crop = AppRun.next(main, SpeedVideoCropActivity::class.java)
        // The trim screen gets the original uri as a string, not a copied file path.
        assertEquals(uri.toString(), crop.intent.getStringExtra("crop_uri"))
        until(30) { (crop.findViewById<View>(R.id.trim_bar) as androidx.recyclerview.widget.RecyclerView).adapter }
    }

    // ---- the host's and the user's part ----

    /** A test video made with ffmpeg: a pattern and a tone of the given length, size and rotation tag. */
    private fun video(name: String, seconds: Int, size: String = "320x240", rotation: Int = 0, rate: Int = 25): File {
        // The first pass writes pattern and tone; -shortest ends the file at the shorter stream.
        val plain = folder.newFile("plain-$name")
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=$size:rate=$rate:duration=$seconds", "-f", "lavfi",
            "-i", "sine=frequency=440:duration=$seconds", "-c:v", "libx264", "-preset", "ultrafast",
            "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", plain.path)
        val file = File(folder.root, name)
        // ffmpeg 5.1's rotate tag turns counter-clockwise, a device's rotation clockwise
        ffmpeg("-i", plain.path, "-c", "copy", "-metadata:s:v:0", "rotate=${(360 - rotation) % 360}", file.path)
        return file
    }

    /** "WxH seconds" of a file, read with ffprobe. */
    private fun probe(path: String): String {
        // Only the first video stream is listed, so the lines are width, height, then the
        // container's duration.
        val out = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
            "stream=width,height:format=duration", "-of", "default=noprint_wrappers=1:nokey=1", path)
            .start().inputStream.bufferedReader().readLines()
        // ENGLISH keeps a dot as decimal mark: a duration line of 8.000000 becomes "8.0".
        return "${out[0]}x${out[1]} ${"%.1f".format(java.util.Locale.ENGLISH, out[2].toDouble())}"
    }

    /** Another app shares a video: LaunchActivity, MainTabActivity, then the trim screen with it loaded. */
    private fun shareToTheApp(uri: Uri): SpeedVideoCropActivity {
        // Without the agreement the launch screen would not forward to the main screen.
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = AppRun.launch(Intent(Intent.ACTION_SEND).setType("video/mp4").putExtra(Intent.EXTRA_STREAM, uri))
        val main = AppRun.next(launch, MainTabActivity::class.java)
        val crop = AppRun.next(main, SpeedVideoCropActivity::class.java)
        // The cast fails the test if trim_bar is not a RecyclerView; the wait ends once its
        // adapter is set.
        until(60) { crop.findViewById<View>(R.id.trim_bar).let { (it as androidx.recyclerview.widget.RecyclerView).adapter } }
        return crop
    }

    /** The create hub's album button: the camera tab of the main screen, then the gallery it opens. */
    private fun openTheGallery(): VideoPhotoActivity {
        val main = AppRun.mainScreen()
        // Tab 2 of the main tab layout holds RecordVideoFragment.
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.select()
        AppRun.idle(5)
        val record = AppRun.find(main.supportFragmentManager, RecordVideoFragment::class.java)!!
        tap(record.requireView().findViewById(R.id.btn_album))
        // Robolectric only records the start, so the gallery is built from that intent by hand.
        val intent = until(30) { started(main, VideoPhotoActivity::class.java) }
        return Robolectric.buildActivity(VideoPhotoActivity::class.java, intent).setup().get().also { AppRun.idle(2) }
    }

    /** Drags the trim bar's right handle, in small steps as a finger does, to the fraction of the bar. */
    private fun dragRightHandle(crop: SpeedVideoCropActivity, fraction: Float) {
        val bar = crop.findViewById<VideoSeekBar>(R.id.bottom_seek_bar)
        // The drag starts on the right handle's current x.
        val thumb = bar.getrightThumbX()
        // Example: handles at 0 and 600 with fraction 0.5 give a target of 300.
        val target = bar.leftThumbX + (bar.getrightThumbX() - bar.leftThumbX) * fraction
        val time = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, thumb, 10f, 0))
        // Eleven moves, step 0 at the handle and step 10 at the target, each a millisecond later
        // than the last, so the bar sees a gradual drag.
        for (step in 0..10) {
            val x = thumb + (target - thumb) * step / 10
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, x, 10f, 0))
        }
        // The lift comes after the last move, at the target.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, target, 10f, 0))
        AppRun.idle(1)
    }

    /** A tap on a view; the app's click animation runs before the click's work. */
    private fun tap(view: View) {
        // performClick is false when no click listener ran, so check fails the test on a dead
        // button.
        check(view.performClick())
        AppRun.idle(1)
    }

    /** The next activity the screen started of the type (Android's own screens, such as settings, pass by). */
    private fun started(from: android.app.Activity, type: Class<*>): Intent? {
        // Intents of other types are consumed here, so a later call will not see them.
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component?.className == type.name) return intent
        }
    }

    /**
     * The editor's intent names a JSON file holding the project, which Gson reads into
     * LannetroEditorConfig.
     */
    private fun project(editor: Intent): LannetroEditorConfig =
        Gson().fromJson(File(editor.getStringExtra("project_json_path")!!).readText(), LannetroEditorConfig::class.java)

    /** Polls, running the main looper, until the value is there (work on other threads posts to it). */
    private fun <T> until(seconds: Long, value: () -> T?): T {
        // The deadline is wall-clock time, since background work runs in real time.
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            // Each round advances the main looper 100 ms of its clock, runs what is due, then
            // sleeps 50 ms of real time so other threads can post.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(50)
        }
        // The last toast is included because the app often reports failures that way.
        error("nothing after $seconds s; toast: ${ShadowToast.getTextOfLatestToast()}")
    }
}
