/*
 * Carries one animation effect's id, name, color, start and end percentages, try and replay flags,
 * and optional video filter.
 */
package com.talriza.chat.camera.recorder.bean

import androidx.annotation.Keep

import com.galviza.filter.VideoFilter

@Keep
data class AnimationEffectInfo(
    val id: Int,
    val effectName: String?,
    var isTry: Boolean,
    val startPercent: Float,
    var endPercent: Float?,
    val color: Int,
    var videoFilter: VideoFilter?,
    var isReplaying: Boolean
)
