/*
 * Drives a profile page. Follow and unfollow actions go through a VideoApiPresenter, and count,
 * thumbnail and friend-list queries go through a ProfileRepository, with results forwarded to the
 * attached ProfileCallback view. Of the listener's callbacks, only progress, copied text and
 * follow-state changes reach the view; the rest do nothing. Repository requests reply through
 * ApiCallback, and each reply checks isViewAttached again because the view can detach while a
 * request is in flight. Errors go to onResult with flag 0, or 12 for loadImInfo, except in
 * loadTotalLikes, which uses onFailure.
 */
package com.talriza.chat.me.person.protocol.impl;

import android.text.TextUtils;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.net.response.PhotoThumbnaiResponse;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;

import app.video.request.ContentActionListener;
import app.video.request.VideoApiPresenter;

import callback3.ProfileCallback;

import callback.ApiCallback;

import video.api.VideoDataApi;

import app.profile.ProfileRepository;

import java.util.ArrayList;
import java.util.List;

public class PersonPresenter extends BasePresenter<ProfileCallback> {

    /**
     * Only onProgress, onCopied and onStateChanged forward to the view; the other overrides ignore
     * their events.
     */
    private VideoApiPresenter friendModel = new VideoApiPresenter(new ContentActionListener() {


        @Override
        public void onTagged(String s) {

        }

        @Override
        public void onProgress(int state, String hint, int flag) {
            if (isViewAttached()) {
                // The state, hint and flag are passed to the view unchanged.
                getView().onResult(state, hint, flag);
            }
        }

        @Override
        public void onRefreshStarted() {

        }

        @Override
        public void onEmpty() {

        }

        @Override
        public void onFinishedLoading() {

        }

        @Override
        public void onCopied(String s) {
            if (isViewAttached()) {
                getView().onMessage(s);
            }
        }

        @Override
        public void onReported(String s, String s1, String s2, int i) {

        }

        @Override
        public void onLiked(String s) {

        }

        @Override
        public void onShared(String s) {

        }

        @Override
        public void onUserClicked(String s) {

        }

        @Override
        public void onDeleted(String s) {

        }

        @Override
        public void onItemSelected(String s) {

        }

        @Override
        public void onFollowed(String s) {

        }

        @Override
        public void onFriendLoaded(ChatFriendsData chatFriendsData) {

        }

        @Override
        public void onToggled(boolean isOf) {

        }

        @Override
        public void onVideoLoaded(AfVideoInfo videoInfo) {

        }

        @Override
        public void onCommentLoaded(AfCommentInfo commentInfo) {

        }

        @Override
        public void onStateChanged(boolean state, boolean warning) {
            if (isViewAttached()) {
                // The new follow state and the warning flag are passed to the view unchanged.
                getView().onFollowStateChanged(state, warning);
            }
        }

        @Override
        public void onMvLoaded(MvDetailInfo mvClipInfo) {

        }

        @Override
        public void onDuetLoaded(AfDuetInfo duetInfo) {

        }

        @Override
        public void onListsUpdated(ArrayList<String> strings, ArrayList<String> strings1) {

        }

        @Override
        public void onCommentsLoaded(List<AfCommentInfo> list) {

        }
    });

    private VideoDataApi userModel = new ProfileRepository();

    public void removeFriend(String s) {
        if (TextUtils.isEmpty(s)) return;

        // The check is made only while a view is attached, and its outcome comes back through the
        // listener above.
        if (isViewAttached()) friendModel.checkFollowStatus(s);
    }

    public void setFollowState(AfUserInfo info, boolean mask) {
        String userId = info.userid;
        // When mask is true the user is unfollowed, otherwise followed. info must be non-null,
        // because userid is read without a check.
        if (mask) {
            friendModel.unfollow(userId);
        } else {
            friendModel.follow(userId);
        }

    }

    public void loadUserStats(String uid) {
        // A null or empty uid returns without a request, and no request is made while the view is
        // detached.
        if (null == uid || uid.isEmpty()) return;

        if (isViewAttached()) {
            userModel.getListNum(uid, new ApiCallback<AfListNumInfo>() {
                @Override
                public void onSuccess(AfListNumInfo listNumInfo) {
                    if (isViewAttached()) {
                        getView().onListNumLoaded(listNumInfo);
                    }
                }

                @Override
                public void onError(int code, String error) {
                    super.onError(code, error);
                    if (isViewAttached()) {
                        // Flag 0 here. loadImInfo reports the same kind of error with flag 12.
                        getView().onResult(code, error, 0);
                    }
                }
            });
        }
    }

    public void loadImInfo(String uid) {
        if (null == uid || uid.isEmpty()) return;

        if (isViewAttached()) {
            // Calls getListCount rather than getListNum, but the view receives the result through
            // the same onListNumLoaded.
            userModel.getListCount(uid, new ApiCallback<AfListNumInfo>() {
                @Override
                public void onSuccess(AfListNumInfo listNumInfo) {
                    if (isViewAttached()) {
                        getView().onListNumLoaded(listNumInfo);
                    }
                    TextUtils.isEmpty(listNumInfo.getImId());
                }

                @Override
                public void onError(int code, String error) {
                    super.onError(code, error);
                    if (isViewAttached()) {
                        getView().onResult(code, error, 12);
                    }
                }
            });
        }
    }

    public void loadPhotoThumbnails(String uid) {
        if (null == uid || uid.isEmpty()) return;

        if (isViewAttached()) {
            // Requests thumbnails for uid with a fixed argument of 5.
            userModel.getPhotoThumbnails(uid, 5, new ApiCallback<PhotoThumbnaiResponse>() {
                @Override
                public void onSuccess(PhotoThumbnaiResponse data) {
                    if (isViewAttached()) {
                        getView().onThumbnailLoaded(data);
                    }
                }

                @Override
                public void onError(int code, String error) {
                    super.onError(code, error);
                    if (isViewAttached()) {
                        getView().onResult(code, error, 0);
                    }
                }
            });
        }
    }

    public void loadTotalLikes(String uid) {
        if (TextUtils.isEmpty(uid)) return;

        // Unlike loadUserStats, this sends the request even while no view is attached, and errors
        // go to onFailure instead of onResult.
        userModel.getUserCount(uid, new ApiCallback<Long>() {
            @Override
            public void onSuccess(Long total) {
                if (isViewAttached()) {
                    getView().onCountLoaded(total);
                }
            }

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                if (isViewAttached()) {
                    getView().onFailure(code, error);
                }
            }
        });
    }

    /**
     * The same request as loadTotalLikes(uid), answered to the caller's own callback (the
     * received-likes dialog of the profile page).
     */
    public void loadTotalLikes(String uid, ApiCallback<Long> callback) {
        if (TextUtils.isEmpty(uid)) return;

        // The callback is used directly, so its calls are not gated by isViewAttached, and an
        // empty uid leaves it never called.
        userModel.getUserCount(uid, callback);
    }

    public void loadFriendList(String uid) {
        if (TextUtils.isEmpty(uid)) return;

        // The request is sent whether or not a view is attached. The returned AfUserInfo list goes
        // to onUserListLoaded, and errors go to onResult with flag 0.
        userModel.getUserList(uid, new ApiCallback<List<AfUserInfo>>() {
            @Override
            public void onSuccess(List<AfUserInfo> data) {
                if (isViewAttached()) {
                    getView().onUserListLoaded(data);
                }
            }

            @Override
            public void onError(int code, String error) {
                super.onError(code, error);
                if (isViewAttached()) {
                    getView().onResult(code, error, 0);
                }
            }
        });
    }
}
