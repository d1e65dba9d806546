/*
 * Collects album picker settings and returns them as a DefaultAlbumOptions. Each setter replaces
 * the held value with a copy that changes one field, so fields that are never set keep their
 * defaults and the last call for a field wins.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.data.bean.MvDetailInfo
import java.io.Serializable

class AlbumOptionsBuildr : Serializable {

    private var defaults = DefaultAlbumOptions()

    fun tabs(tabs: List<AlbumTab>) {
        defaults = defaults.copy(tabs = tabs)
    }

    fun defaultSelectPosition(position: Int) {
        defaults = defaults.copy(defaultSelectPosition = position)
    }

    fun maxSelectSize(size: Int) {
        defaults = defaults.copy(maxSelectSize = size)
    }

    fun systemVideoRecord(canRecord: Boolean) {
        defaults = defaults.copy(systemVideoRecord = canRecord)
    }

    fun canRepeatSelect(select: Boolean) {
        defaults = defaults.copy(canRepeatSelect = select)
    }

    fun extraData(extraData: Pair<ExtraType, Pair<MvDetailInfo?, List<MvItemData>>>) {
        defaults = defaults.copy(extraData = extraData)
    }

    fun isReplaceEnter(replaceEnter: Boolean) {
        defaults = defaults.copy(isReplaceEnter = replaceEnter)
    }

    /**
     * Setters replace the held value instead of changing it, so a result returned earlier stays as
     * it was after later setter calls.
     */
    fun build(): DefaultAlbumOptions {
        return defaults
    }
}
