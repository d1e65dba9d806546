/*
 * Backs a view that shows a person's following list. loadFollowing asks a UserListLoader for a
 * page, and setFollowed asks a PersonFollowerRepository to follow or unfollow a user. Each of the
 * two takes an anonymous callback built inside this presenter, and those callbacks pass results to
 * the view only while isViewAttached() is true, so replies that arrive after detach are dropped.
 * From the repository only onUserUpdated, onIdsLoaded and onError reach the view; from the loader
 * only onFollowingPageLoaded and onError do.
 */
package com.talriza.chat.presenter;

import android.support.v4.app.g;

import com.talriza.chat.model.PersonFollowerDataSource;
import com.talriza.chat.model.PersonFollowerRepository;
import com.talriza.chat.model.UserListDataSource;
import com.talriza.chat.model.UserListLoader;
import com.talriza.chat.ui.view.PersonFollowingView;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class PersonFollowingPresenter extends BasePresenter<PersonFollowingView> {

    /**
     * Created along with the presenter, so its callback lives as long as this instance; each empty
     * override below discards that event for this screen.
     */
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
            if (isViewAttached()) {
                getView().onIdsLoaded(users);
            }
        }

        @Override
        public void onRequestResult(boolean success) {
        }

        // The view's onError takes no position, so pos is discarded here.
        @Override
        public void onError(int code, String msg, int pos) {
            if (isViewAttached()) {
                getView().onError(code, msg);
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

        }

    });

    /**
     * Errors from the loader and from the repository reach the same view onError(code, msg), so
     * the view gets no sign of which source failed.
     */
    private UserListLoader userLoader = new UserListLoader(new UserListDataSource.UserListCallback() {

        // Only this paged callback feeds the view's user list; onFollowingLoaded and
        // onFollowersLoaded below are ignored.
        @Override
        public void onFollowingPageLoaded(List<AfUserInfo> userList) {
            if (isViewAttached()) {
                getView().onUserListLoaded(userList);
            }
        }

        @Override
        public void onFollowingLoaded(List<AfUserInfo> userList) {

        }

        @Override
        public void onFollowersLoaded(List<AfUserInfo> userList) {

        }

        @Override
        public void onError(int code, String msg) {
            if (isViewAttached()) {
                getView().onError(code, msg);
            }
        }

        @Override
        public void onListNumLoaded(AfListNumInfo numInfo) {

        }

        @Override
        public void onVideosLoaded(List<AfVideoInfo> videoList, boolean refresh) {

        }

        @Override
        public void onLikedVideosLoaded(List<AfVideoInfo> videoList, boolean refresh) {

        }
    });

    public PersonFollowingPresenter() {
    }

    public PersonFollowingPresenter(g fragment) {
        this();
    }

    /**
     * uid and videoId go to the loader as given, with no check and no isViewAttached gate, unlike
     * the callbacks.
     */
    public void loadFollowing(long uid, String videoId) {
        userLoader.loadFollowingPage(uid, videoId);
    }

    /**
     * true calls follow and false calls unfollow; for example, setFollowed(id, false) runs
     * interactor.unfollow(id). The request is sent whether or not a view is attached.
     */
    public void setFollowed(String userId, boolean followed) {
        if (followed) {
            interactor.follow(userId);
        } else {
            interactor.unfollow(userId);
        }
    }

}
