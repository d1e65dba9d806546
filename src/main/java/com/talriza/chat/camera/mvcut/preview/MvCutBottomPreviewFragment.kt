/*
 * Bottom panel of the MV preview screen. It turns the template source from the shared view model
 * into one slot item per asset for a horizontal list. It lets the user fill slots from the album
 * or crop screens, pick music, and start composing. Material download goes through an
 * activity-scoped download model; its results drive a progress dialog, retries, statistics events
 * and the switch to the preview state. The items, selectedItems and progressList fields are shared
 * between the source binding, the activity results and the playback observers. Views are created
 * in onCreateView before the onViewCreated observers use them.
 */
package com.talriza.chat.camera.mvcut.preview

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Intent
import android.content.res.Resources
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.crypto.Md5Utils
import app.toast.ToastUtil2
import app.util2.NetworkUtils2
import com.tn.lib.widget.dialog.ProgressDialogHelper
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.music.MusicListActivity
import com.talriza.chat.camera.mvcut.MvCutDefaults
import com.talriza.chat.camera.mvcut.MvCutNavigator
import com.talriza.chat.camera.mvcut.MvFileManager
import com.talriza.chat.camera.mvcut.album.AlbumOptionsBuildr
import com.talriza.chat.camera.mvcut.album.AllAlbumTab
import com.talriza.chat.camera.mvcut.album.ExtraType
import com.talriza.chat.camera.mvcut.album.ImageAlbumTab
import com.talriza.chat.camera.mvcut.album.MvCutAlbumSelectActivity
import com.talriza.chat.camera.mvcut.album.MvDefaultItemData
import com.talriza.chat.camera.mvcut.album.MvItemData
import com.talriza.chat.camera.mvcut.album.MvVideoItemData
import com.talriza.chat.camera.mvcut.album.VideoAlbumTab
import com.talriza.chat.camera.mvcut.compose.MvCutComposeActivity
import com.talriza.chat.camera.mvcut.download.DownloadFailure
import com.talriza.chat.camera.mvcut.download.DownloadLoading
import com.talriza.chat.camera.mvcut.download.DownloadProgress
import com.talriza.chat.camera.mvcut.download.DownloadRequest
import com.talriza.chat.camera.mvcut.download.DownloadSuccess
import com.talriza.chat.camera.mvcut.model.MvCutSource
import com.talriza.chat.camera.mvcut.vm.MvCutDownloadModel
import com.talriza.chat.camera.mvcut.vm.MvCutPreviewViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutSourceViewModel
import com.talriza.chat.camera.mvcut.vm.MvCutViewModelFactory
import com.talriza.chat.camera.recorder.bean.CameraEffectTypeId
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.data.StatisticsManager
import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.net.R
import logging.Logger2
import mv.creation.MvDetailCache
import com.tn.incentives.hide
import com.tn.incentives.setSafeClickListener
import com.tn.incentives.show
import java.io.File
import java.io.Serializable
import java.math.BigDecimal
import kotlinx.coroutines.launch

class MvCutBottomPreviewFragment : BaseFragment() {
    private val logTag = "MvCutBottomPreviewFragment"

    /**
     * Scoped to the host activity, so download state and its LiveData outlive this fragment's
     * view.
     */
    private val downloadModel: MvCutDownloadModel by activityViewModels()
    private val previewViewModel: MvCutSourceViewModel by activityViewModels { MvCutViewModelFactory(requireActivity()) }

    /**
     * Read from the fragment arguments in onCreateView, then replaced whenever
     * editorViewModel.mvDetail emits; isMvCutType on it picks album tabs, labels, play-button
     * visibility and the statistics event type.
     */
    private var mvDetailInfo: MvDetailInfo? = null
    /**
     * Zero means no download was started by this fragment, and reportPlayEvent then leaves
     * delay_time unset.
     */
    private var downloadStartTime = 0L                // 记录点击下载的时间

    /**
     * 底部音乐资源收起状态
     */
    private var showMusicFlag: Boolean = false

    /**
     * Null until the music picker returns; the Next button fills it from the preview controller's
     * music if still null.
     */
    private var selectedMusic: SelectMusicInfo? = null      // 选中的歌曲

