package com.talriza.chat.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.video.clip.MusicSelectViewModel
import android.view.MotionEvent
import android.widget.SeekBar
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import org.robolectric.util.ReflectionHelpers
import com.talriza.chat.camera.recorder.activity.editor.CoverEditActivity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.tabs.TabLayout
import com.galviza.LannetroEditorConfig
import app.camera.effects.FilterTabAdapter
import com.talriza.chat.camera.recorder.widget.view.SeekBarTextView
import com.talriza.chat.R
import androidx.appcompat.widget.SearchView
import app.music2.MusicFragment
import app.music2.SearchMusicFragment
import com.talriza.chat.camera.music.LocalMusicActivity
import com.talriza.chat.camera.music.MusicListActivity
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.upload.VideoPhotoActivity
import com.talriza.chat.camera.widget.CameraEditMusicView
import com.talriza.chat.base.net.ConnectivitySnifferManager
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.utils.CacheDirs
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
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.io.File
import java.time.Duration

/** A sound picked in the editor's music panel, and the editor's export with it; from the app's start. */
@RunWith(RobolectricTestRunner::class)
class EditorMusicTest {
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        StandIn.start()
        HostMediaStore.install()
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun aSoundPickedInTheEditorsMusicPanelWithItsVolumeIsTheExportedVideosSound() {
        HostMediaStore.add(video("silent.mp4", 4), "video/mp4")
        val editor = openTheEditor()

        tap(editor.findViewById(2131364457))
        val panel = until(30) { find(editor.window.decorView, CameraEditMusicView::class.java) }
        val list = panel.findViewById<RecyclerView>(R.id.fl_music_editor)
        // the row of the stand-in's second sound, as the list binds it
        val row = until(30) { list.adapter!!.takeIf { it.itemCount == 2 } }.let { adapter ->
            adapter.createViewHolder(list, 0).also { adapter.bindViewHolder(it, 1) }.itemView }
        assertEquals("Rain Chords", row.findViewById<TextView>(R.id.tv_music_title).text)
        tap(row)
        until(30) { StandIn.received("files/sound.m4a").takeIf { it.isNotEmpty() } }
        // the panel takes the sound once the app has written the download (its path), not when the stand-in sent it
        until(30) { ViewModelProvider(editor)[MusicSelectViewModel::class.java].mediaEntityLive.value
            ?.takeIf { it.title == "Rain Chords" && !it.path.isNullOrEmpty() } }
        // the volume tab: the sound at 80, the clip's own sound at 30
        tap(panel.findViewById(R.id.music_volume))
        panel.findViewById<SeekBarTextView>(R.id.bgm_volume_progress).setProgress(80)
        panel.findViewById<SeekBarTextView>(R.id.origin_volume_progress).setProgress(30)
        tap(panel.findViewById(R.id.news_apply))
        AppRun.idle(2)
        tap(editor.findViewById(2131364458))
        val publish = AppRun.next(editor, PublishActivity::class.java)
        val project = savedProject(publish.intent)
        assertEquals(0.8f, project.bgMusicVolume)
        assertEquals(0.3f, project.originVolume)
        tap(publish.findViewById(2131363656))

        // the export: the clip's pictures with the sound the panel downloaded, at the clip's length
        val composeDir = File(CacheDirs.getComposeDir(publish))
        val exported = until(60) { composeDir.listFiles { f -> f.name.endsWith(".mp4") }?.firstOrNull { probe(it.path).size == 3 } }
        val (video, audio, seconds) = probe(exported.path)
        assertEquals("video" to "audio", video to audio)
        assertEquals(4.0, seconds.toDouble(), 0.3)
    }

    @Test
    fun aSoundTappedWhileOfflineIsFetchedWhenTappedAgainOnline() {
        HostMediaStore.add(video("silent.mp4", 4), "video/mp4")
        val editor = openTheEditor()
        tap(editor.findViewById(2131364457))
        val panel = until(30) { find(editor.window.decorView, CameraEditMusicView::class.java) }
        val list = panel.findViewById<RecyclerView>(R.id.fl_music_editor)
        val row = until(30) { list.adapter!!.takeIf { it.itemCount == 2 } }.let { row(list, 1) }
        // the network is down at the first tap and back at the second
        ReflectionHelpers.setStaticField(ConnectivitySnifferManager::class.java, "connected", false)
        tap(row)
        ReflectionHelpers.setStaticField(ConnectivitySnifferManager::class.java, "connected", true)
        tap(row)
        until(30) { ViewModelProvider(editor)[MusicSelectViewModel::class.java].mediaEntityLive.value
            ?.takeIf { it.title == "Rain Chords" && !it.path.isNullOrEmpty() } }
    }

