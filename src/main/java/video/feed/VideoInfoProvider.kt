/*
 * Actions and observable state for a video feed. Download, delete and share take the video info,
 * its list position and a source string. The LiveData getters expose download, like, share, follow
 * and play state, and the play state getter may return null.
 */
package video.feed

import androidx.lifecycle.LiveData
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import common.objectinfo.ObjectInfo

interface VideoInfoProvider {

    fun getDownloadState():LiveData<ObjectInfo>

    fun onDownload(videoInfo: AfVideoInfo?, position: Int, from: String)

    fun onDelete(info: AfVideoInfo?, position: Int, from: String)

    fun getLikeState(): LiveData<ObjectInfo>

    fun onShare(info: AfVideoInfo?, position: Int, from: String, direct: String)

    fun getShareState(): LiveData<ObjectInfo>

    fun getFollowState():LiveData<ObjectInfo>

    fun getPlayState(): LiveData<ObjectInfo>?
}
