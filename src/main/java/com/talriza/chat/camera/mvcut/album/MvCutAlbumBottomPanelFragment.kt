/*
 * Shows a horizontal strip of template slots passed in through the arguments. It keeps each slot
 * in step with the selectedItems list held in the activity-scoped MvCutAlbumViewModel, and returns
 * the filled slots to the hosting activity. Album picks arrive through the view model's
 * selectedItem and cropMediaInfo. They pass through selectItem and setAlbumItemAt, which write
 * both the adapter slot and the matching entry of selectedItems. Slots whose assetItem shares a
 * refSourceItem are filled and cleared together. On finish, image slots get compressed cover files
 * on the IO dispatcher before the list goes into the result intent.
 */
package com.talriza.chat.camera.mvcut.album

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talriza.chat.R
import com.talriza.chat.base.ui.BaseFragment
import com.talriza.chat.camera.mvcut.MvCutDefaults
import com.talriza.chat.camera.mvcut.MvCutNavigator
import com.talriza.chat.camera.mvcut.MvFileManager
import com.talriza.chat.camera.mvcut.album.vm.MvCutAlbumViewModel
import com.talriza.chat.camera.mvcut.model.MvCutSource
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils
import com.talriza.chat.data.bean.MvDetailInfo
import app.file.MediaInfoUtils.isImage
import com.tn.incentives.setSafeClickListener
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class MvCutAlbumBottomPanelFragment : BaseFragment() {
    private lateinit var recyclerView: RecyclerView
    private lateinit var tvVideoCount: TextView
    private lateinit var tvNext: TextView
    /**
     * Read from the "mv_info" argument. When it is null, launchEditor passes no output path to the
     * crop screen.
     */
    private var mvInfo: MvDetailInfo? = null

    private lateinit var adapter: MvVideoAdapter
    /**
     * Holds only the MvVideoItemData entries from the arguments and is handed to the adapter. The
     * code indexes it with adapter.selectedPosition, so it relies on adapter positions matching
     * this list's indexes.
     */
    private val itemList = mutableListOf<MvItemData>()

    /**
     * Scoped to the activity, so the album UI and this panel read and write the same selection
     * state.
     */
    private val viewModel by activityViewModels<MvCutAlbumViewModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val rootView = inflater.inflate(R.layout.t_v3_short_video_album_out, container, false)
        tvVideoCount = rootView.findViewById(R.id.tv_video_count)
        recyclerView = rootView.findViewById(R.id.rv_share)

        val context = requireContext()
        adapter = MvVideoAdapter(context, itemList, AlbumListener())
        recyclerView.layoutManager = LinearLayoutManager(this.context, LinearLayoutManager.HORIZONTAL, false)
        recyclerView.adapter = adapter


        tvNext = rootView.findViewById(R.id.tv_next)
        tvNext.setSafeClickListener {
            onNextClicked(it)
        }

        // Expects the shape newInstance writes: a one-element array wrapping the list. If the
        // value can't be cast, list is null and no slots are loaded.
        arguments?.getSerializable("key_data_list")?.let { data ->
            val list = (data as? Array<List<MvItemData>>)?.firstOrNull()
            list?.let {
                for (item in list) if (item is MvVideoItemData) itemList.add(item)
                adapter.refreshData(itemList)
                itemList.filterIsInstance<MvVideoItemData>().forEach { data ->
                    val mediaInfo = data.mediaInfo
                    if (mediaInfo != null) {
                        val item = if (mediaInfo.isImage()) {
                            PhotoAlbumItem(mediaInfo)
                        } else {
                            VideoAlbumItem(mediaInfo)
                        }
                        // Every slot that already has media is added to the shared selection as a
                        // photo or video item. If selectedItems has no value yet, nothing is
                        // added.
                        viewModel.selectedItems.value?.add(item)
                    }
                }
                // Reassigning the same list is what notifies observers, because adding to it in
                // place does not.
                viewModel.selectedItems.value = viewModel.selectedItems.value
            }
        }

        arguments?.let { argument ->
            argument.getSerializable("mv_info")?.let {
                if (it is MvDetailInfo) mvInfo = it
            }
        }

        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val options = viewModel.albumOptions
        // With exactly one tab equal to ImageAlbumTab, the label uses the max-select format.
        // Otherwise it uses the preview string, and both are filled with maxSelectSize.
        val processVideoOnly = options.tabs.size == 1
                && options.tabs[0] == ImageAlbumTab

        var str = resources.getString(if (processVideoOnly) {
            R.string.common_album_video_max_select_count_format
        } else {
            R.string.mv_cut_preview_video
        })
        str = String.format(str, options.maxSelectSize)
        tvVideoCount.text = str

        // Runs only while a valid slot is selected. An empty slot whose source needs cropping goes
        // to the registered itemSelectionListener, which opens the editor or preview first. Any
        // other slot is filled directly.
        viewModel.selectedItem.observe(viewLifecycleOwner) {
            if (adapter.selectedPosition >= 0 && adapter.selectedPosition < itemList.size) {
                val modelItemData = itemList[adapter.selectedPosition] as MvVideoItemData
                if (modelItemData.mediaInfo == null
                    && modelItemData.assetItem?.refSourceItem?.isNeedCrop == true
                ) {
                    viewModel.itemSelectionListener?.handleItem(
                        it,
                        modelItemData.assetItem?.refSourceItem
                    )
                } else {
                    selectItem(it)
                }
            }
        }

        // The next button is enabled only when something is selected, and its label shows selected
        // count against maxSelectSize, for example 2 of 5. In replace mode, the first non-empty
        // selection finishes at once.
        viewModel.selectedItems.observe(viewLifecycleOwner) {
            tvNext.isEnabled = it.isNotEmpty()

            val maxSize = viewModel.albumOptions.maxSelectSize
            var str = resources.getString(R.string.mv_cut_album_next_number)
            str = String.format(str, it.size, maxSize)
            tvNext.text = str

            if (viewModel.albumOptions.isReplaceEnter
                && it.isNotEmpty()) {
                finishWithResult()
            }
        }

        // SourceMatchCallback is the listener the selectedItem observer calls for slots that need
        // cropping.
        viewModel.setItemSelectionListener(SourceMatchCallback())
        viewModel.setSelectionCallback(EmptyCallback())

        // editFrom 0 is set by onItemClick, so a result with editFrom 0 and index >= 0 updates an
        // existing slot in place. Any other result is handled as a new pick through selectItem.
        viewModel.cropMediaInfo.observe(viewLifecycleOwner) { mediaInfo ->
            if (mediaInfo.editFrom == 0
                && mediaInfo.index >= 0) {
                // Example: index 2 updates slot 2, and also slot 4 if its assetItem has the same
                // refSourceItem. Every slot passes the filter, so filtered indexes equal itemList
                // indexes.
                itemList.filterIsInstance<MvVideoItemData>().forEachIndexed { index, modelItemData ->
                    if (index == mediaInfo.index) {
                        modelItemData.mediaInfo = mediaInfo
                        itemList.filterIsInstance<MvVideoItemData>().filter {
                            it.assetItem?.refSourceItem == modelItemData.assetItem?.refSourceItem
                        }.forEach {
                            it.mediaInfo = mediaInfo
                        }
                    }
                }

                // The MediaInfo objects were changed in place, so the whole adapter is redrawn.
                // selectedItems is left untouched in this branch.
                adapter.notifyDataSetChanged()
            } else {
                val item = if (mediaInfo.isImage()) {
                    PhotoAlbumItem(mediaInfo)
                } else {
                    VideoAlbumItem(mediaInfo)
                }
                selectItem(item)
            }
        }
    }

    /**
     * Fills the selected slot, then every other slot whose refSourceItem equals its own, including
     * the case where both are null. Afterwards the adapter reindexes and selectedItems is
     * republished so the counter and button update.
     */
    private fun selectItem(albumItem: AlbumItem) {
        if (adapter.selectedPosition >= 0 && adapter.selectedPosition < itemList.size) {
            setAlbumItemAt(adapter.selectedPosition, albumItem)
            val modelItemData = itemList[adapter.selectedPosition] as MvVideoItemData
            if (modelItemData.assetItem != null) {
                itemList.forEachIndexed { index, modelItemData2 ->
                    if ((modelItemData2 is MvVideoItemData)
                        && modelItemData != modelItemData2
                    ) {
                        if (modelItemData2.assetItem?.refSourceItem
                            == modelItemData.assetItem
                                ?.refSourceItem
                        ) {
                            setAlbumItemAt(index, albumItem)
                        }
                    }
                }
            }
            adapter.reindexAndSelect()
            viewModel.selectedItems.value = viewModel.selectedItems.value
        }
    }

    override fun shouldTrackPv() = false

    override fun getClsName() = MvCutAlbumBottomPanelFragment::class.java.simpleName

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null) {
            if (requestCode == REQUEST_CODE_GIF) {
                if (resultCode == Activity.RESULT_OK) {
                    val mediaInfo = data.extras?.getSerializable("croppic") as MediaInfo?
                }
            }
        }
    }

    /**
     * Handles only image slots whose mediaInfo has no cropFilePath. Each gets a compressed,
     * rotated copy in cacheDir/mv_pic, and its cropFilePath is set to that copy. Items are changed
     * in place and returned in their input order.
     */
    private suspend fun processCovers(dataList: List<MvItemData>): List<MvItemData> {
        if (dataList.isEmpty()) return dataList
        // The file checks and compression below run on the IO dispatcher within lifecycleScope's
        // context, so they stay off the main thread and stop if the lifecycle is destroyed.
        return withContext(lifecycleScope.coroutineContext + Dispatchers.IO) {
            val dir = File(requireContext().cacheDir, "mv_pic")
            if (!dir.exists()) dir.mkdirs()
            val list = mutableListOf<MvItemData>()
            for (item in dataList) {
                if (item is MvVideoItemData && !item.isVideo) {
                    item.mediaInfo?.run {
                        if (cropFilePath.isNullOrEmpty()) {
                            val file = File(this.filePath)
                            // The name carries the source's lastModified value, so a changed
                            // source gets a new cache file. For example, a.jpg with lastModified
                            // 5000 becomes "5000-a.jpg".
                            val targetFile = File(dir, "${file.lastModified()}-${file.name}")
                            val newFilePath = targetFile.absolutePath
                            try {
                                val imageSize = BitmapFileUtils.getImageSize(newFilePath)
                                // A cached file is reused unless both read dimensions are <= 0 or
                                // reading throws. In those cases it is deleted and regenerated at
                                // the default MV size below.
                                if (imageSize[0] <= 0 && imageSize[1] <= 0) {
                                    targetFile.delete()
                                }
                            } catch (e: Exception) {
                                targetFile.delete()
                            }
                            if (!targetFile.exists()) {
                                BitmapFileUtils.compressAndRotateFile(
                                    this.filePath,
                                    newFilePath,
                                    MvCutDefaults.getDefaultWidth(),
                                    MvCutDefaults.getDefaultHeight()
                                )
                            }

                            item.mediaInfo?.cropFilePath = newFilePath
                        }
                    }
                }
                list.add(item)
            }
            return@withContext list
        }
    }

    /**
     * Wraps the list in a one-element array under "key_data_list", the same shape newInstance
     * uses. Does nothing when the fragment has no activity.
     */
    private fun finishWithResult() {
        activity?.let { act ->
            lifecycleScope.launch {
                val list = processCovers(itemList)
                val intent = Intent()
                intent.putExtra("key_data_list", arrayOf(list))
                act.setResult(Activity.RESULT_OK, intent)
                act.finish()
            }
        }
    }

    private fun onNextClicked(view: View) {
        // Disabling the button keeps repeated taps from starting more than one finish. Only a
        // later selectedItems update re-enables it.
        view.isEnabled = false
        finishWithResult()
    }

    /**
     * An output path is set only when both the slot's refSourceItem has an fgId and mvInfo is
     * present. The crop size comes from the assetItem, or the MV defaults when it is null.
     */
    private fun launchEditor(srcMediaInfo: MediaInfo, data: MvVideoItemData) {
        val assetItem = data.assetItem
        var outputPath: String? = null
        val fgId = assetItem?.refSourceItem?.fgId
        if (fgId != null) {
            mvInfo?.run {  outputPath = MvFileManager.getForegroundImageFile(this, fgId).absolutePath }
        }
        MvCutNavigator.startImageCrop(
            requireActivity(),
            null,
            REQUEST_CODE_GIF,
            srcMediaInfo,
            assetItem?.width ?: MvCutDefaults.getDefaultWidth(),
            assetItem?.height ?: MvCutDefaults.getDefaultHeight(),
            outputPath
        )
    }

    private fun launchPreview(mediaInfo: MediaInfo, data: MvVideoItemData) {
        MvCutNavigator.startVideoCrop(requireActivity(), null, REQUEST_CODE_VIDEO, mediaInfo, data)
    }

    /**
     * Converts adapter slot i to a selection index using the adapter's countFilledBefore. For
     * example, if that returns 1 and selectedItems has 3 entries, entry 1 is replaced. If it has
     * only 1 entry, the item is appended.
     */
    private fun setAlbumItemAt(i: Int, albumItem: AlbumItem) {
        val index = adapter.countFilledBefore(i)
        viewModel.selectedItems.value?.run {
            if (this.size > index) {
                this[index] = albumItem
            } else {
                this.add(albumItem)
            }
        }
        adapter.updateItemFromAlbum(i to albumItem)
    }

    inner class AlbumListener : MvItemClickListener {
        /**
         * The slot is cleared before its index is counted. The removed item's mediaInfo index
         * becomes -1, so a later crop result for it takes the new-pick branch.
         */
        private fun removeItemAt(i: Int) {
            adapter.clearItem(i)
            val index = adapter.countFilledBefore(i)
            viewModel.selectedItems.value?.run {
                if (index >= 0 && index < this.size) {
                    viewModel.selectedItems.value?.removeAt(index)?.run {
                        this.mediaInfo?.index = -1
                    }
                }
            }
        }

        override fun onItemClick(position: Int, item: MvVideoItemData) {
            // editFrom 0 tells the cropMediaInfo observer that the result replaces this existing
            // slot.
            item.mediaInfo?.editFrom = 0
            if (item.isVideo) launchPreview(item.mediaInfo!!, item)
            else launchEditor(item.mediaInfo!!, item)
        }

        override fun onAddClick(position: Int, item: MvItemData) {
            if (item is MvVideoItemData) {
                // The default of 2.1 seconds applies when the asset has no cacDuration. For
                // example, a cacDuration of 3.5 gives 3500 ms, so only videos from 3500 ms up to
                // just under 1800000 ms pass the filter. Photos always pass.
                val duration = ((item
                    .assetItem
                    ?.cacDuration
                    ?: 2.1f)
                    * 1000f)

                viewModel.setAlbumItemFilter(object : MvCutAlbumViewModel.AlbumItemFilter {
                    override fun matches(item: AlbumItem): Boolean {
                        return when (item) {
                            is PhotoAlbumItem -> {
                                true
                            }
                            is VideoAlbumItem -> {
                                item.mediaInfo.duration.let {
                                    it >= duration
                                            && it < 1800000
                                }
                            }
                        }
                    }
                })
                viewModel.permissionGranted.value = true
            }
        }

        override fun onDeleteClick(position: Int, deleteItem: MvVideoItemData) {
            // 同时删除引用同一素材的条目
            removeItemAt(position)
            // Clears the deleted slot and every other slot sharing its refSourceItem, then redraws
            // the adapter and republishes selectedItems.
            adapter.dataList.forEachIndexed { index, item ->
                if ((item is MvVideoItemData)
                    && item != deleteItem
                ) {
                    if (item.assetItem?.refSourceItem ==
                        deleteItem.assetItem?.refSourceItem) {
                        removeItemAt(index)
                    }
                }
            }
            adapter.notifyDataSetChanged()
            viewModel.selectedItems.value = viewModel.selectedItems.value
        }
    }

    inner class SourceMatchCallback : MvCutAlbumViewModel.ItemSelectionListener {
        /**
         * Picks the first slot that holds the same media id, or any slot when sourceItem needs
         * cropping, or an empty slot when the pick has editFrom 1. It opens the editor for photos
         * or the preview for videos on that slot, and returns true in every case.
         */
        override fun handleItem(albumItem: AlbumItem, sourceItem: MvCutSource.SourceItem?): Boolean {
            var findIt = false
            adapter.dataList.filterIsInstance<MvVideoItemData>().forEach {
                if (!findIt
                    && (
                            (it.mediaInfo != null && albumItem.mediaInfo.id == it.mediaInfo?.id)
                                    || (
                                    (sourceItem?.isNeedCrop == true)
                                            || (albumItem.mediaInfo.editFrom == 1 && it.mediaInfo == null)
                                    )
                            )
                ) {
                    findIt = true
                    when (albumItem) {
                        is PhotoAlbumItem -> launchEditor(albumItem.mediaInfo, it)
                        is VideoAlbumItem -> launchPreview(albumItem.mediaInfo, it)
                    }
                }
            }

            return true
        }
    }

    /**
     * Overrides nothing, so only members that SelectionCallback already implements are available.
     */
    inner class EmptyCallback : MvCutAlbumViewModel.SelectionCallback

    companion object {
        /**
         * The image crop uses the GIF code and the video crop uses the VIDEO code.
         */
        private const val REQUEST_CODE_GIF = 101
        private const val REQUEST_CODE_VIDEO = 102

        /**
         * Stores the list under "key_data_list" and mvInfo under "mv_info", the keys onCreateView
         * reads.
         */
        fun newInstance(mvInfo: MvDetailInfo,
                        dataList: List<MvItemData>): MvCutAlbumBottomPanelFragment {
            val args = Bundle()
            args.putSerializable("key_data_list",
                arrayOf(dataList))
            args.putSerializable("mv_info", mvInfo)

            val fragment = MvCutAlbumBottomPanelFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