    @Test
    fun aSoundSearchedInTheMusicListComesBackToTheEditor() {
        HostMediaStore.add(video("silent.mp4", 4), "video/mp4")
        val editor = openTheEditor()
        val (request, library) = openTheMusicList(editor)

        // the search finds the sound by its title; a tap on its row downloads it, "use" hands it back
        val search = library.findViewById<SearchView>(R.id.transparent_search_view)
        search.findViewById<View>(R.id.search_src_text).requestFocus()
        search.setQuery("rain", true)
        // the result list's row of the found sound, as the list binds it
        val results = until(30) { AppRun.find(library.supportFragmentManager, SearchMusicFragment::class.java)
            ?.let { AppRun.find(it.childFragmentManager, MusicFragment::class.java) }?.view?.findViewById<RecyclerView>(R.id.music_Rv)
            ?.takeIf { it.adapter!!.itemCount > 2 } }.let { row(it, 1) }
        assertEquals("Rain Chords", results.findViewById<TextView>(R.id.music_play_title).text.toString())
        tap(results)
        // "use" hands the sound back once its download is done
        val picked = shadowOf(library)
        until(30) { results.findViewById<View>(R.id.music_item_number).performClick(); picked.resultCode.takeIf { it == Activity.RESULT_OK } }
        assertEquals(true, StandIn.received("files/sound.m4a").isNotEmpty())
        shadowOf(editor).receiveResult(request, picked.resultCode, picked.resultIntent)
        AppRun.idle(2)

        // the editor's music panel now leads with the searched sound, its file downloaded
        val panel = find(editor.window.decorView, CameraEditMusicView::class.java)!!
        assertEquals("Rain Chords", row(panel.findViewById(R.id.fl_music_editor), 0).findViewById<TextView>(R.id.tv_music_title).text)
        assertEquals("40002", picked.resultIntent.getStringExtra("music_id"))
        assertEquals(3.0, picked.resultIntent.getIntExtra("music_total_time", 0) / 1000.0, 0.3)
    }

