/*
 * Holds the album screen's selection state as LiveData and the rules for whether another item may
 * be picked. initAlbumOptions must run before canSelectItem, hasSelectionRoom or
 * selectItemIfRepeatable, since each reads the lateinit albumOptions. The filter, listener and
 * callback are held until replaced or cleared with null. checkVideoCrop either points a media item
 * at a cached copy or asks the transcoder about the file's size and rotation.
 */
package com.talriza.chat.camera.mvcut.album.vm

import android.content.Context
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galviza.LannetroTranscoder
import com.talriza.chat.camera.mvcut.album.AlbumItem
import com.talriza.chat.camera.mvcut.album.DefaultAlbumOptions
import com.talriza.chat.camera.mvcut.album.VideoAlbumItem
import com.talriza.chat.camera.mvcut.model.MvCutSource
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.data.CacheManager
import app.util2.FileUtils2
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import video.info.VideoInfoExtractor

class MvCutAlbumViewModel : ViewModel() {

    val selectedItems = MutableLiveData<MutableList<AlbumItem>>(mutableListOf())
    val selectedItem: MutableLiveData<AlbumItem> =
        MutableLiveData<AlbumItem>()
    val selectedSourceItem: MutableLiveData<VideoAlbumItem> =
        MutableLiveData<VideoAlbumItem>()
    val mediaInfo: MutableLiveData<MediaInfo> =
        MutableLiveData<MediaInfo>()
    val permissionGranted = MutableLiveData<Boolean>()
    val cropMediaInfo = MutableLiveData<MediaInfo>()
    val loadingState = MutableLiveData<Boolean>()
    private var selectionCallback: SelectionCallback? = null
    lateinit var albumOptions: DefaultAlbumOptions
    internal var itemSelectionListener: ItemSelectionListener? = null
    private var albumItemFilter: AlbumItemFilter? = null

    /**
     * Sets selectedItem only when the options allow picking the same item again; false tells the
     * caller nothing was published.
     */
    fun selectItemIfRepeatable(item: AlbumItem): Boolean {
        if (albumOptions.canRepeatSelect) {
            selectedItem.value = item
            return true
        }

        return false
    }

    fun setAlbumItemFilter(filter: AlbumItemFilter?) {
        this.albumItemFilter = filter
    }

    fun setItemSelectionListener(listener: ItemSelectionListener?) {
        this.itemSelectionListener = listener
    }

    fun setSelectionCallback(callback: SelectionCallback?) {
        this.selectionCallback = callback
    }

    /**
     * Room is checked first; with no filter set, any item passes while there is room.
     */
    fun canSelectItem(item: AlbumItem): Boolean {
        return hasSelectionRoom() && (albumItemFilter == null || albumItemFilter!!.matches(item))
    }


    interface ItemSelectionListener {
        fun handleItem(
            item: AlbumItem,
            sourceItem: MvCutSource.SourceItem? = null
        ): Boolean
    }

    interface AlbumItemFilter {
        fun matches(albumItem: AlbumItem): Boolean
    }

    interface SelectionCallback


    /**
     * Runs on the Default dispatcher and edits the passed MediaInfo in place, so after a cache hit
     * the caller sees the new path, 540x960 and rotation 0.
     */
    suspend fun checkVideoCrop(context: Context, mediaInfo: MediaInfo): Boolean =
        withContext(Dispatchers.Default) {
            // A cached copy of this file, if present, replaces the source at 540x960
            val bakPath = CacheManager.getInstance().getKeyValue(mediaInfo.filePath)
            if (!TextUtils.isEmpty(bakPath) && FileUtils2.fileExists(bakPath)) {
                mediaInfo.setFilePath(bakPath)
                mediaInfo.width = 540
                mediaInfo.height = 960
                mediaInfo.rotation = 0
                // The cached copy is used as is, so the transcoder check is skipped.
                return@withContext false
            }
            // Size and rotation come from the file itself, not from the MediaInfo fields.
            val baseVideoInfo =
                VideoInfoExtractor.toBaseVideoInfo(File(mediaInfo.filePath), context)
            return@withContext LannetroTranscoder.getInstance()
                .checkVideoMetaData(
                    baseVideoInfo.width,
                    baseVideoInfo.height,
                    baseVideoInfo.rotation
                )
        }

    fun initAlbumOptions(defaultAlbumOptions: DefaultAlbumOptions){
        albumOptions = defaultAlbumOptions
    }

    /**
     * Elvis binds before the comparison, so an unset list counts as zero; with maxSelectSize 3,
     * two selected items leave room and three do not.
     */
    fun hasSelectionRoom(): Boolean {
        return selectedItems.value?.size ?: 0 < albumOptions.maxSelectSize
    }
}
