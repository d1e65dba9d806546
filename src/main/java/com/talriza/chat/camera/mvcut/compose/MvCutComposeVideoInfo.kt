package com.talriza.chat.camera.mvcut.compose

import java.io.Serializable

/**
 * Serializable, so it can be placed in a Bundle; the watermark path defaults to null.
 */
class MvCutComposeVideoInfo(
    // video path
    val videoPath: String,
    // video path with watermark
    val waterMarkVideoPath: String? = null,
) : Serializable
