package com.talriza.chat.camera

import android.Manifest
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.aliyun.quview.VideoSeekBar
import com.galviza.LannetroEditorConfig
import com.google.gson.Gson
import com.talriza.chat.LaunchSharePreferenceUtils
import com.talriza.chat.R
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.camera.recorder.activity.crop.SpeedVideoCropActivity
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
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

/** A video trimmed on the trim screen, exported by the editor; from the app's start.
 *  Its own class, so that its export is the only one in its process (the app runs one ffmpeg job at a time). */
@RunWith(RobolectricTestRunner::class)
class TrimExportTest {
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
    fun aVideoTrimmedOnTheTrimScreenIsExportedAtItsTrimmedLength() {
        val five = File(folder.root, "five.mp4")
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=5", "-f", "lavfi", "-i", "sine=duration=5",
            "-c:v", "libx264", "-preset", "ultrafast", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", five.path)
        AccountRun.signedIn("10001", "tok10001")
        // another app shares the video: LaunchActivity, MainTabActivity, then the trim screen
        LaunchSharePreferenceUtils.setAgreePrivacy(1)
        val launch = AppRun.launch(Intent(Intent.ACTION_SEND).setType("video/mp4")
            .putExtra(Intent.EXTRA_STREAM, HostMediaStore.add(five, "video/mp4")))
        val crop = AppRun.next(AppRun.next(launch, MainTabActivity::class.java), SpeedVideoCropActivity::class.java)
        until(60) { crop.findViewById<RecyclerView>(R.id.trim_bar).adapter }

        // the right handle to 2 s of 5: the screen keeps its least, 3 s
        dragRightHandle(crop, 0.4f)
        tap(crop.findViewById(R.id.tv_post))
        val intent = until(60) { generateSequence { shadowOf(crop).nextStartedActivity }
            .firstOrNull { it.component?.className == EditorActivity::class.java.name } }
        val project = Gson().fromJson(File(intent.getStringExtra("project_json_path")!!).readText(), LannetroEditorConfig::class.java)
        assertEquals(3000L, project.clips.single().duration)
        val editor = Robolectric.buildActivity(EditorActivity::class.java, intent).setup().get().also { AppRun.idle(3) }
        // the editor is made and knows its output size (see editorReady)
        until(30) { editor.takeIf { editorReady(it) } }

        // "next" and "post" (once the editor has saved the project in the background): the export is the trimmed part alone
        tap(editor.findViewById(2131364458))
        val publish = AppRun.next(editor, PublishActivity::class.java)
        savedProject(publish.intent)
        tap(publish.findViewById(2131363656))
        val composeDir = File(CacheDirs.getComposeDir(publish))
        val exported = until(60) { composeDir.listFiles { f -> f.name.endsWith(".mp4") }?.firstOrNull { seconds(it.path) != null } }
        assertEquals(3.0, seconds(exported.path)!!, 0.3)
    }

    // ---- the host's and the user's part ----

    /** A file's length in seconds, read with ffprobe; null while it is not a whole video. */
    private fun seconds(path: String): Double? =
        ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
            .start().inputStream.bufferedReader().readText().trim().toDoubleOrNull()

    /** Drags the trim bar's right handle, in small steps as a finger does, to the fraction of the bar. */
    private fun dragRightHandle(crop: SpeedVideoCropActivity, fraction: Float) {
        val bar = crop.findViewById<VideoSeekBar>(R.id.bottom_seek_bar)
        val thumb = bar.getrightThumbX()
        val target = bar.leftThumbX + (bar.getrightThumbX() - bar.leftThumbX) * fraction
        val time = SystemClock.uptimeMillis()
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, thumb, 10f, 0))
        for (step in 0..10) {
            val x = thumb + (target - thumb) * step / 10
            bar.dispatchTouchEvent(MotionEvent.obtain(time, time + step, MotionEvent.ACTION_MOVE, x, 10f, 0))
        }
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 11, MotionEvent.ACTION_UP, target, 10f, 0))
        AppRun.idle(1)
    }

    private fun tap(view: View) {
        check(view.performClick())
        AppRun.idle(1)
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
