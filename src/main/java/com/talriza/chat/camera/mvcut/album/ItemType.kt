/*
 * Lists two item kinds, one for video and photo items and one for locked items.
 */
package com.talriza.chat.camera.mvcut.album

enum class ItemType {
    VIDEO_AND_PHOTO,
    LOCKED
}
