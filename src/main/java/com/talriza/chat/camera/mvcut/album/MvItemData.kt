/*
 * Sealed, serializable base type of the item list passed to
 * MvCutAlbumBottomPanelFragment.newInstance.
 */
package com.talriza.chat.camera.mvcut.album

import java.io.Serializable

sealed class MvItemData : Serializable