    @Test
    fun aSoundFromTheDevicesMusicComesBackToTheEditor() {
        val tune = File(folder.root, "tune.m4a")
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=330:duration=20", "-c:a", "aac", tune.path)
        HostMediaStore.add(tune, "audio/mp4")
        HostMediaStore.add(video("silent.mp4", 4), "video/mp4")
        val editor = openTheEditor()
        val (request, library) = openTheMusicList(editor)
        tap(findText(library.window.decorView, library.getString(R.string.local_music_title))!!)
        val localRequest = shadowOf(library).peekNextStartedActivityForResult().intent
        val local = AppRun.next(library, LocalMusicActivity::class.java)

        // the device's audio, as the list binds it: a tap on the row plays it, "use" hands it back
        val tuneRow = until(30) { AppRun.find(local.supportFragmentManager, MusicFragment::class.java)?.view
            ?.findViewById<RecyclerView>(R.id.music_Rv)?.takeIf { it.adapter!!.itemCount > 2 } }.let { row(it, 1) }
        assertEquals("tune", tuneRow.findViewById<TextView>(R.id.music_play_title).text.toString())
        tap(tuneRow)
        tap(tuneRow.findViewById(R.id.music_item_number))
        val picked = shadowOf(local).resultIntent
        assertEquals(tune.path, picked.getStringExtra("mucenter_verticalsic_path"))
        assertEquals(20.0, picked.getIntExtra("music_total_time", 0) / 1000.0, 0.3)
        // the music list hands the pick on to the editor
        shadowOf(library).receiveResult(localRequest, Activity.RESULT_OK, picked)
        assertEquals(picked, shadowOf(library).resultIntent)
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, picked)
        AppRun.idle(2)
        val panel = find(editor.window.decorView, CameraEditMusicView::class.java)!!
        assertEquals("tune", row(panel.findViewById(R.id.fl_music_editor), 0).findViewById<TextView>(R.id.tv_music_title).text)

    }

    @Test
    fun aFilterChosenInTheEditorStandsInTheProjectItHandsToThePublishPage() {
        HostMediaStore.add(video("silent.mp4", 4), "video/mp4")
        val editor = openTheEditor()

        // the filter button, the filter list's second filter
        tap(editor.findViewById(2131364456))
        val page = until(30) { editor.supportFragmentManager.findFragmentByTag("filter")?.view }
        val list = until(30) { page.findViewById<RecyclerView>(R.id.fylEffectList).takeIf { (it.adapter?.itemCount ?: 0) > 1 } }
        until(30) { list.takeIf { it.childCount > 1 } }
        val filter = (list.adapter as FilterTabAdapter).getItem(1)
        tap(list.getChildAt(1))
        AppRun.idle(2)

        // "next": the project the publish page gets holds the filter
        val project = savedProject(editor)
        assertEquals(false, project.colorBitmap.isNullOrEmpty())
        assertEquals(filter.path, project.colorBitmap)
    }

    @Test
    fun theCoverChosenOnTheCoverScreenIsTheFrameAtTheChosenTime() {
        // 4 s: red for 2 s, then blue
        val clip = File(folder.root, "red-blue.mp4")
        ffmpeg("-f", "lavfi", "-i", "color=red:size=320x240:rate=25:duration=2", "-f", "lavfi", "-i",
            "color=blue:size=320x240:rate=25:duration=2", "-filter_complex", "[0][1]concat=n=2:v=1", "-c:v", "libx264",
            "-preset", "ultrafast", "-pix_fmt", "yuv420p", clip.path)
        HostMediaStore.add(clip, "video/mp4")
        val editor = openTheEditor()
        tap(editor.findViewById(2131364458))
        val publish = AppRun.next(editor, PublishActivity::class.java)

        // the publish page's cover opens the cover screen; a touch at four fifths of its strip, then confirm
        tap(publish.findViewById(2131363655))
        val request = shadowOf(publish).peekNextStartedActivityForResult().intent
        val cover = AppRun.next(publish, CoverEditActivity::class.java).also { AppRun.idle(2) }
        // the cover screen's player prepares on its own thread; a seek before that is dropped and the frame stays at 0 s
        until(30) { ReflectionHelpers.getField<com.galviza.IEditor?>(cover, "editor")?.takeIf { it.currentWindowIndex >= 0 } }
        val strip = cover.findViewById<View>(R.id.cover_thumb_view)
        touch(strip, strip.width * 0.8f)
        tap(cover.findViewById(R.id.cover_confirm_btn))
        val picked = until(30) { shadowOf(cover).resultIntent?.takeIf { it.hasExtra("thumbnail") } }
        assertEquals(Color.BLUE, centre(BitmapFactory.decodeFile(picked.getStringExtra("thumbnail"))))

        // the publish page takes it as the post's cover
        shadowOf(publish).receiveResult(request, Activity.RESULT_OK, picked)
        until(30) { ReflectionHelpers.getField<String>(publish, "coverPath")?.takeIf { it != picked.getStringExtra("thumbnail") && File(it).length() > 0 } }
        assertEquals(Color.BLUE, centre(BitmapFactory.decodeFile(ReflectionHelpers.getField(publish, "coverPath"))))
    }

    @Test
    fun aSpeedChosenInTheEditorsEditPanelStandsInTheProject() {
        HostMediaStore.add(video("long.mp4", 10), "video/mp4")
        val editor = openTheEditor()

        // the edit button, its speed tool, a touch at three quarters of the speed bar: 2.5x
        val dock = editPanel(editor)
        tap(dock.findViewById(R.id.editor_tool_speed))
        val bar = dock.findViewById<SeekBar>(R.id.speed_progress)
        touch(bar, bar.paddingLeft + (bar.width - bar.paddingLeft - bar.paddingRight) * 0.75f, 0f)
        AppRun.idle(2)
        assertEquals(2.5f, savedProject(editor).clips[0].playSpeed)
    }

    @Test
    fun aRatioChosenInTheEditorsCanvasPanelStandsInTheProject() {
        HostMediaStore.add(video("silent.mp4", 4), "video/mp4")
        val editor = openTheEditor()

        // the edit button, its canvas tool, the square ratio, then done on both panels
        val dock = editPanel(editor)
        tap(dock.findViewById(R.id.editor_tool_audio))
        val canvas = until(30) { editor.supportFragmentManager.findFragmentByTag("edit_ratio")?.view }
        tap(canvas.findViewById(R.id.iv_ratio_1_1))
        tap(canvas.findViewById<View>(R.id.view_operation).findViewById(R.id.layout_right))
        tap(dock.findViewById<View>(R.id.operation_view).findViewById(R.id.layout_right))
        AppRun.idle(2)
        val project = savedProject(editor)
        assertEquals(2, project.ratioType)
        assertEquals(project.outputWidth, project.outputHeight)
    }

    /** A picture's centre pixel, rounded to a pure colour. */
    private fun centre(picture: Bitmap): Int = picture.getPixel(picture.width / 2, picture.height / 2)
        .let { Color.rgb(Color.red(it) / 128 * 255, Color.green(it) / 128 * 255, Color.blue(it) / 128 * 255) }

    // ---- the host's and the user's part ----

    /** A silent test video made with ffmpeg. */
    private fun video(name: String, seconds: Int): File {
        val file = File(folder.root, name)
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=$seconds", "-c:v", "libx264",
            "-preset", "ultrafast", "-pix_fmt", "yuv420p", file.path)
        return file
    }

    /** The kinds of a file's first two streams and its length, read with ffprobe. */
    private fun probe(path: String): List<String> =
        ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "stream=codec_type:format=duration",
            "-of", "default=noprint_wrappers=1:nokey=1", path).start().inputStream.bufferedReader().readLines()

    /** The create hub's album button, the gallery's first video and "next": the editor it opens. */
    private fun openTheEditor(): EditorActivity {
        AccountRun.signedIn("10001", "tok10001")
        val main = AppRun.mainScreen()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.select()
        AppRun.idle(5)
        val record = AppRun.find(main.supportFragmentManager, RecordVideoFragment::class.java)!!
        tap(record.requireView().findViewById(R.id.btn_album))
        val gallery = AppRun.next(main, VideoPhotoActivity::class.java).also { AppRun.idle(2) }
        val grid = until(30) { gallery.findViewById<RecyclerView>(R.id.rv_list)?.takeIf { it.childCount >= 1 } }
        val next = gallery.findViewById<TextView>(R.id.next_btn)
        tap(grid.getChildAt(0).findViewById(R.id.thumbnail))
        until(30) { next.takeIf { it.text == gallery.getString(R.string.btn_next_step, 1) } }
        tap(next)
        val editor = until(30) { started(gallery, EditorActivity::class.java) }
            .let { Robolectric.buildActivity(EditorActivity::class.java, it).setup().get() }
        // the editor is made and knows its output size (see editorReady)
        until(30) { editor.takeIf { editorReady(it) } }
        return editor.also { AppRun.idle(3) }
    }

    /** The editor's music panel, and its "more" button: the music list it asks for, with its request. */
    private fun openTheMusicList(editor: EditorActivity): Pair<Intent, MusicListActivity> {
        tap(editor.findViewById(2131364457))
        val panel = until(30) { find(editor.window.decorView, CameraEditMusicView::class.java) }
        tap(panel.findViewById(R.id.title_back))
        val request = shadowOf(editor).peekNextStartedActivityForResult().intent
        return request to AppRun.next(editor, MusicListActivity::class.java).also { AppRun.idle(2) }
    }

    /** A list's row as the list binds it (the host lays out no rows). */
    private fun row(list: RecyclerView, position: Int): View = list.adapter!!.let {
        it.createViewHolder(list, it.getItemViewType(position)).also { h -> it.bindViewHolder(h, position) }.itemView }

    private fun findText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    /** The editor's edit button: the edit panel it opens. */
    private fun editPanel(editor: EditorActivity): View {
        tap(editor.findViewById(2131364454))
        return until(30) { editor.supportFragmentManager.findFragmentByTag("edit_dashboard")?.view }
    }

    /** The editor's "next": the project it saves (in the background, with its output size) and hands to the publish page. */
    private fun savedProject(editor: EditorActivity): LannetroEditorConfig {
        tap(editor.findViewById(2131364458))
        return savedProject(until(30) { started(editor, PublishActivity::class.java) })
    }

    /** A finger down at [from] on a view, moved to x and lifted there. */
    private fun touch(view: View, x: Float, from: Float = x) {
        for ((action, at) in listOf(MotionEvent.ACTION_DOWN to from, MotionEvent.ACTION_MOVE to x, MotionEvent.ACTION_UP to x))
            view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, at, view.height / 2f, 0))
        AppRun.idle(1)
    }

    private fun tap(view: View) {
        check(view.performClick())
        AppRun.idle(1)
    }

    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    private fun started(from: Activity, type: Class<*>): Intent? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component?.className == type.name) return intent
        }
    }

    private fun <T> until(seconds: Long, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(50)
        }
        error("nothing after $seconds s; toast: ${ShadowToast.getTextOfLatestToast()}")
    }
}
