/*
 * Serializable message model that Gson fills from JSON: most fields read a string from the key
 * named in their annotation. The helper methods turn raw string flags into typed values, and each
 * flag has its own default for missing or unknown input.
 */
package com.tn.module.push.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class MessageBean : Serializable {
    @SerializedName(value = "id")
    var id: String? = null
    @SerializedName(value = "image")
    var image: String? = null
    @SerializedName(value = "deeplink")
    var deeplink: String? = null
    @SerializedName(value = "title")
    var title:String? = null
    @SerializedName(value = "desc")
    var desc:String? = null

    @SerializedName(value = "style")
    var style: String? = null
    @SerializedName(value = "source")
    var source: String? = null
    @SerializedName(value = "type")
    var type: String? = null

    @SerializedName(value = "message_id")
    var message_id: String? = null

    @SerializedName(value = "os_style")
    var os_style: String? = null
    @SerializedName(value = "receive_id")
    var receive_id: String? = null
    @SerializedName(value = "image_size")
    var image_size: String? = null
    @SerializedName(value = "image_list")
    var image_list: String? = null
    @SerializedName(value = "os_image_list")
    var os_image_list: String? = null
    @SerializedName(value = "createTime")
    var create_time: String? = null
    /**
     * Unlike the other fields, body is read as a JSON object whose values are strings.
     */
    @SerializedName(value = "body")
    var body: Map<String, String>? = null
    @SerializedName(value = "from_type")
    var from_type: String? = null
    @SerializedName(value = "user_id")
    var user_id: String? = null
    @SerializedName(value = "user_name")
    var user_name: String? = null
    @SerializedName(value = "avatar_url")
    var avatar_url: String? = null
    @SerializedName(value = "html_url")
    var html_url: String?=null
    @SerializedName(value = "sex")
    var sex: String? = null
    @SerializedName(value = "activityid")
    var activityId: String?=null
    @SerializedName(value = "chartletid")
    var chartletid: String?=null
    @SerializedName(value = "duet_video_id")
    var duet_video_id: String? = null
    @SerializedName(value = "userid")
    var userid: String? = null
    @SerializedName(value = "muiscid")
    var muiscId: String? = null
    @SerializedName(value = "at")
    var at: String? = null
    @SerializedName(value = "awake_client_type")
    var awake_client_type: String? = null

    /**
     * These six flags have no SerializedName, so Gson matches them to JSON keys spelled exactly
     * like the field names.
     */
    var is_display_vibrate: String? = null
    var is_display_sound: String? = null
    var is_display_sink: String? = null
    var display_sound: String? = null
    var is_display_bright: String? = null
    var isAutoHide: String? = null

    /**
     * Caches the last result of getDisplaySound and stays 0 until that method is called.
     */
    var displaySounds = 0

    /**
     * Maps "1" to 1 and "2" to 2, while null or any other text, such as "3", gives 0. The result
     * is also stored in displaySounds.
     */
    fun getDisplaySound(): Int {
        var sound = 0
        if (null != display_sound) {
            if ("1" == display_sound) {
                sound = 1
            } else if ("2" == display_sound) {
                sound = 2
            }
        }
        displaySounds = sound
        return sound
    }

    fun isAutoHides(): Boolean {
        // True only for the exact lowercase string "true", so "TRUE" or "1" gives false.
        return isAutoHide != null && isAutoHide == "true"
    }

    fun isDisplayVibrate(): Boolean {
        // A missing value counts as enabled, so vibration is off only when the field holds
        // something other than "1", such as "0"; isDisplaySound follows the same rule.
        return is_display_vibrate == null || is_display_vibrate == "1"
    }
    fun isDisplaySound(): Boolean {
        return is_display_sound == null || is_display_sound == "1"
    }
}
