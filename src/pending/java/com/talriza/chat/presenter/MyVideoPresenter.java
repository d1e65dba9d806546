/*
 * Likes and unlikes videos through a UserListLoader and shows loaded videos and errors on a
 * MyVideoView. Of the loader's callbacks only onVideosLoaded and onError reach the view, each only
 * while one is attached.
 */
package com.talriza.chat.presenter;

import android.support.v4.app.g;

import com.talriza.chat.model.UserListDataSource;
import com.talriza.chat.model.UserListLoader;
import com.talriza.chat.ui.view.MyVideoView;
import com.talriza.chat.ui.activity.home.bean.AfListNumInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.List;

public class MyVideoPresenter extends BasePresenter<MyVideoView>{
    private g fragment;

    public MyVideoPresenter() {
    }

    public MyVideoPresenter(g fragment) {
        this();
        this.fragment = fragment;
    }

    /**
     * Built at construction with its callback, so the loader exists before attachView.
     */
    private UserListLoader dataSource=new UserListLoader(new UserListDataSource.UserListCallback() {
        @Override
        public void onVideosLoaded(List<AfVideoInfo> list, boolean hasMore) {
            if(isViewAttached()){
                getView().showVideos(list,hasMore);
            }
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

        @Override
        public void onFollowersLoaded(List<AfUserInfo> users) {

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
     * Unlike most presenters here, likeVideo and unlikeVideo call the loader without checking for
     * an attached view, so a request can start with none; its result is then dropped by the
     * callback checks.
     */
    public void likeVideo(long videoId, String pureId, boolean isLike){
        dataSource.likeVideo(videoId,pureId,isLike);
    }

    public void unlikeVideo(long videoId, String pureId, boolean isLike){
        dataSource.unlikeVideo(videoId,pureId,isLike);
    }





}
