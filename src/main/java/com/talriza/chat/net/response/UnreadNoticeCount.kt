package com.talriza.chat.net.response

import androidx.annotation.Keep

@Keep
data class UnreadNoticeCount(
    val comments_unread_num: Long,
    val duet_unread_num: Long,
    val followers_unread_num: Long,
    val likes_unread_num: Long
)
