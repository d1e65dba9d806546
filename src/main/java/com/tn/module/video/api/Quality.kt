/*
 * Describes one selectable video quality that Gson fills and that can be passed around as
 * Serializable. Two instances are equal only when their definitionType matches, and the TYPE_AUTO
 * value makes the title come from a QualitySelector service looked up through ARouter.
 */
package com.tn.module.video.api

import androidx.annotation.Keep
import app.video.player.QualitySelector
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.annotations.SerializedName
import java.io.Serializable
import java.util.Objects

@Keep
class Quality : Serializable {
    var title: String = ""
        get() {
            // For the automatic entry, the service's getVideoUrl result takes the place of the
            // stored title; if the service or its result is null, the stored title is used.
            if (definitionType == TYPE_AUTO){
                val qualitySelector =
                    ARouter.getInstance().navigation(QualitySelector::class.java)
                if (qualitySelector != null) {
                    return qualitySelector.getVideoUrl() ?: field
                }
            }
            return field
        }

    var desc: String? = null
    /**
     * Gson reads this field from the JSON key minNetworkSpeed, not from the property name.
     */
    @SerializedName("minNetworkSpeed")
    var minNetSpeed: Long = 0L //最小网络速度
    var definitionType = -1 //清晰度类型
    //1 清晰度智能切换：卡顿超时后切换   2 清晰度智能切换：播放器马上要播放之前
    var logSwitchType: Int = 0
    var logBufferTime: Long = 0L
    var logVideoId: String? = null
    var savePercent: Int = 0
    /**
     * The automatic entry always logs as "Auto", whatever the getter above would return.
     */
    val titleForLog: String
        get() = if (definitionType == TYPE_AUTO) {
            "Auto"
        } else {
            title
        }

    override fun equals(o: Any?): Boolean {
        if (this === o) return true
        // Comparing exact classes means a subclass instance is never equal to a Quality.
        if (o == null || Quality::class.java != o.javaClass) return false
        val quality = o as Quality
        // Title, speed and log fields are ignored, so two entries with the same definitionType
        // count as one in sets and maps.
        return definitionType == quality.definitionType
    }

    override fun hashCode(): Int {
        // Hashes the same single field that equals compares, so the two stay consistent.
        return Objects.hash(definitionType)
    }

    override fun toString(): String {
        return "Quality{" +
                "title='" + title + '\'' +
                ", desc='" + desc + '\'' +
                ", minNetSpeed=" + minNetSpeed +
                ", definitionType=" + definitionType +
                ", logSwitchType=" + logSwitchType +
                ", logVideoId=" + logVideoId +
                ", logBufferTime=" + logBufferTime +
                '}'
    }

    companion object {
        const val TYPE_MAX = 10
        const val TYPE_AUTO = -1
        const val LOG_SWITCH_TYPE_TIME_OUT = 1
        const val LOG_SWITCH_TYPE_BEFORE_PLAY = 2
        /**
         * Gives a new entry set to TYPE_AUTO, with the other fields at their defaults.
         */
        fun create(): Quality {
            val quality = Quality()
            quality.definitionType = TYPE_AUTO
            return quality
        }
    }
}
