/*
 * Holds album picker settings as an immutable serializable value. By default it lists
 * ImageAlbumTab, VideoAlbumTab and AllAlbumTab, selects position 0, allows 3 selections and has no
 * extraData.
 */
package com.talriza.chat.camera.mvcut.album

import com.talriza.chat.data.bean.MvDetailInfo
import java.io.Serializable

data class DefaultAlbumOptions(
    val tabs: List<AlbumTab> = listOf(ImageAlbumTab, VideoAlbumTab, AllAlbumTab),
    val defaultSelectPosition: Int = 0,
    val maxSelectSize: Int = 3,
    val systemVideoRecord: Boolean = true,
    val canRepeatSelect: Boolean = true,
    val extraData: Pair<ExtraType, Pair<MvDetailInfo?, List<MvItemData>>>? = null,
    val isReplaceEnter: Boolean = false
) : Serializable
