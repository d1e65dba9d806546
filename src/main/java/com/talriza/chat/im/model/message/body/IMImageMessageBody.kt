/*
 * Image body whose local URI and original-image flag are fixed; thumbnail, size, remote URIs and
 * download status are mutable and start null.
 */
package com.talriza.chat.im.model.message.body

import android.net.Uri

class IMImageMessageBody constructor(val imageLocalUri: Uri?, val sendOriginalImage: Boolean) : IMMessageBody() {
    var thumbnailLocalUrl: Uri? = null
    var width: Int? = null
    var height: Int? = null
    var remoteUri: String? = null
    var thumbnailRemoteUri: String? = null
    var thumbnailDownloadStatus: IMDownloadStatus? = null
}
