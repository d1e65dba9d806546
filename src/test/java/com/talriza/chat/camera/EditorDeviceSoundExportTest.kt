/*
 * Drives the app from its main screen through the gallery, the editor's music panel and the
 * device's music library, then posts the edited video and checks the sound file the export cut.
 * The tune and the clip are generated on the host with ffmpeg and added to HostMediaStore before
 * the app looks for media. StandIn serves the app's requests, and the post and the upload are
 * looked up in its store. Screens opened for a result are built one by one with AppRun.next, and
 * each result is handed back by hand. The helpers tap, find, findText and until run the main
 * looper between steps, so background work can land.
 */
package com.talriza.chat.camera

import android.Manifest
import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.music2.MusicFragment
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.camera.music.LocalMusicActivity
import com.talriza.chat.camera.music.MusicListActivity
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.upload.VideoPhotoActivity
import com.talriza.chat.camera.widget.CameraEditMusicView
import com.talriza.chat.data.FileTransportIntentService
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.CacheDirs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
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
import java.math.BigInteger
import java.security.MessageDigest
import java.time.Duration

/** The editor's export with a sound from the device, up to the post; from the app's start.
 *  Its own class, so that its export is the only one in its process (the app runs one ffmpeg job at a time). */
@RunWith(RobolectricTestRunner::class)
class EditorDeviceSoundExportTest {
    /**
     * TemporaryFolder gives each run a fresh directory for the generated tune and clip, and
     * deletes it afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        StandIn.start()
        HostMediaStore.install()
        // The shadow application holds these permissions from the start, so the gallery and the
        // local music list read the host's media without a prompt.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE)
    }

    @Test
    fun aSoundFromTheDeviceIsCutByTheExportAndPostedWithTheVideo() {
        val tune = File(folder.root, "tune.m4a")
        // A 20 s tone encoded as AAC; the cut checked at the end is expected to last 20 s, within
        // 0.2 s.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=330:duration=20", "-c:a", "aac", tune.path)
        HostMediaStore.add(tune, "audio/mp4")
        val clip = File(folder.root, "silent.mp4")
        // A 4 s, 320x240 test pattern at 25 fps, with no audio stream, so the post's sound can
        // only come from the tune.
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=4", "-c:v", "libx264",
            "-preset", "ultrafast", "-pix_fmt", "yuv420p", clip.path)
        HostMediaStore.add(clip, "video/mp4")
        AccountRun.signedIn("10001", "tok10001")
        AppPreferences.getInstance().setLoginType(3)
        val editor = openTheEditor()

        // the editor's music panel, its "more" button, the device's music, the tune's row and "use"
        tap(editor.findViewById(2131364457))
        val panel = until(30) { find(editor.window.decorView, CameraEditMusicView::class.java) }
        tap(panel.findViewById(R.id.title_back))
        // peek leaves the intent in the started queue for AppRun.next to take; the request is kept
        // because receiveResult further down needs the same intent.
        val request = shadowOf(editor).peekNextStartedActivityForResult().intent
        val library = AppRun.next(editor, MusicListActivity::class.java).also { AppRun.idle(2) }
        tap(findText(library.window.decorView, library.getString(R.string.local_music_title))!!)
        val localRequest = shadowOf(library).peekNextStartedActivityForResult().intent
        val local = AppRun.next(library, LocalMusicActivity::class.java)
        // Polls until the local list holds more than two rows, so the row at position 1 exists
        // before it is bound.
        val list = until(30) { AppRun.find(local.supportFragmentManager, MusicFragment::class.java)?.view
            ?.findViewById<RecyclerView>(R.id.music_Rv)?.takeIf { it.adapter!!.itemCount > 2 } }
        // A view holder is created and bound by hand at position 1, so the row's views exist
        // whether or not the list has laid it out.
        val tuneRow = list.adapter!!.let { it.createViewHolder(list, it.getItemViewType(1)).also { h -> it.bindViewHolder(h, 1) }.itemView }
        tap(tuneRow)
        tap(tuneRow.findViewById(R.id.music_item_number))
        // Results go back innermost first: the local list's result reaches the library, then the
        // library's result (now holding the pick) reaches the editor, each paired with the request
        // captured earlier.
        shadowOf(library).receiveResult(localRequest, Activity.RESULT_OK, shadowOf(local).resultIntent)
        shadowOf(editor).receiveResult(request, Activity.RESULT_OK, shadowOf(library).resultIntent)
        AppRun.idle(2)
        tap(panel.findViewById(R.id.news_apply))

        // "next", a caption and "post": the export cuts the tune, and the post carries the cut
        tap(editor.findViewById(2131364458))
        val publish = AppRun.next(editor, PublishActivity::class.java)
        AppRun.idle(2)
        savedProject(publish.intent) // the editor saves the project the export reads in the background
        publish.findViewById<EditText>(R.id.title_input).setText("Tune walk")
        tap(publish.findViewById(2131363656))
        val app = RuntimeEnvironment.getApplication()
        // Allows 120 s because the export runs ffmpeg before anything is posted.
        val posted = until(120) {
            // Services are not run by themselves here: the loop drains every started service from
            // the application's queue and ends when the queue is empty.
            while (true) {
                val intent = shadowOf(app).nextStartedService ?: break
                if (intent.component?.className == FileTransportIntentService::class.java.name) {
                    // Only FileTransportIntentService starts are run, with onCreate and one start
                    // command; any other service intent is taken from the queue and dropped.
                    Robolectric.buildService(FileTransportIntentService::class.java, intent).create().startCommand(0, 1)
                }
            }
            StandIn.store().find("videos", "title", "Tune walk")
        }
        // asString fails if the field is missing or JSON null, so this also checks that the post
        // sent music_id at all.
        assertEquals("", posted.get("music_id").asString)
        // single() fails on zero or several .aac files, so the export must leave exactly one cut
        // in the compose directory.
        val cut = File(CacheDirs.getComposeDir(publish)).listFiles { f -> f.name.endsWith(".aac") }!!.single()
        assertEquals(20.0, aacSeconds(cut.path), 0.2)
        // BigInteger(1, …) reads the digest as a positive number and %032x pads it to 32 hex
        // digits; a digest that starts with a zero byte would otherwise print fewer than 32.
        val md5 = String.format("%032x", BigInteger(1, MessageDigest.getInstance("MD5").digest(cut.readBytes())))
        assertNotNull("the cut sound reached the server", StandIn.store().find("uploads", "md5", md5))
    }

    // ---- the host's and the user's part ----

    /** The create hub's album button, the gallery's first video and "next": the editor it opens. */
    private fun openTheEditor(): EditorActivity {
        // AppRun.mainScreen supplies the signed-in main screen; tab 2 holds the record screen and
        // its album button.
        val main = AppRun.mainScreen()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.select()
        AppRun.idle(5)
        val record = AppRun.find(main.supportFragmentManager, RecordVideoFragment::class.java)!!
        tap(record.requireView().findViewById(R.id.btn_album))
        val gallery = AppRun.next(main, VideoPhotoActivity::class.java).also { AppRun.idle(2) }
        val grid = until(30) { gallery.findViewById<RecyclerView>(R.id.rv_list)?.takeIf { it.childCount >= 1 } }
        val next = gallery.findViewById<TextView>(R.id.next_btn)
        tap(grid.getChildAt(0).findViewById(R.id.thumbnail))
        // The next button's label takes the count of picked items, so this waits until the tap on
        // the first thumbnail has registered.
        until(30) { next.takeIf { it.text == gallery.getString(R.string.btn_next_step, 1) } }
        tap(next)
        // Started intents are drained in order until the editor's shows up; any intent before it
        // is dropped.
        val editor = until(30) { generateSequence { shadowOf(gallery).nextStartedActivity }
                .firstOrNull { it.component?.className == EditorActivity::class.java.name } }
            .let { Robolectric.buildActivity(EditorActivity::class.java, it).setup().get() }
        // the editor is made on Rx's io thread (until then it drops a picked sound) and knows its output size
        until(30) { editor.takeIf { editorReady(it) } }
        return editor.also { AppRun.idle(3) }
    }

    /**
     * Depth-first search that returns the first TextView, in child order, whose text equals the
     * given string exactly.
     */
    private fun findText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun tap(view: View) {
        // performClick returns false when the view has no click listener, so a tap that reaches
        // nothing fails here instead of later.
        check(view.performClick())
        AppRun.idle(1)
    }

    /**
     * Depth-first search that returns the root itself when it matches, otherwise the first match
     * in child order.
     */
    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * Bounded by wall-clock time: each round moves the main looper's clock 100 ms, polls, then
     * sleeps 50 ms for other threads, so until(30) gives them about 30 s of real time.
     */
    private fun <T> until(seconds: Long, value: () -> T?): T {
        val end = System.currentTimeMillis() + seconds * 1000
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            value()?.let { return it }
            Thread.sleep(50)
        }
        // The latest toast is added to the failure message, since the app often reports a failed
        // step through a toast.
        error("nothing after $seconds s; toast: ${ShadowToast.getTextOfLatestToast()}")
    }
}
