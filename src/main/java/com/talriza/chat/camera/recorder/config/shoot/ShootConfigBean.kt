/*
 * Wraps a response envelope with a code, a msg and a data field whose value is itself JSON text,
 * which is decoded on demand into ShootConfigSdkBean.
 */
package com.talriza.chat.camera.recorder.config.shoot

import com.google.gson.reflect.TypeToken
import com.google.gson.annotations.SerializedName
import json.JsonUtils

/**
 * dataJson is kept as a String, so the nested settings are parsed in a second step through
 * parsedData rather than by the outer parse.
 */
data class ShootConfigBean(@SerializedName("code")
                           val code: Int,
                           @SerializedName("data")
                           val dataJson: String?,
                           @SerializedName("msg")
                           val msg: String?) {
    // Parses the raw data JSON anew on every access.
    val parsedData: ShootConfigSdkBean?
        get() = JsonUtils.fromJson(dataJson, ShootConfigDataType().type) as ShootConfigSdkBean?

    class ShootConfigDataType : TypeToken<ShootConfigSdkBean>()
}
