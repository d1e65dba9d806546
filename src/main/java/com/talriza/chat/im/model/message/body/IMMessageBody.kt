/*
 * Sealed root type for message bodies, with a shared download-status enum.
 */
package com.talriza.chat.im.model.message.body

import java.io.Serializable

sealed class IMMessageBody : Serializable {

    enum class IMDownloadStatus { DOWNLOADING, SUCCESS, FAILED, PENDING }

}
