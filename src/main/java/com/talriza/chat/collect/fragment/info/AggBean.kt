package com.talriza.chat.collect.fragment.info

import com.google.gson.annotations.SerializedName as JsonField2
import java.io.Serializable

/**
 * Every field is nullable, so a payload missing any key still maps. Java serialization fails at
 * runtime if a nested value, such as aggDetail, isn't Serializable.
 */
data class AggBean(
    @JsonField2("agg_id")
    var aggId: String?,

    @JsonField2("agg_name")
    var aggName: String?,

    @JsonField2("agg_cover")
    var aggCover: String?,

    @JsonField2("agg_type")
    var aggType: Int?,

    @JsonField2("user_id")
    var userId: String?,

    @JsonField2("user_name")
    var userName: String?,

    @JsonField2("user_avatar")
    var userAvatar: String?,

    @JsonField2("view_num")
    var viewNum: Long?,
    //参与人数
    @JsonField2("join_num")
    var joinNum: Long?,

    //简介
    @JsonField2("agg_desc")
    var aggDesc: String?,

    @JsonField2("agg_detail")
    var aggDetail: AggDetailBean?
):Serializable{
}
