/*
 * Base for album grid entries. Equality and hash depend only on mediaInfo, so two items for the
 * same media match whatever their isSelected value.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.camera.recorder.common.media.MediaInfo

sealed class AlbumItem(val mediaInfo: MediaInfo, var isSelected: Boolean) {
    override fun equals(other: Any?): Boolean {
        if (other is AlbumItem) {
            return mediaInfo == other.mediaInfo
        }
        return super.equals(other)
    }

    override fun hashCode(): Int {
        return mediaInfo.hashCode()
    }
}
