/*
 * Loads media entries through a MediaLoader once storage permission is granted and reports them
 * through two LiveData streams. loadMedia creates the loader on the first permitted call and
 * starts it at most once. The loader's load callback feeds onListLoaded, and its finish callback
 * feeds updateStatus, which reads the list that onListLoaded builds up. onCleared releases the
 * loader so a later call can start again.
 */
package app.media

import android.content.Context
import androidx.lifecycle.MutableLiveData
import app.viewmodel2.SafeLiveDataViewModel
import com.galviza.utils.JSONSupportImpl
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.recorder.common.media.MediaLoader
import java.util.concurrent.atomic.AtomicBoolean

class MediaListViewModel: SafeLiveDataViewModel() {

    /**
     * Guards startLoad so that repeated loadMedia calls start it only once; only onCleared resets
     * it.
     */
    private val started = AtomicBoolean(false)
    val mediaLiveData = MutableLiveData<List<MediaInfo>>()
    val statusLiveData = MutableLiveData<Int>()
    private var mediaList: MutableList<MediaInfo>? = null
    private var loader: MediaLoader? = null

    public override fun onCleared() {
        super.onCleared()
        loader?.release()
        loader = null
        started.set(false)
    }

    /**
     * A call without permission leaves the loader null, so a later call with permission still
     * creates it.
     */
    fun loadMedia(context: Context, mediaType: Int, isStoragePermissionGranted: Boolean) {
        if (loader == null) {
            if (isStoragePermissionGranted) {
                loader = MediaLoader(context, JSONSupportImpl()).also { loader ->
                    val realType = toLoaderType(mediaType)

                    loader.setMediaType(realType)
                    loader.setOnFinishListener {
                        updateStatus()
                    }
                    loader.setOnLoadListener {
                        onListLoaded(it)
                    }
                }
            }
        }

        if (!isStoragePermissionGranted) {
            // -2: no storage permission
            statusLiveData.postValue(
                -2
            )
        } else if (started.compareAndSet(false, true)) {
            // 0: loading
            statusLiveData.postValue(
                0
            )
            loader?.startLoad()
        }
    }

    /**
     * Maps the caller's type to the loader's value: 2 becomes 0, while 0 or 3 become 2.
     */
    private fun toLoaderType(mediaType: Int): Int = when (mediaType) {
        1 -> 1
        2 -> 0
        else -> 2
    }

    private fun updateStatus() {
        // 1: finished without data, -1: finished with data
        val status = if (mediaList.isNullOrEmpty()) {
            1
        } else {
            -1
        }
        statusLiveData.postValue(
            status
        )
    }

    /**
     * mediaLiveData gets only the newest batch, while mediaList keeps every batch for
     * updateStatus.
     */
    private fun onListLoaded(list: List<MediaInfo>) {
        if (mediaList == null) {
            mediaList = ArrayList()
        }
        mediaList?.addAll(list)
        setValueSafely(list, mediaLiveData)
    }

    companion object {
    }
}
