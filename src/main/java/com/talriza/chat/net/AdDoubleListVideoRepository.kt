/*
 * Supplies video lists to a player data source, either from an id list passed in the fragment's
 * arguments or from replies received over EventBus. Construction reads the arguments and registers
 * the object with the default EventBus. It also watches the fragment lifecycle, so that
 * destruction unregisters it and cancels any pending load. loadData and loadMoreData store a
 * cancellable continuation, and when they ask for more data they post a FeedRequest.
 * onEventMainThread then passes the reply's items through addVideos, which resumes that
 * continuation. A shared set of vids keeps any path from returning the same video twice.
 */
package com.talriza.chat.net

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.data.model.FeedRequest
import app.video.player.AfVideoDataSource
import com.talriza.chat.data.CacheManager
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import de.greenrobot.event.EventBus
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class AdDoubleListVideoRepository(fragment: Fragment) : AfVideoDataSource {
    var mMoreVideos: Boolean? = fragment.getArguments()?.getBoolean("has_more_videoS", false)
    var videos: List<String>? = null
    /**
     * Holds the suspended caller of whichever load is waiting. Each load call replaces it, and it
     * is resumed at most once. After that isActive is false, so later events are ignored until the
     * next load stores a new one.
     */
    private var mContinuation: CancellableContinuation<List<AfVideoInfo>>? = null
    /**
     * Holds the vids already handed out across all loads. HashSet.add returns false for a vid
     * already present, so duplicates are dropped and each vid is emitted once per repository.
     */
    var mIdList = HashSet<String>()
    val mAfVideoInfo :AfVideoInfo? = fragment.getArguments()?.getSerializable("resourecebvideo") as AfVideoInfo?
    val fragment = fragment;
    var mVideosSource: String? = fragment.getArguments()?.getString("source_for_videos")
    var mVideosUserId: String? = null
    var mCatagroytype: String? = null
    var mActivityId: String? = null
    var mListType = -1
    val exposureTag:String? = fragment.getArguments()?.getString("video_exposure_tag")

    init {
        try {
            videos = fragment.getArguments()?.getStringArrayList("resourecebvideolist")
            // The list settings are read only when no single-video id argument is set. Otherwise
            // the user, activity and category fields stay null and the list type stays -1.
            if (TextUtils.isEmpty(fragment.getArguments()?.getString("resourecebvideoid"))) {
                mMoreVideos = fragment.getArguments()?.getBoolean("has_more_videoS", false)
                mVideosSource = fragment.getArguments()?.getString("source_for_videos")
                mVideosUserId = fragment.getArguments()?.getString("user_id_for_videos")
                mActivityId = fragment.getArguments()?.getString("activity_id_for_videos")
                mListType = fragment.getArguments()?.getInt("id_for_videos_type", -1) ?: -1
                mCatagroytype = fragment.getArguments()?.getString("catagroy_type_for_videos")
            }
            // When no category is set it falls back to Hot, which is the value loadMoreData sends.
            if (TextUtils.isEmpty(mCatagroytype)) {
                mCatagroytype = "Hot"
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Registration must come before any load, because replies arrive only through
        // onEventMainThread.
        EventBus.getDefault().register(this)
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                if (event == Lifecycle.Event.ON_DESTROY) {
                    EventBus.getDefault().unregister(this@AdDoubleListVideoRepository);
                    // Only the fragment's end abandons a pending load
                    mContinuation?.cancel()
                }
            }
        })
    }

    /**
     * EventBus calls this on the main thread for every FeedRequest posted anywhere. Only events
     * whose source matches the ad double-list source update the more-videos flag and hand items to
     * the waiting load. A null or empty item list leaves the load suspended.
     */
    fun onEventMainThread(event: FeedRequest?) {
        event?.let {
            if (TextUtils.equals(mVideosSource, "catagroy_video_ad_doubule_ad_source")) {
                mMoreVideos = event.isRefreshing
                event.items?.run {
                    if (isNotEmpty()) {
                        addVideos(this)
                    }
                }
            }
        }
    }

    private fun addVideos(list: List<AfVideoInfo>) {
        // If no load is waiting, or the waiting one was already resumed or cancelled, the batch is
        // dropped. Example: items with vids a, b, a, where b was sent earlier, resume the caller
        // with just a. A batch made only of duplicates resumes it with an empty list.
        mContinuation?.run {
            if (!isActive) {
                return
            }

            val newList = mutableListOf<AfVideoInfo>()
            list.forEach { video ->
                if (mIdList.add(video.vid)) {
                    newList.add(video)
                }
            }
            resume(newList)
        }
    }

    /**
     * Turns ids into video objects in the given order. Cached entries get their exposure tag and
     * follow/like status reset, and ids missing from the cache become placeholders that carry only
     * the vid.
     */
    private fun addVideosFromCache(videoIds: List<String>?): List<AfVideoInfo>? {
        if (videoIds == null) {
            return null
        }
        val list = mutableListOf<AfVideoInfo>()

        videoIds.forEach {
            val video = CacheManager.getInstance().getVideo(it)
            if (video != null) {
                video.exposure_tag = ""
                video.followOrLikeStatus = 0
                list.add(video)
            } else {
                val tmp = AfVideoInfo()
                tmp.vid = it
                list.add(tmp)
            }
        }
        return list
    }

    override suspend fun loadData(): List<AfVideoInfo> {
        // With no id list, a refresh request is posted and the call waits for the matching event
        // or the fragment's destruction. As in loadMoreData, the continuation is stored before
        // posting, so a reply delivered during post finds it.
        return if (videos == null || videos?.isEmpty() == true) {
            mMoreVideos = false
            suspendCancellableCoroutine<List<AfVideoInfo>?> {
                mContinuation = it
                EventBus.getDefault().post(FeedRequest(mVideosSource, mVideosUserId, true))
            } ?: emptyList()
        } else {
            // With an id list from the arguments, no request is posted. The passed-in video is
            // written back to the cache, and vids seen before are filtered out of the result.
            val tmpList = addVideosFromCache(videos)
            if (mAfVideoInfo != null) {
                CacheManager.getInstance().updateVideo(mAfVideoInfo)
            }
            val newList = mutableListOf<AfVideoInfo>()
            tmpList?.forEach { video ->
                if (mIdList.add(video.vid)) {
                    newList.add(video)
                }
            }
            newList
        }
    }

    override suspend fun loadMoreData(): List<AfVideoInfo> {
        // Only the ad double-list source posts a request. For any other source the call stays
        // suspended until the fragment is destroyed, because onEventMainThread also ignores other
        // sources.
        mMoreVideos = false
        return suspendCancellableCoroutine<List<AfVideoInfo>?> {
            mContinuation = it
            if (mVideosSource == "catagroy_video_ad_doubule_ad_source") {
                EventBus.getDefault().post(FeedRequest(mVideosSource, mCatagroytype))
            }
        } ?: emptyList()
    }
}
