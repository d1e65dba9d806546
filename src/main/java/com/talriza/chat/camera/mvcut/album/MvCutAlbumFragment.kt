/*
 * Shows the device's media for one album tab (all, images or videos) as a four-column grid and
 * keeps the grid's selection in step with an activity-scoped view model. The fragment-scoped
 * MediaListViewModel loads media, buildAlbumItems filters and wraps each emitted list, and the
 * result goes to the adapter. Taps reach AlbumItemListener: photos go to toggleSelection, while
 * videos first go through checkVideoItem, which may offer to crop the clip to 540x960. When
 * cropped, the clip is transcoded behind a progress dialog, the item is repointed at the new file
 * and only then selected. The tab is read from arguments in onViewCreated, and the other methods
 * that use it rely on that having run.
 */
package com.talriza.chat.camera.mvcut.album

import android.content.res.Resources
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.os.Bundle
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.RecyclerView
import com.tn.lib.view.DefaultView
import com.tn.lib.widget.dialog.AlertDialogBuilder
import com.tn.lib.widget.dialog.ProgressDialogHelper
import com.tn.lib.widget.dialog.setActions
import com.rentevo.mvlibrary.utils.MediaFileUtils
import com.galviza.mobileffmpeg.Transcoder
import com.talriza.chat.R
import com.talriza.chat.VshowApplication
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.mvcut.album.vm.MvCutAlbumViewModel
import com.talriza.chat.camera.mvcut.editor.CropError
import com.talriza.chat.camera.mvcut.editor.CropProgress
import com.talriza.chat.camera.mvcut.editor.CropSuccess
import com.talriza.chat.camera.mvcut.editor.IMvCutCropEditorImpl
import com.talriza.chat.camera.mvcut.editor.MvCutCropEditor
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.common.media.WrapContentGridLayoutManager
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.StatisticsManager
import app.media.MediaListViewModel
import app.file.MediaInfoUtils
import app.permission.PermissionHelper
import app.storage2.MediaProbe
import app.util2.FileUtils2
import permission.PermissionUtils2
import com.tn.incentives.hide
import com.tn.incentives.show
import kotlinx.coroutines.flow.collect
import kotlinx.coroutines.launch
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class MvCutAlbumFragment : BaseFragment() {

    private lateinit var recyclerView: RecyclerView

    /**
     * Built in onCreateView over the albumItems list, the same list that onResume checks and the
     * selection observers walk.
     */
    private lateinit var adapter: AlbumGridAdapter
    private lateinit var defaultView: DefaultView
    private lateinit var tab: AlbumTab

    /**
     * Scoped to the host activity, so the selection list, loading state and options are shared
     * with any other fragment of that activity that asks for this view model type.
     */
    private val viewModel: MvCutAlbumViewModel by activityViewModels()


    /**
     * Scoped to this fragment, so each tab instance loads and observes its own media list.
     */
    private val mediaListViewModel: MediaListViewModel by viewModels()

    private val albumItems = ArrayList<AlbumItem>()

    private val cropEditor: MvCutCropEditor = IMvCutCropEditorImpl()

    /**
     * Lazy, so the dialog is built on its first use in cropVideoItem and needs the fragment to be
     * attached to an activity by then.
     */
    private val videoProgressDialog: ProgressDialogHelper by lazy {
        ProgressDialogHelper(requireActivity()).apply {
            setMessage(R.string.vshow_video_editor_loading)
            setCancelVisibility(true)
            setProgress(0)
        }
    }

    /**
     * The tab is stored under "key_item" and read back in onViewCreated, so fragments must be
     * created here and AlbumTab must be Serializable.
     */
    companion object Factory {
        fun newInstance(item: AlbumTab): MvCutAlbumFragment {
            val args = Bundle()
            args.putSerializable("key_item", item)
            val fragment = MvCutAlbumFragment()
            fragment.arguments = args
            return fragment
        }
    }

    override fun getClsName(): String {
        return MvCutAlbumFragment::class.java.simpleName
    }

    /**
     * As a when expression without an else branch, it must be exhaustive, so these three kinds
     * cover every AlbumTab. The lateinit tab must already be set by onViewCreated.
     */
    override fun getPageId(): Int {
        return when (tab) {
            is AllAlbumTab -> 89
            is ImageAlbumTab -> 75
            is VideoAlbumTab -> 26
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        val layout = inflater.inflate(R.layout.mvcut_album_fragment_layout, container, false)
        recyclerView = layout.findViewById(R.id.recyclerview)
        adapter = AlbumGridAdapter(requireContext(), albumItems, AlbumItemListener())
        // Four columns, scrolling vertically, not reversed.
        val layoutManager = WrapContentGridLayoutManager(requireContext(), 4, RecyclerView.VERTICAL, false)
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        defaultView = layout.findViewById(R.id.default_view)
        return layout
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mediaListViewModel.onCleared()
    }

    /**
     * Loads only when storage permission is held and albumItems is still empty. This refills an
     * empty grid, for example after returning from the settings screen, without refetching one
     * that already has items.
     */
    override fun onResume() {
        super.onResume()
        if (PermissionUtils2.hasStoragePermissions(activity)) {
            if (albumItems.isNullOrEmpty()) {
                loadAlbum(tab)
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Casting a missing argument to the non-null AlbumTab type throws, so this depends on
        // newInstance having set "key_item".
        tab = arguments?.getSerializable("key_item") as AlbumTab

        // True means media may be loaded; false switches the default view to the permission
        // prompt.
        viewModel.loadingState.observe(viewLifecycleOwner) {
            if (it) {
                loadAlbum(tab)
            } else {
                handleLoadingState(State.NO_PERMISSION.number)
            }
        }

        mediaListViewModel.mediaLiveData.observe(viewLifecycleOwner) { list ->
            adapter.addItems(buildAlbumItems(list))
        }

        mediaListViewModel.statusLiveData.observe(viewLifecycleOwner) { loadingState ->
            handleLoadingState(loadingState)
        }

        // Re-derives each item's isSelected from membership in the shared list, using the items'
        // equality. The adapter is not notified here; toggleSelection does that for the changed
        // row.
        viewModel.selectedItems.observe(viewLifecycleOwner) {
            albumItems.forEach { element ->
                element.isSelected = it.contains(element)
            }
        }

        viewModel.permissionGranted.observe(viewLifecycleOwner) {
            adapter.notifyDataSetChanged()
        }

        viewModel.selectedSourceItem.observe(viewLifecycleOwner) {
            // Only the video tab reacts to a source item chosen elsewhere, and it runs the same
            // crop check as a tap.
            if (tab == VideoAlbumTab) {
                checkVideoItem(it)
            }
        }
    }


    /**
     * The crop check suspends inside lifecycleScope. When it returns true, the user is asked to
     * crop first; otherwise the item is selected or deselected as it is.
     */
    private fun checkVideoItem(item: VideoAlbumItem) {
        lifecycleScope.launch {
            if (viewModel.checkVideoCrop(requireContext(), item.mediaInfo)) {
                showVideoCropDialog(item)
            } else {
                toggleSelection(item)
            }
        }
    }

    /**
     * Drops entries whose path is empty or whose file no longer exists, as well as anything that
     * is neither image nor video. For example, three infos with one missing file and one neither
     * image nor video give one item. The flag is only ever set to true, when an id matches a
     * selected item; an info that is already marked keeps its value.
     */
    private fun buildAlbumItems(items: List<MediaInfo>): List<AlbumItem> {
        val list = arrayListOf<AlbumItem>()
        items.forEach { item ->
            if (!item.filePath.isNullOrEmpty() && File(item.filePath).exists()) {
                viewModel.selectedItems.value?.forEach { selected ->
                    if (selected.mediaInfo.id == item.id) {
                        item.selected = true
                    }
                }
                if (with(MediaInfoUtils) { item.isImage() }) {
                    list.add(
                        PhotoAlbumItem(
                            item,
                            item.selected
                        )
                    )
                } else if (with(MediaInfoUtils) { item.isVideo() }) {
                    list.add(
                        VideoAlbumItem(
                            item,
                            item.selected
                        )
                    )
                }
            }
        }
        return list
    }

    /**
     * A null value and any code other than these three are ignored. Loading hides the default view
     * rather than showing a spinner.
     */
    private fun handleLoadingState(value: Int?) {
        value?.let {
            when (value) {
                State.LOADING.number -> {
                    toggleNoContent(false)
                }
                State.NO_CONTENT.number -> {
                    toggleNoContent(true)
                }
                State.NO_PERMISSION.number -> {
                    showPermissionEmpty()
                }
            }
        }
    }

    /**
     * Event 100229 is logged each time the dialog opens. One action only logs 100230 with
     * item_type "1"; the other logs it with "0" and starts the crop.
     */
    private fun showVideoCropDialog(item: VideoAlbumItem) {
        AlertDialogBuilder.Builder()
            .setMessage(getString(R.string.video_processing))
            .setNegativeText(getString(com.talriza.chat.net.R.string.cancel))
            .setActions({
                StatisticsManager.getInstance().sendOrQueue(
                    StatisticsManager.getInstance().createEventForType(100230).apply {
                        item_type = "1"
                    },
                    true
                )

            }, {
                StatisticsManager.getInstance().sendOrQueue(
                    StatisticsManager.getInstance().createEventForType(100230).apply {
                        item_type = "0"
                    },
                    true
                )
                cropVideoItem(item)
            })
            .setPositiveText(getString(com.talriza.chat.net.R.string.confirm))
            .build()
            .showDialog(requireContext(), "videoProcessing")

        StatisticsManager.getInstance().sendOrQueue(
            StatisticsManager.getInstance().createEventForType(100229),
            true
        )
    }


    /**
     * The metadata gathered here feeds only reportCropStatistics. The crop itself uses just the
     * path and duration.
     */
    private fun cropVideoItem(source: VideoAlbumItem) {
        var videoScale = ""
        var videoBitrate = ""
        var videoFrameRate = ""
        val outDir = MediaFileUtils.getOutputDir(
            VshowApplication.getInstance()
        )
        val targetFolder = File(
            outDir,
            File.separator + "image" + File.separator + "crop"
        )
        if (!targetFolder.exists()) {
            targetFolder.mkdirs()
        }
        // The output name is the current local time to the second, plus ".mp4", inside <output
        // dir>/image/crop, which is created when missing.
        val targetFile = File(
            targetFolder,
            SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault()).format(Date()) + ".mp4"
        ).absolutePath

        // Wired to the dialog's cancel button: it stops the transcoder and deletes the partial
        // output file.
        val crossBlock = {
            Transcoder.cancel()
            File(targetFile).delete()
        }
        val mmr = MediaMetadataRetriever()
        // A failure while reading metadata is only printed. Fields not reached stay as empty
        // strings, and the crop still goes ahead.
        try {
            mmr.setDataSource(source.mediaInfo.filePath)
            val videoWidth = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
            val videoHeight = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
            // If the capture frame rate is missing, it stays empty and the scale and bitrate
            // lines below still run.
            videoFrameRate =
                mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE) ?: ""
            // Width and height joined by '*', e.g. "1080*1920"; a missing key gives "null" in its
            // place.
            videoScale = "$videoWidth*$videoHeight"
            val videoSize = FileUtils2.getFileSize(source.mediaInfo.filePath, 1)
            // Eight times the size divided by 1024, divided by the duration in seconds. For
            // example, a size of 10240 and 2000 ms gives 8*10/2 = "40.0". Because this is float
            // division, a zero duration gives "Infinity" or "NaN" instead of throwing.
            videoBitrate = (8 * (videoSize.toFloat() * 1.0f / 1024.0f) / (source.mediaInfo.duration * 1.0f / 1000.0f)).toString()
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            mmr.release()
        }
        // A non-zero probed frame rate replaces the capture frame rate read from the metadata.
        val frameRate = MediaProbe.getVideoFrameRate(source.mediaInfo.filePath)
        if (frameRate != 0) {
            videoFrameRate = frameRate.toString()
        }

        // Start of the elapsed time that every outcome reports.
        val startTime = System.currentTimeMillis()

        lifecycleScope.launch {
            // The cropped output is fixed at 540x960; the success branch copies these same values
            // into the media info.
            val flowCorpVideo =
                cropEditor.flowCorpVideo(
                    source.mediaInfo.filePath,
                    source.mediaInfo.duration,
                    targetFile,
                    540,
                    960
                )
            flowCorpVideo.collect {
                when (it) {
                    is CropError -> {
                        // The partial file is removed before reporting. Code 255 is logged with
                        // status 1 and no toast; any other code shows the failure toast and is
                        // logged with status 2.
                        File(targetFile).delete()
                        videoProgressDialog.dismiss()
                        val endTime = System.currentTimeMillis()
                        if (it.code == 255) {
                            reportCropStatistics(
                                source,
                                videoScale,
                                videoBitrate,
                                videoFrameRate,
                                endTime - startTime,
                                1,
                                it.code
                            )
                        } else {
                            showToastRes(R.string.vshow_mvcut_crop_video_fail_tip)
                            reportCropStatistics(
                                source, videoScale, videoBitrate, videoFrameRate,
                                endTime - startTime, 2,
                                it.code
                            )
                        }
                    }
                    is CropProgress -> {
                        videoProgressDialog.setProgress(it.progress)
                    }
                    is CropSuccess -> {
                        // Maps the original path to the cropped file in the cache. The shared
                        // MediaInfo is then repointed at the cropped file with its new size and
                        // zero rotation, so later users of this item see the cropped clip.
                        CacheManager.getInstance().putKeyValue(
                            source.mediaInfo.filePath,
                            targetFile
                        )
                        source.mediaInfo.filePath = targetFile
                        source.mediaInfo.width = 540
                        source.mediaInfo.height = 960
                        source.mediaInfo.rotation = 0

                        videoProgressDialog.dismiss()
                        toggleSelection(source)
                        val endTime = System.currentTimeMillis()

                        reportCropStatistics(
                            source,
                            videoScale,
                            videoBitrate,
                            videoFrameRate,
                            endTime - startTime,
                            0,
                            0
                        )
                    }
                }
            }
        }

        videoProgressDialog.show()
        // Cancelling stops the transcode through crossBlock; the dialog itself is dismissed only
        // by the error and success branches.
        videoProgressDialog.setCancelClickListener {
            crossBlock()
        }
    }


    /**
     * With repeat selection on, the view model handles it. Otherwise the item is added or removed
     * according to its current flag. The list is then reassigned to itself so observers fire: the
     * observer set up in onViewCreated recomputes the isSelected flags, and every row equal to the
     * item is redrawn.
     */
    private fun toggleSelection(item: AlbumItem) {
        if (viewModel.albumOptions.canRepeatSelect == true) {
            viewModel.selectItemIfRepeatable(item)
        } else {
            val selectedItems = viewModel.selectedItems.value
            if (!item.isSelected) {
                selectedItems?.add(item)
            } else {
                selectedItems?.remove(item)
            }

            viewModel.selectedItems.value = viewModel.selectedItems.value

            albumItems.forEachIndexed { index, albumItem ->
                if (albumItem == item) {
                    adapter.notifyItemChanged(index)
                }
            }
        }
    }


    /**
     * Status is 0 for success, 1 for error code 255 and 2 for other errors. cropErrorStatus
     * carries the raw error code, or 0 on success.
     */
    private fun reportCropStatistics(
        source: VideoAlbumItem, videoScale: String, videoBitrate: String,
        videoFrameRate: String, time: Long, status: Int, cropErrorStatus: Int
    ) {
        val event = StatisticsManager.getInstance()
            .createEventForType(100228).apply {
                item_type = videoScale
                item_id = videoBitrate
                play_duration = source.mediaInfo.duration.toLong()
                extra_2 = videoFrameRate
                buffer_time = time
                user_status = status.toString()
                extra_1 = cropErrorStatus.toString()
            }
        StatisticsManager.getInstance().sendOrQueue(event, true)
    }

    private fun showPermissionEmpty() {
        applyPermissionStyle(defaultView)
        defaultView.show()
    }

    private fun toggleNoContent(visible: Boolean) {
        if (visible) {
            applyNoContentStyle(defaultView)
            defaultView.show()
        } else {
            defaultView.hide()
        }
    }

    /**
     * Dips are converted with the system display metrics, so 60dp at density 2.0 becomes 120px of
     * top padding.
     */
    private fun applyNoContentStyle(viewDefault: DefaultView) {
        viewDefault.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DES)
        val paddingTop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            60f,
            Resources.getSystem().displayMetrics
        ).toInt()
        viewDefault.setPadding(0, paddingTop, 0, 0)
        viewDefault.setDescText(viewDefault.context.resources.getText(R.string.no_content))
        viewDefault.setDefaultImage(R.drawable.empty_img)
        viewDefault.setBackgroundColor(Color.WHITE)
    }

    /**
     * Uses 26dp side padding and 96dp top padding, converted the same way as in
     * applyNoContentStyle.
     */
    private fun applyPermissionStyle(viewDefault: DefaultView) {
        viewDefault.setStyle(DefaultView.DefaultViewStyle.STYLE_IMAGE_DESC_TIP)
        val paddingLeft = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            26f,
            Resources.getSystem().displayMetrics
        ).toInt()
        val paddingTop = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            96f,
            Resources.getSystem().displayMetrics
        ).toInt()
        val paddingRight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            26f,
            Resources.getSystem().displayMetrics
        ).toInt()
        viewDefault.setPadding(paddingLeft, paddingTop, paddingRight, 0)
        viewDefault.setDefaultImage(R.drawable.empty_permission)
        viewDefault.setDescText(getString(R.string.im_album_permission))
        viewDefault.setTipOperationText(getString(R.string.allow))

        // If permission has been granted since the prompt appeared, tapping loads the tab at once;
        // otherwise it opens the permission settings with request code 14.
        viewDefault.setTipOperationClickListener {
            if (PermissionUtils2.hasStoragePermissions(activity)) {
                loadAlbum(tab)
            } else {
                PermissionHelper.openPermissionSettings(activity, 14)
            }
        }
    }

    /**
     * Each tab kind maps to its own media type code, always with the same true flag. A tab of any
     * other kind loads nothing.
     */
    fun loadAlbum(tab: AlbumTab) {
        if (tab is AllAlbumTab) {
            mediaListViewModel.loadMedia(requireContext(), 3, true)
        } else if (tab is ImageAlbumTab) {
            mediaListViewModel.loadMedia(requireContext(), 1, true)
        } else if (tab is VideoAlbumTab) {
            mediaListViewModel.loadMedia(requireContext(), 2, true)
        }
    }

    override fun shouldTrackPv(): Boolean {
        return true
    }

    inner class AlbumItemListener : AlbumItemClickListener {
        /**
         * Photos toggle at once. Videos first go through the crop check, which may defer selection
         * until a crop succeeds.
         */
        override fun onItemSelected(position: Int, item: AlbumItem) {
            if (item is PhotoAlbumItem) {
                toggleSelection(item)
            } else if (item is VideoAlbumItem) {
                checkVideoItem(item)
            }
        }

        /**
         * Marks the media as edited from here. The media info is published only when a selection
         * listener is set and returns false; when no listener is set, nothing happens.
         */
        override fun onEditClick(position: Int, item: AlbumItem) {
            item.mediaInfo.editFrom = 1
            viewModel.itemSelectionListener?.handleItem(item)?.let {
                if (!it) {
                    viewModel.mediaInfo.value = item.mediaInfo
                }
            }
        }

        override fun isLimitReached(): Boolean {
            return viewModel.hasSelectionRoom()
        }

        /**
         * Since && binds tighter than ||, an item that is already selected stays tappable while
         * repeat selection is off, so it can be deselected even when the view model would refuse a
         * new selection.
         */
        override fun canSelect(position: Int, item: AlbumItem): Boolean {
            return viewModel.canSelectItem(item) || item.isSelected && viewModel.albumOptions.canRepeatSelect == false
        }
    }
}
