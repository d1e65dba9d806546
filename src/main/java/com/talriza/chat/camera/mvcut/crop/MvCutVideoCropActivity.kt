/*
 * Lets the user choose a fixed-length time window and a crop frame for one video, then returns the
 * updated media info with an encoded crop path. start() packs a CropVideoInfo and an optional
 * album builder into the intent. initData binds the views and click handlers, and initView reads
 * the extras, builds the timeline and sizes the player and crop box. initView reads tvDuration,
 * tvReplace and timeSelectView, which initData assigns, so initData must already have run or the
 * lateinit access throws. While playing, a progress listener keeps playback looping inside the
 * chosen window; "Next" encodes the window and frame points into the result, and "Replace" hands
 * off to the album picker.
 */
package com.talriza.chat.camera.mvcut.crop

import logging.Logger2
import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import com.tn.lib.view.ToolBar
import com.talriza.chat.R
import com.talriza.chat.camera.edit.widget.MvDashLineMaskView
import com.talriza.chat.camera.mvcut.MvFileManager
import com.talriza.chat.camera.mvcut.album.AlbumOptionsBuildr
import com.talriza.chat.camera.mvcut.album.ExtraType
import com.talriza.chat.camera.mvcut.album.MvCutAlbumSelectActivity
import com.talriza.chat.camera.mvcut.album.MvItemData
import com.talriza.chat.camera.mvcut.album.MvVideoItemData
import com.talriza.chat.camera.mvcut.crop.widget.ClipSource
import com.talriza.chat.camera.mvcut.crop.widget.DiskCache
import com.talriza.chat.camera.mvcut.crop.widget.SingleSelectFrameView
import com.talriza.chat.camera.mvcut.player.InitListener
import com.talriza.chat.camera.mvcut.player.MvCutPreviewPlayer
import com.talriza.chat.camera.mvcut.preview.MvCutPreviewFragment
import com.talriza.chat.camera.mvcut.vm.MvCutMainViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutViewModelFactory
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.ui.activity.IconHelper
import app.base.page.BaseActivity
import video.info.BaseVideoInfo
import video.info.VideoInfoExtractor
import video.info.invisible
import com.tn.incentives.setSafeClickListener
import com.tn.incentives.show
import java.io.File
import java.math.BigDecimal

/**
 * Activity for cropping a video clip used in an MV cut.
 * */
class MvCutVideoCropActivity : BaseActivity() {

    companion object {
        /**
         * When a fragment is given, it starts the activity so that the fragment's own
         * onActivityResult gets the result; otherwise the activity does.
         */
        fun start(
            context: FragmentActivity, fragment: Fragment?, cropVideoInfo: CropVideoInfo,
            requestCode: Int, albumBuilder: AlbumOptionsBuildr?
        ) {
            Intent(context, MvCutVideoCropActivity::class.java).let {
                it.putExtra("KEY_VIDEO_INFO", cropVideoInfo)
                it.putExtra("KEY_ALBUM_INFO", albumBuilder)
                if (fragment != null) {
                    fragment.startActivityForResult(it, requestCode)
                } else {
                    context.startActivityForResult(it, requestCode)
                }
            }
        }
    }

    /**
     * Assigned only in initView from the intent extra. While it is null, the progress listener
     * returns early and "Next" sets no result.
     */
    private var cropVideoInfo: CropVideoInfo? = null

    // 原始裁剪时长，来源于传参数
    private var cropDuration = 0L
    /**
     * Basic video metadata such as width, height and duration, read from the file in initView and
     * used for the timeline and layout sizing.
     */
    private var videoParams: BaseVideoInfo? = null
    private val cropViewModel: MvCutMainViewModel by viewModels {
        MvCutViewModelFactory(this@MvCutVideoCropActivity)
    }

    private lateinit var blurBgView: ImageView
    private lateinit var toolbar: ToolBar
    private lateinit var timeSelectView: SingleSelectFrameView
    private lateinit var tvDuration: TextView
    private lateinit var viewCrop: View
    private lateinit var tvReplace: TextView
    private lateinit var tvNext: TextView

    private var seeking: Boolean = false

    /**
     * Start of the selected window, in the same millisecond unit as player progress. initView sets
     * it from the passed start time, and the timeline drag updates it.
     */
    private var cropStartTime: Long = 0

