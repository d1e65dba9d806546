/*
 * Sends notice-list requests through one NoticeRepository and passes the results to the attached
 * NoticeCallback, dropping any that arrive after the view detaches. Follow results come back
 * through the callback given to the repository's constructor. List loads and status reports pass
 * their own callbacks on each call.
 */
package com.talriza.chat.ui.activity.notice.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.bean.NoticeInfo;

import app.video.request.NoticeRepository;

import networking.ResponseCallback;
import im.callback.ErrorCallback;

import java.util.List;

import app.message.callback.NoticeCallback;

public class NoticePresenter extends BasePresenter<NoticeCallback> {

    /**
     * This constructor callback serves follow(): onNoticeResult reaches the view as onFollowClick
     * with the same notice and position, and errors reach it as onError.
     */
    private NoticeRepository repository = new NoticeRepository(
            new NoticeRepository.NoticeCallback() {
                @Override
                public void onNoticeResult(NoticeInfo data, int position) {
                    if (isViewAttached()) {
                        getView().onFollowClick(data, position);
                    }
                }

                @Override
                public void onError(int code, String message) {
                    if (isViewAttached()) {
                        getView().onError(code, message);
                    }
                }
            }
    );


    public void loadNoticeDetail(NoticeInfo.NoticeType type, long postId) {
        // Only a result callback is passed here; the returned string goes to the view's
        // onClearAction.
        repository.reportStatus(type, postId, new ResponseCallback<String>() {
            @Override
            public void onResult(String data) {
                if (isViewAttached()) {
                    getView().onClearAction(data);
                }
            }
        });
    }


    /**
     * Nothing is returned here; the repository's constructor callback is the presenter's only
     * route for follow results.
     */
    public void onNoticeClicked(NoticeInfo info, int position) {
        repository.follow(info, position);
    }

    public void loadNotices(NoticeInfo.NoticeType type, int lastId, long lastTime) {
        repository.fetchNotices(type, lastId, lastTime,
                new ResponseCallback<List<NoticeInfo>>() {
                    @Override
                    public void onResult(List<NoticeInfo> data) {
                        if (isViewAttached()) {
                            // lastTime is captured from the call and handed back with the page, so
                            // the view receives the time its own request used.
                            getView().onLoadSuccess(lastTime, data);
                        }
                    }
                },
                new ErrorCallback() {
                    @Override
                    public void onError(int code, String message) {
                        if (isViewAttached()) {
                            getView().onError(code, message);
                        }
                    }
                });
    }


    /**
     * Returns repository.isBusy() unchanged.
     */
    public boolean hasMoreNotices() {
        return repository.isBusy();
    }
}
