/*
 * Passes follow actions and list loads from its view to a FollowRepository and relays the
 * repository's results back to a FollowView. Each method that calls the repository runs only while
 * a view is attached, and each callback forwards only then, so work neither starts nor reports for
 * a detached screen. onActivityResult hands activity results to the login client's callback
 * manager when a LoginManager and its client exist.
 */
package com.talriza.chat.presenter;

import android.content.Intent;
import android.support.v4.app.g;

import com.talriza.chat.model.FollowDataSource;
import com.talriza.chat.model.FollowRepository;
import com.talriza.chat.utils.LoginManager;
import com.talriza.chat.ui.view.FollowView;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class FollowPresenter extends BasePresenter<FollowView>{

    private g fragment;
    /**
     * Read only by onActivityResult, which does nothing while this is null.
     */
    private LoginManager loginManager;

    public FollowPresenter() {
    }

    public FollowPresenter(g fragment) {
        this();
        this.fragment = fragment;
    }

    /**
     * Created at construction with a callback that maps each repository event to one view method,
     * for example onFollowSuccess(userId) to showFollowSuccess(userId).
     */
    private FollowDataSource dataSource =new FollowRepository(new FollowDataSource.FollowCallback() {
        @Override
        public void onVideosLoaded(ArrayList<AfVideoInfo> list, boolean hasMore) {
            if(isViewAttached()){
                getView().showVideos(list,hasMore);
            }
        }

        @Override
        public void onUsersLoaded(List<AfUserInfo> list, boolean hasMore) {
            if(isViewAttached()){
                getView().showUsers(list,hasMore);
            }
        }

        @Override
        public void onFollowedIdsLoaded(List<String> followList) {
            if(isViewAttached()){
                getView().showFollowedIds(followList);
            }
        }

        @Override
        public void onFollowStatusLoaded(List<String> followList) {
            if(isViewAttached()){
                getView().showFollowStatus(followList);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }


        @Override
        public void onFollowSuccess(String userId) {
            if(isViewAttached()){
                getView().showFollowSuccess(userId);
            }
        }

        @Override
        public void onEvent(int eventId) {
            if(isViewAttached()){
                getView().handleEvent(eventId);
            }
        }
    });

    /**
     * Passes the numeric id and flag to the repository unchanged; followUser below sends a string
     * user id instead.
     */
    public void followById(long id, boolean isFollow){
        if(isViewAttached()){
            dataSource.followById(id,isFollow);
        }
    }

    public void refresh(){
        if(isViewAttached()){
            dataSource.refresh();
        }
    }

    public void followUser(String userId, boolean follow){
        if(isViewAttached()){
            dataSource.followUser(userId,follow);
        }
    }

    public void queryFollowStatus(List<String> userId){
        if(isViewAttached()){
            dataSource.queryFollowStatus(userId);
        }
    }

    public void loadFollowers(boolean loadMore){
        if(isViewAttached()){
            dataSource.loadFollowers(loadMore);
        }
    }

    /**
     * The null checks make this a no-op until a LoginManager with a login client is present.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginManager != null && loginManager.getLoginClient() != null) {
            loginManager.getLoginClient().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }


}
