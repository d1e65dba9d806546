/*
 * Opens the MMKV store with ID "friend_contact" lazily on first use of mmkv, and shares that one
 * instance across the app.
 */
package com.talriza.chat.friend.contact.provider

import com.tencent.mmkv.MMKV

object FriendContactMmkvProvider {

    val mmkv by lazy {
        MMKV.mmkvWithID("friend_contact")
    }
}
