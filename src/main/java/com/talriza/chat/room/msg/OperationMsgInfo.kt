/*
 * Plain row for an operation message. OperationMsgHelper.save matches on msgId, and the DAO
 * queries by showStatus and deletes by notifyId. The var fields can be changed in place after
 * creation.
 */
package com.talriza.chat.room.msg

data class OperationMsgInfo(
    val _id: Long?,
    val msgType: Int,
    val extra: String?,
    val msgId: String?,
    val ver: Long,
    val title: String?,
    val type: String?,
    val desc: String?,
    val image: String?,
    val imageSize: String?,
    val networkStatus: Int,
    val priority: Int,
    val body: String?,
    val rec: String?,
    val msgValidStartTime: Long?,
    val msgValidEndTime: Long?,
    val configId: String?,
    var showStatus: Int,
    var notifyId: Int?,
    var showTimes: Int,
    var isAutoHide: Boolean,
    var showData: Long?,
    val displayMode: Int
)
