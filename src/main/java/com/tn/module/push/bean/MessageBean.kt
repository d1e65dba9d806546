package com.tn.module.push.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as c_2
import java.io.Serializable

@Keep
class MessageBean : Serializable {
    @c_2(value = "id")
    var id: String? = null
    @c_2(value = "image")
    var image: String? = null
    @c_2(value = "deeplink")
    var deeplink: String? = null
    @c_2(value = "title")
    var title:String? = null
    @c_2(value = "desc")
    var desc:String? = null

    @c_2(value = "style")
    var style: String? = null
    @c_2(value = "source")
    var source: String? = null
    @c_2(value = "type")
    var type: String? = null

    @c_2(value = "message_id")
    var message_id: String? = null

    @c_2(value = "os_style")
    var os_style: String? = null
    @c_2(value = "receive_id")
    var receive_id: String? = null
    @c_2(value = "image_size")
    var image_size: String? = null
    @c_2(value = "image_list")
    var image_list: String? = null
    @c_2(value = "os_image_list")
    var os_image_list: String? = null
    /**
     * The key here is "createTime", not the snake_case form the property name suggests.
     */
    @c_2(value = "createTime")
    var create_time: String? = null
    @c_2(value = "body")
    var body: Map<String, String>? = null
    @c_2(value = "from_type")
    var from_type: String? = null
    @c_2(value = "user_id")
    var user_id: String? = null
    @c_2(value = "user_name")
    var user_name: String? = null
    @c_2(value = "avatar_url")
    var avatar_url: String? = null
    @c_2(value = "html_url")
    var html_url: String?=null
    @c_2(value = "sex")
    var sex: String? = null
    @c_2(value = "activityid")
    var activityId: String?=null
    @c_2(value = "chartletid")
    var chartletid: String?=null
    @c_2(value = "duet_video_id")
    var duet_video_id: String? = null
    @c_2(value = "userid")
    var userid: String? = null
    @c_2(value = "muiscid")
    var muiscId: String? = null
    @c_2(value = "at")
    var at: String? = null
    @c_2(value = "awake_client_type")
    var awake_client_type: String? = null

    var is_display_vibrate: String? = null
    var is_display_sound: String? = null
    var is_display_sink: String? = null
    var display_sound: String? = null
    var is_display_bright: String? = null
    var isAutoHide: String? = null

    /**
     * Holds the last getDisplaySound() result; it reads 0 until that method runs.
     */
    var displaySounds = 0

    /**
     * Maps display_sound "1" to 1 and "2" to 2; null or any other string gives 0. Also updates
     * displaySounds.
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
        // Only the exact string "true" counts; null, "1" or "TRUE" give false.
        return isAutoHide != null && isAutoHide == "true"
    }

    /**
     * Null means vibrate; only a present value other than "1" turns it off.
     */
    fun isDisplayVibrate(): Boolean {
        return is_display_vibrate == null || is_display_vibrate == "1"
    }
    /**
     * Same rule as vibrate: null means sound is on.
     */
    fun isDisplaySound(): Boolean {
        return is_display_sound == null || is_display_sound == "1"
    }
}
