/*
 * Presenter that sends feed requests to a FollowSharePresenter and passes its callbacks on to the
 * attached FeedDataListener. Each request method does nothing when no view is attached. Each
 * callback checks again, because an answer can arrive after the view has gone.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import app.feed2.FeedDataListener;
import app.feed2.FeedEvents;
import app.presenter.FollowSharePresenter;

import java.util.List;

public class InvestPresenter extends BasePresenter<FeedDataListener> {
    /**
     * The anonymous FeedView reaches this presenter's isViewAttached and getView, so every
     * callback sees the current attachment.
     */
    private FeedEvents api = new FollowSharePresenter(new FeedEvents.FeedView() {
        @Override
        public void showLoading(boolean show) {
            if (isViewAttached()) {
                getView().showLoading(show);
            }
        }

        @Override
        public void showGalas(GalasInfo galasInfo) {
            // The galas info is cached before the attachment check, so it is kept even when no
            // view receives it.
            CacheManager.getInstance().putGalas(galasInfo);
            if (isViewAttached()) {
                getView().showGalas(galasInfo);
            }
        }

        @Override
        public void onStatus(int type, String videoId, int op) {
            if (isViewAttached()) {
                getView().onResult(type, videoId, op);
            }
        }

        @Override
        public void showFollow(String videoId) {
            if (isViewAttached()) {
                getView().showFollow(videoId);
            }
        }

        @Override
        public void onError(int type, String info) {
            if (isViewAttached()) {
                getView().onResult(type, info, -1);
            }
        }

        @Override
        public void showCount(String videoId, int count) {
            if (isViewAttached()) {
                getView().showCount(videoId, count);
            }
        }

        @Override
        public void showVideos(List<AfVideoInfo> videoInfoList, boolean hasMore) {
            isViewAttached();
        }

        @Override
        public void showInvest(AfInvestInfo investInfo) {
            if (isViewAttached()) {
                getView().showInvest(investInfo);
            }
        }

        @Override
        public void showDuet(AfDuetInfo duetInfo) {
            if (isViewAttached()) {
                getView().showDuet(duetInfo);
            }
        }
    });

    /**
     * Each request method forwards its arguments to one api call, and is dropped with no callback
     * while detached: queryInvest to onUnfollow, queryDuet to onItemClick, queryInvestPage to
     * onProgress with page and size, cancelInvest to onShare, followInvest to onFollow.
     */
    public void queryInvest(String liveId) {
        if (isViewAttached()) {
            this.api.onUnfollow(liveId);
        }
    }

    public void queryDuet(String videoId) {
        if (isViewAttached()) {
            this.api.onItemClick(videoId);
        }
    }

    public void queryInvestPage(String liveId, int page, int size) {
        if (isViewAttached()) {
            this.api.onProgress(liveId, page, size);
        }
    }

    public void cancelInvest(String liveId) {
        if (isViewAttached()) {
            this.api.onShare(liveId);
        }
    }

    public void followInvest(String liveId) {
        if (isViewAttached()) {
            this.api.onFollow(liveId);
        }
    }
}
