package com.talriza.chat.ui.activity.home.bean

import android.graphics.Color
import com.google.gson.annotations.SerializedName as JsonField2

data class VideoCanvasPattern(
    @field:JsonField2("background_url")
    val resourceUrl: String?,
    @field:JsonField2("canvas_bg_type")
    val canvasType: Int,
    @field:JsonField2("canvas_bg_id")
    val canvasId: Int?,
    @field:JsonField2("cover_url")
    val coverUrl: String,
    @field:JsonField2("color_value")
    val colorValue: String?
) {

    /**
     * colorValue is hex without '#', e.g. "FF0000" gives red; null (parsed as "#null") or
     * malformed values fall back to white.
     */
    fun getColor(): Int = try {
        Color.parseColor("#${colorValue}")
    } catch (e: Exception) {
        Color.WHITE
    }

    fun isAnimationCover(): Boolean = canvasType == 1

    fun isPureColor(): Boolean = canvasType == 3
}
