/*
 * Adapts a fragment to VideoInfoProvider. Action callbacks go to a VideoActionViewModel, and the
 * state getters return LiveData from a PlayListViewModel, with both view models scoped to the
 * fragment. onShare records the index it was given. The observer registered in init compares each
 * incoming liveChatState event against that index before posting a retry through the action view
 * model.
 */
package com.talriza.chat.recommend.recomment

import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModelProvider
import com.talriza.chat.recommend.popular.helper.CommentDialogHelper
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo
import video.feed.VideoInfoProvider
import common.objectinfo.ObjectInfo
import app.video.detail.PlayListViewModel
import app.video.detail.VideoActionViewModel

class CommentImpl(private val fragment: Fragment) : VideoInfoProvider {
    /**
     * Both view models come from the fragment's own ViewModelStore, so other code using the same
     * fragment as owner shares these instances and their LiveData.
     */
    private val viewModel = ViewModelProvider(fragment).get(PlayListViewModel::class.java)
    private val actionViewModel = ViewModelProvider(fragment).get(VideoActionViewModel::class.java)
    private val dialogHelper = CommentDialogHelper(fragment, viewModel, actionViewModel)

    /**
     * Only onShare updates this. Until it is first called the value is 0, so events for index 0
     * already pass the filter in init.
     */
    private var position: Int = 0
    override fun onShare(videoInfo: AfVideoInfo?, index: Int, source: String, sessionId: String) {
        position = index
        actionViewModel?.postInputAction(videoInfo, index, source, sessionId)
    }

    override fun onDownload(videoInfo: AfVideoInfo?, index: Int, source: String) {
        actionViewModel?.postTextAction(videoInfo, index, source)
    }

    override fun onDelete(videoInfo: AfVideoInfo?, index: Int, source: String) {
        actionViewModel?.postDraftAction(videoInfo, index, source)
    }

    override fun getDownloadState(): LiveData<ObjectInfo> {
        return viewModel.liveDownloadState
    }

    override fun getLikeState(): LiveData<ObjectInfo> {
        return viewModel.liveLikeState
    }

    override fun getShareState(): LiveData<ObjectInfo> {
        return viewModel.liveShareState
    }

    override fun getFollowState(): LiveData<ObjectInfo> {
        return viewModel.liveFollowState
    }

    override fun getPlayState(): LiveData<ObjectInfo>? {
        return viewModel?.livePlayState
    }

    init {
        viewModel?.liveChatState?.observe(fragment) {
            // only events for the current position are forwarded; a count of 72 is ignored
            if (it != null && position == it.index) {
                if (72 == it.count) return@observe
                actionViewModel?.postLoopRetry(it.count, it.type, it.tag, position)
            }
        }
    }
}
