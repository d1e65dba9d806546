package com.talriza.chat.mv

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.LaunchSharePreferenceUtils
import com.tn.lib.view.ToolBar
import com.talriza.chat.R
import com.talriza.chat.camera.common.videoplay.VideoPlayActivity
import com.talriza.chat.camera.mv.MvMakeActivity
import com.talriza.chat.camera.mvlist.MvListActivity
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.image.ImageCropActivity
import com.talriza.chat.ui.activity.image.ImageSelectActivity
import com.talriza.chat.utils.AppPreferences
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
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.io.File

/** MV templates and their rules, each from the app's start, against the stand-in and the MV renderer's stand-in. */
@RunWith(RobolectricTestRunner::class)
class MvJobsTest {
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
    fun aTemplateFilledWithItsMinimumOfPicturesRendersAVideoOfItsLengthAndOpensTheEditor() {
        val pictures = listOf(picture("beach.png", "orange"), picture("sunset.png", "purple"))
        val list = openTheMvList()
        val grid = until(20) { list.findViewById<RecyclerView>(R.id.afRecyclerView)?.takeIf { covers(it).size >= 2 } }
        assertEquals(listOf("70001", "70003"), covers(grid).map { it.first })

        val play = openThePlayPage(list, grid, "70001")
        tap(until(10) { play.findViewById<View>(R.id.dowload_btn) })
        val make = start(until(20) { started(play, MvMakeActivity::class.java) }, MvMakeActivity::class.java)
        val slots = make.findViewById<RecyclerView>(R.id.elements_recycler_view)
        assertEquals(4, slots.adapter!!.itemCount)

        for ((slot, picture) in pictures.withIndex()) choosePicture(make, slots, slot, picture)
        tap(make.findViewById(R.id.confirm_text_btn))

        val editor = until(60) { started(make, EditorActivity::class.java) }
        val video = editor.getStringExtra("project_cache_path")!!
        assertEquals("360x640 4.0", probe(video))
    }

    @Test
    fun fewerPicturesThanTheTemplatesMinimumShowItsTipAndRenderNothing() {
        val picture = picture("beach.png", "orange")
        val make = openTheMaker("70001")
        choosePicture(make, make.findViewById(R.id.elements_recycler_view), 0, picture)
        tap(make.findViewById(R.id.confirm_text_btn))
        AppRun.idle(2)
        assertEquals(make.getString(R.string.mv_min_select_tip, 2), ShadowToast.getTextOfLatestToast())
        assertNull(started(make, EditorActivity::class.java))
    }

    @Test
    fun aPictureChosenInTheGalleryAfterItWasRecreatedIsCroppedToTheTemplatesSize() {
        val picture = picture("beach.png", "orange")
        val make = openTheMaker("70001")
        tap(make.findViewById<RecyclerView>(R.id.elements_recycler_view).findViewHolderForAdapterPosition(0)!!.itemView)
        val selectIntent = until(10) { shadowOf(make).nextStartedActivityForResult }
        // the device turns while the gallery shows: Android builds the page again from its saved state
        val select = Robolectric.buildActivity(ImageSelectActivity::class.java, selectIntent.intent).setup().recreate().get()
        val grid = until(15) { select.findViewById<RecyclerView>(R.id.piechart)?.takeIf { it.childCount > 0 } }
        val cell = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { grid.getChildViewHolder(it).bindingAdapterPosition == pictureIndex(picture) }
        tap(cell.findViewById(R.id.image))
        val crop = until(10) { shadowOf(select).nextStartedActivityForResult }.intent
        val width = selectIntent.intent.getIntExtra("cropWidth", 0)
        assertTrue(width > 0)
        assertEquals(width, crop.getIntExtra("cropWidth", 0))
        assertEquals(selectIntent.intent.getIntExtra("cropHeight", 0), crop.getIntExtra("cropHeight", 0))
    }

    @Test
    fun anArchiveWhoseMd5DoesNotMatchOpensNoMaker() {
        StandIn.store().find("mvs", "mv_id", "70001")!!.addProperty("md5", "0".repeat(32))
        val play = openThePlayPage("70001")
        val button = play.findViewById<TextView>(R.id.dowload_btn)
        tap(button)
        until(20) { button.takeIf { it.text == play.getString(R.string.mv_play_btn_go) } }
        assertNull(started(play, MvMakeActivity::class.java))
    }

    @Test
    fun aTemplateForANewerAppAsksForTheUpdateAndDownloadsNothing() {
        StandIn.store().find("mvs", "mv_id", "70001")!!.addProperty("min_android_version", "9.0.0")
        val play = openThePlayPage("70001")
        tap(play.findViewById(R.id.dowload_btn))
        val dialog = ShadowDialog.getLatestDialog()!!
        assertEquals(play.getString(R.string.mv_upgrade), dialog.findViewById<TextView>(android.R.id.message).text.toString())
        assertNull(started(play, MvMakeActivity::class.java))
    }

    // ---- the user's and the host's part ----

    /** The template's page from the MV list: its cover in the list opens the page that plays it. */
    private fun openThePlayPage(mvId: String): VideoPlayActivity {
        val list = openTheMvList()
        val grid = until(20) { list.findViewById<RecyclerView>(R.id.afRecyclerView)?.takeIf { covers(it).size >= 2 } }
        return openThePlayPage(list, grid, mvId)
    }

    /** A tap on the template's cover; the list takes taps once its page has loaded, so the user taps again till then. */
    private fun openThePlayPage(list: MvListActivity, grid: RecyclerView, mvId: String): VideoPlayActivity {
        return start(until(10) { tap(covers(grid).first { it.first == mvId }.second); started(list, VideoPlayActivity::class.java) },
            VideoPlayActivity::class.java)
    }

