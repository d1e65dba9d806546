package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName as JsonField2

/**
 * Image and video each get an output size and a preview size; any of these, or their width and
 * height, may be null.
 */
data class CameraPara(@JsonField2("cameraImageOutputSize")
                      val cameraImageOutputSize: SizeBean?,
                      @JsonField2("cameraImagePreviewSize")
                      val cameraImagePreviewSize: SizeBean?,
                      @JsonField2("cameraVideoOutputSize")
                      val cameraVideoOutputSize: SizeBean?,
                      @JsonField2("cameraVideoPreviewSize")
                      val cameraVideoPreviewSize: SizeBean?,
                      @JsonField2("highResolutionImagesOn")
                      val highResolutionImagesOn: Boolean?)
