/*
 * Gson model of a sticker; Keep stops code shrinking from removing or renaming the class.
 */
package com.talriza.chat.camera.edit.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
class RearSticker {
    @SerializedName("id")
    var id: Int = 0

    @SerializedName("chartlet_name")
    var chartletname: String? = null

    @SerializedName("chartlet_id")
    var chartletId: Int = 0

    @SerializedName("resource_address")
    var resourceAddress: String? = null

    @SerializedName("resource_md5")
    var resourceMd5: String? = null

    @SerializedName("activity_id")
    var activityId: String? = null

    @SerializedName("cover_url")
    var coverUrl: String? = null

    /**
     * Gson fills this flag from the JSON key above, not from the property name.
     */
    @SerializedName("log_test_test")
    var logIconLoadSuccess: Boolean = false

    /**
     * These two holder fields lack SerializedName, so Gson maps them by their field names.
     */
    var holderFlagSize: Long? = null

    var holderFlagChecked: Boolean = false

}
