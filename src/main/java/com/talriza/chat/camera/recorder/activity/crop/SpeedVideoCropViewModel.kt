/*
 * Reads video metadata off the main thread and publishes it through two LiveData streams.
 * initVideoInfo puts duration and size into the stream returned by getVideoInfo. cropVideo puts a
 * crop region and a frame-rate string into the stream returned by getCropResult. Each job runs on
 * the IO dispatcher inside viewModelScope and uses postValue because it is off the main thread.
 * Any exception posts null, so observers must treat null as failure.
 */
package com.talriza.chat.camera.recorder.activity.crop

import android.app.Application
import android.media.MediaMetadataRetriever
import android.net.Uri
import android.text.TextUtils
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.galviza.LannetroTranscoder
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import app.storage2.MediaProbe
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class SpeedVideoCropViewModel(application: Application) : AndroidViewModel(application) {

    private val videoInfo: MutableLiveData<VideoInfo> = MutableLiveData()
    private val cropResult: MutableLiveData<VideoInfo> = MutableLiveData()
    public fun getCropResult(): LiveData<VideoInfo> {
        return cropResult
    }

    fun getVideoInfo(): LiveData<VideoInfo> {
        return videoInfo
    }

    fun cropVideo(info: MediaInfo) {
        viewModelScope.launch(Dispatchers.IO) {
            val retriever = MediaMetadataRetriever()
            try {
                retriever.setDataSource(info.filePath)
                // Whatever needCrop returns for this retriever is stored unchanged as cropRegion,
                // null included.
                val region = LannetroTranscoder.getInstance().needCrop(retriever)

                val videoInfo = VideoInfo().apply {
                    cropRegion = region

                    // The rotation field takes the capture frame rate metadata. If that is absent,
                    // the MediaProbe frame rate is used, and a probe result of 0 leaves the field
                    // null. For example, a probe rate of 30 stores "30".
                    rotation = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_CAPTURE_FRAMERATE)
                    if (rotation == null) {
                        val frameRate = MediaProbe.getVideoFrameRate(info.filePath)
                        if (frameRate != 0) {
                            rotation = frameRate.toString()
                        }
                    }
                }

                cropResult.postValue(videoInfo)
                // The retriever is released after posting. The catch also releases it, inside its
                // own try, so that a second failure cannot escape the coroutine.
                retriever.release()
            }catch (e: Exception) {
                cropResult.postValue(null)
                try {
                    retriever.release()
                } catch (e: Exception) {
                }
            }
        }
    }

    fun initVideoInfo(path: String?, videoUri: String?) {
        viewModelScope.launch(Dispatchers.IO) {
            val mediaMetadataRetriever = MediaMetadataRetriever()
            try {
                // A file path takes precedence over the uri. If both are empty, no data source is
                // set.
                if (!TextUtils.isEmpty(path)) {
                    mediaMetadataRetriever.setDataSource(path)
                } else if (!TextUtils.isEmpty(videoUri)) {
                    mediaMetadataRetriever.setDataSource(getApplication<Application>(), Uri.parse(videoUri))
                }

                val widthStr: String? = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH)
                val heightStr: String? = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT)
                val duration: String? = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                val videoInfo = VideoInfo().apply {
                    // Missing keys fall back to 0. A non-numeric value throws
                    // NumberFormatException, and the catch posts null. Duration is in
                    // milliseconds, so "12345" gives 12345.
                    this.duration = duration?.toLong() ?: 0
                    this.width = widthStr?.toInt() ?: 0
                    this.height = heightStr?.toInt() ?: 0
                }

                this@SpeedVideoCropViewModel.videoInfo.postValue(videoInfo)
                mediaMetadataRetriever.release()
            }catch (e: Exception) {
                this@SpeedVideoCropViewModel.videoInfo.postValue(null)
                try {
                    mediaMetadataRetriever.release()
                } catch (releaseError: Exception) {
                }
            }
        }
    }

}
