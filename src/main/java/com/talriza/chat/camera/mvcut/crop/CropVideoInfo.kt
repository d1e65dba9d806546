/*
 * Serializable crop request: the asset and media to crop, a target size that defaults to the
 * MvCutDefaults values, the crop duration, and whether a replace option is shown.
 */
package com.talriza.chat.camera.mvcut.crop

import com.talriza.chat.camera.mvcut.MvCutDefaults
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import java.io.Serializable

class CropVideoInfo(
    val assetItemId: String,
    val mediaInfo: MediaInfo,
    val targetCropWidth: Int = MvCutDefaults.getDefaultWidth(),
    val targetCropHeight: Int = MvCutDefaults.getDefaultHeight(),
    val cropDuration: Int,
    val showReplace: Boolean = false,
) : Serializable