    /**
     * Receives the item being replaced when "Replace" is tapped, and is passed to the album picker
     * inside the extra data.
     */
    private val selectedItems = mutableListOf<MvItemData>()

    /**
     * Moves the timeline cursor to the progress within the window and loops the window. Example:
     * start 2000, duration 5000, progress 4500 gives a fraction of 0.5; progress 7000 or 1500
     * seeks back to 2000.
     */
    val playerListener: MvCutPreviewPlayer.ProgressListener =
        object : MvCutPreviewPlayer.ProgressListener {
            override fun onProgress(progress: Long) {
                cropVideoInfo ?: return
                timeSelectView.changeProgress((progress - cropStartTime).toFloat() / cropDuration)

                if (progress >= cropStartTime + cropDuration || progress < cropStartTime) {
                    seekPlayerTo(cropStartTime)
                }
            }
        }

    /** Computes the size that fits the given video size into the container. */
    private fun computeLayoutParams(
        videoWidth: Int, videoHeight: Int,
        containerWidth: Int, containerHeight: Int
    ): ViewGroup.LayoutParams {
        // Wider than tall: if either video side is smaller than the container's, the width fills
        // the container and the height keeps the aspect. Example: 1920x1080 in 1080x1500 gives
        // 1080 by ceil(607.5) = 608. Otherwise it divides both sides by the larger side ratio.
        val params: RelativeLayout.LayoutParams
        if (videoHeight < videoWidth) {
            if (videoWidth < containerWidth || videoHeight < containerHeight) {
                params = RelativeLayout.LayoutParams(
                    containerWidth,
                    Math.ceil((videoHeight / (videoWidth.toFloat() / containerWidth)).toDouble()).toInt()
                )
            } else {
                val newScale = Math.max(videoWidth / containerWidth.toFloat(), videoHeight / containerHeight.toFloat())
                params = RelativeLayout.LayoutParams(
                    Math.ceil((videoWidth / newScale).toDouble()).toInt(),
                    Math.ceil((videoHeight / newScale).toDouble()).toInt()
                )
            }
        } else if (videoHeight == videoWidth) {
            // A square video takes the container width for both sides.
            params = RelativeLayout.LayoutParams(
                containerWidth,
                Math.ceil((videoHeight / (videoWidth.toFloat() / containerWidth)).toDouble()).toInt()
            )
        } else {
            // Taller than wide: both branches divide by the larger of the two side ratios. A small
            // video is therefore enlarged and a large one shrunk until one side meets the
            // container. Example: 720x1280 in 1080x1500 uses a ratio of about 0.853, giving about
            // 844 by 1500.
            val imgViewParamsWidth: Int
            val imgViewParamsHeight: Int
            if (videoWidth > containerWidth || videoHeight > containerHeight) {
                val newScale = Math.max(videoWidth / containerWidth.toFloat(), videoHeight / containerHeight.toFloat())
                imgViewParamsWidth = Math.ceil((videoWidth / newScale).toDouble()).toInt()
                imgViewParamsHeight = Math.ceil((videoHeight / newScale).toDouble()).toInt()
            } else {
                val newScale = Math.max(videoWidth / containerWidth.toFloat(), videoHeight / containerHeight.toFloat())
                imgViewParamsWidth = Math.ceil((videoWidth / newScale).toDouble()).toInt()
                imgViewParamsHeight = Math.ceil((videoHeight / newScale).toDouble()).toInt()
            }
            params = RelativeLayout.LayoutParams(imgViewParamsWidth, imgViewParamsHeight)
        }
        return params
    }

    private fun addCropFragment(videoPath: String) {
        // The same tag is used both to look up and to add, so a second call, or a restored state
        // that already holds the fragment, adds nothing.
        val tag = MvCutPreviewFragment::class.java.simpleName
        if (supportFragmentManager.findFragmentByTag(tag) == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.add(R.id.fl_preview_container, MvCutCropFragment.newInstance(videoPath), tag)
            ft.commit()
        }
    }

