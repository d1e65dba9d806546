package com.talriza.chat.discover.common.protocal.impl;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.collect.common.bean.AfMusicColletInfo;
import com.talriza.chat.collect.fragment.info.AggBean;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

import app.callback5.UserListCallback;
import app.callback5.UserListReceiver;
import presenter.list.SearchPresenter2;

/**
 * Search results for the search tabs (general, users, hashtags, sounds, duets): runs the search
 * through SearchPresenter2 and hands its typed lists, or its error, to the attached view. Results
 * are dropped while no view is attached.
 */
public class SearchResultPresenter extends BasePresenter<UserListReceiver> {
    private final SearchPresenter2 searcher = new SearchPresenter2(new UserListCallback() {
        @Override
        public void onUserFeedLoaded(List<AfUserInfo> dataList, List<AfInvestInfo> investInfoList,
                                     List<AfMusicColletInfo> musicColletInfoList, List<AfDuetInfo> afDuetInfos,
                                     List<AggBean> aggBeanList, List<AggBean> newUserBeanList,
                                     List<AggBean> recommendBeanList, Object bean) {
            if (isViewAttached()) {
                getView().onUserFeedLoaded(dataList, investInfoList, musicColletInfoList, afDuetInfos,
                        aggBeanList, newUserBeanList, recommendBeanList, bean);
            }
        }

        @Override
        public void onUserFeedError(int type, int errorCode, String message, Object bean) {
            // SearchPresenter2 passes the request type first and the error code second, the order
            // UserListReceiver takes them in.
            if (isViewAttached()) {
                getView().onUserFeedError(type, errorCode, message, bean);
            }
        }
    });

    /**
     * type: 1 general, 2 users, 3 hashtags, 4 sounds, 5 duets; page is the page number.
     */
    public void search(String keyword, int type, int size, long page) {
        searcher.search(keyword, type, size, page);
    }
}
