package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.annotations.SerializedName as JsonField2

/**
 * Every field is nullable. videoExportSize reuses SizeBean, so its constructor also takes height
 * before width.
 */
data class VideoPara(@JsonField2("audioBitRate")
                     val audioBitRate: Int?,
                     @JsonField2("audioSampleRate")
                     val audioSampleRate: Int?,
                     @JsonField2("frameRate")
                     val frameRate: Int?,
                     @JsonField2("maxKeyFrameInterval")
                     val maxKeyFrameInterval: Int?,
                     @JsonField2("videoBitRate")
                     val videoBitRate: Int?,
                     @JsonField2("videoExportSize")
                     val videoExportSize: SizeBean?)
