package video.info

import android.content.Context
import android.media.MediaMetadataRetriever
import android.net.Uri
import java.io.File

/**
 * Reads a video's metadata. A value the file does not give, or a file that cannot be read,
 * gives 0 for that value.
 */
object VideoInfoExtractor {

    fun toBaseVideoInfo(file: File, context: Context): BaseVideoInfo {
        val retriever = MediaMetadataRetriever()
        try {
            retriever.setDataSource(context, Uri.fromFile(file))
            fun read(key: Int): Long = retriever.extractMetadata(key)?.toLongOrNull() ?: 0L
            return BaseVideoInfo(
                file.path,
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH).toInt(),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT).toInt(),
                read(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION).toInt(),
                read(MediaMetadataRetriever.METADATA_KEY_DURATION)
            )
        } catch (e: RuntimeException) {
            return BaseVideoInfo(file.path, 0, 0, 0, 0L)
        } finally {
            try {
                retriever.release()
            } catch (ignored: Exception) {
            }
        }
    }
}
