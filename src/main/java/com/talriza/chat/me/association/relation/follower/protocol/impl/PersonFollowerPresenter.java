/*
 * PersonFollowerPresenter serves a follower list through two back ends: a VideoApiPresenter for
 * follow actions and a ProfileRepository for loading followers. Of the ContentActionListener
 * callbacks, only three are forwarded to the SearchCallback view, each only while a view is
 * attached; the rest are empty. loadFollowers parses the followers array from the response and
 * passes it to the view as AfUserInfo objects.
 */
package com.talriza.chat.me.association.relation.follower.protocol.impl;

import com.google.gson.JsonObject;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;

import app.callback.SearchCallback;
import app.profile.ProfileRepository;
import app.video.request.ContentActionListener;
import app.video.request.VideoApiPresenter;

import json.JsonUtils;
import networking.ResultListener;

import java.util.ArrayList;
import java.util.List;

import video.api.VideoDataApi;

public class PersonFollowerPresenter extends BasePresenter<SearchCallback> {

    /**
     * Built in the constructor with an anonymous listener that captures this presenter. Its
     * callbacks therefore reach whichever view is attached when they fire.
     */
    private VideoApiPresenter model;
    private VideoDataApi api;

    public PersonFollowerPresenter() {
        model = new VideoApiPresenter(new ContentActionListener() {
            @Override
            public void onVideoLoaded(AfVideoInfo entity) {

            }

            @Override
            public void onMvLoaded(MvDetailInfo detail) {

            }

            @Override
            public void onDuetLoaded(AfDuetInfo duet) {

            }

            @Override
            public void onUserClicked(String userId) {

            }

            @Override
            public void onFriendLoaded(ChatFriendsData callback) {

            }

            @Override
            public void onCommentsLoaded(List<AfCommentInfo> list) {

            }

            @Override
            public void onCommentLoaded(AfCommentInfo comment) {

            }

            @Override
            public void onStateChanged(boolean is, boolean refresh) {

            }

            @Override
            public void onLiked(String userId) {

            }

            @Override
            public void onShared(String id) {

            }

            @Override
            public void onDeleted(String postId) {

            }

            @Override
            public void onFollowed(String id) {

            }

            @Override
            public void onToggled(boolean currentState) {

            }

            @Override
            public void onTagged(String id) {

            }

            @Override
            public void onReported(String postId, String userId, String url, int types) {

            }

            @Override
            public void onEmpty() {

            }

            @Override
            public void onRefreshStarted() {

            }

            @Override
            public void onItemSelected(String position) {

            }

            @Override
            public void onFinishedLoading() {

            }

            // The copied string is passed to the view as a keyword change.
            @Override
            public void onCopied(String url) {
                if (isViewAttached()) {
                    getView().onKeywordChanged(url);
                }
            }

            // progress is ignored; errorCode and error are reported through onError.
            @Override
            public void onProgress(int errorCode, String error, int progress) {
                if (isViewAttached()) {
                    getView().onError(errorCode, error);
                }
            }

            // Both lists go to onSuggestions in the same order: followers first, then following.
            @Override
            public void onListsUpdated(ArrayList<String> followers, ArrayList<String> following) {
                if (isViewAttached()) {
                    getView().onSuggestions(followers, following);
                }
            }
        });
        api = new ProfileRepository();
    }

    /**
     * isFollowed is the current state, so true sends unfollow and false sends follow.
     */
    public void toggleFollow(String userId, boolean isFollowed) {
        if (isFollowed) {
            model.unfollow(userId);
        } else {
            model.follow(userId);
        }
    }

    public void loadFollowers(long postType, String userId) {
        api.requestVideoAction(postType, userId, new ResultListener() {
            @Override
            public void AfOnResult(int reqId, int status, String msg, Object tag, Object ext) {
                // Only request id 16 is handled. Results with any other reqId are dropped without
                // telling the view.
                if (reqId == 16) {
                    if (status == 0) {
                        try {
                            // Expects tag to be a JSON string shaped like
                            // {"data":{"followers":[...]}}. A missing key, a wrong type or a null
                            // parse throws; the exception is caught and printed, and the view
                            // hears nothing.
                            JsonObject json = JsonUtils.parseJsonObject((String) tag);
                            List<AfUserInfo> users = JsonUtils.parseList(json.getAsJsonObject("data")
                                            .getAsJsonArray("followers"), AfUserInfo.class);
                            if (isViewAttached()) {
                                getView().onUsers(users);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        if (isViewAttached()) {
                            getView().onError(status, msg);
                        }
                    }
                }
            }
        });
    }

    /**
     * Passes the ids to the model's checkFollowStatusList; nothing is removed in this class.
     */
    public void removeFollowers(ArrayList<String> ids) {
        model.checkFollowStatusList(ids);
    }
}
