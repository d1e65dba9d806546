/*
 * Nested aggregation detail, mapped by Gson from mv_info and chartlet_info into an MvDetailInfo
 * and a Sticker, either possibly null.
 */
package com.talriza.chat.collect.fragment.info

import com.talriza.chat.data.bean.MvDetailInfo
import com.talriza.chat.expose.camera.bean.Sticker
import com.google.gson.annotations.SerializedName
import java.io.Serializable

data class AggDetailBean(
    @SerializedName("mv_info")
    var mvInfo: MvDetailInfo?,

    @SerializedName("chartlet_info")
    var chartletInfo: Sticker?
):Serializable{}
