/*
 * Tests the create hub, the recorder, the duet list and the effect panels under Robolectric,
 * against StandIn's store tables and the requests it records. Every test starts from hub(), which
 * rewrites the banners table so that the Explore banner opens the hub; most also set up cameras
 * with phone() or backCameraPhone() and use recordPage(). Results are read from started intents,
 * from ffprobe durations of recorded files, and from private fields reached by reflection, often
 * through held(), which also searches superclasses. Waits use idle() for fixed looper time, and
 * waitFor or settle for a condition. server() clears two singletons before each test so that no
 * state carries over.
 */
package com.talriza.chat.camera.create

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R
import com.talriza.chat.camera.common.videoplay.TrendPlayActivity
import com.talriza.chat.camera.duetlist.DuetListActivity
import com.talriza.chat.camera.mvlist.MvListActivity
import com.talriza.chat.camera.recorder.activity.record.RecordVideoActivity
import com.talriza.chat.camera.recorder.activity.record.duet.RecordDuetVideoActivity
import com.talriza.chat.camera.router.RecorderRouterActivity
import com.talriza.chat.camera.upload.VideoPhotoActivity
import com.talriza.chat.main.tab.MainTabActivity
import com.talriza.chat.accounts.AccountRun.waitFor
import com.talriza.chat.start.AppRun
import com.talriza.chat.start.AppRun.idle
import android.view.MotionEvent
import android.view.ViewGroup
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.recorder.activity.record.BaseRecordActivity
import com.galviza.lannetro.camera.core.CameraDisplayImpl
import com.talriza.chat.camera.recorder.activity.record.widget.RoundRecordView
import org.robolectric.RuntimeEnvironment
import permission.PermissionUtils2
import android.widget.ImageView
import app.main.home.HomeTabFragment
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.discover.SearchFragment
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import app.dialog4.DuetRecordFragment
import java.io.File
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import standin.StandIn
import com.talriza.chat.base.net.ConnectivitySnifferManager
import org.robolectric.util.ReflectionHelpers

/** The create hub, opened from a shoot link (an Explore banner's): its four buttons and its trends list. */
@RunWith(RobolectricTestRunner::class)
class CreateHubTest {

    /**
     * Runs before each test: StandIn first, then the network switch, then the two singleton
     * resets.
     */
    @Before
    fun server() {
        StandIn.start()
        app.util2.NetworkUtils2.setNetworkEnabled(true)
        // Each test is a new process: the sticker service's singleton would keep the last test's database and listeners.
        com.talriza.chat.camera.recorder.activity.record.sticker.protocol.impl.StickerServiceImpl::class.java
            .getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // So would the activity stack: with the earlier tests' main screens in it, a new one finishes the oldest,
        // and that clears the recorder's chosen filter mid-test.
        app.stack.ActivityStack::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    /** The home tab's Explore page, then a tap on its banner, whose link is a shoot link: the hub opens. */
    private fun hub(): RecorderRouterActivity {
        val banners = StandIn.store().table("banners")
        // Only the first banner is kept, as a deep copy carrying the shoot link, so the Explore
        // page's single banner is the one that leads to the hub.
        val banner = banners[0].deepCopy().apply { addProperty("deeplink", "lannetro://vshow.app/?type=web_shoot") }
        banners.clear()
        banners.add(banner)
        val main = AppRun.mainScreen()
        // Tab 1 of the home tabs brings up the SearchFragment looked up below.
        AppRun.find(main.supportFragmentManager, HomeTabFragment::class.java)!!.requireView()
            .findViewById<TabLayout>(R.id.tab_layout).getTabAt(1)!!.select()
        idle(3)
        val explore = AppRun.find(main.supportFragmentManager, SearchFragment::class.java)!!
        // waitFor takes a label and a limit in seconds. It passes once the banner's first image
        // exists.
        waitFor("the banner", 15) { explore.view?.findViewById<View>(R.id.cover_pic)?.let { AppRun.firstImage(it) } != null }
        AppRun.firstImage(explore.requireView().findViewById(R.id.cover_pic))!!.performClick()
        idle(2)
        return AppRun.next(main, RecorderRouterActivity::class.java)
    }

    /**
     * nextStartedActivity removes the intent it returns from the shadow's queue. Each call
     * therefore gives the next started activity, or null if none is left.
     */
    private fun started(hub: RecorderRouterActivity) = shadowOf(hub).nextStartedActivity

    @Test
    fun theFourButtonsOpenTheRecorderTheAlbumTheDuetListAndTheMvList() {
        val hub = hub()
        // The four buttons are clicked in this order, and the class each one started is collected.
        // A button that starts nothing yields null and fails the comparison.
        val opened = listOf(R.id.shooting_video, R.id.local_album, R.id.duet_templates, R.id.photo_video_templates).map {
            hub.findViewById<View>(it).performClick()
            idle(1)
            started(hub)?.component?.className
        }
        assertEquals(listOf(RecordVideoActivity::class.java.name, VideoPhotoActivity::class.java.name,
            DuetListActivity::class.java.name, MvListActivity::class.java.name), opened)
    }

    @Test
    fun theTrendsListShowsTheStandInsModesAndEachUseGoesWhereItsTypeSays() {
        val hub = hub()
        val list = hub.findViewById<RecyclerView>(R.id.recylerview)
        // Waits until the mode list has been requested from StandIn and the list holds more than
        // three items.
        waitFor("the modes", 15) { StandIn.received("lannetro/video/shoot/v5/mode/list").isNotEmpty() && (list.adapter?.itemCount ?: 0) > 3 }
        val opened = mutableMapOf<String, Intent?>()
        for (position in 0 until list.adapter!!.itemCount) {
            // Each position is scrolled to and the list is laid out again at 720×1280, so that the
            // row for that position is bound before it is read.
            list.scrollToPosition(position)
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 1280)
            // Positions without a view or without a tv_title are skipped. Keying by title means a
            // repeated title would keep only the last intent.
            val item = list.layoutManager!!.findViewByPosition(position) ?: continue
            val title = item.findViewById<TextView>(R.id.tv_title)?.text?.toString() ?: continue
            item.findViewById<View>(R.id.iv_live).performClick()
            idle(1)
            opened[title] = started(hub)
        }
        // Exactly these three titles must have produced a row, no more and no fewer.
        assertEquals(setOf("Rooftop beat", "Dance with me", "Summer Memories"), opened.keys)
        val record = opened["Rooftop beat"]!!
        assertEquals(RecordVideoActivity::class.java.name, record.component?.className)
        // The record intent carries an AfUploadVideoInfo whose music_id and tag come from the
        // "Rooftop beat" mode.
        val info = record.getSerializableExtra("upload_video_param") as AfUploadVideoInfo
        assertEquals("40001", info.music_id)
        assertEquals("30001", info.tag)
        val duet = opened["Dance with me"]!!
        assertEquals(RecordDuetVideoActivity::class.java.name, duet.component?.className)
        assertEquals(TrendPlayActivity::class.java.name, opened["Summer Memories"]?.component?.className)
    }

