/*
 * Backs a view that lists the videos a person liked. loadLikes asks a UserListLoader for a page,
 * and the loader's callback passes only liked-video results and errors to the view, each time only
 * while isViewAttached() is true.
 */
package com.talriza.chat.presenter;

import android.support.v4.app.g;

import com.talriza.chat.model.UserListDataSource;
import com.talriza.chat.model.UserListLoader;
import com.talriza.chat.ui.view.PersonLikeView;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

public class PersonLikePresenter  extends BasePresenter<PersonLikeView> {

    private UserListLoader userLoader = new UserListLoader(new UserListDataSource.UserListCallback() {

        @Override
        public void onFollowingPageLoaded(List<AfUserInfo> userList) {

        }

        @Override
        public void onFollowingLoaded(List<AfUserInfo> userList) {

        }

        @Override
        public void onFollowersLoaded(List<AfUserInfo> userList) {

        }

        @Override
        public void onListNumLoaded(AfListNumInfo numInfo) {

        }

        @Override
        public void onVideosLoaded(List<AfVideoInfo> videoList, boolean refresh) {

        }

        // The refresh flag the loader reports is handed on unchanged with the list.
        @Override
        public void onLikedVideosLoaded(List<AfVideoInfo> videoList, boolean refresh) {
            if (isViewAttached()) {
                getView().onLikedVideosLoaded(videoList, refresh);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (isViewAttached()) {
                getView().onError(code, msg);
            }
        }
    });

    public PersonLikePresenter() {
    }

    public PersonLikePresenter(g fragment) {
        this();
    }

    /**
     * Passes uid, indexId and refresh straight to the loader without checking whether a view is
     * attached; results come back through the callback above, not as a return value.
     */
    public void loadLikes(long uid, String indexId, boolean refresh) {
        userLoader.loadLikedVideos(uid, indexId, refresh);
    }

}
