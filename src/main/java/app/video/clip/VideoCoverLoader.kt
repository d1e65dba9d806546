/*
 * Saves the first frame of the first preview clip as a cover image and uses it when a video is
 * registered as an upload draft. submitCoverExtraction runs extractCover on the vsExecutor.
 * prepareAndUpload fills in the upload info, waits for an extraction if no cover exists yet, and
 * stores the info with UploadDraftManager. The two share coverPath, which names the latest cover
 * file; each new extraction deletes the file from the one before it.
 */
package app.video.clip

import android.media.MediaMetadataRetriever
import app.editor.EditorViewModel
import com.galviza.Clip
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.camera.recorder.common.util.BitmapFileUtils
import com.talriza.chat.data.CacheManager
import com.talriza.chat.data.uploadmanager.UploadDraftManager
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo
import com.talriza.chat.utils.VideoFileUtils
import executor.AppExecutors
import java.io.File
import java.util.concurrent.ExecutionException
import java.util.concurrent.Future

class VideoCoverLoader: BaseEditThread<EditorViewModel>() {
    companion object{

    }

    /**
     * Holds the path of the latest saved cover and is null until the first extraction finishes. It
     * is written on the executor thread and read in prepareAndUpload after Future.get, which makes
     * that write visible.
     */
    private var coverPath: String? = null

    // 截取第一个片段的首帧保存为封面，并删除旧的封面文件
    private fun extractCover() {
        val metadataRetriever = MediaMetadataRetriever()
        try {
        // Reads index 0, so at least one preview clip is required; submitCoverExtraction checks
        // for that before scheduling.
        val previewClips: Array<Clip> = engine.previewClips
        metadataRetriever.setDataSource(previewClips[0].source)
        // A missing width or height becomes 0 and is passed on to scaleAndSaveBitmap as it is.
        val width =
            if (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH) != null) {
                Integer.parseInt(
                    metadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH
                    )!!
                )
            } else 0
        val height =
            if (metadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT) != null) {
                Integer.parseInt(
                    metadataRetriever.extractMetadata(
                        MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT
                    )!!
                )
            } else 0
        // Asks for a frame at or near time 0. The result may be null, which is why recycle is
        // called through ?.
        val frameAtTime = metadataRetriever.getFrameAtTime(0)
        // The old path is kept so its file can be removed once the new cover is saved.
        val old_coverPath = coverPath
        coverPath = VideoFileUtils.getComposeCachePath(BaseApp.getInstance())
        BitmapFileUtils.scaleAndSaveBitmap(frameAtTime, coverPath, width, height)
        frameAtTime?.recycle()
        // The old file is deleted only when the path changed; if getComposeCachePath gave the same
        // path again, deleting it would remove the new cover.
        if (old_coverPath != null && old_coverPath != coverPath) {
            val oldCoverFile = File(old_coverPath)
            if (oldCoverFile.exists()) {
                oldCoverFile.delete()
            }
        }
        } finally {
            // release runs even when any step above throws, which frees the retriever on every
            // path.
            metadataRetriever.release()
        }
    }

    @Throws(InterruptedException::class, ExecutionException::class)
    fun prepareAndUpload(cachePath: String, mUploadParam: AfUploadVideoInfo): Boolean {
        // Returns false and leaves mUploadParam unchanged unless url_config names a file that
        // exists.
        if (mUploadParam.url_config.isNotEmpty()) {
            val cfgFile = File(mUploadParam.url_config)

            if (cfgFile.exists()) {
                mUploadParam.setAsDraft()
                mUploadParam.ts = System.currentTimeMillis()
                mUploadParam.userId = CacheManager.getInstance().userId
                mUploadParam.lannetroId = CacheManager.getInstance().userInfo.lannetro_id
                mUploadParam.videoFile = cachePath
                // An existing picFile is kept; otherwise the cover is used, and it is extracted
                // now if none has been made yet.
                if (mUploadParam.picFile == null) {
                    if (coverPath == null) {
                        // Blocks the caller until extraction ends, and get() rethrows a failure as
                        // ExecutionException. When no preview clips exist, nothing is scheduled
                        // and picFile is set to the still-null coverPath.
                        submitCoverExtraction(null)?.get()
                    }
                    mUploadParam.picFile = coverPath
                }
                // The draft is keyed by cachePath, the same value that was stored as videoFile.
                UploadDraftManager.put(cachePath, mUploadParam)
                return true
            }
        }

        return false
    }

    /**
     * Returns null and schedules nothing when there are no preview clips or when path is not
     * empty. A null or empty path lets the extraction proceed.
     */
    fun submitCoverExtraction(path: String? = null): Future<*>? {
        val previewClips: Array<Clip> = engine.previewClips
        if (previewClips.isEmpty() || (path != null && path.isNotEmpty())) {
            return null
        }
        // The returned Future lets prepareAndUpload wait for the extraction that runs on the
        // vsExecutor thread.
        return AppExecutors.getInstance().vsExecutor.submit {
            extractCover()
        }
    }
}
