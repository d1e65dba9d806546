/*
 * Shows the selected photos of a photo post as a full-screen pager with a horizontal thumbnail
 * strip, optional background music, and a step forward to the upload screen. The pager ignores
 * swipes and turns taps into previous/next steps. A handler advances it every five seconds while
 * there is more than one photo. Deleting, swiping or dragging a thumbnail edits the shared
 * mediaList and then notifies both adapters, so the list and adapters must change in step. Music
 * picked in a separate screen is stored in the view model and in uploadInfo before upload starts.
 */
package com.talriza.chat.camera.upload.photo

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import app.base.page.BasePageActivity
import app.base.page.ComeFromTracker
import app.ui.drag.ItemMoveCallback
import app.ui.drag.SwipeDragCallback
import com.talriza.chat.R
import com.talriza.chat.camera.edit.widget.EdgeSpacingDecoration
import com.talriza.chat.camera.music.MusicListActivity
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.upload.adapter.PhotoPerViewSelectAdapter
import com.talriza.chat.camera.upload.adapter.SelectedPhotoAdapter
import com.talriza.chat.camera.upload.photo.bean.PhotoPerViewMusic
import com.talriza.chat.me.setting.settings.cache.auto.VsAutoCleanManager
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.ui.activity.home.bean.AfUploadPhotoInfo
import app.util2.AndroidUtils
import com.tn.incentives.setSafeClickListener
import java.util.Collections
import kotlin.math.abs

/**
 * Receives thumbnail drag callbacks from SwipeDragCallback through ItemMoveCallback: swipe
 * deletes, move reorders, and drag state pauses or resumes auto-play.
 */
class PhotoPreViewActivity : BasePageActivity(), ItemMoveCallback {

