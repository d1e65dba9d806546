/*
 * Converts the thumbnail size from dp to pixels using system display metrics, and derives how many
 * pixels of thumbnail width fall on one value unit.
 */
package com.talriza.chat.camera.mvcut.crop.widget

import android.content.res.Resources
import android.util.TypedValue

/**
 * 裁剪配置类
 */
class CropViewConfig {
    var maxValue = 1000

    val thumbWidth: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 34f,
        Resources.getSystem().displayMetrics
    ).toInt()// 缩略图的size
    val thumbHeight: Int = TypedValue.applyDimension(
        TypedValue.COMPLEX_UNIT_DIP, 41f,
        Resources.getSystem().displayMetrics
    ).toInt()// 缩略图的size

    /**
     * Recomputed on each read; for example, 102 px wide over maxValue 1000 gives 0.102.
     */
    val thumbRatio: Float
        get() = thumbWidth.toFloat() / maxValue

}