    /**
     * MV 的单条资源
     */
    private val items = arrayListOf<MvItemData>()
    /**
     * Snapshot of items taken after each album result; only when it is non-empty does
     * showPreviewState push it to the adapter.
     */
    private val selectedItems = arrayListOf<MvItemData>()
    private val editorViewModel: MvCutPreviewViewModel by activityViewModels { MvCutViewModelFactory(requireActivity()) }

    private lateinit var rootView: View
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvNext: TextView
    private lateinit var tvMakePicture: TextView
    private lateinit var tvVideoCount: TextView
    private lateinit var adapter: MvCutPreviewAdapter
    private lateinit var ivPlay: ImageView
    private lateinit var llMusic: LinearLayout
    private lateinit var viewShowMusic: View
    private var sourceInfo: MvCutSource? = null
    /**
     * Running frame total over all assets, reset to 1 on every bindSource; progressList
     * percentages are computed against it.
     */
    private var totalFrames: Int = 1

    /**
     * Created on first use and not cancelable; checkDownloadState shows it, DownloadProgress
     * updates it, and success, loading or final failure dismiss it.
     */
    private val materialDownloadDialog by lazy {
        ProgressDialogHelper(requireContext()).apply {
            setMessage(R.string.loding)
            setCancelVisibility(false)
            setProgress(0)
        }
    }

    /**
     * MV-cut templates get image, video and all tabs plus system video recording; others get the
     * image tab only. The selection cap equals the number of video slots, and the detail/items
     * pair rides along as extra data for the album screen.
     */
    private fun AlbumOptionsBuildr.configureAlbumOptions() {
        tabs(
            if (mvDetailInfo?.isMvCutType() == true) {
                listOf(ImageAlbumTab, VideoAlbumTab, AllAlbumTab)
            } else {
                listOf(ImageAlbumTab)
            }
        )
        systemVideoRecord(mvDetailInfo?.isMvCutType() == true)
        maxSelectSize(items.mapNotNull { it as? MvVideoItemData }.size)
        defaultSelectPosition(1)
        extraData(ExtraType.MV_CUT to (mvDetailInfo to items))
    }


    /**
     * Called on every source emission; rebuilds items, progressList and the count label from
     * scratch.
     */
    private fun bindSource(source: MvCutSource) {
        totalFrames = 1

        sourceInfo = source
        source.getAssets()
            .mapNotNull { assets ->
                val cacDuration =
                    BigDecimal((assets.getTotalFrames() / source.getFrame().toDouble())).setScale(
                        1,
                        BigDecimal.ROUND_HALF_UP
                    ).toFloat()
                // While the running total is still at most 1, the asset's count replaces it
                // instead of being added, so the initial 1 does not inflate the sum.
                if (totalFrames <= 1) {
                    totalFrames = assets.getTotalFrames()
                } else {
                    totalFrames += assets.getTotalFrames()
                }
                // The lambda never returns null, so items ends up with exactly one entry per
                // asset, keeping item indexes aligned with asset indexes and progressList.
                if (assets.isDefaultType()) {
                    MvDefaultItemData()
                } else {
                    assets.cacDuration = cacDuration
                    MvVideoItemData(assets.cacDuration, assetItem = assets, isVideo = mvDetailInfo?.isMvCutType() ?: false)
                }
            }
            .run {
                // items is the list given to the adapter as dataList, so it is refilled in place
                // rather than reassigned.
                items.clear()
                items.addAll(this)
                adapter.notifyDataSetChanged()

                progressList.clear()
                var temp = 0F
                sourceInfo?.getAssets()?.forEach {
                    // The frame rate cancels out, leaving each asset's share of total frames;
                    // appending the running sum gives each slot's end percentage, e.g. assets of
                    // 50 and 150 frames give 25 and 100.
                    temp += (it.getTotalFrames() / source.getFrame().toFloat() / (totalFrames / source.getFrame().toFloat()) * 100)
                    progressList.add(temp)
                }

                // Only video slots are counted; default placeholders are not.
                val videoCount = this.mapNotNull { it as? MvVideoItemData }.size
                val text = if (mvDetailInfo?.isMvCutType() == true) {
                    // Non-MV-cut templates show the make-picture button instead of the slot list.
                    tvMakePicture.hide()
                    recyclerView.show()
                    tvVideoCount.show()
                    resources.getString(R.string.mvcut_preview_bottom_video_count, videoCount)
                } else {
                    tvMakePicture.show()
                    recyclerView.hide()
                    tvVideoCount.show()
                    resources.getString(R.string.mvcut_preview_bottom_img_count, videoCount)
                }
                tvVideoCount.text = text
            }
    }

