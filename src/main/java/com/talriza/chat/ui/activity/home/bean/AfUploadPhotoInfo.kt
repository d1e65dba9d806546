/*
 * Describes a photo post for upload, built on the video upload info, with its media list, a cover,
 * optional background music and a random uuid that alone decides equality. The copy constructor
 * takes the title and music fields from a video info and turns a set music id into a music object.
 * getNeedDownloadUrl asks for that music when its local file is missing or has the wrong length.
 * copyCropImage moves media paths that point into the crop folder into a per-uuid photo folder,
 * and buildUploadPhotoInfo registers the image and cover files for upload.
 */
package com.talriza.chat.ui.activity.home.bean

import app.util2.FileUtils2
import com.talriza.chat.base.app.BaseApp
import com.talriza.chat.camera.music.download.DownloadManager
import com.talriza.chat.camera.recorder.common.media.MediaInfo
import com.talriza.chat.camera.upload.photo.bean.PhotoPerViewMusic
import com.talriza.chat.ui.activity.ImageCropViewModel
import com.talriza.chat.utils.VideoFileUtils
import download.info.DownloadUrlInfo
import java.io.File
import java.util.UUID

class AfUploadPhotoInfo : AfUploadVideoInfo {

    var mediaList: List<MediaInfo>? = null//图片地址集合
    /**
     * Used only while coverMedia is null; an index out of range makes getCoverPath return null.
     */
    var coverIndex: Int = 0 //封面图片在集合中的位置
    var photoPerViewMusic: PhotoPerViewMusic? = null
    /**
     * A new value is drawn for each instance, copies included; it drives equals and hashCode and
     * names the folder that copy writes into.
     */
    var uuid: String = UUID.randomUUID().toString()
    var coverMedia: MediaInfo? = null

    constructor() : super()

    /**
     * A null source leaves a default object. The media list and cover are never copied, so callers
     * must set them afterwards.
     */
    constructor(t: AfUploadVideoInfo?) {
        t?.let {
            this.title = t.title
            this.videoId = t.videoId
            this.musicClassify = t.musicClassify
            this.music_crop = t.music_crop
            this.music_id = t.music_id
            this.music_url = t.music_url
            this.music_title = t.music_title
            this.music_cover_url = t.music_cover_url
            this.music_remote_url = t.music_remote_url
            this.music_start_time = t.music_start_time
            this.m_music_time = t.m_music_time
            this.choose_audio = t.choose_audio
            this.choose_audio_url = t.choose_audio_url
            this.choose_flag = t.choose_flag
            this.hashTags = t.hashTags
            this.activity_title = t.activity_title
            this.tag = t.tag
            val mMusicId = music_id
            // The music object is built only when a music id is set. Its local path comes from
            // choose_audio and its remote path from music_url, and its end time and flags are all
            // 0.
            if (mMusicId != null) {

                val music = PhotoPerViewMusic()
                music.musicId = this.music_id
                music.musicPath = this.choose_audio
                music.musicRemotePath = this.music_url
                music.musicStartTime = this.music_start_time
                music.musicEndTime =  0
                music.musicName = this.music_title
                music.avatarUrl = this.music_cover_url
                music.needCrop = 0
                music.selectLocal = 0

                music.musicCategory = 0
                this.photoPerViewMusic = music

            }
        }
    }


    /**
     * The picture file of a photo post is its cover path.
     */
    override fun getPicFile(): String? {
        return getCoverPath()
    }

    /**
     * Returns at most one entry, for the music, or an empty list when there is no music or either
     * of its paths is empty.
     */
    override fun getNeedDownloadUrl(): List<DownloadUrlInfo> {
        val downloadList = ArrayList<DownloadUrlInfo>()
        photoPerViewMusic?.let {
            val localMusicFile = it.musicPath
            val remoteMusicUrl = it.musicRemotePath
            if (!localMusicFile.isNullOrEmpty()
                && !remoteMusicUrl.isNullOrEmpty()
            ) {
                // A missing local file always needs downloading.
                if (invalidFile(localMusicFile)) {
                    val downloadInfo = DownloadUrlInfo(remoteMusicUrl, localMusicFile, true)
                    if (!downloadList.contains(downloadInfo)) {
                        downloadList.add(downloadInfo)
                    }
                } else {
                    val localFile = File(localMusicFile)
                    val localLength =
                        DownloadManager.getInstance().getDownloadedLength(remoteMusicUrl)
                    // The file is fetched again only when the manager knows a positive length that
                    // differs from the file on disk, for example 3000 bytes on disk against 5000
                    // recorded. A null or zero length keeps the file.
                    if (localLength != null
                        && localLength > 0 && localFile.length() != localLength
                    ) {
                        val downloadInfo = DownloadUrlInfo(remoteMusicUrl, localMusicFile, true)
                        if (!downloadList.contains(downloadInfo)) {
                            downloadList.add(downloadInfo)
                        }
                    }
                }
            }
        }
        return downloadList
    }