    /** The template's page, then its download button, then the maker it opens. */
    private fun openTheMaker(mvId: String): MvMakeActivity {
        val play = openThePlayPage(mvId)
        tap(until(10) { play.findViewById<View>(R.id.dowload_btn) })
        return start(until(20) { started(play, MvMakeActivity::class.java) }, MvMakeActivity::class.java)
    }

    /** A link to the MV templates opened from outside: LaunchActivity, MainTabActivity, then the list it names. */
    private fun openTheMvList(): MvListActivity {
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = AppRun.launch(Intent(Intent.ACTION_VIEW, Uri.parse("lannetro://main?pageId=71")))
        val main = AppRun.next(launch, MainTabActivity::class.java)
        AppRun.idle(2)
        val list = next(main, MvListActivity::class.java)
        // the start's sync takes the A/B group of "mv_processes" from the stand-in's ab_tests: group A makes
        // templates in the MV maker (group B, the app's default, in the MV cut pages)
        until(20) { AppPreferences.getInstance().mvProcessesAb.takeIf { it == "A" } }
        return list
    }

    /** The slot's tap opens the gallery; the picture chosen there is cropped and fills the slot. */
    private fun choosePicture(make: MvMakeActivity, slots: RecyclerView, slot: Int, picture: File) {
        tap(slots.findViewHolderForAdapterPosition(slot)!!.itemView)
        val selectIntent = until(10) { shadowOf(make).nextStartedActivityForResult }
        val select = Robolectric.buildActivity(ImageSelectActivity::class.java, selectIntent.intent).setup().get()
        val grid = until(15) { select.findViewById<RecyclerView>(R.id.piechart)?.takeIf { it.childCount > 0 } }
        val cell = (0 until grid.childCount).map { grid.getChildAt(it) }
            .first { grid.getChildViewHolder(it).bindingAdapterPosition == pictureIndex(picture) }
        tap(cell.findViewById(R.id.image))
        val cropIntent = until(10) { shadowOf(select).nextStartedActivityForResult }
        val crop = Robolectric.buildActivity(ImageCropActivity::class.java, cropIntent.intent).setup().get()
        // the crop clips the picture it shows, which Glide loads on its own threads
        until(30) { crop.findViewById<android.widget.ImageView>(R.id.civ_image).drawable }
        tap(crop.findViewById<ToolBar>(R.id.toolbar_title).ivRightAction1ImageView)
        until(15) { crop.isFinishing.takeIf { it } }
        shadowOf(select).receiveResult(cropIntent.intent, shadowOf(crop).resultCode, shadowOf(crop).resultIntent)
        AppRun.idle(1)
        shadowOf(make).receiveResult(selectIntent.intent, shadowOf(select).resultCode, shadowOf(select).resultIntent)
        AppRun.idle(2)
        val filled = make.findViewById<TextView>(R.id.confirm_text_btn).text.toString()
        assertEquals(make.getString(R.string.picture_complete_count, slot + 1), filled)
    }

    private val added = mutableListOf<File>()

    /** A picture on the device, made with ffmpeg, in the host's media store. */
    private fun picture(name: String, colour: String): File {
        val file = File(folder.root, name)
        ffmpeg("-f", "lavfi", "-i", "color=$colour:s=480x640", "-frames:v", "1", file.path)
        HostMediaStore.add(file, "image/png")
        added.add(file)
        return file
    }

    /** The gallery lists the newest first. */
    private fun pictureIndex(picture: File) = added.size - 1 - added.indexOf(picture)

    /** The template covers the list shows, by the MV id each is tagged with. */
    private fun covers(grid: RecyclerView): List<Pair<String, View>> =
        (0 until grid.childCount).map { grid.getChildAt(it) }
            .mapNotNull { v -> v.findViewById<View>(R.id.click_view)?.let { (v.tag?.toString() ?: "") to it } }

    private fun ffmpeg(vararg args: String) {
        val process = ProcessBuilder(listOf("ffmpeg", "-nostdin", "-v", "error", "-y") + args).inheritIO().start()
        check(process.waitFor() == 0) { "ffmpeg failed: ${args.joinToString(" ")}" }
    }

    /** "WxH seconds" of a file, read with ffprobe. */
    private fun probe(path: String): String {
        val out = ProcessBuilder("ffprobe", "-v", "error", "-select_streams", "v:0", "-show_entries",
            "stream=width,height:format=duration", "-of", "default=noprint_wrappers=1:nokey=1", path)
            .start().inputStream.bufferedReader().readLines()
        return "${out[0]}x${out[1]} ${"%.1f".format(java.util.Locale.ENGLISH, out[2].toDouble())}"
    }

    private fun tap(view: View) {
        check(view.performClick())
        AppRun.idle(1)
    }

    private fun <T : Activity> next(from: Activity, type: Class<T>): T =
        start(until(10) { started(from, type) }, type)

    private fun <T : Activity> start(intent: Intent, type: Class<T>): T =
        Robolectric.buildActivity(type, intent).setup().get().also { AppRun.idle(2) }

    /** The next activity the screen started of the type (others, such as Android's own screens, pass by). */
    private fun started(from: Activity, type: Class<*>): Intent? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component?.className == type.name) return intent
        }
    }

    /** Polls, bounded, for what the app's threads post to the main looper. */
    private fun <T> until(seconds: Int, value: () -> T?): T {
        // a busy machine makes the app's threads, ffmpeg and Glide slow: poll at least 30 s
        repeat(maxOf(seconds, 30) * 10) {
            value()?.let { return it }
            AppRun.idle(0)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
            Thread.sleep(100)
        }
        return value() ?: error("not within ${maxOf(seconds, 30)} s")
    }
}
