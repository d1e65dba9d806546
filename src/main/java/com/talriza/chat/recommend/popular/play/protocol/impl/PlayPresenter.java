/*
 * Bridges a VideoApiPresenter to a VideoDetailView. The presenter creates the request object with
 * an anonymous ContentActionListener. Each handled callback is forwarded to the matching view
 * method only while a view is attached, so results that arrive after detaching are dropped. Duet
 * data, list updates, item selection, friend data, the empty signal and refresh start are accepted
 * and ignored. onDestroyed cancels the requests held by the VideoApiPresenter.
 */
package com.talriza.chat.recommend.popular.play.protocol.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfCommentInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.ChatFriendsData;

import app.video.request.ContentActionListener;
import app.video.request.VideoApiPresenter;

import ui.videodetail.VideoDetailView;

import java.util.ArrayList;
import java.util.List;

public class PlayPresenter extends BasePresenter<VideoDetailView> {

    /**
     * Created along with the presenter; the anonymous listener captures this presenter, which is
     * how it reaches isViewAttached and getView.
     */
    private VideoApiPresenter playManager = new VideoApiPresenter(new ContentActionListener() {
        @Override
        public void onVideoLoaded(AfVideoInfo pageInfo) {
            if (isViewAttached()) {
                getView().onVideoLoaded(pageInfo);
            }
        }

        @Override
        public void onProgress(int code, String msg, int type) {
            if (isViewAttached()) {
                // errors of type 21 are not shown
                if (type == 21) {
                    return;
                }
                getView().onError(code, msg);
            }
        }

        @Override
        public void onCopied(String link) {
            if (isViewAttached()) {
                getView().onCopied(link);
            }
        }

        @Override
        public void onShared(String link) {
            if (isViewAttached()) {
                // The share result reaches the view as onShareDone with the same link.
                getView().onShareDone(link);
            }
        }


        @Override
        public void onReported(String link, String vid, String eventName, int status) {
            if (isViewAttached()) {
                getView().onReportDone(link, vid, eventName, status);
            }
        }

        @Override
        public void onLiked(String message) {
            if (isViewAttached()) {
                getView().onLiked(message);
            }
        }

        @Override
        public void onCommentsLoaded(List<AfCommentInfo> comments) {
            if (isViewAttached()) {
                // A loaded comment list goes to onCommentList, while a single comment below goes
                // to onCommentAdded.
                getView().onCommentList(comments);
            }
        }

        @Override
        public void onCommentLoaded(AfCommentInfo comment) {
            if (isViewAttached()) {
                getView().onCommentAdded(comment);
            }
        }

        @Override
        public void onUserClicked(String user) {
            if (isViewAttached()) {
                // The clicked user string is handed to onUserLoaded as if loaded.
                getView().onUserLoaded(user);
            }
        }

        @Override
        public void onToggled(boolean liked) {
            if (isViewAttached()) {
                // The new like state is forwarded as onLikeChanged.
                getView().onLikeChanged(liked);
            }
        }

        @Override
        public void onDuetLoaded(AfDuetInfo duetInfo) {
        }

        @Override
        public void onTagged(String tag) {
            if (isViewAttached()) {
                getView().onTagLoaded(tag);
            }
        }

        @Override
        public void onListsUpdated(ArrayList<String> allIds, ArrayList<String> updates) {

        }

        @Override
        public void onItemSelected(String videoId) {

        }

        @Override
        public void onFriendLoaded(ChatFriendsData friendsData) {

        }

        @Override
        public void onMvLoaded(MvDetailInfo mvDetailInfo) {
            if (isViewAttached()) {
                getView().onMvLoaded(mvDetailInfo);
            }
        }

        @Override
        public void onEmpty() {

        }


        @Override
        public void onDeleted(String message) {
            if (isViewAttached()) {
                getView().onDeleted(message);
            }
        }

        @Override
        public void onRefreshStarted() {

        }

        @Override
        public void onFollowed(String url) {
            if (isViewAttached()) {
                // A follow result reaches the view as onFollowChanged carrying the url.
                getView().onFollowChanged(url);
            }
        }


        @Override
        public void onStateChanged(boolean showPic, boolean isLite) {
            if (isViewAttached()) {
                getView().onStateChanged(showPic,isLite);
            }
        }


        @Override
        public void onFinishedLoading() {
            if (isViewAttached()) {
                getView().onFinishedLoading();
            }
        }
    });

    @Override
    public void onDestroyed() {
        // Stops the requests owned by playManager when the presenter is destroyed.
        playManager.cancelRequests();
    }
}
