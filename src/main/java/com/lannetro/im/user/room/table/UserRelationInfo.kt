package com.lannetro.im.user.room.table

import java.io.Serializable

data class UserRelationInfo(
    var _id: Long?,
    //关系imId
    var imId: String?,
    //关系vId
    var vId: String?,
    var vName :String?,
    var vAvatar :String?,
    //功能Flag
    var  functionFlag : Int) : Serializable{

    // 是否已初始化
    fun isInit() = (functionFlag and 0b0010_0000) == 0b0010_0000

    /**
     * Only sets bit 5; nothing in this class clears it, so isInit stays true afterward.
     */
    fun init() {
        functionFlag = functionFlag or 0b0010_0000
    }

    // 是否关注你
    fun followMe() {
        functionFlag = functionFlag or 0b0000_0001
    }

    fun unFollowMe() {
        // With functionFlag 0b0011, AND with the inverse of 0b0001 gives 0b0010, so only the
        // follow-me bit clears.
        functionFlag = functionFlag and 0b0000_0001.inv()
    }

    fun isFollowMe() = (functionFlag and 0b0000_0001) == 0b0000_0001

    // 是否你关注他
    fun followHe()  {
        functionFlag = functionFlag or 0b0000_0010
    }

    fun unFollowHe()  {
        functionFlag = functionFlag and 0b0000_0010.inv()
    }

    fun isFollowHe() = (functionFlag and 0b0000_0010) == 0b0000_0010
    //是否屏蔽 他的消息
    fun muteHisMsg()  {
        functionFlag = functionFlag or 0b0000_0100
    }

    fun unMuteHisMsg()  {
        functionFlag = functionFlag and 0b0000_0100.inv()
    }

    fun isMuteHisMsg() = (functionFlag and 0b0000_0100) == 0b0000_0100
    //是否拉黑他的消息
    fun blockHisMsg()  {
        functionFlag = functionFlag or 0b0000_1000
    }

    fun unBlockHisMsg()  {
        functionFlag = functionFlag and 0b0000_1000.inv()
    }

    fun isBlockHisMsg() = (functionFlag and 0b0000_1000) == 0b0000_1000

    //是否被他拉黑
    // true 标识被他拉黑了
    fun isBlockMe() = (functionFlag and 0b0001_0000) == 0b0001_0000

    fun blockMe()  {
        functionFlag = functionFlag or 0b0001_0000
    }
    fun unBlockMe()  {
        functionFlag = functionFlag and 0b0001_0000.inv()
    }

    companion object {

    }
}