    /**
     * Starts from the four normalized corner points of the full frame. If the player has contents,
     * these replace the corners, each followed by ";". Example: ["0.1,0.2", "0.9,0.2"] becomes
     * "0.1,0.2;0.9,0.2;".
     */
    private fun buildCropFrameStr(): String {
        val editorContext = cropViewModel.editorContext
        var cropFrameStr = "0.0,0.0;1.0,0.0;0.0,1.0;1.0,1.0;"
        editorContext.player.contents.forEachIndexed { index, cropFrameString ->
            if (index == 0) {
                cropFrameStr = "$cropFrameString" + ";"
            } else {
                cropFrameStr += "$cropFrameString" + ";"
            }
        }
        Logger2.Companion.d("cropFrameStr===$cropFrameStr")
        return cropFrameStr
    }

    /**
     * Prepare MV cache dir
     */
    private fun prepareCacheDir() {
        // Creates the thumbnail directory if it is missing before DiskCache is pointed at it.
        // initView calls this first, before the timeline is set up.
        MvFileManager.getMediaThumbDirectory().let {
            if (it.exists().not()) {
                it.mkdirs()
            }
            DiskCache.initialize(it)
        }
    }

    private fun initDashLineMask() {
        // Makes the mask visible in MV-cut mode. Its touch listener does nothing.
        findViewById<MvDashLineMaskView>(R.id.mv_dash_line).apply {
            visibility = View.VISIBLE
            setMvCutVideo(true)
            addMvDashLineMaskViewTouchListener(DashLineTouchListener())
        }
    }

