/*
 * Forwards compose events for one AfUploadVideoInfo to the PublishManager singleton, which turns
 * compose progress, start, failure and completion into upload states. Start passes the compose
 * output path to beginUpload. Completion builds the upload info and calls restartUpload on the
 * default executor, off the callback's thread.
 */
package com.talriza.chat.camera.recorder.common.util

import logging.Logger

import com.galviza.lannetro.ComposeCallBack
import com.talriza.chat.VshowApplication
import com.talriza.chat.data.PublishManager
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo

import executor.AppExecutors

class PublishComposeCallback(private val uploadingVideo: AfUploadVideoInfo) :
    ComposeCallBack {


    companion object {
        const val TAG = "PublishComposeCallback"
    }

    override fun onComposeProgress(progress: Int) {
        Logger.log(TAG, "onComposeProgress progress=$progress")

        // Raw compose progress goes through the video's getComposePress before it becomes the
        // upload state.
        val comPress = uploadingVideo.getComposePress(progress)
        PublishManager.getInstance().updateUploadState(comPress, uploadingVideo)

    }

    override fun onComposeError(errorMsg: String, errorCode: Int) {
        Logger.log(
            TAG,
            "onComposeError errorCode=" + errorCode + " errorMsg=" + errorMsg
        )

        //合成失败
        PublishManager.getInstance().dispatchFileError(errorCode, errorMsg, uploadingVideo)
    }

    override fun onComposeStart(composeOutputPath: String?) {
        Logger.log(
            TAG,
            "onComposeStart"
        )
        PublishManager.getInstance().beginUpload(uploadingVideo, composeOutputPath)
    }

    override fun onComposeCompleted() {
        Logger.log(
            TAG,
            "onComposeCompleted"
        )

        uploadVideo()
    }

    private fun uploadVideo() {
        //合成成功的回调
        AppExecutors.getInstance().defaultExecutor.execute {
            uploadingVideo.buildUploadInfo()
            PublishManager.getInstance()
                .restartUpload(VshowApplication.getInstance(), uploadingVideo, true)

        }
    }
}
