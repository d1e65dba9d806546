package com.tn.module.push.permanent.bean

import com.google.gson.annotations.SerializedName

import java.io.Serializable

/**
 * 获取常驻通知对后端接口的返回
 */
data class PermanentNoticeConfigData(
    @SerializedName("configGroup")
    val configGroup: PermanentNoticeConfigGroupInfo?
): Serializable
