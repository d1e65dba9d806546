/*
 * Gson-mapped canvas background whose integer canvasType picks the style and whose hex colorValue
 * becomes a color int.
 */
package com.talriza.chat.ui.activity.home.bean

import android.graphics.Color
import com.google.gson.annotations.SerializedName

data class VideoCanvasPattern(
    @field:SerializedName("background_url")
    val resourceUrl: String?,
    @field:SerializedName("canvas_bg_type")
    val canvasType: Int,
    @field:SerializedName("canvas_bg_id")
    val canvasId: Int?,
    @field:SerializedName("cover_url")
    val coverUrl: String,
    @field:SerializedName("color_value")
    val colorValue: String?
) {

    /**
     * A null or malformed colorValue makes parseColor throw, so the result falls back to white.
     */
    fun getColor(): Int = try {
        Color.parseColor("#${colorValue}")
    } catch (e: Exception) {
        Color.WHITE
    }

    fun isAnimationCover(): Boolean = canvasType == 1

    fun isPureColor(): Boolean = canvasType == 3
}