    /**
     * 视频裁剪范围选择时间轴。
     * 设置选中剪切片段的总时长，和初始截取的开始时间。
     *
     * @param targetFile 视频文件
     * @param cropInfo   剪切信息
     * @param baseInfo   视频基本信息
     */
    private fun setupTimeSelectView(
        targetFile: File, cropInfo: CropVideoInfo, baseInfo: BaseVideoInfo
    ) {
        // The window length is capped at the video length. Example: a requested 15000 on a 10000
        // video gives 10000.
        cropDuration =
            if (cropInfo.cropDuration > baseInfo.getDuration()) baseInfo.getDuration() else cropInfo.cropDuration.toLong()
        // The clip shown on the timeline has the capped window length and starts at the passed
        // start time.
        val segment = ClipSource(
            targetFile.absolutePath, cropDuration, cropInfo.mediaInfo.startTime
        )
        timeSelectView.initFrames(segment, baseInfo.getDuration().toLong(),
            object : SingleSelectFrameView.FrameListener{
                private var wasPlaying = true
                private var dragging = false

                override fun onDragStart() {
                    wasPlaying = cropViewModel.editorContext.player.isPlaying()
                    dragging = true
                }

                // The value named pixel is passed straight to the player as a position and becomes
                // the crop start, so the player follows the drag live.
                override fun onSeek(pixel: Int) {
                    cropViewModel.editorContext.player.seekTo(pixel.toLong())
                    updateCropStart(pixel, segment, baseInfo)
                    seeking = true
                }

                override fun onDragEnd(pixel: Int) {
                    // Ignores a drag end that has no matching onDragStart, so the last position is
                    // not applied twice.
                    if (!dragging) return
                    dragging = false
                    seekPlayerTo(pixel.toLong())
                    updateCropStart(pixel, segment, baseInfo)
                }
            }
        )

        // Positioning needs a measured width, so this waits for the first layout with a non-zero
        // width and then removes itself. Example: start 3000 in a 12000 video moves the view to
        // 0.25.
        timeSelectView.viewTreeObserver.addOnGlobalLayoutListener(
            object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (timeSelectView.width != 0) {
                        timeSelectView.moveTo((segment.sourceStartTime / baseInfo.getDuration().toFloat()))

                        timeSelectView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    }
                }
            }
        )
    }

    /**
     * 在layout变化后设置crop layout尺寸
     * @param baseInfo
     */
    private fun setupCropLayout(baseInfo: BaseVideoInfo) {
        // Without crop info nothing is sized. The listener defers sizing until the container has
        // its real width and height.
        val cropInfo = cropVideoInfo ?: return
        val videoWidth = baseInfo.getWidth()
        val videoHeight = baseInfo.getHeight()
        val validLayout = findViewById<RelativeLayout>(R.id.valid_layout)
        validLayout.viewTreeObserver.addOnGlobalLayoutListener(
            CropLayoutListener(
                layout = validLayout, activity = this,
                videoWidth = videoWidth, videoHeight = videoHeight, cropInfo = cropInfo
            )
        )

    }

    /**
     * Update crop start according to current start time.
     * @param startTime start time
     * @param frame frame
     * @param baseInfo base info
     */
    private fun updateCropStart(startTime: Int, frame: ClipSource, baseInfo: BaseVideoInfo) {
        // Keeps the whole window inside the video. Example: video 12000, window 5000, requested
        // start 9000 is clamped to 7000.
        cropStartTime = startTime.toLong()
        if (cropStartTime.plus(frame.duration) > baseInfo.getDuration()) {
            cropStartTime = baseInfo.getDuration().minus(frame.duration).toInt().toLong()
        }
    }

    private fun seekPlayerTo(pos: Long) {
        cropViewModel.editorContext.player.seekTo(pos)
    }


    /**
     * Only inflates the layout; the views are looked up later in initData.
     */
    override fun initArguments(savedInstanceState: Bundle?) {
        setContentView(R.layout.activity_video_crop)
    }

    override fun initView(savedInstanceState: Bundle?) {
        prepareCacheDir()
        // Start time, preview fragment, duration label, metadata, timeline and the replace button
        // all derive from this one extra.
        cropVideoInfo = (intent?.getSerializableExtra("KEY_VIDEO_INFO") as? CropVideoInfo)?.also { info ->
            cropStartTime = info.mediaInfo.startTime
            val videoPath = info.mediaInfo.filePath
            addCropFragment(videoPath)
            // Shown in seconds, rounded half-up to one decimal. Example: 12345 gives "Max 12.3 s".
            info.cropDuration.let { duration ->
                val bigDecimal = BigDecimal((duration.toDouble() / 1000)).setScale(1, BigDecimal.ROUND_HALF_UP)
                "Max $bigDecimal s"
            }.let { tvDuration.text = it }

            videoParams = VideoInfoExtractor.toBaseVideoInfo(File(videoPath), this@MvCutVideoCropActivity)
            // Takes the raw requested duration; setupTimeSelectView then caps it at the video
            // length.
            cropDuration = info.cropDuration.toLong()
            setupTimeSelectView(File(videoPath), info, videoParams!!)

            // Hidden with invisible, so the button keeps its space in the layout.
            if (info.showReplace) {
                tvReplace.show()
            } else {
                tvReplace.invisible()
            }
        }


        // The video info extra is required here. Without it, videoParams stays null and the
        // non-null assertion throws.
        setupCropLayout(videoParams!!)

        // The progress listener is attached only after the player reports that it has initialized.
        cropViewModel.editorContext.player.setInitListener(object : InitListener {
            override fun onInit() {
                cropViewModel.editorContext.player.addProgressListener(playerListener)
            }
        })
    }

    override fun getPageId(): Int {
        return 118
    }

    override fun isPageLogEnabled(): Boolean {
        return true
    }

    override fun initData(savedInstanceState: Bundle?) {
        blurBgView = findViewById(R.id.iv_blur_bg)
        toolbar = findViewById(R.id.toolbar_top)
        timeSelectView = findViewById(R.id.view_time_select)
        tvDuration = findViewById(R.id.tv_duration)
        viewCrop = findViewById(R.id.view_crop)

        toolbar.setIvBackImageDrawable(
            IconHelper.getDrawable(this, resources.getColor(com.tornetra.common.R.color.white), 18, 18)
        )
        toolbar.setTitleTextColor(Color.WHITE)
        toolbar.setTitleText(resources.getString(R.string.mv_cut_compose_crop_video))
        toolbar.setSafeClickListener {
            onBackPressed()
        }

        tvReplace = findViewById(R.id.tv_replace)
        tvReplace.setSafeClickListener {
            // Turns the passed album builder into single-select replace mode. In the MV-cut extra
            // data it finds the video item with the current media id, skipping mismatched asset
            // ids when one is set. It clears that item's media info and sends it with the detail
            // info to the picker.
            intent?.getSerializableExtra("KEY_ALBUM_INFO")?.let {
                val builder = it as? AlbumOptionsBuildr ?: return@let
                builder.let {
                    it.maxSelectSize(1)
                    it.isReplaceEnter(true)
                    val mvCutExtraData =
                        it.build().extraData?.second
                    var mvDetailInfo: MvDetailInfo? = null
                    if (it.build().extraData?.first == ExtraType.MV_CUT && mvCutExtraData != null) {
                        val oldMediaInfoId = cropVideoInfo?.mediaInfo?.id
                        val files: List<MvItemData>? = mvCutExtraData.second
                        if (files != null) {
                            for (item in files) {
                                if (item is MvVideoItemData && item.mediaInfo?.id == oldMediaInfoId) {
                                    // With an asset id set, only the item of that asset is replaced
                                    if (!TextUtils.isEmpty(cropVideoInfo?.assetItemId)
                                        && !TextUtils.equals(
                                            cropVideoInfo?.assetItemId,
                                            item.assetItem?.id
                                        )
                                    ) {
                                        continue
                                    }
                                    item.mediaInfo = null
                                    selectedItems.add(item)
                                    break
                                }
                            }
                        }
                        mvDetailInfo = mvCutExtraData.first
                    }
                    it.extraData(ExtraType.MV_CUT to (mvDetailInfo to selectedItems))
                    // Request code 100 is the one onActivityResult checks before forwarding the
                    // picked result.
                    MvCutAlbumSelectActivity.launch(
                        this@MvCutVideoCropActivity,
                        100,
                        it
                    )
                }
            }
        }

        tvNext = findViewById(R.id.tv_next)
        // Releases the player, stores the chosen start and writes a crop path of the form
        // "path@~&start:end@frames". Example: "/a.mp4" with start 2000 and window 5000 becomes
        // "/a.mp4@~&2000:7000@" followed by the frame string.
        tvNext.setSafeClickListener {
            val editorContext = cropViewModel.editorContext
            editorContext.player.release()
            cropVideoInfo?.let {
                val intent = Intent()
                val bundle = Bundle()
                it.mediaInfo.startTime = cropStartTime
                val cropFilePath = "${it.mediaInfo.filePath}" +
                        "@~&" +
                        "$cropStartTime:${cropStartTime + cropDuration}@${buildCropFrameStr()}"
                it.mediaInfo.cropFilePath = cropFilePath
                bundle.putSerializable("KEY_CROP_VIDEO_INFO", it.mediaInfo)
                intent.putExtras(bundle)

                // A result is set only when crop info exists; finish() runs either way.
                setResult(Activity.RESULT_OK, intent)
            }
            finish()
        }

        initDashLineMask()
    }

    /**
     * Detaches the loop listener and releases the player as soon as the activity finishes.
     * onDestroy does the same again.
     */
    override fun finish() {
        super.finish()
        cropViewModel.editorContext.player.removeProgressListener(playerListener)
        cropViewModel.editorContext.player.release()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful pick from the album (request 100) is passed straight back to this
        // activity's caller, and the crop screen closes.
        if (data != null && resultCode == Activity.RESULT_OK && requestCode == 100) {
            setResult(resultCode, data)
            finish()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        cropViewModel.editorContext.player.removeProgressListener(playerListener)
        cropViewModel.editorContext.player.release()
    }

    /**
     * Passed to the dash-line mask, but every callback is empty, so touches and transforms have no
     * effect here.
     */
    class DashLineTouchListener : MvDashLineMaskView.TouchListener {
        override fun onTouchStart() {
        }

        override fun onTouchEnd() {
        }

        override fun onTransformChanged(
            s: Float,
            dX: Float,
            dY: Float,
            r: Float
        ) {
        }
    }

    /**
     * Sizes two things from the same measured container: the player surface from the source video
     * size, and the crop box from the target crop size.
     */
    class CropLayoutListener(
        private val layout: RelativeLayout, private val activity: MvCutVideoCropActivity,
        private val videoWidth: Int, private val videoHeight: Int,
        private val cropInfo: CropVideoInfo
    ) : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            // Removes itself first, so sizing runs only on the first layout pass.
            layout.viewTreeObserver.removeOnGlobalLayoutListener(this)
            val containerWidth = layout.width
            val containerHeight = layout.height
            val layoutParams = activity.computeLayoutParams(
                videoWidth, videoHeight, containerWidth, containerHeight
            )
            activity.cropViewModel.editorContext.player
                .setVideoSize(layoutParams.width, layoutParams.height)
            val params = activity.computeLayoutParams(
                cropInfo.targetCropWidth, cropInfo.targetCropHeight,
                containerWidth, containerHeight
            )
            // Changes the existing layout params in place rather than setting new ones.
            activity.viewCrop.layoutParams.width = params.width
            activity.viewCrop.layoutParams.height = params.height
        }
    }
}
