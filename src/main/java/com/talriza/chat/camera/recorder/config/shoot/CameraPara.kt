/*
 * Describes camera sizes for still and video capture, each split into an output size and a preview
 * size, plus a high-resolution image switch.
 */
package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName

/**
 * Output and preview sizes are kept apart for each mode, so a preview need not match the captured
 * size, and any of them may be null.
 */
data class CameraPara(@SerializedName("cameraImageOutputSize")
                      val cameraImageOutputSize: SizeBean?,
                      @SerializedName("cameraImagePreviewSize")
                      val cameraImagePreviewSize: SizeBean?,
                      @SerializedName("cameraVideoOutputSize")
                      val cameraVideoOutputSize: SizeBean?,
                      @SerializedName("cameraVideoPreviewSize")
                      val cameraVideoPreviewSize: SizeBean?,
                      @SerializedName("highResolutionImagesOn")
                      val highResolutionImagesOn: Boolean?)
