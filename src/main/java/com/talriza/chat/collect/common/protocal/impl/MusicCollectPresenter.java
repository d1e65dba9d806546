/*
 * Presenter that sends music collection requests to a MusicCollectPresenter2 and passes its
 * answers on to the attached MusicCollectDataListener. Requests are dropped when no view is
 * attached. Callbacks recheck attachment, since an answer can come back after the view has gone,
 * and then are dropped.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;

import app.feed2.MusicCollectDataListener;
import app.feed2.MusicCollectListener;
import app.presenter.MusicCollectPresenter2;

public class MusicCollectPresenter extends BasePresenter<MusicCollectDataListener> {

    /**
     * The anonymous view reaches this presenter's isViewAttached and getView. Results, messages,
     * the empty state, loading, title, counts and music info pass through without change.
     */
    private MusicCollectPresenter2 api = new MusicCollectPresenter2(new MusicCollectListener.MusicCollectView() {
        @Override
        public void onStatus(int resultType, String resultText, int count) {
            if (isViewAttached()) {
                getView().onResult(resultType, resultText, count);
            }
        }

        // As in InvestPresenter: an error reaches the view through onResult with the message in
        // the text position and -1 as the count.
        @Override
        public void onError(int code, String msg) {
            if (isViewAttached()) {
                getView().onResult(code, msg, -1);
            }
        }

        @Override
        public void showMessage(String msg) {
            if (isViewAttached()) {
                getView().showMessage(msg);
            }
        }

        @Override
        public void showEmpty() {
            if (isViewAttached()) {
                getView().showEmpty();
            }
        }

        @Override
        public void showLoading(boolean show) {
            if (isViewAttached()) {
                getView().showLoading(show);
            }
        }

        @Override
        public void showTitle(String title) {
            if (isViewAttached()) {
                getView().showTitle(title);
            }
        }

        @Override
        public void showCount(String videoId, int count) {
            if (isViewAttached()) {
                getView().showCount(videoId, count);
            }
        }

        @Override
        public void showMusicInfo(AfMusicColletInfo musicInfo) {
            if (isViewAttached()) {
                getView().showMusicInfo(musicInfo);
            }
        }
    });

    /**
     * Each request method forwards the music id to one api call: queryCollectStatus to follow,
     * loadCollectList to onMusicSelected, unCollect to checkFollow, loadMore to onMusicRemoved.
     * updateEditStatus also forwards the status, to getShareUrl.
     */
    public void queryCollectStatus(String musicId) {
        if (isViewAttached()) {
            this.api.follow(musicId);
        }
    }

    public void loadCollectList(String musicId) {
        if (isViewAttached()) {
            this.api.onMusicSelected(musicId);
        }
    }

    public void unCollect(String musicId) {
        if (isViewAttached()) {
            this.api.checkFollow(musicId);
        }
    }

    public void loadMore(String musicId) {
        if (isViewAttached()) {
            this.api.onMusicRemoved(musicId);
        }
    }

    public void updateEditStatus(String musicId, int status) {
        if (isViewAttached()) {
            this.api.getShareUrl(musicId, status);
        }
    }

}
