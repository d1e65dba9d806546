/*
 * Sends a logout for a user id through a UserListLoader and shows list counts on a LogoutView. Of
 * the loader's callbacks only onListNumLoaded reaches the view, and only while one is attached.
 * onActivityResult forwards activity results to the login client's callback manager when a
 * LoginManager and its client are present.
 */
package com.talriza.chat.presenter;

import android.content.Intent;
import android.support.v4.app.g;

import com.talriza.chat.model.UserListDataSource;
import com.talriza.chat.model.UserListLoader;
import com.talriza.chat.utils.LoginManager;
import com.talriza.chat.ui.view.LogoutView;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

public class LogoutPresenter extends BasePresenter<LogoutView>{
    private g fragment;
    private LoginManager loginManager;

    public LogoutPresenter() {
    }

    public LogoutPresenter(g fragment) {
        this();
        this.fragment = fragment;
    }

    /**
     * Created at construction with this callback; the same loader type backs MyVideoPresenter and
     * PersonFollowerPresenter with different callbacks.
     */
    private UserListLoader dataSource=new UserListLoader(new UserListDataSource.UserListCallback() {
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
            if(isViewAttached()){
                getView().showListNum(info);
            }
        }

        @Override
        public void onFollowersLoaded(List<AfUserInfo> users) {

        }

        @Override
        public void onRawUsersLoaded(List<AfUserInfo> rawUsers) {

        }

        @Override
        public void onError(int code, String msg) {

        }
    });

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (loginManager != null && loginManager.getLoginClient() != null) {
            loginManager.getLoginClient().getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }
    }

    public void logout(String userId){
        // A null or empty id returns at once, before the attach check; for example logout("")
        // sends nothing.
        if(null==userId||userId.isEmpty()){
            return;
        }
        // A valid id is still dropped when no view is attached.
        if(isViewAttached()){
            dataSource.logout(userId);
        }
    }
}
