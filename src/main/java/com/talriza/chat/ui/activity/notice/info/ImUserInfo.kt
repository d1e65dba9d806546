/*
 * Holds one user's chat profile and relation flags. Every field is nullable, so absent keys become
 * null, and @Keep stops code shrinking from renaming the class.
 */
package com.talriza.chat.ui.activity.notice.info

import androidx.annotation.Keep

@Keep
data class ImUserInfo(
        // 头像
        val avatarUrl: String?,
        // IMID
        val im_id: String?,
        val is_block_he: Boolean?,
        val is_block_me: Boolean?,
        // 是否消息免打扰
        val is_disturb: Boolean?,
        // 是否关注
        val is_follow: Boolean?,
        // 是否被关注
        val is_follower: Boolean?,
        // 姓名
        val name: String?,
        // 用户ID
        val user_id: String?
)
