/*
 * Push bean whose constructor arguments are copied into same-named mutable properties in init,
 * while messageId, noticeInfo and map start null.
 */
package com.tn.module.push.bean

import androidx.annotation.Keep
import com.talriza.chat.data.bean.NoticeInfo

@Keep
class OldPushBean(content: String?, pushType: Int?, statMsg: String?, channelId: String?, coverUrl: String?) :
    BasePushBean() {

    var content: String? = null
    var coverUrl: String? = null
    var statMsg: String? = null
    var pushType: Int? = null
    var channelId: String? = null
    var messageId: String? = null

    var noticeInfo: NoticeInfo? = null
    /**
     * Separate from the inherited pushMap, so assigning one does not set the other.
     */
    var map: MutableMap<String, String>? = null

    init {
        this.content = content
        this.pushType = pushType
        this.statMsg = statMsg
        this.channelId = channelId
        this.coverUrl = coverUrl
    }
}
