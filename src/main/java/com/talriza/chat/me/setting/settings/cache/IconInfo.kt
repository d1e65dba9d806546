/*
 * Icon display settings: background color, URL or resource, placeholder, scale type.
 */
package com.talriza.chat.me.setting.settings.cache

import android.widget.ImageView

data class IconInfo(
    val bgColorResId:Int?,
    val iconUrl: String?,
    val iconResId:Int?,
    val placeHolderResId: Int?,
    val scaleType: ImageView.ScaleType?,
)