    /**
     * MV下载
     */
    private fun reportPlayEvent(action: String?, fail_reason: String?) {
        // The event type depends on isMvCutType; the action string comes from the download
        // observer, which sends "0" on failure, "1" on loading and "2" on success.
        val event = StatisticsManager.getInstance().createEventForType(if (mvDetailInfo?.isMvCutType() == true) 100313 else 100079)
            .apply {
                item_id = mvDetailInfo?.getMv_id()
                item_type = action
                this.extra_1 = fail_reason
                if (downloadStartTime > 0)
                    delay_time = System.currentTimeMillis() - downloadStartTime
            }
        StatisticsManager.getInstance().sendOrQueue(event, false)
    }


    /**
     * 展开/收起音乐资源
     */
    private fun animateMusicPanel(hideFlag: Boolean) {
        // The enabled flag follows the panel state, true when the panel grows.
        previewViewModel.enabled.value = hideFlag
        val from = llMusic.height
        val to = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            50f,
            Resources.getSystem().displayMetrics
        ).toInt()
        // Animates 0 to 50dp and adds it to, or subtracts it from, the height captured at start. A
        // height of 0 with hideFlag true ends at 50dp; a height of 50dp with hideFlag false ends
        // at 0. The dp value uses the system display metrics, not the fragment's.
        val valueAnimator = ValueAnimator.ofInt(0, to)
        valueAnimator.addUpdateListener { animation ->
            val params = llMusic.layoutParams
            params.height = from + if (hideFlag) {
                animation.animatedValue as Int
            } else {
                -(animation.animatedValue as Int)
            }
            llMusic.requestLayout()
        }
        valueAnimator.duration = 200
        valueAnimator.start()
    }

    /**
     * An empty slot starts the material download and opens the album (request 100). A filled video
     * slot opens video crop (400), and a filled image slot opens image crop (300) with the asset's
     * size or the defaults. All three answer in onActivityResult.
     */
    private fun previewVideoOrImage(data: MvVideoItemData) {
        if (data.mediaInfo == null) {
            startDownloadIfNeeded()
            MvCutAlbumSelectActivity.launchFromFragment(this, 100) {
                configureAlbumOptions()
            }
        } else {
            if (data.isVideo) {
                activity ?: return
                val mediaInfo = data.mediaInfo!!
                MvCutNavigator.startVideoCrop(requireActivity()!!, this, 400, mediaInfo, data, true, AlbumOptionsBuildr().apply {
                    configureAlbumOptions()
                })
            } else {
                activity ?: return
                val mediaInfo = data.mediaInfo!!
                MvCutNavigator
                    .startImageCrop(
                        requireActivity()!!,
                        this,
                        300,
                        mediaInfo,
                        data.assetItem?.width ?: MvCutDefaults.getDefaultWidth(),
                        data.assetItem?.height ?: MvCutDefaults.getDefaultHeight(),
                        albumOptions = AlbumOptionsBuildr().apply {
                            configureAlbumOptions()
                        }
                    )
            }
        }
    }

    private fun openMusicPicker() {
        val intent = Intent(
            activity,
            MusicListActivity::class.java
        )
        // The picker always gets a title extra: the current title if it is non-empty, otherwise an
        // empty string.
        if (selectedMusic == null) {
            intent.putExtra("INTENT_MUSIC_TITLE", "")
        } else selectedMusic?.musicTitle.takeIf { !it.isNullOrEmpty() }?.run {
            intent.putExtra("INTENT_MUSIC_TITLE", selectedMusic?.musicTitle)
        } ?: run {
            intent.putExtra("INTENT_MUSIC_TITLE", "")
        }
        // The id may be null when no music has been picked yet.
        intent.putExtra("INTENT_MUSIC_ID", selectedMusic?.musicId)
        startActivityForResult(
            intent,
            200
        )
    }

    /**
     * A resource that isResourceReady reports shows the progress dialog. A downloaded one switches
     * straight to the preview state. In every other case nothing happens here.
     */
    private fun checkDownloadState() {
        mvDetailInfo?.run {
            val downloadTask = buildDownloadTask(this)
            if (downloadModel.isResourceReady(downloadTask)) {
                materialDownloadDialog.show()
            } else if (downloadModel.isDownloaded(downloadTask)) {
                showPreviewState()
            }
        }
    }

    /**
     * Reads the first list of the returned array. Each video slot is replaced by the returned item
     * whose asset id matches, so unmatched slots keep their previous data.
     */
    private fun handleAlbumResult(data: Intent) {
        (data.extras
            ?.get("key_data_list") as? Array<List<MvItemData>>)
            ?.run {
                this.firstOrNull()
            }?.let { selectedData ->
                items.withIndex().forEach { i ->
                    i.value.run {
                        if (this is MvVideoItemData) {
                            selectedData.forEach { vd ->
                                if ((vd as MvVideoItemData).assetItem?.id == assetItem?.id) {
                                    items[i.index] = vd
                                }
                            }
                        }
                    }
                }

                // Publishes the same list instance to the editor view model.
                editorViewModel.mvItems.value = items

                selectedItems.clear()
                selectedItems.addAll(items)
                // Goes straight to preview when the last download state is DownloadLoading or the
                // preview is already marked ready; otherwise it defers to checkDownloadState.
                if (downloadModel.materialResultLiveData.value is DownloadLoading || previewViewModel.ready.value == true) {
                    showPreviewState()
                    adapter.notifyDataSetChanged()
                } else {
                    checkDownloadState()
                }
            }
    }

    /**
     * info.index counts only video slots, not all items. For items [default, videoA, videoB],
     * index 1 selects videoB. Every video slot sharing that slot's refSourceItem then gets the
     * same media.
     */
    private fun replaceVideoMedia(info: MediaInfo) {
        items.mapNotNull { it as? MvVideoItemData }
            .filterIndexed { index, _ -> index == info.index }
            .getOrNull(0)?.let { vd ->
                vd.mediaInfo = info
                items
                    .mapNotNull { it as? MvVideoItemData }
                    .filter {
                        (it.assetItem?.refSourceItem) == (vd.assetItem?.refSourceItem)
                    }
                    .forEach {
                        it.mediaInfo = info
                    }
            }

        // Republished and redrawn even when no slot matched the index.
        editorViewModel.mvItems.value = items
        adapter.notifyDataSetChanged()
    }

    private fun buildDownloadTask(mvDetailInfo: MvDetailInfo): DownloadRequest {
        val mvFileManager = MvFileManager
        // The file name is the MD5 of the material URL, so the same URL always maps to the same
        // download file; the zip is deleted after unpacking into the template's info directory.
        return DownloadRequest(
            url = mvDetailInfo.getMaterial_url(),
            path = mvFileManager.getDownloadDirectory().absolutePath,
            unzipDirPath = mvFileManager.getMvInfoDirectory(mvDetailInfo).absolutePath,
            name = Md5Utils.md5(mvDetailInfo.getMaterial_url()),
            md5 = mvDetailInfo.getMd5(),
            deleteZipFile = true,
            skipDirName = arrayListOf("MVSources.json"),
        )
    }

    private fun showPreviewState() {
        // Writes ready only on its first change to avoid re-notifying its observers.
        if (previewViewModel.ready.value != true) {
            previewViewModel.ready.value = true
        }
        if (selectedItems.isNotEmpty()) {
            adapter.setItems(selectedItems)
        }
        // Next stays disabled until the editor's loading LiveData reports true.
        tvNext.isEnabled = false
        tvVideoCount.hide()
        if (mvDetailInfo?.isMvCutType() == true) {
            ivPlay.show()
        } else {
            ivPlay.hide()
        }
        tvNext.show()
        viewShowMusic.show()
        tvMakePicture.hide()
        recyclerView.show()
    }

    /**
     * Starts a download only when the task is neither downloaded nor ready, stamping the start
     * time for the delay statistic. The album launch and the failure retry both call it.
     */
    private fun startDownloadIfNeeded() {
        mvDetailInfo?.run {
            val downloadTask = buildDownloadTask(this)
            if (!downloadModel.isDownloaded(downloadTask) && !downloadModel.isResourceReady(downloadTask)) {
                downloadStartTime = System.currentTimeMillis()
                downloadModel.downloadMaterialResource(downloadTask)
            }
        }

    }

    private fun onItemSelected(position: Int, data: MvItemData) {
        if (data is MvDefaultItemData) {
            // A placeholder tap is ignored once any video slot has media. Otherwise it behaves
            // like a tap on the adapter's first video slot.
            if (items.any { it is MvVideoItemData && it.mediaInfo != null }) return
            val item = adapter.getItems().firstOrNull { it is MvVideoItemData }
            item?.run { previewVideoOrImage(item as MvVideoItemData) }
        } else if (data is MvVideoItemData) {
            previewVideoOrImage(data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        rootView = inflater.inflate(2131558703, container, false)
        tvVideoCount = rootView.findViewById(R.id.tv_video_count)
        mvDetailInfo = arguments?.getSerializable("key_mv_cut_detail_info") as? MvDetailInfo
        tvMakePicture = rootView.findViewById(R.id.tv_make_picture)
        tvMakePicture.setSafeClickListener {

            // Blocks only when offline and no source has been bound yet; with a bound source the
            // album still opens.
            if (!NetworkUtils2.isNetworkAvailable(context) && sourceInfo == null) {
                showToastRes(R.string.base_network_unavailable)
                return@setSafeClickListener
            }

            // Needs both the detail and a bound source, and opens the album with images only and
            // no system video recording, whatever the template type.
            mvDetailInfo?.run {
                sourceInfo?.run {
                    startDownloadIfNeeded()
                    MvCutAlbumSelectActivity.launchFromFragment(this@MvCutBottomPreviewFragment, 100) {
                        tabs(
                            listOf(ImageAlbumTab)
                        )
                        systemVideoRecord(false)
                        maxSelectSize(items.mapNotNull { it as? MvVideoItemData }.size)
                        extraData(ExtraType.MV_CUT to (mvDetailInfo to items))
                    }
                }

            }
        }
        recyclerView = rootView.findViewById(R.id.rv_share)
        // lifecycleScope.launch dispatches on Main.immediate, so when called on the main thread
        // the adapter is set up before onCreateView returns.
        lifecycleScope.launch {
            adapter = MvCutPreviewAdapter(
                context = requireContext(),
                dataList = items,
                isMvCutType = mvDetailInfo?.isMvCutType() == true,
                itemViewClick = ::onItemSelected
            )

            recyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
            recyclerView.adapter = adapter
        }

        tvNext = rootView.findViewById(R.id.tv_next)
        // Collects one path per video slot that does not reference a shared source and has a file,
        // preferring the crop path. Missing music falls back to the preview controller's track.
        // The compose activity is opened later by the completed observer, not here.
        tvNext.setSafeClickListener {
            mvDetailInfo?.run {
                val list: ArrayList<String> = arrayListOf()
                val resPath = MvFileManager.getInfoResDirectory(this).absolutePath
                (editorViewModel.mvItems.value as List<MvItemData>?)
                    ?.mapNotNull { it as? MvVideoItemData }
                    ?.filter { it.assetItem?.isRefSameSource() == false && (!TextUtils.isEmpty(it.mediaInfo?.filePath) || !TextUtils.isEmpty(it.mediaInfo?.cropFilePath)) }
                    ?.map { it.mediaInfo?.cropFilePath ?: (it.mediaInfo?.filePath ?: "") }
                    ?.run {
                        if (selectedMusic == null) {
                            selectedMusic = SelectMusicInfo(musicPath = previewViewModel.editorContext.previewController.musicPath, playTime = previewViewModel.editorContext.previewController.musicDuration)
                        }
                        list.addAll(this)
                        val composeInfo = MvCutComposeInfo(
                            resourcePath = resPath,
                            resourceList = list,
                            musicInfo = selectedMusic!!,
                            mvDetailInfo = mvDetailInfo,
                            musicOriginalTime = previewViewModel.editorContext.previewController.musicDuration,
                        )
                        this@MvCutBottomPreviewFragment.composeInfo = composeInfo
                        // The cast requires the host activity to be MvCutPreviewActivity.
                        composeInfo.useCameraEffect = (context as MvCutPreviewActivity).effectTypeIds
                    }

                // Set even when mvItems is null, in which case the completed observer uses
                // whatever composeInfo was stored earlier.
                composeRequested = true
                editorViewModel.editorContext.previewController.pause()
            }
        }
        ivPlay = rootView.findViewById(R.id.iv_play)
        ivPlay.setSafeClickListener {
            // Selected means paused; onResume clears it.
            ivPlay.isSelected = !ivPlay.isSelected
            if (ivPlay.isSelected) {
                previewViewModel.editorContext.previewController.pausePlayback()
            } else {
                previewViewModel.editorContext.previewController.startPlayback()
            }
        }
        llMusic = rootView.findViewById(R.id.ll_music)
        rootView.findViewById<TextView>(R.id.tv_music).setSafeClickListener {
            openMusicPicker()
        }
        viewShowMusic = rootView.findViewById(R.id.view_show_music)
        viewShowMusic.setSafeClickListener {
            showMusicFlag = !showMusicFlag
            animateMusicPanel(showMusicFlag)
        }
        return rootView
    }

    override fun onResume() {
        super.onResume()
        // Resets the icon to the playing look each time the fragment resumes.
        ivPlay.isSelected = false
    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)
        // Each new source fully rebuilds the slots.
        previewViewModel.source.observe(viewLifecycleOwner) {
            bindSource(it)
        }
        editorViewModel.mvDetail.observe(viewLifecycleOwner) { mvDetailInfo = it }
        editorViewModel.run {
            speed.observe(viewLifecycleOwner) { speed ->
                if (mvDetailInfo?.isMvCutType() == true) {
                    // Picks the first slot whose cumulative end percentage reaches the playback
                    // value. With progressList [25, 100] and speed 30 it picks slot 1; a value
                    // above every entry gives -1 and changes nothing.
                    val position = progressList.indexOfFirst { it >= speed }
                    if (adapter.getHighlightedPosition() != position && position != -1) {
                        adapter.setHighlightedPosition(position)
                        recyclerView.scrollToPosition(position)
                    }
                }
            }
            // Next follows the loading value, and playback restarts on every emission, true or
            // false.
            loading.observe(viewLifecycleOwner) { isLoad ->
                tvNext.isEnabled = isLoad
                editorViewModel.editorContext.previewController.startPlayback()
            }
            completed.observe(viewLifecycleOwner) { complete ->
                if (complete && composeRequested) {
                    composeRequested = false
                    composeInfo?.let { MvCutComposeActivity.start(requireContext(), it) }
                }
            }
        }
        downloadModel.materialResultLiveData.observe(viewLifecycleOwner) { state ->
            when (state) {
                is DownloadSuccess -> {
                    materialDownloadDialog.dismiss()
                    reportPlayEvent("2", null)
                }
                is DownloadFailure -> {
                    reportPlayEvent("0", state.error?.message)
                    // Network availability is checked first, so going offline gives up without
                    // touching the counter. With retryCount at 5, the first four failures retry
                    // and the fifth shows the failure toast.
                    if (NetworkUtils2.isNetworkAvailable(context) && --retryCount > 0) {
                        startDownloadIfNeeded()
                        Logger2.e("yy", "download failed.  retry:$retryCount")
                    } else {
                        materialDownloadDialog.dismiss()
                        ToastUtil2.showResource(R.string.mvcut_download_material_failed)
                    }
                }
                is DownloadLoading -> {
                    materialDownloadDialog.dismiss()
                    reportPlayEvent("1", null)
                    // Records the template as downloaded in MvDetailCache under its info resource
                    // directory.
                    mvDetailInfo?.apply {
                        MvDetailCache().saveDownloaded(
                            File(MvFileManager.getInfoResDirectory(this).absolutePath),
                            this
                        )
                    }

                    // Switches to preview only if the user already picked media.
                    if (selectedItems.isNotEmpty()) {
                        showPreviewState()
                    }
                }
                is DownloadProgress -> {
                    materialDownloadDialog.setProgress(state.progress)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        super.onActivityResult(requestCode, resultCode, intent)
        // Cancelled results or results without data are ignored for every request code.
        if (resultCode == Activity.RESULT_OK && null != intent) {
            when (requestCode) {
                100 /* ResultFromAlbum */ -> {
                    handleAlbumResult(intent)
                }
                200 /* ResultFromMusicPicker */ -> {
                    val intent: Intent? = intent
                    val selectedMusicPath: String? = intent!!.getStringExtra("mucenter_verticalsic_path")
                    val selectedMusicStartTime: Int = intent.getIntExtra("music_start_time", 0)
                    val selectedMusicPlayDuration: Int = intent.getIntExtra("music_total_time", 0)
                    val selectedMusicId = intent.getStringExtra("music_id")
                    // playTime holds the end point, start plus duration. A start of 3000 with a
                    // duration of 15000 gives 18000, and the same end is passed to modifySource.
                    selectedMusic = SelectMusicInfo(
                        musicId = selectedMusicId,
                        startTime = selectedMusicStartTime.toLong(),
                        playTime = (selectedMusicStartTime + selectedMusicPlayDuration).toLong(),
                        musicPath = selectedMusicPath
                    )
                    Logger2.d(
                        logTag,
                        "REQUEST_CODE_SELECT_MUSIC path==" + selectedMusicPath + ", startTime==" + selectedMusicStartTime + ", playTime==" + (selectedMusicStartTime + selectedMusicPlayDuration) + " "
                    )
                    editorViewModel.selectedMusic.value = selectedMusic
                    // The preview source changes only when a path came back; the music info above
                    // is stored either way.
                    selectedMusicPath?.let {

                        previewViewModel.editorContext.previewController.modifySource(it, selectedMusicStartTime.toLong(),  (selectedMusicPlayDuration + selectedMusicStartTime).toLong())
                    }
                }
                // Crop results first apply the cropped media, then run the same intent through
                // handleAlbumResult, which does nothing if it lacks key_data_list.
                300 /* ResultFromImageCrop */ -> {
                    (intent?.extras?.getSerializable("croppic") as? MediaInfo)?.let {
                        replaceVideoMedia(it)
                    }
                    handleAlbumResult(intent!!)
                }
                400 /* ResultFromVideoCrop */ -> {
                    (intent?.extras?.getSerializable("KEY_CROP_VIDEO_INFO") as? MediaInfo)?.let {
                        replaceVideoMedia(it)
                    }
                    handleAlbumResult(intent!!)
                }
            }
        }
    }

    /**
     * Counts down across the fragment's life and is never reset after a success.
     */
    private var retryCount = 5

    override fun getClsName(): String {
        return MvCutBottomPreviewFragment::class.java.simpleName
    }

    /**
     * Serializable bundle of everything the compose screen needs, built by the Next button and
     * passed to MvCutComposeActivity.start. The default roundRadius is 4dp in pixels by the system
     * display metrics.
     */
    class MvCutComposeInfo(
        val mvDetailInfo: MvDetailInfo? = null,
        val resourcePath: String? = null,
        val resourceList: List<String>? = null,
        val roundRadius: Int = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            4f,
            Resources.getSystem().displayMetrics
        ).toInt(),
        val musicInfo: SelectMusicInfo? = null,
        val musicOriginalTime: Long = 0L,
        var logPathID: String? = null,
        var useCameraEffect: List<CameraEffectTypeId>? = null,
    ) : Serializable

    /**
     * @param musicId        音乐id
     * @param startTime      开始时间
     * @param playTime       结束时间
     * @param musicPath      音乐本地路径
     * @param musicTitle     音乐名称（音乐选择搜索回显）
     */
    class SelectMusicInfo(
        var musicId: String? = null,
        var musicTitle: String? = null,
        var musicPath: String? = null,
        var startTime: Long = 0,
        var playTime: Long = 0
    ) : java.io.Serializable

    override fun shouldTrackPv(): Boolean {
        return false
    }
    /**
     * Written by the Next click and read by the completed observer.
     */
    private var composeInfo: MvCutComposeInfo? = null
    /**
     * Set by the Next click and cleared when the completed observer starts composing.
     */
    private var composeRequested = false

    /**
     * One cumulative end percentage per asset, filled in bindSource and read by the speed observer
     * to choose the highlighted slot.
     */
    private val progressList: ArrayList<Float> = arrayListOf()

    companion object {
        // Stores the detail under the key that onCreateView reads back into mvDetailInfo.
        fun newInstance(mvDetailInfo: MvDetailInfo?) = MvCutBottomPreviewFragment().apply {
            arguments = Bundle().apply {
                putSerializable("key_mv_cut_detail_info", mvDetailInfo)
            }
        }
    }
}
