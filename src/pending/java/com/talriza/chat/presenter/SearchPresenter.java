/*
 * Backs a search screen. loadHotSearch, search and loadPage each send one request to a
 * SearchDataSource, but only while a view is attached. Its listener forwards users, banners,
 * collections, a keyword and errors to the view methods with matching names, again under
 * isViewAttached(), so replies that arrive after detach are dropped.
 */
package com.talriza.chat.presenter;

import com.talriza.chat.model.SearchDataSource;
import com.talriza.chat.model.SearchRepository;
import com.talriza.chat.ui.view.SearchView;
import com.talriza.chat.ui.activity.explore.bean.AfCollectInfo;
import com.talriza.chat.ui.activity.home.bean.AfBannerInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

public class SearchPresenter extends BasePresenter<SearchView> {

    private SearchDataSource searchHelper = new SearchDataSource(new SearchRepository.SearchListener() {
        @Override
        public void onUsersLoaded(List<AfUserInfo> userList) {
            if (isViewAttached()) {
                getView().onUsersLoaded(userList);
            }
        }

        @Override
        public void onBannersLoaded(List<AfBannerInfo> bannerList) {
            if (isViewAttached()) {
                getView().onBannersLoaded(bannerList);
            }
        }

        @Override
        public void onCollectionsLoaded(List<AfCollectInfo> dataList) {
            if (isViewAttached()) {
                getView().onCollectionsLoaded(dataList);
            }
        }

        @Override
        public void onKeywordLoaded(String keyword) {
            if (isViewAttached()) {
                getView().onKeywordLoaded(keyword);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (isViewAttached()) {
                getView().onError(code, msg);
            }
        }
    });

    public void loadHotSearch() {
        if (isViewAttached()) {
            searchHelper.loadHotSearch();
        }
    }

    /**
     * keyword is not checked here, so a null or empty value goes to the data source as given.
     */
    public void search(String keyword, boolean refresh) {
        if (isViewAttached()) {
            searchHelper.search(keyword, refresh);
        }
    }

    /**
     * indexId is passed unchecked; the reply arrives through the listener, not as a return value.
     */
    public void loadPage(int indexId) {
        if (isViewAttached()) {
            searchHelper.loadPage(indexId);
        }
    }
}
