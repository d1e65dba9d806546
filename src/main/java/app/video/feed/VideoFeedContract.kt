/*
 * Declares what a video feed screen exposes: LiveData for play, load and refresh state, error text
 * and events, plus callbacks for activity results and selecting an item.
 */
package app.video.feed

import android.content.Intent
import androidx.lifecycle.LiveData
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import common.objectinfo.ObjectInfo

interface VideoFeedContract {
    fun getPlayState(): LiveData<ObjectInfo>
    fun getLoadState(): LiveData<ObjectInfo>
    fun getRefreshState(): LiveData<ObjectInfo>
    fun getErrorMessage(): LiveData<String>
    fun getEvents(): LiveData<ObjectInfo>
    fun onActivityResultHandled(requestCode: Int, resultCode: Int, data: Intent?, dataType: Int)
    fun onItemSelected(videoInfo: AfVideoInfo, position: Int)
}