    // 缩略图列表的拖拽手势
    private var itemTouchHelper: ItemTouchHelper? = null
    // 长按中的缩略图位置, -1 表示无
    private var pendingIndex = 0
    //全部图片
    private var mediaList: MutableList<MediaInfo> = ArrayList()
    private var pager: ViewPager2? = null
    private var selectAdapter: PhotoPerViewSelectAdapter? = null
    private var pagerAdapter: SelectedPhotoAdapter? = null
    /**
     * Bound to the looper of the thread that builds the activity, so its messages run on that
     * thread and can touch views and mediaList directly.
     */
    private val handler = PhotoPreviewHandler()
    private var musicTitleView: TextView? = null
    private var thumbnailList: RecyclerView? = null
    //音乐选择器
    private var musicLauncher: ActivityResultLauncher<Intent>? = null
    private var music: PhotoPerViewMusic? = null
    private var viewModel: PhotoMusicViewModel? = null
    private var uploadInfo: AfUploadPhotoInfo? = null
    private var hintView: View? = null
    // 页面来源
    private var comeFrom = "upload_video_param"
    /**
     * Kept non-null only while the hint loop should keep running; the cancel listener clears it,
     * which stops the restart in the end listener.
     */
    private var hintAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        uploadInfo = intent?.getSerializableExtra(KEY_UP_LOAD_PARAM) as AfUploadPhotoInfo?
        comeFrom = intent?.getStringExtra("come_from") ?: comeFrom
        // Works on a mutable copy of the incoming list, or an empty one when the extra is missing,
        // then writes it back into uploadInfo.
        mediaList = uploadInfo?.mediaList?.toMutableList() ?: mutableListOf()
        uploadInfo?.mediaList = mediaList
        // With no photos the method returns before setting a layout or view model, so the
        // lifecycle hooks later find null fields, and scheduleAutoPlay does nothing because the
        // size check fails.
        if (mediaList.isEmpty()) {
            return
        }
        setTranslucentStatus(false, false)
        setContentView(R.layout.activity_picture_preview)
        viewModel = ViewModelProvider(this).get(PhotoMusicViewModel::class.java)
        // The launcher must be registered during creation, before the activity is started, as the
        // AndroidX result API requires.
        musicLauncher =  registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            onMusicResult(it)
        }
        initViews()
        bindMusic(uploadInfo?.photoPerViewMusic)
    }

    private fun onMusicResult(result: ActivityResult) {
        if (result.resultCode == Activity.RESULT_OK) {
            // A result flagged as cancel clears the music; any other OK result builds a new
            // selection from the returned intent and reports its id to the auto-clean manager.
            music = if (result.data?.getBooleanExtra("INTENT_KEY_CANCEL_MUSIC", false) == true) {
                null
            } else {
                PhotoPerViewMusic().apply {
                    updateParamsFromIntent(result.data)
                    musicId?.let {
                        VsAutoCleanManager.getInstance().getResource().onMusicSelected(it)
                    }
                }
            }
            bindMusic(music)
        }
    }

    /**
     * 绑定音乐
     */
    private fun bindMusic(music: PhotoPerViewMusic?) {
        this.music = music
        // Falls back to the guide text when no music is chosen or the name is null.
        musicTitleView?.text = music?.musicName ?: getString(R.string.music_guide_text)
        musicTitleView?.isSelected = true
        viewModel?.setMusic(music)
    }

    private fun initViews() {
        // Both adapters are built from the same mediaList, so every later change to it is followed
        // by matching notify calls.
        selectAdapter = PhotoPerViewSelectAdapter(mediaList, deleteClickListener, longTouchClickListener)
        pagerAdapter = SelectedPhotoAdapter(mediaList)
        val viewPager: ViewPager2 = findViewById(R.id.picture_viewpager)
        with(viewPager) {
            adapter = pagerAdapter
            registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
                /**
                 * 页面选择
                 */
                override fun onPageSelected(position: Int) {
                    super.onPageSelected(position)
                    // Restarts the auto-play timer, highlights the matching thumbnail and scrolls
                    // the strip to it whenever the pager lands on a page.
                    scrollToPage(position, true)
                }

                override fun onPageScrollStateChanged(position: Int) {
                    super.onPageScrollStateChanged(position)
                }
            })
            //对ViewPager进行限制(不可滑动)
            isUserInputEnabled = false
            // Replaces swiping with taps: a DOWN and UP within touchSlop of each other count as a
            // tap. A tap right of the screen middle goes forward and one on the left goes back;
            // with a 1080 px screen the split is at 540 px.
            setOnTouchListener(object : View.OnTouchListener {
                private var downX = 0f
                private var downY = 0f
                // 触发点击事件最大允许的位置偏差
                private val touchSlop = AndroidUtils.dpToPxInt(this@PhotoPreViewActivity, miniMove)
                // 右侧点击响应范围
                private val halfWidth = AndroidUtils.getScreenWidth(this@PhotoPreViewActivity) shr 1
                override fun onTouch(v: View, e: MotionEvent?): Boolean {
                    // With one photo or none, there is nothing to step through, so the events pass
                    // on unhandled.
                    if (mediaList.size <= 1) {
                        /**
                         * 当图片列表数<=1时不处理,而且返回false,使得事件继续向下传递
                         */
                        return false
                    }
                    if (e?.action == MotionEvent.ACTION_DOWN) {
                        downX = e.x
                        downY = e.y
                    } else if (e?.action == MotionEvent.ACTION_UP) {
                        // MOVE events are not tracked; only the distance between the DOWN and UP
                        // points decides whether this is a tap.
                        if (abs(e.x - downX) < touchSlop && abs(e.y - downY) < touchSlop) {
                            /**
                             * 点击事件响应
                             * 点击符合规则, 范围内靠右侧, 切换到下一页
                             */
                            if (e.x > halfWidth) {
                                playNext()
                            } else {
                                /**
                                 * 点击符合规则, 范围内靠左侧, 切换到上一页
                                 */
                                playPrevious()
                            }
                        }
                    }
                    /**
                     * 本页面图片只能点击, 消费事件
                     */
                    return true
                }
            })
            pager = this
        }
        val list = findViewById<RecyclerView>(R.id.thumbnail_list)
        with(list) {
            addItemDecoration(EdgeSpacingDecoration(resources.getDimensionPixelSize(R.dimen.thumbnail_list_spacing)))
            layoutManager = LinearLayoutManager(
                this@PhotoPreViewActivity,
                RecyclerView.HORIZONTAL, false
            )
            adapter = selectAdapter
            // 拖拽排序
            val touchHelper = ItemTouchHelper(SwipeDragCallback(this@PhotoPreViewActivity))
            itemTouchHelper = touchHelper
            touchHelper.attachToRecyclerView(this)
        }
        thumbnailList = list
        musicTitleView = findViewById(R.id.photo_pre_music_tv)
        //手势提示
        hintView = findViewById(R.id.gesture_hint)
        hintView?.setSafeClickListener { it.visibility = View.GONE }
        //返回键事件
        findViewById<View>(com.talriza.chat.net.R.id.iv_back).setSafeClickListener {
            onBackPressed()
        }
        //下一步按钮点击事件
        findViewById<View>(R.id.tv_next).setSafeClickListener {
            goToUpload()
        }
        musicTitleView?.setSafeClickListener {
            openMusicList()
        }
        // Called last, once hintView has been found.
        showHintIfNeeded()
    }

    /**
     * Adapter callback given a position and a flag: a delete goes the same way as a swipe, any
     * other click animates the pager to that page.
     */
    private val deleteClickListener: (Int, Boolean) -> Unit = { i: Int, isDelete: Boolean ->
        if (isDelete) {
            onItemSwiped(i)
        } else {
            pager?.setCurrentItem(i, true)
        }
    }
    /**
     * Records the long-pressed thumbnail. A release reported for a different index sets -1, which
     * onDragActive later reads to jump back to the first page. Example: press on 2 and release on
     * 2 keeps 2, so a finished drag only restarts auto-play.
     */
    private val longTouchClickListener: (Int, Boolean) -> Unit =
        { i: Int, isPressed: Boolean ->
            if (isPressed) {
                pendingIndex = i
            } else {
                if (pendingIndex != i) {
                    /**
                     * 事件完成,重置选中状态
                     */
                    pendingIndex = -1
                }
            }
        }

    /**
     * 上一页
     */
    private fun playPrevious() {
        pager?.run {
            // Wraps backwards: with 3 photos and current 0, (0 - 1 + 3) % 3 = 2. Smooth scrolling
            // is turned off only for that wrap to the last page.
            val previous: Int = ((this.currentItem - 1)
                    + mediaList.size) % mediaList.size
            this.setCurrentItem(previous, previous != (mediaList.size - 1))
            this@PhotoPreViewActivity.handler.scheduleAutoPlay()
        }
    }

    /**
     * 下一页
     */
    private fun playNext() {
        pager?.run {
            // Wraps forwards: with 3 photos and current 2, (2 + 1) % 3 = 0, which jumps without
            // animation.
            val next: Int = (this.currentItem + 1) % mediaList.size
            this.setCurrentItem(next, next != 0)
            this@PhotoPreViewActivity.handler.scheduleAutoPlay()
        }
    }

    /**
     * 跳转上传页面
     */
    private fun goToUpload(){
        // When the page was opened from a draft, the current order and music are saved back into
        // the draft under its uuid, with an empty key when uuid is null, before going on.
        if (FROM_DRAFT == comeFrom) {
            uploadInfo?.mediaList = mediaList
            uploadInfo?.photoPerViewMusic = music
            val recorderPagerInfo = uploadInfo
            UploadDraftManager.put(uploadInfo?.uuid.orEmpty(), recorderPagerInfo)
        }
        Intent(this, PhotoUploadActivity::class.java).apply {
            putExtra("come_from", comeFrom)
            // Music is written into uploadInfo on every path so the upload screen receives the
            // latest choice; this activity stays open behind it.
            uploadInfo?.photoPerViewMusic = music
            putExtra(KEY_UP_LOAD_PARAM, uploadInfo)
            ComeFromTracker.addComeFromToIntent(this, logComeFrom())
            startActivity(this)
        }
    }

    /**
     * position must be a valid index into mediaList. The strip is only repositioned while it is
     * idle, so it does not fight a user fling or drag; the thumbnail is placed offset px from the
     * left, which is half the screen width less 41 dp.
     */
    private fun scrollToPage(position: Int, smoothScroll: Boolean) {
        handler.scheduleAutoPlay()
        pager?.setCurrentItem(position, smoothScroll)
        selectAdapter?.selectItem(mediaList[position])
        if (thumbnailList?.scrollState == RecyclerView.SCROLL_STATE_IDLE) {
            val lm = thumbnailList?.layoutManager as LinearLayoutManager?
            lm?.scrollToPositionWithOffset(position, offset)
        }
    }

    /**
     * 打开音乐列表
     */
    private fun openMusicList() {
        val intent = Intent(this, MusicListActivity::class.java)
        intent.putExtra("INTENT_MUSIC_TITLE", music?.musicName ?: "")
        // With no music chosen, the picker gets an empty title and the id "1"; local music is
        // turned off.
        intent.putExtra("INTENT_MUSIC_ID", music?.musicId ?: "1")
        intent.putExtra("INTENT_KEY_ENABLE_LOCAL", false)
        musicLauncher?.launch(intent)
    }

    override fun onItemSwiped(position: Int) {
        // Read before removal because the removed index is compared with the page that was
        // showing.
        val lastPosition: Int = pager?.currentItem ?: 0
        // 只负责图片列表的更新
        mediaList.removeAt(position)
        // Removing the last photo closes the page; for a draft, uploadInfo is first handed to the
        // draft handler that UploadDraftManager returns.
        if (mediaList.isEmpty()) {
            if (FROM_DRAFT == comeFrom) {
                val recorderPagerInfo = uploadInfo
                val handlerFor =
                    UploadDraftManager.getHandlerFor(recorderPagerInfo)
                handlerFor?.add(recorderPagerInfo)
            }
            finish()
            return
        }
        pagerAdapter?.notifyItemRemoved(position)
        selectAdapter?.notifyDataSetChanged()
        // Only the current page needs re-showing. Example: with 3 photos and page 2 removed, the
        // size becomes 2 and 2 >= 2, so page 0 is shown. With page 1 removed, index 1 now holds
        // the former third photo and stays selected. The message is queued, so it runs after the
        // adapter notifications above.
        if (lastPosition == position) {
            //说明被清除的就是当前选择
            if (lastPosition >= mediaList.size) {
                //刚好是最后一个
                handler.sendMessage(
                    Message.obtain(
                        handler,
                        MSG_SHOW_PAGE, 0
                    )
                )
            } else {
                handler.sendMessage(
                    Message.obtain(
                        handler,
                        MSG_SHOW_PAGE, lastPosition
                    )
                )
            }
            handler.scheduleAutoPlay()
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        // The first touch anywhere hides the gesture hint for good by cancelling its loop.
        if (ev?.action == MotionEvent.ACTION_DOWN) {
            hintView?.visibility = View.GONE
            // ValueAnimator calls onAnimationCancel, which clears hintAnimator, before
            // onAnimationEnd, so the end listener sees null and does not restart.
            hintAnimator?.cancel()
        }
        return super.dispatchTouchEvent(ev)
    }

    /**
     * 拖拽状态变化时控制自动播放
     *
     * @param isIdle 为true时恢复自动播放, 为false时暂停
     */
    override fun onDragActive(isIdle: Boolean) {
        if (isIdle) {
            // -1 means the long press ended on another item, so the pager goes back to page 0 and
            // pendingIndex is reset. Otherwise auto-play just restarts.
            if (pendingIndex == -1) {
                pendingIndex = 0
                handler.resetToFirstPage()
            } else {
                handler.scheduleAutoPlay()
            }
        } else {
            handler.cancelAutoPlay()
        }
    }

    override fun onItemMoved(fromPosition: Int, toPosition: Int) {
        pagerAdapter?.notifyItemMoved(fromPosition, toPosition)
        selectAdapter?.notifyItemMoved(fromPosition, toPosition)
        // 更新数据数组
        Collections.swap(mediaList, fromPosition, toPosition)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending auto-play or page message so none runs after destruction.
        handler.removeCallbacksAndMessages(null)
        viewModel?.stop(true)
        hintAnimator?.cancel()
    }

    override fun onPause() {
        super.onPause()
        viewModel?.pause()
        // Auto-play and music pause together here and resume together in onResume.
        handler.cancelAutoPlay()
    }

    override fun onResume() {
        super.onResume()
        viewModel?.resume()
        handler.scheduleAutoPlay()
    }

    override fun isLogEnabled() = true

    override fun getPageId() = 133

    override fun isCameraActivityFlag(): Boolean {
        return true
    }

    // 缩略图定位时距左侧的偏移量
    val offset by lazy {
        (AndroidUtils.getScreenWidth(this) shr 1) - AndroidUtils.dpToPxInt(this, 41)
    }

    private fun showHintIfNeeded() {
        if (mediaList.size > 1) {
            val mmkv = PhotoMMKV
            // The hint appears on at most 5 openings that have more than one photo; the persisted
            // count is raised before it is shown.
            val maxTimes = 5
            val showHintCnt = mmkv.mmkv.getInt(KEY_GESTURE_HINT_LPS_COUNT, 0)
            if (showHintCnt < maxTimes) {
                mmkv.mmkv.putInt(KEY_GESTURE_HINT_LPS_COUNT, showHintCnt + 1)
                hintView?.visibility = View.VISIBLE
                startHintAnimation()
            }
        }
    }

    private fun startHintAnimation() {
        val to = AndroidUtils.dpToPxInt(this, 2)
        val from = -AndroidUtils.dpToPxInt(this, 8)
        // Animates a stage value from 0 to 32 over 1333 ms, after a 2 s delay, and maps it to a
        // vertical offset in pixels.
        hintAnimator = ValueAnimator.ofFloat(0f, 8f * 4).apply {
            addUpdateListener {
                val curStage = (it.animatedValue as Float)
                // Five stages of 7, 7, 7, 7 and 4 units move the hint from 0 down to -8 dp, up to
                // +2 dp, down again, up again, and back to 0. Example: stage 3.5 gives -8 dp × 0.5
                // = -4 dp.
                val y = when {
                    curStage <= 7 -> from * (curStage / 7)
                    curStage <= 14 -> from + (to - from) * ((curStage -
                            7) / 7)
                    curStage <= 21 -> to - (to - from) * ((curStage - 14) / 7)
                    curStage <= 28 -> from + (to - from) * ((curStage -
                            21) / 7)
                    else -> to - to * ((curStage - 28) / 4)
                }
                hintView?.translationY = y
            }
            duration = 1333L
            startDelay = 2000L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationRepeat(animation: Animator) {

                }

                // Loops the hint with a fresh 2 s pause for as long as hintAnimator has not been
                // cleared by a cancel.
                override fun onAnimationEnd(animation: Animator) {
                    if (hintAnimator != null) {
                        hintAnimator?.startDelay = 2000L
                        hintAnimator?.start()
                    }
                }

                override fun onAnimationCancel(animation: Animator) {
                    hintAnimator = null
                }

                override fun onAnimationStart(animation: Animator) {

                }
            })
            start()
        }
    }

    @SuppressLint("HandlerLeak")
    private inner class PhotoPreviewHandler :
        Handler(Looper.myLooper()!!) {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when(msg.what) {
                // playNext already reschedules; calling scheduleAutoPlay again removes that
                // message first, so only one timer stays pending.
                MSG_AUTO_PLAY ->{
                    playNext()
                    scheduleAutoPlay()
                }
                MSG_APPEAR_FIRST ->{
                    resetToFirstPage()
                }
                MSG_SHOW_PAGE ->{
                    // obj carries a boxed index set by onItemSwiped.
                    showPageAt(msg.obj as Int)
                }
                else -> {}
            }
        }

        fun resetToFirstPage() {
            scrollToPage(0, false)
        }

        fun showPageAt(index: Int) {
            // A page 0 request while the pager is elsewhere jumps there without animation. Any
            // other index is already under the pager after a removal, so only its thumbnail is
            // highlighted; the index must be below mediaList.size.
            if (index == 0 && pager?.currentItem != 0) {
                scrollToPage(0, false)
                return
            }
            selectAdapter?.selectItem(mediaList[index])
        }

        fun scheduleAutoPlay() {
            if (mediaList.size > 1) {
                // Removing before sending keeps a single 5 s timer, so each call restarts the
                // countdown; with one photo nothing is scheduled.
                removeMessages(MSG_AUTO_PLAY)
                sendEmptyMessageDelayed(MSG_AUTO_PLAY, 5000L)
            }
        }

        fun cancelAutoPlay() {
            removeMessages(MSG_AUTO_PLAY)
        }
    }

    companion object{
        /**
         * Tap tolerance in dp, converted to pixels for touchSlop.
         */
        private const val miniMove = 15
        private const val KEY_GESTURE_HINT_LPS_COUNT  = "k_lps_count"
        private const val KEY_UP_LOAD_PARAM = "upload_video_param"
        /**
         * Value of the come_from extra that makes the page save its edits back into the draft.
         */
        private const val FROM_DRAFT = "draftvideo"

        // 自动切换到下一页
        private const val MSG_AUTO_PLAY = 10

        // 回到第一页
        private const val MSG_APPEAR_FIRST = 11

        // 显示指定位置的图片
        private const val MSG_SHOW_PAGE = 12
    }
}
