/*
 * Fetches a user's liked videos through ProfileRepository and hands the list to the attached
 * VideoListCallback view, recording paging state on the caller's ToggleState. loadLikedVideos
 * stores one callback in likeCallback and skips a new request while RequestCallback reports that
 * stored callback as active for the same session id. Results reaching a detached view are dropped.
 */
package com.talriza.chat.me.person.like.protocol.impl;

import androidx.fragment.app.Fragment;

import app.profile.ProfileRepository;
import app.state2.ToggleState;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.me.person.RequestCallback;
import com.talriza.chat.net.response.VideosResponse;
import video.VideoListCallback;
import video.api.VideoDataApi;

public class PersonLikePresenter extends BasePresenter<VideoListCallback> {
    private RequestCallback<VideosResponse> likeCallback;
    private VideoDataApi likeModel;

    public PersonLikePresenter() {
        likeModel = new ProfileRepository();
    }

    public void loadLikedVideos(final long sessionId, String userId, final ToggleState toggleState) {
        if (RequestCallback.isActiveRequest(sessionId, likeCallback)) {
            return;
        }
        // The new callback replaces the stored one before the fetch starts, so a later call with
        // this session id sees it as the active request.
        likeCallback = new RequestCallback<VideosResponse>(sessionId) {
            @Override
            public void handleError(int requestId, String msg, int errorCode) {
                if (isViewAttached()) {
                    getView().onVideoStatus(requestId, msg, errorCode);
                }
            }

            @Override
            public void handleSuccess(VideosResponse response) {
                if (isViewAttached()) {
                    if (null != toggleState) {
                        if (response==null) {
                            // A null response sets index to -1. Otherwise index becomes 1 when the
                            // response reports another page and 2 when it does not; for example,
                            // isHasNext() true gives 1.
                            toggleState.index = -1;
                        } else {
                            toggleState.index = response.isHasNext() ? 1 : 2;
                        }
                    }
                    getView().onVideosLoaded(response != null ? response.getData() : null, toggleState);
                }
            }
        };
        likeModel.fetchVideoList(sessionId, userId, toggleState, likeCallback);
    }

    /**
     * The fragment argument is ignored; this only delegates to the no-argument constructor so the
     * same repository is created.
     */
    public PersonLikePresenter(Fragment fragment) {
        this();
    }
}
