/*
 * Describes one canvas choice for a video, backed by an optional pattern, a resource id, or the
 * blur flag. Each getter that reads the pattern falls back when it is null: false for flags, -1
 * for color and canvas id, and an empty string for URLs.
 */
package com.talriza.chat.camera.edit.bean

import com.talriza.chat.ui.activity.home.bean.VideoCanvasPattern

open class VideoCanvasBean constructor(
    private val pattern: VideoCanvasPattern?, val resId: Int = -1,
    val isBlurCanvas: Boolean = false
) : Flag() {
    var tags // 标签
            : List<String>? = null
    var duration: Long = 0
    var isSelected = false
    var isPremium = false
    var isDownloaded = false
    var isFavorite = false
    constructor(resId: Int) : this(null, resId)
    constructor(pattern: VideoCanvasPattern) : this(pattern, -1) {}

    open fun isPureColor(): Boolean {
        return if (pattern != null) pattern.isPureColor() else false
    }

    open fun getColor(): Int {
        return if (pattern != null) pattern.getColor() else -1
    }

    open fun getCanvasId(): Int {
        return pattern?.canvasId ?: -1
    }

    fun getCacheKey(): String {
        // A pure color gives a key such as "color___-16777216___"; otherwise the canvas id is
        // used, so every bean without a pattern shares "pattern___-1___".
        return if (isPureColor()) "color___" + getColor() + "___" else "pattern___" + getCanvasId() + "___"
    }

    fun isAnimationCover(): Boolean {
        return if (pattern != null) pattern.isAnimationCover() else false
    }

    fun getResourceUrl(): String {
        return pattern?.resourceUrl ?: ""
    }

    fun getCoverUrl(): String {
        return pattern?.coverUrl ?: ""
    }
}
