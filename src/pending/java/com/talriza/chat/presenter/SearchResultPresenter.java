/*
 * Backs a search results view. searchResults sends keyword, indexId, size and startTime to a
 * SearchResultDataSource while a view is attached. The listener hands the user, AfInvestInfo and
 * music lists back to the view together in one call, or reports an error, under the same
 * attachment check.
 */
package com.talriza.chat.presenter;

import com.talriza.chat.model.SearchResultDataSource;
import com.talriza.chat.model.SearchResultRepository;
import com.talriza.chat.ui.view.SearchResultView;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfMusicColletInfo;
import com.talriza.chat.ui.activity.home.bean.AfUserInfo;

import java.util.List;

public class SearchResultPresenter extends BasePresenter<SearchResultView> {

    private SearchResultDataSource resultHelper = new SearchResultDataSource(new SearchResultRepository.SearchResultListener() {
        // The three lists are forwarded in one call, in the same order they were received.
        @Override
        public void onResultsLoaded(List<AfUserInfo> userList, List<AfInvestInfo> videoList, List<AfMusicColletInfo> musicList) {
            if (isViewAttached()) {
                getView().onResultsLoaded(userList, videoList, musicList);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (isViewAttached()) {
                getView().onError(code, msg);
            }
        }
    });

    public void searchResults(String keyword, int indexId, int size, long startTime) {
        if (isViewAttached()) {
            resultHelper.search(keyword, indexId, size, startTime);
        }
    }
}
