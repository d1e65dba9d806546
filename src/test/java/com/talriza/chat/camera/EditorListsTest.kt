/*
 * Tests the editor's stickers, text, canvas colours, effects, transition and time bar, each
 * starting from the app's main screen with clips that ffmpeg generates and HostMediaStore
 * publishes. Each test opens the editor through openTheEditor, which records its controller in
 * opened, so leave can end it after the test. The lists come from StandIn's tables. Results are
 * read from the editor's view models, from files the app writes, or from the project handed to
 * PublishActivity, through its extra and savedProject. Touches are built as MotionEvents with
 * chosen timestamps, and tap and until run the main looper between steps.
 */
package com.talriza.chat.camera

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.RecyclerView
import app.cache.StickerCache
import app.video.clip.EditorPlayerViewModel
import camera.effects.EffectAdapter
import app.video.clip.RatioCanvasViewModel
import com.google.android.material.tabs.TabLayout
import com.talriza.chat.R
import com.talriza.chat.camera.edit.cut.ratio.CanvasColorRecyclerView
import com.talriza.chat.accounts.AccountRun
import com.talriza.chat.camera.edit.guide.EditorGuideView
import com.talriza.chat.camera.widget.CameraEditEffectView
import com.talriza.chat.camera.edit.menu.TextEditorInputView
import com.talriza.chat.camera.edit.menu.TextEditorStickerView
import com.talriza.chat.camera.edit.menu.TextEditorView
import com.talriza.chat.camera.edit.widget.text.TextStickerView
import com.talriza.chat.camera.recorder.activity.editor.EditorActivity
import com.talriza.chat.camera.recorder.activity.publish.PublishActivity
import com.talriza.chat.camera.recorder.activity.record.RecordVideoFragment
import com.talriza.chat.camera.upload.VideoPhotoActivity
import com.talriza.chat.media.HostMediaStore
import com.talriza.chat.start.AppRun
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import edit.text.TextEditorFacade
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import standin.StandIn
import java.io.File
import java.time.Duration
import kotlin.math.abs

/** The editor's stickers, text colours and canvas colours come from the stand-in's lists; from the app's start. */
@RunWith(RobolectricTestRunner::class)
class EditorListsTest {
    /**
     * TemporaryFolder holds the generated clips for one test and deletes them afterwards.
     */
    @get:Rule
    val folder = TemporaryFolder()

