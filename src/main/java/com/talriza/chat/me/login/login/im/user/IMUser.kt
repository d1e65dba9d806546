/*
 * Immutable record of an IM user's id, name, avatar and imLannetroId.
 */
package com.talriza.chat.me.login.login.im.user

import androidx.annotation.Keep

@Keep
data class IMUser(val imId: String, val imName: String, val imAvatar: String, val imLannetroId: String)
