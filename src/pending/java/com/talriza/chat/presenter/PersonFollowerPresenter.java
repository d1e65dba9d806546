/*
 * Handles a person's follower list through two sources: a PersonFollowerRepository for follow,
 * unfollow and status queries, and a UserListLoader for removing followers and delivering follower
 * lists. From the repository only onMessage, onError and onStatusQueried reach the view; from the
 * loader only onFollowersLoaded and onError. Each forwarding callback checks for an attached view,
 * but the public methods call their source without that check.
 */
package com.talriza.chat.presenter;

import android.support.v4.app.g;

import com.talriza.chat.model.PersonFollowerDataSource;
import com.talriza.chat.model.PersonFollowerRepository;
import com.talriza.chat.model.UserListDataSource;
import com.talriza.chat.model.UserListLoader;
import com.talriza.chat.ui.view.PersonFollowerView;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class PersonFollowerPresenter extends BasePresenter<PersonFollowerView>{
    private g fragment;

    public PersonFollowerPresenter() {
    }

    public PersonFollowerPresenter(g fragment) {
        this();
        this.fragment = fragment;
    }

    private PersonFollowerRepository dataSource=new PersonFollowerRepository(new PersonFollowerDataSource.PersonFollowerCallback() {
        @Override
        public void onFollowUserRemoved(String followUserId) {

        }

        @Override
        public void onUnfollowResult(String tabId) {

        }

        @Override
        public void onFollowResult(String tabId) {

        }

        @Override
        public void onFailure() {

        }

        @Override
        public void onFollowUserChanged(String followUserId) {

        }

        @Override
        public void onShareUrlLoaded(String shareUrl) {

        }

        @Override
        public void onPrivacyUpdated(boolean isPrivate) {

        }

        @Override
        public void onMessage(String msg) {
            if(isViewAttached()){
                getView().showMessage(msg);
            }
        }

        @Override
        public void onSuccess() {

        }

        // Errors from both sources end in the same showError call with code and msg, so the view
        // cannot tell which source failed.
        @Override
        public void onError(int code, String msg, int resId) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }

        @Override
        public void onCommentsLoaded(List<AfCommentInfo> list) {

        }

        @Override
        public void onVideoLoaded(AfVideoInfo afVideoInfo) {

        }

        @Override
        public void onPrivacyChanged(boolean isPrivate) {

        }

        @Override
        public void onStatusQueried(ArrayList<String> userIds) {
            if(isViewAttached()){
                getView().showStatus(userIds);
            }
        }
    });

    /**
     * A separate UserListLoader with its own callback; removeFollower goes through it while follow
     * and status calls go through dataSource.
     */
    private UserListLoader userListSource=new UserListLoader(new UserListDataSource.UserListCallback() {
        @Override
        public void onVideosLoaded(List<AfVideoInfo> list, boolean hasMore) {

        }

        @Override
        public void onMoreVideosLoaded(List<AfVideoInfo> list, boolean hasMore) {

        }

        @Override
        public void onUsersLoaded(List<AfUserInfo> list) {

        }

        @Override
        public void onListNumLoaded(AfListNumInfo info) {

        }

        // Follower lists arrive here from the loader, not from the repository.
        @Override
        public void onFollowersLoaded(List<AfUserInfo> users) {
            if(isViewAttached()){
                getView().showUsers(users);
            }
        }

        @Override
        public void onRawUsersLoaded(List<AfUserInfo> rawUsers) {

        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }
    });

    /**
     * Passes both the numeric follower id and the string id to the loader unchanged.
     */
    public void removeFollower(long followerId, String id){
        userListSource.removeFollower(followerId,id);
    }

    /**
     * No attach check, so the query runs even with no view; its result is then dropped in
     * onStatusQueried.
     */
    public void queryStatus(ArrayList<String> pureIdList){
        dataSource.queryStatus(pureIdList);
    }

    /**
     * The flag picks the repository method: true calls follow(pureId), false calls
     * unfollow(pureId).
     */
    public void followFollower(String pureId, boolean isFollow){
        if(isFollow){
            dataSource.follow(pureId);
        }else{
            dataSource.unfollow(pureId);
        }
    }

}