    @Before
    fun setUp() {
        StandIn.start()
        HostMediaStore.install()
        // Only image and video reads are granted; these tests pick no sound from the device.
        shadowOf(RuntimeEnvironment.getApplication())
            .grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO)
    }

    /**
     * Set once openTheEditor has built the editor; it stays null when a test fails earlier, and
     * leave's safe calls then do nothing.
     */
    private var opened: ActivityController<EditorActivity>? = null

    /** The user leaves the editor: Android ends it (its text and sticker overlays go with it). */
    @After
    fun leave() {
        // The lifecycle is ended in order: pause, then stop, then destroy.
        opened?.pause()?.stop()?.destroy()
    }

    @Test
    fun stickersTextColoursAndBackgroundsAreChosenFromTheStandInsLists() {
        val editor = openTheEditor()

        // the sticker button: the panel shows the stand-in's first category; a tap downloads and unpacks a sticker
        tap(editor.findViewById(2131364463))
        val picker = until(30) { find(editor.window.decorView, TextEditorStickerView::class.java) }
        val stickers = until(30) { picker.findViewById<RecyclerView>(R.id.sticker_recycler_view).takeIf { it.adapter!!.itemCount == 2 } }
        assertEquals(listOf("Cute", "Words"), picker.findViewById<TabLayout>(R.id.sticker_tab_layout).let { tabs ->
            (1 until tabs.tabCount).map { tabs.getTabAt(it)!!.text.toString() } })
        tap(row(stickers, 1).findViewById(R.id.sticker_container))
        // Polls the facade until it holds a sticker bean with id 81002, which happens only after
        // the download and unpacking.
        val sticker = until(30) { TextEditorFacade.getInstance().allBeans.firstOrNull { it.isSticker && it.stickerId == 81002 } }
        // The unpacked 0.png inside the sticker's directory shows that the archive was unzipped
        // and not just fetched.
        assertEquals(true, File(sticker.stickerPath, "0.png").isFile)
        tap(picker.findViewById(R.id.select_complete_btn))
        tap(find(editor.window.decorView, TextEditorView::class.java)!!.findViewById(R.id.back_btn))
        // the slide guide that shows over the panel goes with a tap
        find(editor.window.decorView, EditorGuideView::class.java)?.let { tap(it) }

        // the text button: the colour list is the stand-in's; the text takes the second colour
        tap(editor.findViewById(2131364464))
        val input = until(30) { find(editor.window.decorView, TextEditorInputView::class.java) }
        val colours = until(30) { input.findViewById<RecyclerView>(R.id.recycler_view_colors).takeIf { it.adapter!!.itemCount == 2 } }
        tap(row(colours, 1).findViewById(R.id.id_color_root))
        input.findViewById<EditText>(R.id.edit_text).setText("Hello")
        tap(input.findViewById(R.id.ib_ok))
        tap(find(editor.window.decorView, TextEditorView::class.java)!!.findViewById(R.id.back_btn))

        // the edit button's canvas tool: the colour list holds the stand-in's plain colour; a touch sets it behind the clip
        val dock = openTheDock(editor)
        // editor_tool_audio is the dock control that opens the fragment tagged edit_ratio, which
        // holds the canvas colours.
        tap(dock.findViewById(R.id.editor_tool_audio))
        val canvas = until(30) { editor.supportFragmentManager.findFragmentByTag("edit_ratio")?.view }
        val backgrounds = until(30) { canvas.findViewById<CanvasColorRecyclerView>(R.id.rv_video_canvas).takeIf { it.adapter!!.itemCount == 2 } }
        // The swatch is the list's laid-out child 1, so its bounds are real and the touch below
        // lands on it.
        val swatch = until(30) { backgrounds.getChildAt(1) }
        // A DOWN and an UP at the swatch's centre, both at time 0, make a short touch the list
        // treats as a pick.
        for (action in listOf(MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP))
            backgrounds.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, swatch.left + swatch.width / 2f, swatch.top + swatch.height / 2f, 0))
        // the canvas takes a picture of the colour (made on its own thread) as the clip's background
        val background = ViewModelProvider(editor).get(RatioCanvasViewModel::class.java).currentModel
        until(30) { background.backgroundImagePath }
        val shown = BitmapFactory.decodeFile(background.backgroundImagePath).let { it.getPixel(it.width / 2, it.height / 2) }
        // Sums each channel's distance from the expected colour to allow for JPEG error: a 3-step
        // error on every channel sums to 9 and passes, a 4-step error sums to 12 and fails.
        assertEquals(true, abs(Color.red(shown) - 0x2E) + abs(Color.green(shown) - 0x7D) + abs(Color.blue(shown) - 0x32) < 12) // a JPEG
        // The canvas panel's layout_right is tapped before the dock's, innermost panel first.
        tap(canvas.findViewById<View>(R.id.view_operation).findViewById(R.id.layout_right))
        tap(dock.findViewById<View>(R.id.operation_view).findViewById(R.id.layout_right))

        // "next": the project handed to the publish page holds the sticker, the text's colour and the canvas colour's picture
        tap(editor.findViewById(2131364458))
        // started drains the editor's started intents until the publish page's; until retries
        // while none has come yet.
        val publish = until(30) { started(editor, PublishActivity::class.java) }
        val info = publish.getSerializableExtra("upload_video_param") as AfUploadVideoInfo
        assertEquals(listOf(81002), info.mPostChartletIdList)
        assertEquals(listOf(802), info.mTextColorIdList)
        // The canvas picture's path reaches the saved project unchanged.
        assertEquals(background.backgroundImagePath, savedProject(publish).backgroundBitmap)
    }

    @Test
    fun aTextTurnedSlowlyByItsCornerHandleLeavesTheStraightAngle() {
        val editor = openTheEditor()
        tap(editor.findViewById(2131364464))
        val input = until(30) { find(editor.window.decorView, TextEditorInputView::class.java) }
        input.findViewById<EditText>(R.id.edit_text).setText("Hello")
        tap(input.findViewById(R.id.ib_ok))
        tap(find(editor.window.decorView, TextEditorView::class.java)!!.findViewById(R.id.back_btn))
        // Waits for the text view to be laid out, because its centre and handle are read from its
        // fields next.
        val text = until(30) { find(editor.window.decorView, TextStickerView::class.java)?.takeIf { it.width > 0 } }
        assertEquals(0f, text.imageDegree % 360, 0.01f)
        // Reads a private field of the text view by reflection; the cast to T is unchecked, so a
        // wrong type fails only where the value is used.
        fun <T> held(name: String) = TextStickerView::class.java.getDeclaredField(name).apply { isAccessible = true }.get(text) as T
        // The finger lands on the corner handle and turns around the text's centre one degree per move, ten times.
        val centre = held<android.graphics.PointF>("centerPoint").let { android.graphics.PointF(it.x, it.y) }
        val handle = held<android.graphics.Point>("controlPoint")
        // The finger's start as an offset from the centre: the handle's position plus the padding,
        // minus the centre.
        val startX = handle.x + held<Int>("leftPadding") - centre.x
        val startY = handle.y + held<Int>("topPadding") - centre.y
        // Event times step 20 ms per degree, so the ten moves span 200 ms and the turn is slow.
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, degrees: Int) {
            val a = Math.toRadians(degrees.toDouble())
            // Rotates the start offset by the angle around the centre and removes the padding
            // again; with an offset of (50, 0), 90 degrees gives (0, 50).
            val x = centre.x + (startX * Math.cos(a) - startY * Math.sin(a)).toFloat() - held<Int>("leftPadding")
            val y = centre.y + (startX * Math.sin(a) + startY * Math.cos(a)).toFloat() - held<Int>("topPadding")
            text.dispatchTouchEvent(MotionEvent.obtain(t, t + 20L * degrees, action, x, y, 0))
        }
        send(MotionEvent.ACTION_DOWN, 0)
        for (d in 1..10) send(MotionEvent.ACTION_MOVE, d)
        send(MotionEvent.ACTION_UP, 10)
        AppRun.idle(1)
        // Brings the angle into 0 to 360, e.g. -10 % 360 is -10 and becomes 350; min(350, 10) is
        // 10, so a turn either way passes.
        val turned = (text.imageDegree % 360 + 360) % 360
        assertEquals(10f, minOf(turned, 360 - turned), 1f)
    }

    @Test
    fun aStickerWhoseArchiveDoesNotMatchItsMd5IsNotPlaced() {
        val md5 = "0".repeat(32)
        StandIn.store().table("post_chartlets").forEach { it.addProperty("resource_md5", md5) }
        val editor = openTheEditor()
        tap(editor.findViewById(2131364463))
        val picker = until(30) { find(editor.window.decorView, TextEditorStickerView::class.java) }
        val stickers = until(30) { picker.findViewById<RecyclerView>(R.id.sticker_recycler_view).takeIf { it.adapter!!.itemCount == 2 } }
        // The laid-out holder at position 1, so its progress view is the one the download updates.
        val cell = until(30) { stickers.findViewHolderForAdapterPosition(1)?.itemView }
        tap(cell.findViewById(R.id.sticker_container))
        // the download ends, its check fails: the archive is dropped and no sticker takes the cell's picture
        until(30) { StandIn.received("files/post-chartlet-81002.zip").takeIf { it.isNotEmpty() } }
        // The progress view going back to GONE marks the end of the download and its check.
        until(30) { cell.findViewById<View>(R.id.sticker_progress).takeIf { it.visibility == View.GONE } }
        // Nothing was kept under the sticker cache path for that md5.
        assertEquals(false, File(StickerCache.getStickerFilePath(md5)).exists())
        assertEquals(0, TextEditorFacade.getInstance().allBeans.count { it.stickerId == 81002 })
    }

    @Test
    fun anEffectHeldDownWhileTheClipPlaysStandsInTheProject() {
        val editor = openTheEditor()
        tap(editor.findViewById(2131364455))
        val panel = until(30) { find(editor.window.decorView, CameraEditEffectView::class.java) }
        val list = panel.findViewById<RecyclerView>(R.id.camera_edit_effect_item_list)
        val area = until(30) { list.getChildAt(0) }.findViewById<View>(R.id.touch_area)
        // The effect bound at position 0 is the one the touch area at child 0 applies.
        val effect = (list.adapter as EffectAdapter).getEffect(0)
        // the first effect held while the clip plays on, then let go; the panel's done button keeps it
        val player = ViewModelProvider(editor)[EditorPlayerViewModel::class.java].editor!!
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        val pressed = player.currentPlayPosition
        // Keeps idling until playback has moved past the press, so the held effect covers some
        // length of the clip.
        until(30) { AppRun.idle(1); player.currentPlayPosition.takeIf { it > pressed } }
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        AppRun.idle(1)
        tap(panel.findViewById(R.id.edit))

        tap(editor.findViewById(2131364458))
        // single() fails unless clip 0 holds exactly one filter of type 2.
        val filter = savedProject(until(30) { started(editor, PublishActivity::class.java) }).clips[0].videoFilters.single { it.type == 2 }
        assertEquals(effect.animationFilterId, filter.animationType)
        assertEquals(true, filter.duration > 0)
    }

    @Test
    fun anEffectUndoneAndRedoneStandsInTheProjectWithItsLength() {
        val editor = openTheEditor()
        tap(editor.findViewById(2131364455))
        val panel = until(30) { find(editor.window.decorView, CameraEditEffectView::class.java) }
        val area = until(30) { panel.findViewById<RecyclerView>(R.id.camera_edit_effect_item_list).getChildAt(0) }
            .findViewById<View>(R.id.touch_area)
        val player = ViewModelProvider(editor)[EditorPlayerViewModel::class.java].editor!!
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10f, 10f, 0))
        val pressed = player.currentPlayPosition
        until(30) { AppRun.idle(1); player.currentPlayPosition.takeIf { it > pressed } }
        area.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10f, 10f, 0))
        AppRun.idle(1)
        // the effect taken back and put back again
        tap(panel.findViewById(R.id.camera_edit_back_off))
        tap(panel.findViewById(R.id.camera_edit_forward))
        tap(panel.findViewById(R.id.edit))

        tap(editor.findViewById(2131364458))
        val filter = savedProject(until(30) { started(editor, PublishActivity::class.java) }).clips[0].videoFilters.single { it.type == 2 }
        assertEquals(true, filter.duration > 0)
    }

    @Test
    fun aTransitionChosenBetweenTwoClipsStandsInTheProject() {
        // Two clips, so one mark stands between them on the track.
        val editor = openTheEditor(2)
        val dock = openTheDock(editor)
        // the dock's track: the mark between the two clips opens the transition panel; its third choice is taken
        tap(until(30) { marks(dock.findViewById(R.id.video_track_root_view)).singleOrNull() })
        val panel = until(30) { editor.supportFragmentManager.findFragmentByTag("edit_transition")?.view }
        // The first LinearLayout in the menu, then the first LinearLayout inside its first child;
        // the choice is that row's child at index 3.
        val choice = until(30) { find(panel.findViewById(R.id.fl_transition_menu), LinearLayout::class.java)?.let { find(it.getChildAt(0), LinearLayout::class.java) }?.getChildAt(3) }
        tap(choice)
        // single() fails unless the choice made exactly one effect model.
        val model = ViewModelProvider(editor)[EditorPlayerViewModel::class.java].effectList.single()
        tap(panel.findViewById<View>(R.id.edit_operation_view).findViewById(R.id.layout_right))
        tap(dock.findViewById<View>(R.id.operation_view).findViewById(R.id.layout_right))

        tap(editor.findViewById(2131364458))
        val filter = savedProject(until(30) { started(editor, PublishActivity::class.java) }).clips[0].videoFilters.single { it.type == 5 }
        // The model's transitionId and the saved project's transition must both match.
        assertEquals(2, model.transitionId)
        assertEquals(model.transitionId, filter.transition)
    }

    @Test
    fun pinchingTheDocksTimeBarApartZoomsTheTrackIn() {
        val editor = openTheEditor()
        val dock = openTheDock(editor)
        // the track's first clip (its clips stand side by side in one row)
        val clip = until(30) { find(dock.findViewById(R.id.video_track_root_view), LinearLayout::class.java)?.getChildAt(0) }
        // The clip's width before the pinch, from its layout params.
        val before = clip.layoutParams.width
        // Two fingers that start 200 px apart and end 300 px apart.
        pinch(dock.findViewById(R.id.time_bar), 200f, 300f)
        assertTrue("clip ${clip.layoutParams.width} px, was $before px", clip.layoutParams.width > before)
    }

    @Test
    fun theTrackFollowsTheTimeBarAfterAPinchWhoseLastFingerMovesBeforeLifting() {
        val editor = openTheEditor()
        val dock = openTheDock(editor)
        val bar = dock.findViewById<View>(R.id.time_bar)
        val track = until(30) { find(dock.findViewById(R.id.video_track_root_view), HorizontalScrollView::class.java) }
        // a slow drag moves the time bar into the clip, and the track with it
        drag(bar, 250f, 200f)
        val dragged = bar.scrollX
        pinch(bar, 200f, 300f, lastFingerMoves = true)
        // the bar keeps its time at the new scale; the track scrolls with it
        assertTrue("bar ${bar.scrollX} px, was $dragged px", bar.scrollX > dragged)
        // After the pinch, the track's scroll must match the bar's within 2 px.
        assertEquals(bar.scrollX.toFloat(), track.scrollX.toFloat(), 2f)
    }

    // ---- the host's and the user's part ----

    /** The clickable marks in a view (the track's marks between clips). */
    private fun marks(root: View): List<View> = if (root is ViewGroup) (0 until root.childCount).flatMap { marks(root.getChildAt(it)) }
        else listOfNotNull(root.takeIf { it is ImageView && it.hasOnClickListeners() })

    /** The create hub's album button, the gallery's video and "next": the editor it opens. */
    /** The edit button's dock; the dock ignores a tap within 300 ms (wall clock) of the panel's last change. */
    private fun openTheDock(editor: EditorActivity): View {
        // The dock's 300 ms window is measured in wall-clock time, so only a real sleep, not a
        // looper idle, gets past it.
        Thread.sleep(400)
        tap(editor.findViewById(2131364454))
        // The dock is the view of the fragment tagged edit_dashboard; until waits for it to be
        // attached.
        return until(30) { editor.supportFragmentManager.findFragmentByTag("edit_dashboard")?.view }
    }

    private fun openTheEditor(clips: Int = 1): EditorActivity {
        for (n in 1..clips) {
            val clip = File(folder.root, "clip$n.mp4")
            // Each clip is a 10 s, 320x240 test pattern at 25 fps.
            ffmpeg("-f", "lavfi", "-i", "testsrc=size=320x240:rate=25:duration=10", "-c:v", "libx264", "-preset", "ultrafast",
                "-pix_fmt", "yuv420p", clip.path)
            HostMediaStore.add(clip, "video/mp4")
        }
        AccountRun.signedIn("10001", "tok10001")
        val main = AppRun.mainScreen()
        main.findViewById<TabLayout>(R.id.main_tab_layout).getTabAt(2)!!.select()
        AppRun.idle(5)
        tap(AppRun.find(main.supportFragmentManager, RecordVideoFragment::class.java)!!.requireView().findViewById(R.id.btn_album))
        val gallery = AppRun.next(main, VideoPhotoActivity::class.java).also { AppRun.idle(2) }
        val grid = until(30) { gallery.findViewById<RecyclerView>(R.id.rv_list)?.takeIf { it.childCount >= 1 } }
        val next = gallery.findViewById<TextView>(R.id.next_btn)
        for (n in 1..clips) {
            // Thumbnails are tapped in grid order, and each wait ends when the next button's label
            // shows the running count n.
            tap(grid.getChildAt(n - 1).findViewById(R.id.thumbnail))
            until(30) { next.takeIf { it.text == gallery.getString(R.string.btn_next_step, n) } }
        }
        tap(next)
        // opened is set once setup has run, so leave ends only an editor that was built.
        val editor = until(30) { started(gallery, EditorActivity::class.java) }
            .let { Robolectric.buildActivity(EditorActivity::class.java, it).setup().also { opened = it }.get() }
        // the editor is made and knows its output size (see editorReady)
        until(30) { editor.takeIf { editorReady(it) } }
        // Three more seconds of idling let the editor's first frames and panels settle.
        return editor.also { AppRun.idle(3) }
    }

    /** A list's row as the list binds it (the host lays out no rows). */
    private fun row(list: RecyclerView, position: Int): View = list.adapter!!.let {
        // Creates and binds a holder by hand at the given position and returns its itemView, which
        // is not part of the list.
        it.createViewHolder(list, it.getItemViewType(position)).also { h -> it.bindViewHolder(h, position) }.itemView }

    /**
     * Two fingers on [view] that land [from] px apart and move to [to] px apart (the user's pinch); with
     * [lastFingerMoves] the finger left down rests a moment, reports a move and lifts.
     */
    private fun pinch(view: View, from: Float, to: Float, lastFingerMoves: Boolean = false) {
        // Two finger pointers with ids 0 and 1, shared by every event of the pinch.
        val props = Array(2) { MotionEvent.PointerProperties().apply { id = it; toolType = MotionEvent.TOOL_TYPE_FINGER } }
        // Places the fingers on the view's horizontal centre line, span/2 either side of the
        // middle: on a 400 px view, span 200 gives x 100 and x 300.
        fun at(span: Float) = Array(2) { MotionEvent.PointerCoords().apply { x = view.width / 2f + (it - 0.5f) * span; y = view.height / 2f } }
        val t = SystemClock.uptimeMillis()
        fun send(action: Int, fingers: Int, span: Float, ms: Long) =
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, action, fingers, props, at(span), 0, 0, 1f, 1f, 0, 0, 0, 0))
        // Puts pointer index 1 into the action, so the POINTER_DOWN and POINTER_UP below refer to
        // the second finger.
        val second = 1 shl MotionEvent.ACTION_POINTER_INDEX_SHIFT
        send(MotionEvent.ACTION_DOWN, 1, from, 0)
        send(MotionEvent.ACTION_POINTER_DOWN or second, 2, from, 10)
        // Five even steps: from 200 to 300 they give spans 220, 240, 260, 280 and 300, at 30 ms to
        // 110 ms.
        for (i in 1..5) send(MotionEvent.ACTION_MOVE, 2, from + (to - from) * i / 5, 10L + 20 * i)
        send(MotionEvent.ACTION_POINTER_UP or second, 2, to, 120)
        // A one-finger move after a rest, so the last finger reports a move before it lifts.
        if (lastFingerMoves) send(MotionEvent.ACTION_MOVE, 1, to, 1000)
        send(MotionEvent.ACTION_UP, 1, to, if (lastFingerMoves) 1000 else 130)
        AppRun.idle(1)
    }

    /** A finger drawn slowly across [view] from x [from] to x [to], held there, then lifted. */
    private fun drag(view: View, from: Float, to: Float) {
        val t = SystemClock.uptimeMillis()
        // DOWN at 0 ms, a move to the end at 500 ms, a second move at the same spot at 1000 ms,
        // then UP at 1000 ms.
        for ((action, x, ms) in listOf(Triple(MotionEvent.ACTION_DOWN, from, 0L), Triple(MotionEvent.ACTION_MOVE, to, 500L),
                Triple(MotionEvent.ACTION_MOVE, to, 1000L), Triple(MotionEvent.ACTION_UP, to, 1000L)))
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, action, x, view.height / 2f, 0))
        AppRun.idle(1)
    }

    private fun tap(view: View) {
        // The failure names the view's resource, which tells which tap reached no listener.
        check(view.performClick()) { "no click: ${view.resources.getResourceName(view.id)}" }
        AppRun.idle(1)
    }

    private fun <T : View> find(root: View, type: Class<T>): T? {
        if (type.isInstance(root)) return type.cast(root)
        if (root is ViewGroup) for (i in 0 until root.childCount) find(root.getChildAt(i), type)?.let { return it }
        return null
    }

    /**
     * Takes intents off the started queue: those before the match are dropped and the match is
     * removed too, so a later call cannot see them.
     */
    private fun started(from: Activity, type: Class<*>): Intent? {
        while (true) {
            val intent = shadowOf(from).nextStartedActivity ?: return null
            if (intent.component?.className == type.name) return intent
        }
    }

    /**
     * Bounded by wall-clock time: each round moves the main looper's clock 100 ms, polls, then
     * sleeps 50 ms so other threads can finish.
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
