/*
 * Holds one push message, both as parsed from a server payload and as stored locally. Most
 * properties carry a SerializedName key and default to null or zero. Others, such as msgType,
 * showStatus, notifyId and insertTime, are set by the code that stores the message, as
 * CmsDataCache does. Small helpers read type, imageSize, networkStatus and rec, and the companion
 * object lists the payload key strings that other code looks up by name.
 */
package com.tn.module.push.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
class PushOperationMessage : Serializable {

    @Keep
    @SerializedName(value = "id") var id: String? = null
    @Keep
    @SerializedName(value = "deeplink") var deeplink: String? = null
    @Keep
    @SerializedName(value = "image_list") var imageList: String? = null
    @Keep
    @SerializedName(value = "os_image_list") var osImageList: String? = null
    @Keep
    @SerializedName(value = "os_style") var osStyle: String? = null
    @Keep
    @SerializedName(value = "display_sound") var displaySound: String? = null
    /**
     * The is_display_* flags are kept as raw strings, not booleans, so whatever value the payload
     * sends is stored unchanged.
     */
    @Keep
    @SerializedName(value = "is_display_sound") var isDisplaySounds: String? = null
    @Keep
    @SerializedName(value = "is_display_vibrate") var isDisplayVibrate: String? = null
    @Keep
    @SerializedName(value = "is_display_bright") var isDisplayBright: String? = null
    @Keep
    @SerializedName(value = "is_display_sink") var isDisplaySink: String? = null
    @Keep
    @SerializedName(value = "style") var style: String? = null // 推送样式
    /**
     * Stays 0 when the payload has no ver key.
     */
    @Keep
    @SerializedName(value = "ver") var version: Long = 0
    @Keep
    @SerializedName(value = "title") var title: String? = null
    @Keep
    @SerializedName(value = "type") var type: String? = null // 消息类型: offline_video 离线视频、offline_function 离线功能
    @Keep
    @SerializedName(value = "desc") var content: String? = null // 消息内容
    @Keep
    @SerializedName(value = "image") var imageUrl: String? = null // 推送大小图
    /**
     * When reading, Gson also accepts the key imageSize. If neither key is present the value stays
     * small, so isLargeImage returns false.
     */
    @Keep
    @SerializedName(value = "image_size", alternate = ["imageSize"]) var imageSize: String = "small" // 图片尺寸 small 小图, big 大图
    @Keep
    @SerializedName(value = "network_status") var networkStatus: Int = 0 // 消息展示类型: 1 在线消息
    @Keep
    @SerializedName(value = "priority") var priority: Int = 0// 消息优先级
    /**
     * The keys for the validity window come from private constants in the companion object, so
     * other code cannot refer to them by name, unlike FIELD_DISPLAY_MODE.
     */
    @Keep
    @SerializedName(value = MSG_VALID_START_TIME) var msgValidStartTime: Long = 0 // 消息生效时间
    @Keep
    @SerializedName(value = MSG_VALID_END_TIME) var msgValidEndTime: Long = 0 // 消息失效时间
    @Keep
    @SerializedName(value = "config_id") var configId: String? = null // 推送配置id
    @Keep
    @SerializedName(value = FIELD_DISPLAY_MODE) var displayMode: Int = 0 // 消息展示样式
    /**
     * Both body and rec are declared as maps, so CmsDataCache parses their JSON strings into maps
     * before converting a payload into this class.
     */
    @Keep
    @SerializedName(value = "body") var body: Map<String?, String?>? = null // 运营后台业务字段
    @Keep
    @SerializedName(value = "rec") var rec: Map<String?, String?>? = null
    /**
     * _id, msgType, extra, showStatus and notifyId have no SerializedName key. CmsDataCache fills
     * msgType, showStatus, notifyId and insertTime itself after mapping.
     */
    @Keep
    var _id: Long = 0 // 消息id本地主键
    @Keep
    @SerializedName(value = "message_id") var msgId: String? = null // 消息id
    @Keep
    var msgType = 0 // 消息类型
    @Keep
    var extra: String? = null
    @Keep
    var showStatus = 0 // 是否已显示过
    /**
     * CmsDataCache sets this to the absolute value of msgId.hashCode(); for example, msgId "a"
     * gives 97.
     */
    @Keep
    var notifyId: Int? = null // 与status栏中的notifyId
    var showTimes = 0 // 显示次数
    var isAutoHide = false // Tooltips是否自动消失
    var showData: Long = 0
    var insertTime: Long = 0L
    @Keep
    @SerializedName(value = "from_type") var fromType: String? = null // 消息来源类型 "cms" / "station"
    var showDate: Long? = null // 消息展示时间

