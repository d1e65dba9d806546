/*
 * Gson-mapped record of one aggregation entry: id, name, cover, type, owning user, view and join
 * counts, description and a nested detail object.
 */
package com.talriza.chat.collect.fragment.info

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Every field is nullable, so keys absent from the JSON stay null; Java serialization also
 * requires AggDetailBean's contents to be Serializable.
 */
data class AggBean(
    @SerializedName("agg_id")
    var aggId: String?,

    @SerializedName("agg_name")
    var aggName: String?,

    @SerializedName("agg_cover")
    var aggCover: String?,

    @SerializedName("agg_type")
    var aggType: Int?,

    @SerializedName("user_id")
    var userId: String?,

    @SerializedName("user_name")
    var userName: String?,

    @SerializedName("user_avatar")
    var userAvatar: String?,

    @SerializedName("view_num")
    var viewNum: Long?,
    //参与人数
    @SerializedName("join_num")
    var joinNum: Long?,

    //简介
    @SerializedName("agg_desc")
    var aggDesc: String?,

    @SerializedName("agg_detail")
    var aggDetail: AggDetailBean?
):Serializable{
}
