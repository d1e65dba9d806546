package com.transsion.updatesdk

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName as JsonField
import java.io.Serializable

@Keep
data class UpdateConfigBean(
    @JsonField("popup_count") val popupCount: Int,
    @JsonField("popup_interval_time") val popupIntervalTime: Int,
    @JsonField("target_version_code") val targetVersionCode: Int,
    @JsonField("upgrade_channel") val upgradeChannel: Int,
    @JsonField("upgrade_channel_url") val upgradeChannelUrl: String,
    @JsonField("upgrade_desc") val upgradeDesc: String,
    @JsonField("upgrade_trigger") val upgradeTrigger: Int,
    @JsonField("upgrade_trigger_value") val upgradeTriggerValue: Int,
    @JsonField("upgrade_type") val upgradeType: Int,
    @JsonField("net_type") val netType: Int,
    @JsonField("upgrade_title") val upgradeTitle:String,
    @JsonField("auto_upgrade_md5") val autoUpgradeMD5:String,
) : Serializable {
}
