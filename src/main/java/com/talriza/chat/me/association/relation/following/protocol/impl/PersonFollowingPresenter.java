/*
 * Loads one page of a user's followings and changes follow state, passing the results to an
 * attached UserListCallback view. A ProfileRepository serves page requests, and a
 * VideoApiPresenter with the listener below handles follow, unfollow and batch status checks. Both
 * report back asynchronously through callbacks. Each callback checks isViewAttached before
 * touching the view, so answers that arrive after the view is detached are dropped.
 */
package com.talriza.chat.me.association.relation.following.protocol.impl;

import androidx.fragment.app.Fragment;

import app.callback2.UserListCallback;
import app.profile.ProfileRepository;
import app.video.request.ContentActionListener;
import app.video.request.VideoApiPresenter;
import video.api.VideoDataApi;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;
import com.talriza.chat.utils.AppPreferences;

import networking.ResultListener;
import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class PersonFollowingPresenter extends BasePresenter<UserListCallback> {

    /**
     * Only message (like and follow answers), error and list-update events are passed to the view. Every other listener
     * event is ignored here.
     */
    private VideoApiPresenter followManager = new VideoApiPresenter(new ContentActionListener() {

        @Override
        public void onLiked(String message) {
            if (isViewAttached()) {
                getView().onMessage(message);
            }
        }

        // This is the error path. errorCode and errorMessage go to the view unchanged, and
        // requestType is dropped, so the view cannot tell which request failed.
        @Override
        public void onProgress(int errorCode, String errorMessage, int requestType) {
            if (isViewAttached()) {
                getView().onError(errorCode, errorMessage);
            }
        }

        @Override public void onEmpty() {}

        @Override public void onRefreshStarted() {}

        @Override public void onFinishedLoading() {}

        @Override
        public void onStateChanged(boolean isLoadingLastPage, boolean isAllLoaded) {

        }

        // Both lists are handed to the view as received, with no merging or filtering here.
        @Override
        public void onListsUpdated(ArrayList<String> errorList,
                ArrayList<String> loadedList) {
            if (isViewAttached()) {
                getView().onListsLoaded(errorList, loadedList);
            }
        }

        @Override public void onCommentLoaded(AfCommentInfo postBean) {}

        @Override public void onToggled(boolean f) {}

        @Override public void onDeleted(String postId) {}

        @Override
        public void onCopied(String url) {
            // The follow or unfollow body that was sent, as the follow answer hands it back.
            if (isViewAttached()) {
                getView().onMessage(url);
            }
        }

        @Override public void onTagged(String message) {}

        @Override public void onShared(String url) {}

        @Override public void onReported(String type, String btnTxt, String reportId, int contentType) {}

        @Override public void onItemSelected(String message) {}

        @Override public void onUserClicked(String userId) {}

        @Override public void onCommentsLoaded(List<AfCommentInfo> mItems) {}

        @Override public void onVideoLoaded(AfVideoInfo videoInfo) {}

        @Override public void onFollowed(String userId) {}

        @Override public void onMvLoaded(MvDetailInfo mvDetailInfo) {}

        @Override public void onDuetLoaded(AfDuetInfo duetInfo) {}

        @Override public void onFriendLoaded(ChatFriendsData data) {}
    });
    /**
     * Used only for page requests. Follow actions go through followManager.
     */
    private VideoDataApi followingRepo = new ProfileRepository();

    public PersonFollowingPresenter() {}

    public PersonFollowingPresenter(Fragment fragment) {
        this();
    }

    /**
     * status is the current state. true means the user is already followed, so the call unfollows.
     * For example, updateFollowState("42", true) sends unfollow("42"), and false sends
     * follow("42").
     */
    public void updateFollowState(String followPlayerUserId, boolean status) {
        if (status) {
            followManager.unfollow(followPlayerUserId);
        } else {
            followManager.follow(followPlayerUserId);
        }
    }

    /**
     * Results come back in the listener's AfOnResult. The listener reads the user id from extra
     * rather than from playerUserId.
     */
    public void loadFollowings(final long pageTime, final String playerUserId) {
        followingRepo.requestVideoActionPage(pageTime, playerUserId, new ResultListener() {
            @Override
            public void AfOnResult(int i, int err, String errMsg, Object resultObj, Object extra) {
                // Only results tagged 15 are handled, and any other tag is ignored. A nonzero err
                // is reported and returns before the body is parsed.
                if (i == 15) {
                    if (err != 0) {
                        if (isViewAttached()) {
                            getView().onError(err,errMsg);
                        }
                        return;
                    }

                    try {
                        // resultObj is cast to String and read as data.followings. A missing key
                        // or a non-string result throws, is caught below, and the view then
                        // receives nothing.
                        List<AfUserInfo> headers = JsonUtils.parseList(
                                JsonUtils.parseJson((String) resultObj).getAsJsonObject("data").getAsJsonArray("followings"),
                                AfUserInfo.class);

                        // the signed-in user's own following list is followed by definition
                        if (AppPreferences.getInstance().isLoggedIn()) {
                            String userId = AppPreferences.getInstance().getUserId();
                            // extra is an Object, so String.equals is true only when it is a
                            // String with the same text. For any other user's list, the follow
                            // flags stay as parsed.
                            if (userId.equals(extra)) {
                                for (AfUserInfo userInfo : headers) {
                                    userInfo.setFollowed();
                                }
                            }
                        }

                        if (isViewAttached()) {
                            getView().onUsersLoaded(headers);
                        }
                    } catch (Exception e) {
                        // a malformed response is ignored
                    }
                }
            }
        });
    }

    /**
     * The ids are handed to the follow manager as one list. Whatever it reports back arrives
     * through the listener above, not through a return value.
     */
    public void followUsers(ArrayList<String> usersToFollow) {
        followManager.checkFollowStatusList(usersToFollow);
    }
}
