/*
 * Drives the app under Robolectric from a signed-in home screen to the recorder, where a 20 s tone
 * made with ffmpeg is picked from the device's music. The tests then check three outcomes: the
 * music bar's title, the music player's state after a photo, and the length of the audio the
 * export writes. setUp registers the media store, permissions and two cameras before each test.
 * pickTheTune builds on openTheRecorder and on the tap, until and findText helpers. tap and until
 * run the main looper, so posted work and started activities become visible before the next step.
 */
package com.talriza.chat.camera

import android.app.Activity
import android.os.Looper
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import app.main.home.HomeTabFragment
import com.talriza.chat.camera.recorder.activity.record.RecordVideoActivity
import com.talriza.chat.camera.router.RecorderRouterActivity
import com.talriza.chat.discover.SearchFragment
import androidx.recyclerview.widget.RecyclerView
import app.music2.MusicFragment
import com.google.android.exoplayer2.Player
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.camera.music.LocalMusicActivity
import com.talriza.chat.camera.music.MusicListActivity
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity
import com.talriza.chat.camera.recorder.activity.record.BaseRecordActivity
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import com.talriza.chat.utils.AppPreferences
import com.talriza.chat.utils.CacheDirs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowCamera
import org.robolectric.shadows.ShadowToast
import permission.PermissionUtils2
import standin.StandIn
import java.io.File
import java.time.Duration

/** A sound longer than the recording limit, picked on the recorder, is cut to 15 s by the export (and a
 *  picked sound's title shows on the recorder's music bar). Its own class, so that its export is the only one in its
 *  process (the app runs one ffmpeg job at a time). */
@RunWith(RobolectricTestRunner::class)
class RecorderSoundCutTest {
    /**
     * Each test gets a fresh directory for the generated tune, and JUnit deletes it after the
     * test.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        StandIn.start()
        app.util2.NetworkUtils2.setNetworkEnabled(true)
        HostMediaStore.install()
        // The media permissions and READ_MEDIA_AUDIO are granted before any screen opens, so no
        // permission request stands between the taps below.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils2.mediaPermissions)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.READ_MEDIA_AUDIO)
        // the phone's back and front cameras
        ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply {
            // Indices 0 and 1 are the ids under which the Camera API lists these two cameras.
            facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        ShadowCamera.addCameraInfo(1, android.hardware.Camera.CameraInfo().apply {
            facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
    }

    /** A 20 s tune on the device, picked on the recorder. */
    private fun pickTheTune(): Pair<RecordVideoActivity, RecordVideoFragment> {
        val tune = File(folder.root, "tune.m4a")
        // At 20 s the tone is 5 s past the 15 s limit, so the third test can only pass if the
        // export cuts it.
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=330:duration=20", "-c:a", "aac", tune.path)
        // Registering the file with HostMediaStore is what lets the local music list find it.
        HostMediaStore.add(tune, "audio/mp4")
        AccountRun.signedIn("10001", "tok10001")
        AppPreferences.getInstance().setLoginType(3)
        val recorder = openTheRecorder()
        val page = AppRun.find(recorder.supportFragmentManager, RecordVideoFragment::class.java)!!

        // the music bar, the device's music, the tune's row and "use"
        tap(page.requireView().findViewById(R.id.music_select_view))
        // The request is peeked and not taken, because receiveResult further down has to be given
        // the very intent the recorder started.
        val request = shadowOf(recorder).peekNextStartedActivityForResult().intent
        val library = AppRun.next(recorder, MusicListActivity::class.java).also { AppRun.idle(2) }
        tap(findText(library.window.decorView, library.getString(R.string.local_music_title))!!)
        val localRequest = shadowOf(library).peekNextStartedActivityForResult().intent
        val local = AppRun.next(library, LocalMusicActivity::class.java)
        // Until polls the list for up to 30 s. The list must hold more than two items, so that
        // position 1, used on the next line, is always filled.
        val list = until(30) { AppRun.find(local.supportFragmentManager, MusicFragment::class.java)?.view
            ?.findViewById<RecyclerView>(R.id.music_Rv)?.takeIf { it.adapter!!.itemCount > 2 } }
        // The list is never laid out here, so a holder for position 1 is created and bound by
        // hand. That gives a detached row that carries the click listeners set during binding.
        val tuneRow = list.adapter!!.let { it.createViewHolder(list, it.getItemViewType(1)).also { h -> it.bindViewHolder(h, 1) }.itemView }
        tap(tuneRow)
        tap(tuneRow.findViewById(R.id.music_item_number))
        // Results go back innermost first. The local music screen's result reaches the library,
        // and the library's result then reaches the recorder; in the other order the recorder
        // would get the library's result before the library had one.
        shadowOf(library).receiveResult(localRequest, Activity.RESULT_OK, shadowOf(local).resultIntent)
        shadowOf(recorder).receiveResult(request, Activity.RESULT_OK, shadowOf(library).resultIntent)
        AppRun.idle(2)
        return recorder to page
    }

    @Test
    fun aSoundPickedOnTheRecorderShowsItsTitleOnTheMusicBar() {
        val page = pickTheTune().second
        // The expected title is the tune's file name without its ".m4a".
        assertEquals("tune", page.requireView().findViewById<TextView>(R.id.music_name_text).text.toString())
    }

