/*
 * Serializable preview entry for one media item; state holds the bit-flag constants 1, 2, 4 and 8,
 * which the preview activity flips with xor.
 */
package com.talriza.chat.im.media.preview

import android.net.Uri
import java.io.Serializable

data class PreviewInfo @JvmOverloads constructor(
    val uri: Uri?,
    var state: Int? = null,
    val originUri: Uri? = null,
) : Serializable {
    companion object {
        const val STATE_NEED_DOWN = 1
        const val STATE_DOWN_OVER = 2
        const val STATE_IS_RECEIVER_IMAGE = 4
        const val STATE_IS_START_DOWNLOAD = 8
    }
    var width: Int? = null
    var height: Int? = null
}