    // 只考虑字段存在的情况
    fun isLargeImage() = IMAGE_LARGE.equals(imageSize, ignoreCase = true)

    // 获取跟踪相关参数
    fun getRecAlg() = rec?.get("alg")
    /**
     * Both tracking getters return null when rec is null or lacks the key. They read the keys alg
     * and id inside rec, not the REC_ALG and REC_ID constants.
     */
    fun getRecId() = rec?.get("id")

    /**
     * The constant is the receiver and case is ignored, so type "OFFLINE_FUNCTION" matches and a
     * null type gives false.
     */
    fun isOfflineFunction() = TYPE_OFFLINE_FUNCTION.equals(type, ignoreCase = true)
    fun isOfflineVideo() = TYPE_OFFLINE_VIDEO.equals(type, ignoreCase = true)
    /**
     * Only the exact value 1 counts as online and the default 0 does not. CmsDataCache sets 1 on
     * every message it builds from a data map.
     */
    fun isOnlineMsg() = networkStatus == 1

    companion object {
        private const val MSG_VALID_START_TIME =             "start_time" // 消息生效时间
        private const val MSG_VALID_END_TIME =               "end_time" // 消息失效时间
        /**
         * Unlike the start and end keys, this key is public and also serves as displayMode's
         * SerializedName.
         */
        const val FIELD_DISPLAY_MODE =               "display_mode" // 消息显示样式
        const val MESSAGE_FROM =                     "message_from" // 消息来源

        const val FIELD_ID = "id"
        const val FIELD_PRIORITY = "priority"
        const val FIELD_TITLE = "title"
        const val FIELD_BODY = "body"
        const val FIELD_IMAGE_LIST = "image_list"
        const val FIELD_OS_IMAGE_LIST = "os_image_list"
        const val FIELD_TYPE = "type"
        const val FIELD_DESC = "desc"
        const val FIELD_IMAGE = "image"
        const val FIELD_IMAGE_SIZE = "image_size"
        /**
         * No property in this class is serialized under btn_txt.
         */
        const val FIELD_BTN_TXT = "btn_txt"
        const val FIELD_DEEPLINK = "deeplink"
        const val FIELD_STYLE = "style"
        const val FIELD_NETWORK_STATUS = "network_status"
        const val FIELD_OS_STYLE = "os_style"
        const val FIELD_MESSAGE_ID = "message_id"
        const val MSG_FCM_TYPE = "fcmMsgType"
        const val IMAGE_SMALL = "small"
        const val IMAGE_LARGE = "big"
        const val TYPE_OFFLINE_FUNCTION = "offline_function"
        const val TYPE_OFFLINE_VIDEO = "offline_video"
        /**
         * No helper here checks for this type, unlike the two offline types above.
         */
        const val TYPE_OFFLINE_PERMANENT = "offline_permanent" // 常驻消息
        const val AWAKE_CLIENT_TYPE = "awake_client_type"
        const val AWAKE_DELAY_TIME = "awake_delay_time"
        const val REC = "rec" // tracking相关
        const val REC_ALG = "recAlg" // tracking相关
        const val REC_ID = "recId" // tracking相关
        const val IS_DISPLAY_BRIGHT = "is_display_bright"
        const val IS_DISPLAY_SINK = "is_display_sink"
        const val IS_AUTO_HIDE = "isAutoHide"
        const val FROM_TYPE = "from_type"
        const val FROM_TYPE_STATION = "station"
        const val FROM_TYPE_CMS = "cms"
        const val SHOW_FROM = "show_from"
    }

    /**
     * Lists every property by name; imageSize is wrapped in quotes, and body and rec print through
     * their map toString.
     */
    override fun toString(): String {
        return "PushOperationMessage(_id=$_id, deeplink=$deeplink, imageList=$imageList, id=$id, osImageList=$osImageList, osStyle=$osStyle, displaySound=$displaySound, isDisplaySounds=$isDisplaySounds, isDisplayVibrate=$isDisplayVibrate, isDisplayBright=$isDisplayBright, isDisplaySink=$isDisplaySink, style=$style, version=$version, title=$title, type=$type, content=$content, imageUrl=$imageUrl, imageSize='$imageSize', networkStatus=$networkStatus, priority=$priority, msgValidStartTime=$msgValidStartTime, msgValidEndTime=$msgValidEndTime, configId=$configId, displayMode=$displayMode, body=$body, rec=$rec, msgId=$msgId, msgType=$msgType, extra=$extra, showStatus=$showStatus, notifyId=$notifyId, showTimes=$showTimes, isAutoHide=$isAutoHide, showData=$showData, insertTime=$insertTime, fromType=$fromType, showDate=$showDate)"
    }

}
