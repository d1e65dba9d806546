/*
 * Backs a person's profile screen. Profile, follower and following requests go to a
 * UserListLoader, while follow toggling and video loading go to a PersonFollowerRepository, and
 * both report back through anonymous callbacks in this class. Each callback checks
 * isViewAttached() before touching the view. Only onUserUpdated, onError and onDeleted from the
 * repository, and onFollowingLoaded and onListNumLoaded from the loader, are forwarded. The
 * request methods are gated differently: some test only the id, while others also need an attached
 * view.
 */
package com.talriza.chat.presenter;

import android.text.TextUtils;

import com.talriza.chat.model.PersonFollowerDataSource;
import com.talriza.chat.model.PersonFollowerRepository;
import com.talriza.chat.model.UserListDataSource;
import com.talriza.chat.model.UserListLoader;
import com.talriza.chat.ui.view.PersonView;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class PersonPresenter extends BasePresenter<PersonView> {
    private PersonFollowerRepository interactor = new PersonFollowerRepository(new PersonFollowerDataSource.PersonFollowerCallback() {
        @Override
        public void onUserUpdated(String userId) {
            if (isViewAttached()) {
                getView().onUserUpdated(userId);
            }
        }

        @Override
        public void onStarted() {

        }

        @Override
        public void onVideoUpdated(AfVideoInfo updated) {

        }

        @Override
        public void onFinished() {

        }

        @Override
        public void onCommentsLoaded(List<AfCommentInfo> commentInfoList) {

        }

        @Override
        public void onIdsLoaded(ArrayList<String> users) {

        }

        @Override
        public void onRequestResult(boolean success) {

        }

        // Unlike the other presenters here, this one passes pos on to the view's three-argument
        // onError.
        @Override
        public void onError(int code, String msg, int pos) {
            if (isViewAttached()) {
                getView().onError(code, msg, pos);
            }
        }

        @Override
        public void onVideoLiked(String videoId) {

        }

        @Override
        public void onUserFollowed(String userId) {

        }

        @Override
        public void onVideoDeleted(String videoId) {

        }

        @Override
        public void onUserUnfollowed(String userId) {

        }

        @Override
        public void onNotificationRead(String notificationId) {

        }

        @Override
        public void onDeleted(boolean deleted) {
            if (isViewAttached()) {
                getView().onDeleted(deleted);
            }
        }
    });

    /**
     * Loader errors land in an empty onError, so a failed profile or list request produces no view
     * callback from this presenter.
     */
    private UserListLoader userLoader = new UserListLoader(new UserListDataSource.UserListCallback() {

        @Override
        public void onFollowingPageLoaded(List<AfUserInfo> userList) {

        }

        @Override
        public void onFollowingLoaded(List<AfUserInfo> userList) {
            if (isViewAttached()) {
                getView().onUserListLoaded(userList);
            }
        }

        @Override
        public void onFollowersLoaded(List<AfUserInfo> userList) {

        }

        @Override
        public void onError(int code, String msg) {

        }

        @Override
        public void onListNumLoaded(AfListNumInfo numInfo) {
            if (isViewAttached()) {
                getView().onListNumLoaded(numInfo);
            }
        }

        @Override
        public void onVideosLoaded(List<AfVideoInfo> videoList, boolean refresh) {

        }

        @Override
        public void onLikedVideosLoaded(List<AfVideoInfo> videoList, boolean refresh) {

        }
    });

    /**
     * Only a null or empty uid is filtered, since TextUtils.isEmpty covers both cases. The request
     * is sent even when no view is attached, and any reply is then dropped by the callback gates.
     */
    public void loadUserProfile(String uid) {
        if (!TextUtils.isEmpty(uid)) {
            userLoader.loadUserProfile(uid);
        }
    }

    /**
     * This is the same null-or-empty test as TextUtils.isEmpty, written out, plus an attached-view
     * check; for example, loadFollowers("") and a call after detach both do nothing.
     */
    public void loadFollowers(String uid) {
        if (uid != null && !uid.isEmpty() && isViewAttached()) {
            userLoader.loadFollowers(uid);
        }
    }

    public void loadFollowing(String uid) {
        if (uid != null && !uid.isEmpty() && isViewAttached()) {
            userLoader.loadFollowing(uid);
        }
    }

    /**
     * There is no id or view check here, so a null userId goes straight to the repository.
     */
    public void setFollowed(String userId, boolean followed) {
        if (followed) {
            interactor.follow(userId);
        } else {
            interactor.unfollow(userId);
        }
    }

    /**
     * The two guards run in order: an empty id returns at once, and after that the repository is
     * asked only while a view is attached.
     */
    public void loadVideos(String userId) {
        if (TextUtils.isEmpty(userId)) {
            return;
        }
        if (isViewAttached()) {
            interactor.loadVideos(userId);
        }
    }
}
