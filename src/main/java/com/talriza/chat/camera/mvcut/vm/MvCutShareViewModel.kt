/*
 * Produces a watermarked copy of a video and reports progress and outcome as MvCutState values on
 * resultLiveData. fetchWaterMarkPath suspends in burnWaterMark, which turns the callback-based
 * WaterMarkComposer into a cancellable coroutine, then posts the state it resumed with. Every
 * update goes through postValue, so these suspend functions can run on any thread.
 */
package com.talriza.chat.camera.mvcut.vm

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.galviza.LannetroEditorConfig
import com.galviza.mobileffmpeg.Transcoder
import com.galviza.lannetro.ComposeCallBack
import com.talriza.chat.camera.mvcut.compose.MvCutComposeActivity
import com.talriza.chat.camera.recorder.common.util.VideoComposer
import com.talriza.chat.camera.recorder.common.util.WaterMarkComposer
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import kotlinx.coroutines.suspendCancellableCoroutine

class MvCutShareViewModel: ViewModel() {

    val composeStateLiveData = MutableLiveData<MvCutComposeActivity.ComposeResult>()
    val resultLiveData = MutableLiveData<MvCutState>()
    val progressLiveData = MutableLiveData<Int>()

    /**
     * Posts an MvCutError built from fixed arguments through postValue.
     */
    suspend fun postInitialState() {
        resultLiveData.postValue(MvCutError("2",2))
    }

    suspend fun fetchWaterMarkPath(videoInfoPair: Pair<AfUploadVideoInfo, LannetroEditorConfig>?, videoPath: String) {
        // Each compose progress tick is posted as a ProgressState ahead of the final state; with a
        // null pair nothing is composed and no progress is posted.
        val state = burnWaterMark(videoInfoPair, videoPath) {
            resultLiveData.postValue(ProgressState(progress = it))
        }

        resultLiveData.postValue(state)
    }

    // Suspends until the watermark compose completes or fails; cancelling stops the transcoder.
    private suspend fun burnWaterMark(videoInfoPair: Pair<AfUploadVideoInfo, LannetroEditorConfig>?, videoPath: String, progressBlock: (Int) -> Unit): MvCutState = suspendCancellableCoroutine {continuation ->
        val mWaterMarkComposer = WaterMarkComposer()
        // The watermarked file is written to this DCIM path, which becomes the VideoSelectedState
        // path on success.
        val waterMarkVideoSavePath = VideoComposer.getInstance().createDcimOutputPath()
        if (videoInfoPair != null) {
            mWaterMarkComposer.addWatermarkWithOutputConfig(
                    videoInfoPair.first, videoPath, waterMarkVideoSavePath, object : ComposeCallBack {
                        override fun onComposeCompleted() {
                            continuation.resumeWith(Result.success(VideoSelectedState(waterMarkVideoSavePath)))
                        }

                        override fun onComposeProgress(progress: Int) {
                            progressBlock.invoke(progress)
                        }

                        override fun onComposeError(code: String, errorMsg: Int) {
                            // Compose errors also resume with success, carrying an ErrorState, so
                            // the caller gets failure as a posted state rather than an exception.
                            continuation.resumeWith(Result.success(ErrorState(code, errorMsg)))
                        }
                    },
                    videoInfoPair.second
            )
        } else {
            // With no video info there is nothing to compose, so the original video path is
            // returned unchanged.
            continuation.resumeWith(Result.success(VideoSelectedState(videoPath)))
        }
        continuation.invokeOnCancellation { Transcoder.cancel() }
    }
}
