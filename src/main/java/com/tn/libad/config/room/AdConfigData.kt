package com.tn.libad.config.room

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * 通用广告配置
 */
@Keep
class AdConfigData : Serializable {
    /// 标识
    @SerializedName("advert_id")
    var advertId: String? = null
    /**
     * Has no SerializedName mapping, unlike the annotated fields around it.
     */
    var id: String = ""

    /**
     * TornetraAdProvider picks its ad type from this value; any value it does not list leaves that
     * provider with no ad object.
     */
    @SerializedName("position_type")
    var positionType: String? = null
    var position: String? = null

    @SerializedName("enable_flag")
    var enableFlag = 0

    @SerializedName("show_time")
    var showTime = 0

    @SerializedName("show_frequency")
    var showFrequency = -1

    @SerializedName("created_time")
    var createdTime: Long = 0

    @SerializedName("app_id")
    var appId: String? = null

    @SerializedName("advert_priority")
    var advertPriority: Int = 0

    @SerializedName("info_stream_advert_start_position")
    var infoStreamAdvertStartPosition: Int = 0

    @SerializedName("info_stream_advert_interval")
    var infoStreamAdvertInterval: Int = 0

    /**
     * Lists every field; keep it in step when fields are added.
     */
    override fun toString(): String {
        return "AdConfigData(id='$id', positionType=$positionType, position=$position, advertId=$advertId, enableFlag=$enableFlag, showTime=$showTime, showFrequency=$showFrequency, createdTime=$createdTime, appId=$appId, advertPriority=$advertPriority, infoStreamAdvertStartPosition=$infoStreamAdvertStartPosition, infoStreamAdvertInterval=$infoStreamAdvertInterval)"
    }

}
