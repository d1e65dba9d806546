/*
 * Classifies a MediaInfo by a substring match on its MIME type; a null type is neither image nor
 * video.
 */
package app.file

import com.talriza.chat.camera.recorder.common.media.MediaInfo

object MediaInfoUtils {

    fun MediaInfo.isImage():Boolean {
        // Matches "image" anywhere in the type string, for example "image/png".
        return mimeType?.let { it.contains("image") } ?: false
    }

    fun MediaInfo.isVideo():Boolean {
        return mimeType?.let { it.contains("video") } ?: false
    }
}
