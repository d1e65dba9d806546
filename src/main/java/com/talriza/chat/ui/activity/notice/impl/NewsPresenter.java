/*
 * Each load passes its argument straight to the shared NoticeRepository along with success and
 * error callbacks. Results are forwarded only while a view is attached and are dropped otherwise.
 * News pages and tutorial pages reach the view through the same onDataLoaded and onError methods.
 */
package com.talriza.chat.ui.activity.notice.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.bean.NewsInfo;
import com.talriza.chat.data.bean.TutorialInfo;

import app.video.request.NoticeRepository;

import callback.ApiCallback;
import im.callback.ErrorCallback;

import java.util.Collection;

import app.message.callback.NewsCallback;

/**
 * Fetches official news and tutorials through NoticeRepository and hands results to the attached
 * NewsCallback.
 */
public class NewsPresenter extends BasePresenter<NewsCallback> {

    /**
     * One repository, created along with the presenter, serves both news and tutorial requests.
     */
    private NoticeRepository repository = new NoticeRepository();


    /**
     * newsInfo goes to fetchOfficialNews unchanged; the presenter keeps no paging state of its
     * own.
     */
    public void loadNews(NewsInfo newsInfo) {
        repository.fetchOfficialNews(newsInfo,
                new ApiCallback<Collection<NewsInfo>>() {
                    @Override
                    public void onSuccess(Collection<NewsInfo> data) {
                        if (isViewAttached()) {
                            getView().onDataLoaded(data);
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
                }
        );
    }

    public void loadTutorials(TutorialInfo lastTutorial) {
        // Follows the same flow as loadNews, except that the tutorial collection is copied into a
        // new ArrayList typed as NewsInfo before it is delivered.
        repository.fetchTutorial(lastTutorial,
                new ApiCallback<Collection<TutorialInfo>>() {
                    @Override
                    public void onSuccess(Collection<TutorialInfo> data) {
                        if (isViewAttached()) {
                            // Tutorials reach the view through the same onDataLoaded callback as
                            // news (TutorialInfo is a NewsInfo).
                            getView().onDataLoaded(new java.util.ArrayList<NewsInfo>(data));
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
                }
        );
    }


    /**
     * Returns the repository's isBusy() value unchanged.
     */
    public boolean hasMoreNews() {
        return repository.isBusy();
    }
}
