package com.talriza.chat.publish

import android.content.Intent
import android.view.View
import com.talriza.chat.R
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.upload.photo.PhotoUploadActivity
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.FileTransportIntentService
import com.talriza.chat.me.login.login.like.LikeLoginActivity
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import com.talriza.chat.ui.activity.home.bean.AfUserInfo
import com.talriza.chat.utils.AppPreferences
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.io.File

/** The gate before a post: a logged-out user logs in first, and one post runs at a time. */
@RunWith(RobolectricTestRunner::class)
class PublishGateTest {

    @Before
    fun startServer() {
        StandIn.start()
    }

    @Test
    fun aPostAsksForTheLoginFirstAndASecondPostWhileOneIsUnderWayIsRefused() {
        AppRun.mainScreen()
        AppPreferences.getInstance().clearLoginInfo()
        val loggedOut = photoPage("a.png")
        loggedOut.findViewById<View>(R.id.tv_publish_post).performClick()
        AppRun.idle(2)
        assertEquals(LikeLoginActivity::class.java.name, shadowOf(loggedOut).nextStartedActivityForResult.intent.component?.className)
        assertNull("nothing is uploaded", uploadStarted())
        assertTrue(StandIn.received("lannetro/file/pic-album-zip/upload").isEmpty())

        AppPreferences.getInstance().apply { setLoginType(0); setToken("tok10001"); setUserId("10001") }
        CacheManager.getInstance().userInfo = AfUserInfo().apply { id = "10001"; name = "Mara Lind" }
        photoPage("first.png").findViewById<View>(R.id.tv_publish_post).performClick()
        poll { uploadStarted() }
        val second = photoPage("second.png")
        val shown = ShadowToast.shownToastCount()
        second.findViewById<View>(R.id.tv_publish_post).performClick()
        // The click first checks the picture with the server (off the main thread); its answer comes as a toast.
        poll { ShadowToast.shownToastCount().takeIf { it > shown } }
        AppRun.idle(2)
        assertEquals(second.getString(R.string.camera_publish_block), ShadowToast.getTextOfLatestToast())
        assertNull("the second post starts no upload", uploadStarted())
    }

    /** The photo post page opened for one picture (a real PNG in the app's cache). */
    private fun photoPage(name: String): PhotoUploadActivity {
        val app = RuntimeEnvironment.getApplication()
        val picture = File(app.cacheDir, name).apply { writeBytes(File("stubs/server/media/cover.png").readBytes()) }
        val info = AfUploadPhotoInfo().apply { mediaList = listOf(MediaInfo().apply { setFilePath(picture.path) }) }
        return Robolectric.buildActivity(PhotoUploadActivity::class.java,
            Intent(app, PhotoUploadActivity::class.java).putExtra("upload_video_param", info)).setup().get()
    }

    /** The next upload the app started, if any (other services it starts pass by). */
    private fun uploadStarted(): Intent? {
        while (true) {
            val intent = shadowOf(RuntimeEnvironment.getApplication()).nextStartedService ?: return null
            if (intent.component?.className == FileTransportIntentService::class.java.name) return intent
        }
    }

    /** Runs the main looper until [value] gives something, 15 s at most (work on other threads). */
    private fun <T> poll(value: () -> T?): T {
        val end = System.currentTimeMillis() + 15_000
        while (System.currentTimeMillis() < end) {
            AppRun.idle(1)
            value()?.let { return it }
            Thread.sleep(50)
        }
        error("nothing within 15 s")
    }
}
