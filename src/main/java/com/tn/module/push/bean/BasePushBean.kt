/*
 * Open serializable base that holds a push's string map, its message group and an optional image
 * bitmap.
 */
package com.tn.module.push.bean

import android.graphics.Bitmap
import androidx.annotation.Keep
import java.io.Serializable

@Keep
open class BasePushBean : Serializable {
    var pushMap: MutableMap<String, String>? = null

    /**
     * 消息组
     */
    var messageGroup: MessageGroupBean? = null

    /**
     * 图片
     */
    var bitmap: Bitmap? = null
}
