/*
 * Base class for the album tab kinds, each labelled by a string resource.
 */
package com.talriza.chat.camera.mvcut.album

import androidx.annotation.StringRes
import java.io.Serializable

sealed class AlbumTab(
    @StringRes val contentResId: Int
) : Serializable {
    /**
     * Two tabs are equal only when they are the same class with the same label resource, and
     * hashCode hashes only that resource.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as AlbumTab

        if (contentResId != other.contentResId) return false

        return true
    }

    override fun hashCode(): Int {
        return contentResId.hashCode()
    }
}