    /**
     * Null, empty or unreadable paths count as valid, so nothing is queued for them.
     */
    private fun invalidFile(filePath: String?): Boolean {
        if (filePath.isNullOrEmpty()) return false
        return try {
            val file = File(filePath)
            invalidFile(file)
        } catch (e: Exception) {
            false
        }
    }

    // A file that does not exist is invalid; errors while checking count as valid
    private fun invalidFile(file: File): Boolean {
        return try {
            !file.exists()
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 判断封面信息
     */
    public fun getCoverPath(): String? {
        try {
            var path: String? = null
            // An explicit coverMedia wins. A null mediaList gives null, and a bad index throws,
            // which the catch turns into null.
            val mediaInfo = if (coverMedia == null) mediaList?.get(coverIndex)
            else coverMedia
            path = getPath(mediaInfo)
            return path
        } catch (e: Exception) {
            return null
        }
    }

    /**
     * 构建上传图片数据
     */
    fun buildUploadPhotoInfo() {
        // The compose state and timestamp are set before the files are added.
        mComposeState = 2
        ts = System.currentTimeMillis()

        // The main image is read from the inherited videoFile and sent under the key imageFile.
        addUploadFile(getFileInfo("imageFile", videoFile))
        coverMedia?.let {
            val cropCoverPath = it.cropFilePath
            // Prefers the cropped cover when its path is not empty.
            val resultForCover = if (!cropCoverPath.isNullOrEmpty()) cropCoverPath
            else it.filePath

            addUploadFile(getFileInfo("coverFile", resultForCover))
        }
    }


    /**
     * Returns this so the call can be chained.
     */
    fun copyCropImage(): AfUploadPhotoInfo {
        val parent = ImageCropViewModel.createCropFile().parent ?: "-"
        mediaList?.forEach {
            check2copy(uuid,it, parent)
        }
        coverMedia?.let {
            check2copy(uuid,it, parent)
        }
        return this
    }


    /**
     * Crop and original paths are checked on their own; only those containing the crop folder path
     * are replaced by copies.
     */
    private fun check2copy(id:String,info: MediaInfo, parent: String) {
        info.cropFilePath?.let {
            if (it.contains(parent)) {
                info.cropFilePath = copy(id,it)
            }
        }

        info.filePath?.let {
            if (it.contains(parent)) {
                info.setFilePath(copy(id,it))
            }
        }
    }

    /**
     * Builds photoDir + id + "/crop", keeps the source file name and overwrites any existing file,
     * so path ".../a.jpg" becomes "<photoDir><uuid>/crop/a.jpg". The absolute path of the copy is
     * returned.
     */
    private fun copy(id:String,path: String): String {
        val folder = VideoFileUtils.getPhotoDir(BaseApp.getInstance()) + id + File.separator + "crop"
        val tempFile = File(folder)
        if (!tempFile.exists()) {
            tempFile.mkdirs()
        }
        val src = File(path)
        val fileName = src.name
        val targetFile = File(tempFile,fileName)
        FileUtils2.copyFileOverwrite(src, targetFile)
        return targetFile.absolutePath
    }

    /**
     * The crop path wins unless it is null or empty; a null mediaInfo gives null.
     */
    fun getPath(mediaInfo: MediaInfo?): String? {
        return mediaInfo?.let {
            if (it.cropFilePath.isNullOrEmpty()) {
                it.filePath
            } else {
                it.cropFilePath
            }
        }
    }

    /**
     * Two posts are equal only when their uuids match, even if all their other fields differ.
     */
    override fun equals(other: Any?): Boolean {
        if (other == null || other !is AfUploadPhotoInfo){
            return false
        }
        return this.uuid == other.uuid
    }

    override fun hashCode(): Int {
        return uuid.hashCode()
    }
}
