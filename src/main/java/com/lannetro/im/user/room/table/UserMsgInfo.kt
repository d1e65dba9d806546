/*
 * Holds one sender and receiver pair's message counts, draft text and imTipFlag bit set. function
 * turns bits on by OR, and isFunction tests them; nothing here clears a bit.
 */
package com.lannetro.im.user.room.table

import java.io.Serializable

data class UserMsgInfo(var _id :Long?,
                       // 自己的imId
                       var fromImId :String,
                       // 对方的imId
                       var toImId :String,
                       // 发送成功的消息个数
                       var  msgSuccessCount :Int,
                       // 草稿内容
                       var  draftText: String?,
                       // 发送失败的消息个数
                       var  msgFailedCount :Int,
                       // 消息提示功能的标记位
                       var imTipFlag : Int): Serializable {
    companion object {
        // 消息提示功能
        // 陌生的首句提示
        const val IM_TIP_STRANGER_FIRST = 0b0000_0001

        const val IM_TIP_STRANGER_THIRD = 0b0000_0010

        const val IM_TIP_LIMIT_MSG_FIRST = 0b0000_0100

        const val IM_TIP_FRIEND_HI = 0b0000_1000
    }

    fun function(flag: Int) {
        imTipFlag = flag or imTipFlag
    }

    fun isFunction(flag: Int): Boolean {
        // True only if every bit of flag is set: with imTipFlag 0b0101, flag 0b0101 passes and
        // 0b0110 fails.
        return (imTipFlag and flag) == flag
    }
}