    @Test
    fun aSoundPickedOnTheRecorderStaysPausedWhenAPhotoIsTaken() {
        val page = pickTheTune().second
        // the photo tab, then the button
        val tabs = page.bottomMenuView.findViewById<RecyclerView>(R.id.record_tab_view)
        // Unless the tab list is measured and laid out at 720×100, it has no view holders, so
        // position 0 could not be found.
        tabs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        tabs.layout(0, 0, 720, 100)
        tabs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        AppRun.idle(1)
        // A down followed at once by an up is a tap, not a held recording.
        touch(page.bottomMenuView.roundRecordView, MotionEvent.ACTION_DOWN)
        touch(page.bottomMenuView.roundRecordView, MotionEvent.ACTION_UP)
        AppRun.idle(3)
        // the recorder's player of the picked tune
        val clips = BaseRecordActivity::class.java.getDeclaredField("viewModel").apply { isAccessible = true }.get(page)!!
        val editor = clips.javaClass.getDeclaredField("musicEditor").apply { isAccessible = true }.get(clips)!!
        val player = editor.javaClass.getDeclaredField("player").apply { isAccessible = true }.get(editor) as Player
        assertFalse(player.playWhenReady)
    }

    @Test
    fun aSoundLongerThanFifteenSecondsPickedOnTheRecorderIsCutToFifteen() {
        val (recorder, page) = pickTheTune()

        // a 4 s recording, "complete", the editor's "next" and "post"
        val ring = page.bottomMenuView.roundRecordView
        // The button is held for 4 s of looper time. That is far below the 15 s the sound is later
        // cut to, so the asserted length cannot come from the clip.
        touch(ring, MotionEvent.ACTION_DOWN)
        AppRun.idle(4)
        touch(ring, MotionEvent.ACTION_UP)
        AppRun.idle(2)
        // Config "A" makes "complete" open the editor; CreateHubTest shows that "C" opens the
        // quick post page instead.
        AppPreferences.getInstance().setFirstPublishConfig("A")
        page.bottomMenuView.completeBtn.performClick()
        AppRun.idle(3)
        val editor = AppRun.next(recorder, EditorActivity::class.java).also { AppRun.idle(3) }
        // the editor is made and knows its output size (see editorReady)
        until(30) { editor.takeIf { editorReady(it) } }
        tap(editor.findViewById(2131364458))
        val publish = AppRun.next(editor, PublishActivity::class.java)
        savedProject(publish.intent) // the editor saves the project the export reads in the background
        tap(publish.findViewById(2131363656))

        // the export cuts the tune at the recording limit
        val composeDir = File(CacheDirs.getComposeDir(publish))
        // Waits until the compose folder holds exactly one .aac file and it measures over 14 s.
        // singleOrNull gives null while there are two or more files, and a file still being
        // written counts fewer frames, so a partial result is not taken.
        val cut = until(60) { composeDir.listFiles { f -> f.name.endsWith(".aac") }?.singleOrNull()?.takeIf { aacSeconds(it.path) > 14 } }
        // aacSeconds counts whole 1024-sample frames, and the tolerance covers that rounding. At
        // 44100 Hz, for example, 646 frames give 646×1024/44100 ≈ 15.0002 s.
        assertEquals(15.0, aacSeconds(cut.path), 0.2)
    }

    // ---- the host's and the user's part ----

    /** An Explore banner whose link is a shoot link opens the create hub; its record button the recorder. */
    private fun openTheRecorder(): RecordVideoActivity {
        val banners = StandIn.store().table("banners")
        // Every banner gets the shoot link, so whichever banner the Explore page shows first leads
        // to the hub.
        banners.forEach { it.addProperty("deeplink", "lannetro://vshow.app/?type=web_shoot") }
        val main = AppRun.mainScreen()
        // Selecting tab 1 of the home tabs is what makes the SearchFragment looked up next exist.
        AppRun.find(main.supportFragmentManager, HomeTabFragment::class.java)!!.requireView()
            .findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        AppRun.idle(3)
        val explore = AppRun.find(main.supportFragmentManager, SearchFragment::class.java)!!
        // Waits for the banner's first image, then taps it.
        until(30) { explore.view?.findViewById<View>(R.id.cover_pic)?.let { AppRun.firstImage(it) } }.performClick()
        AppRun.idle(2)
        val hub = AppRun.next(main, RecorderRouterActivity::class.java)
        tap(hub.findViewById(R.id.shooting_video))
        return AppRun.next(hub, RecordVideoActivity::class.java).also { AppRun.idle(2) }
    }

    /** A finger on the record ring. */
    private fun touch(view: View, action: Int) {
        val ring = view.findViewById<View>(R.id.progress_bar)
        // Aims at the ring's centre, taken as its x/y offset in view plus half its size. Down time
        // and event time are both 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ring.x + ring.width / 2f, ring.y + ring.height / 2f, 0))
    }

    /**
     * Searches depth first and returns the first TextView whose text is exactly text, or null.
     */
    private fun findText(root: View, text: String): View? {
        if (root is TextView && root.text.toString() == text) return root
        if (root is ViewGroup) for (i in 0 until root.childCount) findText(root.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun tap(view: View) {
        // performClick returns false when the view has no click listener, and check turns that
        // into a failed test.
        check(view.performClick())
        AppRun.idle(1)
    }

    /**
     * Each round runs 100 ms of main-looper time, tests value, then sleeps 50 ms of real time so
     * background threads such as ffmpeg can progress. The deadline is wall-clock time, and the
     * error shows the latest toast.
     */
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
