package com.tn.libad.config.room

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

/**
 * 通用广告配置
 */
@Keep
class AdConfigData : Serializable {
    /// 标识
    @JsonField("advert_id")
    var advertId: String? = null
    /**
     * Has no JsonField mapping, unlike the annotated fields around it.
     */
    var id: String = ""

    /**
     * TornetraAdProvider picks its ad type from this value; any value it does not list leaves that
     * provider with no ad object.
     */
    @JsonField("position_type")
    var positionType: String? = null
    var position: String? = null

    @JsonField("enable_flag")
    var enableFlag = 0

    @JsonField("show_time")
    var showTime = 0

    @JsonField("show_frequency")
    var showFrequency = -1

    @JsonField("created_time")
    var createdTime: Long = 0

    @JsonField("app_id")
    var appId: String? = null

    @JsonField("advert_priority")
    var advertPriority: Int = 0

    @JsonField("info_stream_advert_start_position")
    var infoStreamAdvertStartPosition: Int = 0

    @JsonField("info_stream_advert_interval")
    var infoStreamAdvertInterval: Int = 0

    /**
     * Lists every field; keep it in step when fields are added.
     */
    override fun toString(): String {
        return "AdConfigData(id='$id', positionType=$positionType, position=$position, advertId=$advertId, enableFlag=$enableFlag, showTime=$showTime, showFrequency=$showFrequency, createdTime=$createdTime, appId=$appId, advertPriority=$advertPriority, infoStreamAdvertStartPosition=$infoStreamAdvertStartPosition, infoStreamAdvertInterval=$infoStreamAdvertInterval)"
    }

}
