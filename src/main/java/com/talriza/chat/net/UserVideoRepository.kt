/*
 * Supplies video lists to a player through AfVideoDataSource, either from preset ids in the
 * fragment arguments (resolved through CacheManager) or by posting a FeedRequest on EventBus and
 * suspending until onEventMainThread receives a matching reply. Argument values read at
 * construction decide both how requests are built and which replies are accepted. mContinuation
 * links the two load methods to the event handler, and addVideos completes it with the videos not
 * yet seen. mIdList keeps every vid already returned, so no vid is handed out twice across calls.
 * EventBus registration follows the fragment: on destroy it unregisters and cancels any pending
 * load.
 */
package com.talriza.chat.net

import android.text.TextUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import app.video.player.AfVideoDataSource
import com.talriza.chat.data.CacheManager
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import de.greenrobot.event.EventBus
import app.data.model.FeedRequest
import kotlinx.coroutines.CancellableContinuation
import kotlinx.coroutines.suspendCancellableCoroutine

class UserVideoRepository(val fragment: Fragment) :
    AfVideoDataSource {
    val exposureTag: String?
    var videos: List<String>? = null
    /**
     * Vids already returned; HashSet.add gives false for a repeat, which is how both load paths
     * drop duplicates.
     */
    var mIdList: HashSet<String> = HashSet()

    // Pending load, resumed when the matching feed event arrives
    private var mContinuation: CancellableContinuation<List<AfVideoInfo>>? = null

    /**
     * Set to false when a request starts, then replaced by the reply's isRefreshing.
     */
    var mMoreVideos: Boolean? = null
    var mVideosSource: String? = null
    var mVideosUserId: String? = null
    /**
     * -1 means no list type was supplied; replies with a tag must report this same count.
     */
    var mListType = -1
    var mActivityId: String? = null
    var mCatagroytype: String? = null

    /**
     * Written back to CacheManager by the preset-id path of loadData.
     */
    val mAfVideoInfo: AfVideoInfo?

    init {
        // With null arguments every safe call yields null, so these fields stay null.
        mMoreVideos = fragment.arguments?.getBoolean("has_more_videoS", false)

        mAfVideoInfo =
            fragment.arguments?.getSerializable("resourecebvideo") as AfVideoInfo?
        videos =
            fragment.arguments?.getStringArrayList("resourecebvideolist")
        exposureTag = fragment.arguments?.getString("video_exposure_tag")
        mVideosSource = fragment.arguments?.getString("source_for_videos")
        mListType = -1
        mIdList = HashSet()

        // Routing fields are filled only when no single video id was passed; otherwise user,
        // activity and category stay null and mListType stays -1.
        try {
            if (TextUtils.isEmpty(fragment.arguments?.getString("resourecebvideoid"))) {
                mMoreVideos = fragment.arguments?.getBoolean("has_more_videoS", false)
                mVideosSource = fragment.arguments?.getString("source_for_videos")
                mVideosUserId = fragment.arguments?.getString("user_id_for_videos")
                mActivityId = fragment.arguments?.getString("activity_id_for_videos")
                mListType = fragment.arguments?.getInt("id_for_videos_type", -1) ?: -1
                mCatagroytype = fragment.arguments?.getString("catagroy_type_for_videos")
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }


        // Must happen before any load, or the replies never reach onEventMainThread.
        EventBus.getDefault().register(this)
        fragment.lifecycle.addObserver(object : LifecycleEventObserver {
            override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
                // Cancelling the pending continuation ends a suspended load instead of leaving it
                // waiting after the fragment is gone.
                if (event == Lifecycle.Event.ON_DESTROY) {
                    EventBus.getDefault().unregister(this@UserVideoRepository)
                    mContinuation?.cancel()
                }
            }

        })
    }

    private fun addVideos(data: List<AfVideoInfo>) {
        // A reply with no load waiting is dropped.
        val res = mContinuation ?: return
        // Once resumed, the continuation is no longer active, so a later reply for the same
        // request stops here.
        if (!res.isActive) return
        val videos = mutableListOf<AfVideoInfo>()
        for (video in data) {
            // Example: data [a, b, a] with mIdList {b} resumes with [a] and leaves mIdList {a, b}.
            if (mIdList.add(video.vid)) {
                videos.add(video)
            }
        }
        res.resumeWith(Result.success(videos))
    }

    /**
     * Returns null for null input; an id missing from the cache becomes an AfVideoInfo carrying
     * only its vid, keeping the list the same length as the id list.
     */
    private fun addVideosFromCache(videos: List<String>?): MutableList<AfVideoInfo>? {
        if (videos == null) return null
        val videoList = mutableListOf<AfVideoInfo>()
        for (id in videos) {
            val videoInfo = CacheManager.getInstance().getVideo(id)
            if (videoInfo != null) {
                videoInfo.exposure_tag = ""
                videoInfo.followOrLikeStatus = 0
                videoList.add(videoInfo)
            } else {
                val info = AfVideoInfo()
                info.vid = id
                videoList.add(info)
            }
        }
        return videoList
    }

    override suspend fun loadData(): List<AfVideoInfo> {
        // Without preset ids, ask for the first page and suspend until the matching event arrives.
        // The continuation is stored before posting, so a reply delivered during post resumes it.
        if (videos.isNullOrEmpty()) {
            mMoreVideos = false

            return suspendCancellableCoroutine {
                mContinuation = it
                EventBus.getDefault().post(FeedRequest(mVideosSource, mVideosUserId, true))
            }
        }

        // Preset-id path: returns at once, in the order of the ids, with vids already in mIdList
        // removed.
        val videoList = addVideosFromCache(videos)
        if (mAfVideoInfo != null) CacheManager.getInstance().updateVideo(mAfVideoInfo)
        val list = mutableListOf<AfVideoInfo>()
        videoList?.forEach {
            if (mIdList.add(it.vid)) {
                list.add(it)
            }
        }
        return list
    }

    /**
     * Suspends until a reply reaches addVideos or the fragment is destroyed; the request form
     * depends on mVideosSource.
     */
    override suspend fun loadMoreData(): List<AfVideoInfo> {
        mMoreVideos = false
        return suspendCancellableCoroutine {
            mContinuation = it
            when (mVideosSource) {
                "PersonVideo", "FollowListVideo" -> {

                    // Same source and user as the first-page request in loadData, but with the
                    // flag false instead of true.
                    EventBus.getDefault().post(
                        FeedRequest(
                            mVideosSource,
                            mVideosUserId,
                            false
                        )
                    )
                }
                "catagroy_video_source", "catagroy_video_ad_doubule_ad_source" -> {
                    // Category sources identify the feed by mCatagroytype instead of a user.
                    EventBus.getDefault().post(
                        FeedRequest(
                            mVideosSource,
                            mCatagroytype
                        )
                    )
                }
                else -> {
                    // Any other source sends the activity id and list type, which the tagged-reply
                    // check in onEventMainThread compares against.
                    EventBus.getDefault().post(
                        FeedRequest(
                            mVideosSource, mVideosUserId, mActivityId,
                            mListType
                        )
                    )
                }
            }
        }
    }

    /**
     * Replies are matched in order: a tagged reply must equal mActivityId and count mListType;
     * otherwise category, then user id, and if neither matches the reply is still accepted.
     */
    fun onEventMainThread(event: FeedRequest?) {
        if (event == null) return
        if (event.isTypeTwoFor(mVideosSource)) {
            if (!TextUtils.isEmpty(event.getTag())) {
                // String.equals with a null mActivityId is false, so tagged replies are ignored
                // when no activity id was given.
                if (event.getTag().equals(mActivityId) && event.getCount() == mListType) {
                    mMoreVideos = event.isRefreshing
                    val items = event.items
                    addVideos(items)
                }
            } else if (TextUtils.equals(mCatagroytype, event.extra)) {
                mMoreVideos = event.isRefreshing
                val items = event.items
                if (items != null && items.size > 0) {
                    addVideos(items)
                }
            } else if (TextUtils.equals(mVideosUserId, event.userId)) {
                mMoreVideos = event.isRefreshing
                val items = event.items
                if (items != null && items.size > 0) {
                    addVideos(items)
                }
            } else {
                mMoreVideos = event.isRefreshing
                val items = event.items
                // Unlike the category and user branches, empty or null items are passed on here,
                // which can complete the load with an empty list.
                addVideos(items)
            }
        }
        // Checked separately from the block above, so a reply can reach addVideos twice; the
        // isActive check stops the second one.
        if (mVideosSource.equals("catagroy_video_ad_doubule_ad_source")) {
            mMoreVideos = event.isRefreshing
            val items = event.items
            if (items != null && items.size > 0) {
                addVideos(items)
            }
        }
    }


}
