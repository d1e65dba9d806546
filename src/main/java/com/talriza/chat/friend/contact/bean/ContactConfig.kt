/*
 * Gson-mapped settings for two contact popups, popular-account and recommendation; fields missing
 * from the JSON keep the defaults below.
 */
package com.talriza.chat.friend.contact.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class ContactConfig : Serializable {
    /**
     * This and popularPopupCount have no SerializedName, so Gson reads them under their Kotlin
     * property names.
     */
    var popularPopupEnable: Boolean = false

    /**
     * 弹窗间隔。默认否二次
     */
    @SerializedName("popup_interval")
    var popularPopupInterval: Int = 2

    /**
     * 托管账号在feed流中的指定位置
     */
    @SerializedName("popup_trigger_time")
    var popularTriggerPosition: Int = -1

    /**
     *  一般托管配置
     */
    var popularPopupCount: Int = 0

    /**
     * pymk 配置项
     * enable
     */
    @SerializedName("popup_switch")
    var recommendPopupEnable: Boolean = false

    @SerializedName("popup_count")
    var recommendPopupCount: Int = 0
}
