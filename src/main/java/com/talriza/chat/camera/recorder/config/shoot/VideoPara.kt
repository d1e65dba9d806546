/*
 * Holds the video and audio encoding settings from the shoot configuration, including the export
 * frame size.
 */
package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName

/**
 * The values are raw integers whose units and ranges are not checked here. Any of them may be
 * null, so code that reads them needs its own fallback.
 */
data class VideoPara(@SerializedName("audioBitRate")
                     val audioBitRate: Int?,
                     @SerializedName("audioSampleRate")
                     val audioSampleRate: Int?,
                     @SerializedName("frameRate")
                     val frameRate: Int?,
                     @SerializedName("maxKeyFrameInterval")
                     val maxKeyFrameInterval: Int?,
                     @SerializedName("videoBitRate")
                     val videoBitRate: Int?,
                     @SerializedName("videoExportSize")
                     val videoExportSize: SizeBean?)