    @Test
    fun theRecordButtonStartsNothingWhileTheCameraIsNotOpen() {
        // The user has granted the camera, microphone and storage before.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils2.mediaPermissions)
        // Unlike phone(), this test registers no ShadowCamera info, so the recorder has no camera
        // to open.
        val hub = hub()
        hub.findViewById<View>(R.id.shooting_video).performClick()
        idle(1)
        val recorder = AppRun.next(hub, RecordVideoActivity::class.java)
        idle(2)
        val page = AppRun.find(recorder.supportFragmentManager, RecordVideoFragment::class.java)!!
        // The record page is set up: its views are bound and its camera display made, but no camera has opened.
        val button = page.bottomMenuView.roundRecordView
        val ring = button.findViewById<View>(R.id.progress_bar)
        // Only ACTION_DOWN is sent, with no up. The test checks that a press alone starts nothing.
        val down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, ring.x + ring.width / 2f, ring.y + ring.height / 2f, 0)
        button.dispatchTouchEvent(down)
        idle(3)
        // RoundRecordView's private recording flag, the recorded segment count and isRecording
        // must all stay at their idle values.
        assertEquals(false, RoundRecordView::class.java.getDeclaredField("recording").apply { isAccessible = true }.get(button))
        val display = BaseRecordActivity::class.java.getDeclaredField("cameraDisplay").apply { isAccessible = true }.get(page) as CameraDisplayImpl
        assertEquals(0, display.recordedVideoSize)
        assertEquals(false, display.isRecording)
    }

    @Test
    fun aDuetsUseOpensItsRecorderWithTheSourceDownloadedAndSplitIntoPictureAndSound() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils2.mediaPermissions)
        val hub = hub()
        val list = hub.findViewById<RecyclerView>(R.id.recylerview)
        // Waits only for the list to fill. Unlike the trends test, it does not check the mode-list
        // request.
        waitFor("the modes", 15) { (list.adapter?.itemCount ?: 0) > 3 }
        var duet: Intent? = null
        for (position in 0 until list.adapter!!.itemCount) {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 1280)
            val item = list.layoutManager!!.findViewByPosition(position) ?: continue
            if (item.findViewById<TextView>(R.id.tv_title)?.text?.toString() != "Dance with me") continue
            item.findViewById<View>(R.id.iv_live).performClick()
            idle(1)
            duet = started(hub)
        }
        // nextStartedActivity only records the intent, so the duet recorder is built here from the
        // intent the hub started.
        val recorder = Robolectric.buildActivity(RecordDuetVideoActivity::class.java, duet!!).setup().get()
        val page = AppRun.find(recorder.supportFragmentManager, DuetRecordFragment::class.java)!!
        // Gives an accessible declared field of DuetRecordFragment by name.
        val field = { name: String -> DuetRecordFragment::class.java.getDeclaredField(name).apply { isAccessible = true } }
        // sourceVideoPath is read as the sign that the source has been downloaded and split.
        waitFor("the duet's source, split", 15) { field("sourceVideoPath").get(page) != null }
        val picture = File(field("sourceVideoPath").get(page) as String)
        val sound = File(field("sourceAudioPath").get(page) as String)
        // Both split files must be non-empty, and the duet container must be visible.
        assertTrue(picture.length() > 0)
        assertTrue(sound.length() > 0)
        assertEquals(View.VISIBLE, (field("duetContainer").get(page) as View).visibility)
    }

    @Test
    fun aDuetWhoseSourceIsNoVideoClosesItsRecorder() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils2.mediaPermissions)
        // Every duet's video_url is made to point at an image, so the download that follows is no
        // video.
        StandIn.store().table("duets").forEach { it.addProperty("video_url", "https://files.service.example/files/cover.png") }
        val hub = hub()
        val list = hub.findViewById<RecyclerView>(R.id.recylerview)
        waitFor("the modes", 15) { (list.adapter?.itemCount ?: 0) > 3 }
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        (0 until list.adapter!!.itemCount).mapNotNull { list.layoutManager!!.findViewByPosition(it) }
            .first { it.findViewById<TextView>(R.id.tv_title)?.text?.toString() == "Dance with me" }
            .findViewById<View>(R.id.iv_live).performClick()
        idle(1)
        // started(hub) takes the intent the row's tap queued; the activity is then built from it,
        // as in the duet test above.
        val recorder = Robolectric.buildActivity(RecordDuetVideoActivity::class.java, started(hub)).setup().get()
        // The download is a picture, which cannot be split into picture and sound: the recorder closes.
        waitFor("the recorder to close", 15) { recorder.isFinishing }
    }

    /** The recorder's page from the hub's record button, with the camera, microphone and storage granted. */
    private fun recordPage(hub: RecorderRouterActivity): Pair<RecordVideoActivity, RecordVideoFragment> {
        // Waits one looper second after the click and two after the recorder starts, so that its
        // fragment exists when it is looked up.
        hub.findViewById<View>(R.id.shooting_video).performClick()
        idle(1)
        val recorder = AppRun.next(hub, RecordVideoActivity::class.java)
        idle(2)
        return recorder to AppRun.find(recorder.supportFragmentManager, RecordVideoFragment::class.java)!!
    }

    private fun touch(view: View, action: Int) {
        // Hits the centre of the ring, found from its x/y offset plus half its size, as in the
        // recorder test.
        val ring = view.findViewById<View>(R.id.progress_bar)
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ring.x + ring.width / 2f, ring.y + ring.height / 2f, 0))
    }

    private fun seconds(path: String): Double {
        val probe = ProcessBuilder("ffprobe", "-v", "error", "-show_entries", "format=duration", "-of", "csv=p=0", path)
            .redirectErrorStream(true).start()
        return String(probe.inputStream.readAllBytes()).trim().toDouble().also { probe.waitFor() }
    }

    /** The media permissions granted before, and the phone's back and front cameras. */
    private fun phone() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils2.mediaPermissions)
        // Camera ids 0 and 1 are registered with the sensor orientations 90 and 270.
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply {
            facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
        org.robolectric.shadows.ShadowCamera.addCameraInfo(1, android.hardware.Camera.CameraInfo().apply {
            facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_FRONT; orientation = 270 })
    }

    /**
     * cameraDisplay is declared on BaseRecordActivity and read from the fragment, which inherits
     * it.
     */
    private fun display(page: RecordVideoFragment) =
        BaseRecordActivity::class.java.getDeclaredField("cameraDisplay").apply { isAccessible = true }.get(page) as CameraDisplayImpl

    /**
     * The tests compare recordedDuration with 2000 and 15000 after 2 and 15 s of recording, so it
     * counts milliseconds.
     */
    private fun recorded(page: RecordVideoFragment) =
        BaseRecordActivity::class.java.getDeclaredField("recordedDuration").apply { isAccessible = true }.getInt(page)

    /** Holds the record button down for the given seconds, then lets go. */
    private fun hold(page: RecordVideoFragment, seconds: Long) {
        // idle(seconds) advances looper time while the finger is down. The two seconds after the
        // up give the segment time to be finished.
        touch(page.bottomMenuView.roundRecordView, MotionEvent.ACTION_DOWN)
        idle(seconds)
        touch(page.bottomMenuView.roundRecordView, MotionEvent.ACTION_UP)
        idle(2)
    }

    @Test
    fun holdingRecordForFourSecondsAndCompletingOpensTheEditorWithOneFourSecondSegment() {
        phone()
        val (recorder, page) = recordPage(hub())
        hold(page, 4)
        val display = display(page)
        // One segment stands, written as a real file of the time held.
        assertEquals(1, display.recordedVideoSize)
        // The segment file is probed with ffprobe, and its real length must be within 0.25 s of 4.
        assertEquals(4.0, seconds(display.mediaInfo[0].fileName), 0.25)
        // The publish config that opens the editor.
        com.talriza.chat.utils.AppPreferences.getInstance().setFirstPublishConfig("A")
        // Under config "A", complete is expected to start EditorActivity.
        page.bottomMenuView.completeBtn.performClick()
        idle(3)
        val editor = shadowOf(recorder).nextStartedActivity
        assertEquals(com.talriza.chat.camera.recorder.activity.editor.EditorActivity::class.java.name, editor?.component?.className)
        @Suppress("UNCHECKED_CAST")
        val segments = editor!!.extras!!.getSerializable("KEY_MEDIA_INFO_LIST") as List<com.galviza.lannetro.media.recoder.MediaInfo>
        assertEquals(1, segments.size)
        assertEquals(4.0, seconds(segments[0].fileName), 0.25)
    }

    @Test
    fun atDoubleSpeedASegmentHoldsHalfTheTimeHeldAndTheRecordingStopsWhenNoTimeRemains() {
        phone()
        val (_, page) = recordPage(hub())
        // The speed button opens the speed row, and rb_speed_20, found inside the round record
        // view, is the double speed of the test's name.
        page.rightMenuView.speedRootView.performClick()
        idle(1)
        page.bottomMenuView.roundRecordView.findViewById<View>(R.id.rb_speed_20).performClick()
        idle(1)
        // 4 s held at double speed gives a 2 s segment and a recordedDuration near 2000.
        hold(page, 4)
        val display = display(page)
        assertEquals(2.0, seconds(display.mediaInfo[0].fileName), 0.25)
        assertEquals(2000.0, recorded(page).toDouble(), 250.0)
        // The 15 s limit: holding on records only what remains, then the recording stops by itself.
        hold(page, 32)
        assertEquals(false, display.isRecording)
        assertEquals(15000, recorded(page))
        assertEquals(13.0, seconds(display.mediaInfo[1].fileName), 0.3)
    }

    @Test
    fun deletingTheLastSegmentLeavesTheOnesBefore() {
        phone()
        val (recorder, page) = recordPage(hub())
        // Two segments are recorded, of 2 s and of 3 s.
        hold(page, 2)
        hold(page, 3)
        val display = display(page)
        assertEquals(2, display.recordedVideoSize)
        // The delete icon opens a dialog fragment tagged "delete".
        page.bottomMenuView.mDeleteIv.performClick()
        idle(1)
        val dialog = recorder.supportFragmentManager.findFragmentByTag("delete") as androidx.fragment.app.DialogFragment
        // The confirming button is found by position: the root's last child is the button row, and
        // its last child is the button clicked.
        val buttons = (dialog.requireView() as ViewGroup).let { it.getChildAt(it.childCount - 1) as ViewGroup }
        buttons.getChildAt(buttons.childCount - 1).performClick()
        idle(2)
        // Only the 3 s segment goes. The 2 s one stays, and the total drops back to about 2000 ms.
        assertEquals(1, display.recordedVideoSize)
        assertEquals(2.0, seconds(display.mediaInfo[0].fileName), 0.25)
        assertEquals(2000.0, recorded(page).toDouble(), 250.0)
    }

    @Test
    fun theTimersCountdownStartsARecordingAndTheSetTimeStopsIt() {
        phone()
        val (_, page) = recordPage(hub())
        // The fixed-time page: a stop point at 2 s of the 15 s wave.
        page.rightMenuView.moreView.performClick()
        idle(1)
        val menu = { AppRun.find(page.childFragmentManager, app.recordmenu.RecordMenuFragment::class.java)!!.requireView() }
        menu().findViewById<View>(R.id.item_exit).performClick()
        idle(1)
        val fix = AppRun.find(page.childFragmentManager, com.talriza.chat.camera.recorder.fragment.effects.timefix.TimeFixMediator::class.java)!!
        val wave = fix.requireView().findViewById<View>(R.id.wave_view)
        // The wave measures its width when it is drawn.
        wave.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(wave.width, maxOf(wave.height, 1), android.graphics.Bitmap.Config.ARGB_8888)))
        // x is width×2/15, which on a 720 px wave is 96 px, the 2 s mark on a wave spanning 15 s.
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, wave.width * 2f / 15, 1f, 0))
        wave.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, wave.width * 2f / 15, 1f, 0))
        // btn_add is pressed before btn_cancel closes the page. The 2 s segment checked at the end
        // shows that the stop point stayed set.
        fix.requireView().findViewById<View>(R.id.btn_add).performClick()
        fix.requireView().findViewById<View>(R.id.btn_cancel).performClick()
        idle(1)
        // The countdown: three seconds, then the recording runs until the stop point.
        page.rightMenuView.moreView.performClick()
        idle(1)
        // item_ratio starts the countdown. After 4 s the three-second countdown is over and
        // recording has begun.
        menu().findViewById<View>(R.id.item_ratio).performClick()
        idle(4)
        val display = display(page)
        assertEquals(true, display.isRecording)
        // Another 4 s is past the 2 s stop point, so the recording has stopped by then, leaving
        // one 2 s segment.
        idle(4)
        assertEquals(false, display.isRecording)
        assertEquals(1, display.recordedVideoSize)
        assertEquals(2.0, seconds(display.mediaInfo[0].fileName), 0.3)
    }

    @Test
    fun theDuetListShowsTheStandInsDuetsAndAPickRecordsBesideItsSourceIntoTheEditor() {
        phone()
        val hub = hub()
        hub.findViewById<View>(R.id.duet_templates).performClick()
        idle(1)
        val duets = AppRun.next(hub, DuetListActivity::class.java)
        // These lambdas look the fragments up again on every call, because the nested fragments do
        // not exist yet when the lambdas are made.
        val page = { AppRun.find(duets.supportFragmentManager, com.talriza.chat.camera.duetlist.fragment.DuetListFragment::class.java)
            ?.let { AppRun.find(it.childFragmentManager, com.talriza.chat.camera.duetlist.fragment.DuetDetailListFragment::class.java) } }
        val grid = { page()?.view?.findViewById<RecyclerView>(R.id.recyclerview) }
        waitFor("the duets", 15) { (grid()?.adapter?.itemCount ?: 0) > 0 }
        val list = grid()!!
        // Laid out at 720×1280 so that the grid's children exist to be searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        // A tap on a duet's cover plays its most viewed joined video.
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.cover) }.first().performClick()
        idle(1)
        val play = shadowOf(duets).nextStartedActivity
        assertEquals(com.talriza.chat.camera.common.videoplay.VideoPlayActivity::class.java.name, play?.component?.className)
        // The play intent must carry EXTRA_VIDEO_INFO.
        assertTrue(play!!.getSerializableExtra(com.talriza.chat.camera.common.videoplay.VideoPlayActivity.EXTRA_VIDEO_INFO) != null)
        // A pick (its title) opens the duet's page, whose join button opens the recorder beside it.
        val asked = StandIn.received("lannetro/video/duet/detail").size
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.tv_title) }.first().performClick()
        idle(1)
        val detail = AppRun.next(duets, com.talriza.chat.collect.activity.AggregatePageActivity::class.java)
        waitFor("the duet's page", 15) { StandIn.received("lannetro/video/duet/detail").size > asked }
        idle(2)
        // vFollowTips is the join button on the duet's page.
        detail.findViewById<View>(R.id.vFollowTips).performClick()
        idle(1)
        val recorder = AppRun.next(detail, RecordDuetVideoActivity::class.java)
        val duet = AppRun.find(recorder.supportFragmentManager, DuetRecordFragment::class.java)!!
        val field = { name: String -> DuetRecordFragment::class.java.getDeclaredField(name).apply { isAccessible = true } }
        waitFor("the duet's source, split", 15) { field("sourceVideoPath").get(duet) != null }
        // Two more looper seconds after the split, before recording starts.
        idle(2)
        // Held past the source's 3 s: the recording ends there and goes to the editor with the source's sound.
        com.talriza.chat.utils.AppPreferences.getInstance().setFirstPublishConfig("A")
        // Held for 4 s against a 3 s source, so the segment is expected to end at 3 s.
        hold(duet, 4)
        assertEquals(1, display(duet).recordedVideoSize)
        val editorName = com.talriza.chat.camera.recorder.activity.editor.EditorActivity::class.java.name
        var editor: Intent? = null
        // Takes started intents until the editor's turns up. Each call consumes one, and editor
        // keeps the last intent taken.
        waitFor("the editor", 15) { editor = shadowOf(recorder).nextStartedActivity; editor?.component?.className == editorName }
        // The editor's music path must be the split sound of the source.
        assertEquals(field("sourceAudioPath").get(duet), editor!!.getStringExtra("key_record_music_path"))
        @Suppress("UNCHECKED_CAST")
        val segments = editor!!.extras!!.getSerializable("KEY_MEDIA_INFO_LIST") as List<com.galviza.lannetro.media.recoder.MediaInfo>
        assertEquals(3.0, seconds(segments[0].fileName), 0.3)
    }

    @Test
    fun aDuetWhoseMostViewedVideoHasNoCoverStillShowsInTheDuetList() {
        phone()
        // The joined videos of the stand-in's duets come without a popular picture.
        StandIn.store().table("videos").forEach { it.remove("popular_picture_url") }
        val hub = hub()
        hub.findViewById<View>(R.id.duet_templates).performClick()
        idle(1)
        val duets = AppRun.next(hub, DuetListActivity::class.java)
        val grid = { AppRun.find(duets.supportFragmentManager, com.talriza.chat.camera.duetlist.fragment.DuetListFragment::class.java)
            ?.let { AppRun.find(it.childFragmentManager, com.talriza.chat.camera.duetlist.fragment.DuetDetailListFragment::class.java) }
            ?.view?.findViewById<RecyclerView>(R.id.recyclerview) }
        // The grid's adapter wraps the duets' own with a header, so it counts one item before any duet arrives.
        val titles = {
            val list = grid()!!
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 1280)
            (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<TextView>(R.id.tv_title)?.text?.toString() }.sorted()
        }
        // Titles are sorted, so the order of the grid's children does not affect the comparison.
        waitFor("the duets", 15) { grid() != null && titles().isNotEmpty() }
        assertEquals(listOf("Dance with me", "Skate with me"), titles())
    }

    @Test
    fun theDuetListOpenedOfflineShowsTheRetryCardAndATapOnItOnlineLoadsTheDuets() {
        val hub = hub()
        // the device loses its network before the duet list is opened
        ReflectionHelpers.setStaticField(ConnectivitySnifferManager::class.java, "connected", false)
        val duets = try {
            hub.findViewById<View>(R.id.duet_templates).performClick()
            idle(1)
            AppRun.next(hub, DuetListActivity::class.java).also { idle(2) }
        } finally {
            ReflectionHelpers.setStaticField(ConnectivitySnifferManager::class.java, "connected", true)
        }
        // retryLayout is the DuetListFragment's private retry card.
        val list = AppRun.find(duets.supportFragmentManager, com.talriza.chat.camera.duetlist.fragment.DuetListFragment::class.java)!!
        val card = com.talriza.chat.camera.duetlist.fragment.DuetListFragment::class.java.getDeclaredField("retryLayout")
            .apply { isAccessible = true }.get(list) as View
        assertEquals(View.VISIBLE, card.visibility)
        // Back online, a tap on the card asks for the duets again.
        val asked = StandIn.received("lannetro/video/duet/v2/aggslist").size
        // The tap is not followed by idle; waitFor runs the looper.
        card.findViewById<View>(R.id.container).performClick()
        val grid = { AppRun.find(list.childFragmentManager, com.talriza.chat.camera.duetlist.fragment.DuetDetailListFragment::class.java)
            ?.view?.findViewById<RecyclerView>(R.id.recyclerview) }
        // More than one item is needed, because the header always counts as one.
        waitFor("the duets", 15) { StandIn.received("lannetro/video/duet/v2/aggslist").size > asked && (grid()?.adapter?.itemCount ?: 0) > 1 }
        // Once the duets have loaded, the card must be gone.
        assertEquals(View.GONE, card.visibility)
    }

    @Test
    fun theJoinButtonOfADuetWithNoJoinedVideosOpensTheRecorder() {
        phone()
        // Nobody has joined "Skate with me", so it comes without a most viewed video.
        StandIn.store().find("duets", "duet_video_id", "50002")!!.remove("video_ids")
        val hub = hub()
        hub.findViewById<View>(R.id.duet_templates).performClick()
        idle(1)
        val duets = AppRun.next(hub, DuetListActivity::class.java)
        val grid = { AppRun.find(duets.supportFragmentManager, com.talriza.chat.camera.duetlist.fragment.DuetDetailListFragment::class.java)
            ?.view?.findViewById<RecyclerView>(R.id.recyclerview) }
        // More than two items means the header plus both duets.
        waitFor("the duets", 15) { (grid()?.adapter?.itemCount ?: 0) > 2 }
        val list = grid()!!
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        list.layout(0, 0, 720, 1280)
        // "Dance with me" plays; the player's next page is "Skate with me".
        (0 until list.childCount).mapNotNull { list.getChildAt(it).findViewById<View>(R.id.cover) }.first().performClick()
        idle(1)
        val play = AppRun.next(duets, com.talriza.chat.camera.common.videoplay.VideoPlayActivity::class.java)
        // Waits for both duets' pages, lays the pager out, then moves to the second page so that
        // its fragment is made.
        val pager = play.findViewById<androidx.viewpager.widget.ViewPager>(R.id.vvp_details_list)
        waitFor("the duets' pages", 15) { (pager.adapter?.count ?: 0) == 2 }
        pager.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY))
        pager.layout(0, 0, 720, 1280)
        pager.currentItem = 1
        idle(2)
        // Picks the page fragment whose DuetInfo has no duet_hottest_video_detail, which is "Skate
        // with me".
        val field = com.talriza.chat.camera.duetlist.fragment.DuetVideoPlayFragment::class.java.getDeclaredField("duetInfo").apply { isAccessible = true }
        val page = play.supportFragmentManager.fragments.filterIsInstance<com.talriza.chat.camera.duetlist.fragment.DuetVideoPlayFragment>()
            .first { (field.get(it) as com.talriza.chat.camera.recorder.bean.DuetInfo).duet_hottest_video_detail == null }
        page.requireView().findViewById<View>(R.id.ll_duet_join_event).performClick()
        idle(2)
        // Its join button must still start the duet recorder.
        assertEquals(RecordDuetVideoActivity::class.java.name, shadowOf(play).nextStartedActivity?.component?.className)
    }

    @Test
    fun theMusicButtonOpensTheMusicList() {
        phone()
        val (recorder, page) = recordPage(hub())
        // The music button must start MusicListActivity for a result.
        page.requireView().findViewById<View>(R.id.music_select_view).performClick()
        idle(1)
        val asked = shadowOf(recorder).nextStartedActivityForResult
        assertEquals(com.talriza.chat.camera.music.MusicListActivity::class.java.name, asked?.intent?.component?.className)
    }

    /** Runs the main looper 100 ms at a time until done, for at most 30 s. */
    private fun settle(what: String, done: () -> Boolean) {
        // done is checked first, so settle returns at once if the condition already holds. The
        // deadline is checked before each sleep, so it can run a round over 30 s.
        val end = System.currentTimeMillis() + 30_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out waiting for $what" }
            Thread.sleep(50)
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100))
        }
    }

    /**
     * Looks on RecordVideoFragment first. runCatching turns a missing field into null, and the
     * search then falls back to BaseRecordActivity.
     */
    private fun pageField(page: RecordVideoFragment, name: String) =
        (runCatching { RecordVideoFragment::class.java.getDeclaredField(name) }.getOrNull()
            ?: BaseRecordActivity::class.java.getDeclaredField(name)).apply { isAccessible = true }.get(page)

    /** The sticker button opens the panel, which lists the stand-in's stickers; a tap picks the named one. */
    private fun pickSticker(page: RecordVideoFragment, name: String): com.talriza.chat.expose.camera.bean.Sticker {
        // The lambdas look things up afresh on every call, because the panel's list and adapter
        // only appear after the button tap.
        page.bottomMenuView.mStickerBtn.performClick()
        val list = { page.bottomMenuView.recordSelStickerView?.recyclerView }
        val adapter = { list()?.adapter as app.sticker5.StickerListAdapter? }
        // Index of the first sticker with this name, or null. If the name never appears, settle
        // times out after 30 s.
        val position = { (0 until (adapter()?.itemCount ?: 0)).firstOrNull { adapter()!!.getStickerAt(it)?.name == name } }
        settle("the stand-in's stickers") { position() != null }
        // Scrolled to and laid out at 720×200, so that the picked position has a holder to click.
        list()!!.scrollToPosition(position()!!)
        list()!!.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        list()!!.layout(0, 0, 720, 200)
        list()!!.findViewHolderForAdapterPosition(position()!!)!!.itemView.performClick()
        // Returns the adapter's sticker at that position, whose url and md5 the tests check.
        return adapter()!!.getStickerAt(position()!!)
    }

    /** The media permissions granted before, and a phone with its back camera alone (no face detection runs on it). */
    private fun backCameraPhone() {
        // Only the back camera is registered.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(*PermissionUtils2.mediaPermissions)
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, android.hardware.Camera.CameraInfo().apply {
            facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK; orientation = 90 })
    }

    @Test
    fun pickingAStickerInThePanelDownloadsItAndHandsItToTheEffectEngine() {
        backCameraPhone()
        val (_, page) = recordPage(hub())
        val sticker = pickSticker(page, "Sparkle Ears")
        // Downloaded from the stand-in and unpacked, the sticker goes to the effect engine, which takes it: its tip shows.
        val toast = pageField(page, "toastTextView") as TextView
        settle("the sticker's tip") { toast.visibility == View.VISIBLE && toast.text.toString() == "Smile to sparkle" }
        // StandIn's received record is keyed by the sticker url's path without its leading slash.
        assertTrue(StandIn.received(java.net.URI(sticker.url).path.removePrefix("/")).isNotEmpty())
        // The folder handed to the engine ends in the sticker's md5.
        assertTrue((pageField(page, "makeupsPath") as String).endsWith(File.separator + sticker.md5))
    }

    @Test
    fun aStickerWhoseArchiveDoesNotMatchItsMd5IsNotHandedToTheEffectEngine() {
        // Chartlet 60002 gets an md5 that its archive does not match.
        StandIn.store().find("chartlets", "chartlet_id", "60002")!!.addProperty("md5", "0123456789abcdef0123456789abcdef")
        backCameraPhone()
        val (_, page) = recordPage(hub())
        val sticker = pickSticker(page, "Rain Hat")
        val archive = java.net.URI(sticker.url).path.removePrefix("/")
        // Waits for the archive request. After that, a fixed run of 20 rounds gives the check time
        // to finish.
        settle("the sticker's archive") { StandIn.received(archive).isNotEmpty() }
        // The download's end: the archive is checked, and the failure reaches the page.
        repeat(20) { Thread.sleep(50); shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100)) }
        // orEmpty covers makeupsPath being null, which also counts as not handed over.
        assertFalse((pageField(page, "makeupsPath") as String?).orEmpty().endsWith(File.separator + sticker.md5))
        assertTrue((pageField(page, "toastTextView") as TextView).text.toString() != "Open your mouth")
    }

    @Test
    fun underPublishConfigCCompletingShowsTheQuickPostPageWithTheSegment() {
        phone()
        val (_, page) = recordPage(hub())
        hold(page, 4)
        // Config "C" is set after recording and before complete.
        com.talriza.chat.utils.AppPreferences.getInstance().setFirstPublishConfig("C")
        page.bottomMenuView.completeBtn.performClick()
        idle(3)
        // The quick post page is a child fragment of the record page, not a new activity.
        val post = AppRun.find(page.childFragmentManager, app.editor3.QuickyPostFragment::class.java)!!
        // mediaList, read by reflection, holds the segments handed to the quick post page.
        @Suppress("UNCHECKED_CAST")
        val segments = app.editor3.QuickyPostFragment::class.java.getDeclaredField("mediaList").apply { isAccessible = true }.get(post)
            as List<com.galviza.lannetro.media.recoder.MediaInfo>
        assertEquals(1, segments.size)
        assertEquals(4.0, seconds(segments[0].fileName), 0.25)
        // btnEdit must be visible on the quick post page.
        assertEquals(View.VISIBLE, post.requireView().findViewById<View>(R.id.btnEdit).visibility)
    }

    @Test
    fun inThePhotoTabTheButtonTakesAPictureForTheEditPage() {
        phone()
        val (_, page) = recordPage(hub())
        // Laid out at 720×100 so that the holder for position 0, the photo tab, exists.
        val tabs = page.bottomMenuView.findViewById<RecyclerView>(R.id.record_tab_view)
        tabs.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY))
        tabs.layout(0, 0, 720, 100)
        tabs.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        idle(1)
        val button = page.bottomMenuView.roundRecordView
        // In the photo tab, a down followed at once by an up takes a picture.
        touch(button, MotionEvent.ACTION_DOWN)
        touch(button, MotionEvent.ACTION_UP)
        idle(3)
        // The photo's MediaInfo is read from the application instance. Its file must be non-empty,
        // and a PhotoFilterFragment must be among the page's child fragments.
        val photo = com.talriza.chat.VshowApplication.getInstance().mediaInfo
        assertTrue(File(photo!!.filePath).length() > 0)
        assertTrue(page.childFragmentManager.fragments.any { it.javaClass.simpleName == "PhotoFilterFragment" })
    }

    /** A field that the object's class or one of its parents holds. */
    private fun held(o: Any, name: String): Any? {
        // Searches from the object's own class up through its superclasses. The first class that
        // declares the name wins, and NoSuchFieldException is thrown if none does.
        var c: Class<*>? = o.javaClass
        while (c != null) {
            c.declaredFields.firstOrNull { it.name == name }?.let { it.isAccessible = true; return it.get(o) }
            c = c.superclass
        }
        throw NoSuchFieldException(name)
    }

    /** Drags a finger across the view from one share of its width to another, as a user swipes. */
    private fun drag(view: View, from: Float, to: Float) {
        // The view is drawn onto a bitmap of its own size first, as the wave in the timer test is.
        // The height is at least 1 because createBitmap rejects 0.
        view.draw(android.graphics.Canvas(android.graphics.Bitmap.createBitmap(view.width, maxOf(view.height, 1), android.graphics.Bitmap.Config.ARGB_8888)))
        val y = view.height / 2f
        // onTouchEvent is called directly, skipping dispatch. The gesture is a down at from, a
        // move to the midpoint at 100 ms and an up at to at 200 ms; on 720 px, 0.95→0.05 gives
        // 684, 360 and 36.
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, view.width * from, y, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, view.width * (from + to) / 2, y, 0))
        view.onTouchEvent(MotionEvent.obtain(0, 200, MotionEvent.ACTION_UP, view.width * to, y, 0))
    }

    @Test
    fun swipingAcrossThePreviewHandsTheNextFilterToTheEffectEngine() {
        phone()
        val (_, page) = recordPage(hub())
        val filters = { held(page, "effectInfoMap") as android.util.SparseArray<*>? }
        // Waits until the page's filter map holds at least two filters.
        waitFor("the filters", 15) { (filters()?.size() ?: 0) > 1 }
        // The zip's two filters: the one shown and the other.
        val shown = held(page, "lastFilterId") as Int
        // next is whichever of the first two keys is not the one shown.
        val next = if (shown == filters()!!.keyAt(0)) filters()!!.keyAt(1) else filters()!!.keyAt(0)
        // A swipe from right to left across the preview's tip layout.
        drag(held(page, "tipLayout") as View, 0.95f, 0.05f)
        idle(2)
        // The engine is reached through mEffectCompose and then mEffectFilter.
        val engine = held(held(display(page), "mEffectCompose")!!, "mEffectFilter")!!
        // The shown filter becomes the left path and the next one the right path, and lastFilterId
        // moves to next.
        assertEquals((filters()!!.get(shown) as effect.EffectItem).path, held(engine, "mLeftFilterPath"))
        assertEquals((filters()!!.get(next) as effect.EffectItem).path, held(engine, "mRightFilterPath"))
        assertEquals(next, held(page, "lastFilterId"))
    }

    @Test
    fun aShortSwipeSnapsBackToTheFilterShown() {
        phone()
        val (_, page) = recordPage(hub())
        val filters = { held(page, "effectInfoMap") as android.util.SparseArray<*>? }
        waitFor("the filters", 15) { (filters()?.size() ?: 0) > 1 }
        val shown = held(page, "lastFilterId")
        // A tenth of the width: the next filter shows a little, then the preview goes back.
        drag(held(page, "tipLayout") as View, 0.6f, 0.5f)
        idle(2)
        val engine = held(held(display(page), "mEffectCompose")!!, "mEffectFilter")!!
        assertEquals(shown, held(page, "lastFilterId"))
        // mFilterProgress returns to 0, within 0.01.
        assertEquals(0f, held(engine, "mFilterProgress") as Float, 0.01f)
    }

    @Test
    fun aSmoothingLevelSetOnTheBeautyPageReachesTheEffectEngine() {
        phone()
        val (_, page) = recordPage(hub())
        // The beauty button opens BeautyFragment, and its item list is laid out at 720×200 so that
        // position 1 has a holder.
        page.rightMenuView.beautyView.performClick()
        idle(1)
        val beauty = AppRun.find(page.childFragmentManager, app.beauty.BeautyFragment::class.java)!!.requireView()
        val items = beauty.findViewById<RecyclerView>(R.id.filter_recyclerview)
        items.scrollToPosition(1)
        items.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
        items.layout(0, 0, 720, 200)
        // The second item smooths the skin.
        items.findViewHolderForAdapterPosition(1)!!.itemView.performClick()
        idle(1)
        // The level bar, dragged to 80 of 100.
        val level = held(beauty.findViewById(R.id.seek_bar), "seekBar") as View
        level.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(60, View.MeasureSpec.EXACTLY))
        level.layout(0, 0, 600, 60)
        // This is the share of the 600 px width that sits 80% along the track between the
        // paddings. With 30 px on each side, it is (30 + 540×0.8) / 600 = 0.77.
        val end = (level.paddingStart + (600 - level.paddingStart - level.paddingEnd) * 0.8f) / 600
        // Dragging from a point to the same point presses and releases there, which sets the level
        // at that spot.
        drag(level, end, end)
        idle(2)
        val engine = held(held(held(display(page), "mEffectCompose")!!, "mBeautifyProxy")!!, "mBeautyWrapper")!!
        // blurLevel must be 0.8, within 0.02.
        assertEquals(0.8f, held(engine, "blurLevel") as Float, 0.02f)
        // Down to 0, smoothing is switched off.
        drag(level, 0f, 0f)
        idle(2)
        assertEquals(0f, held(engine, "blurLevel") as Float, 0f)
        assertEquals(false, held(held(held(display(page), "mEffectCompose")!!, "mBeautifyProxy")!!, "mShowBeautyBlur"))
    }

    @Test
    fun aMakeupChosenFromTheStandInsListReachesTheEffectEngineUnpackedAndASecondTapSwitchesItOff() {
        phone()
        val (_, page) = recordPage(hub())
        // The makeup button opens MakeupsFragment, whose makeupsList is filled from StandIn.
        page.bottomMenuView.mMakeUpImageView.performClick()
        idle(1)
        val makeups = AppRun.find(page.childFragmentManager, app.makeup.MakeupsFragment::class.java)!!
        waitFor("the makeups", 15) { (held(makeups, "makeupsList") as List<*>).isNotEmpty() }
        val shown = (held(makeups, "makeupsList") as List<*>)[0] as com.talriza.chat.camera.recorder.fragment.effects.makeups.bean.Makeups
        // The first makeup listed must be id 301, titled "Glam".
        assertEquals(301, shown.id)
        assertEquals("Glam", shown.title)
        // A tap on it downloads its archive, unpacks it into a folder named by its md5 and hands that to the engine.
        val list = makeups.requireView().findViewById<RecyclerView>(R.id.rv_makeups)
        // The lambda measures and lays the list out again before every tap, so that position 0
        // always has a holder.
        val tap = {
            list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY))
            list.layout(0, 0, 720, 200)
            list.findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        }
        tap()
        // The engine is reached through mEffectCompose, mEffectProxy and mEffectManager.
        val engine = held(held(held(display(page), "mEffectCompose")!!, "mEffectProxy")!!, "mEffectManager")!!
        settle("the makeup at the effect engine") { held(engine, "mMakeupGroupResource") != null }
        val folder = File(held(engine, "mMakeupGroupResource") as String)
        // The unpacked folder is named by the makeup's md5, and its config.txt reads "Glam".
        assertEquals(shown.md5, folder.name)
        assertEquals("Glam", File(folder, "config.txt").readText())
        // The archive's path, without its leading slash, must appear among StandIn's received
        // requests.
        assertTrue(StandIn.received(java.net.URI(shown.resourceUrl).path.removePrefix("/")).isNotEmpty())
        // A second tap on it switches it off at the engine.
        tap()
        // The second tap clears mMakeupGroupResource at the engine.
        settle("the makeup switched off") { held(engine, "mMakeupGroupResource") == null }
    }
}
