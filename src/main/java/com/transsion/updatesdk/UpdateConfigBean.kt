/*
 * Immutable update settings that Gson parses from snake_case JSON keys. They are Serializable so
 * they can travel in fragment arguments.
 */
package com.transsion.updatesdk

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.io.Serializable

@Keep
data class UpdateConfigBean(
    @SerializedName("popup_count") val popupCount: Int,
    @SerializedName("popup_interval_time") val popupIntervalTime: Int,
    @SerializedName("target_version_code") val targetVersionCode: Int,
    @SerializedName("upgrade_channel") val upgradeChannel: Int,
    @SerializedName("upgrade_channel_url") val upgradeChannelUrl: String,
    @SerializedName("upgrade_desc") val upgradeDesc: String,
    @SerializedName("upgrade_trigger") val upgradeTrigger: Int,
    @SerializedName("upgrade_trigger_value") val upgradeTriggerValue: Int,
    @SerializedName("upgrade_type") val upgradeType: Int,
    @SerializedName("net_type") val netType: Int,
    @SerializedName("upgrade_title") val upgradeTitle:String,
    @SerializedName("auto_upgrade_md5") val autoUpgradeMD5:String,
) : Serializable {
}
