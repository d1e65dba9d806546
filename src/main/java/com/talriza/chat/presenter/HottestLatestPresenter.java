/*
 * Passes feed requests to a VideoListPresenter and a ProfileRepository and relays their results to
 * the attached VideoListCallback view. Every result is dropped if no view is attached when it
 * arrives, so detaching before a response silences it. loadLatestVideos and loadHottestVideos do
 * nothing without a view; loadVideosPage always sends its request.
 */
package com.talriza.chat.presenter;

import video.api.VideoDataApi;
import callback.ApiCallback;
import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.net.response.VideosResponse;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import app.video.callback.VideoListCallback;
import presenter.list.VideoListPresenter;
import app.profile.ProfileRepository;
import app.state2.ToggleState;

import java.util.List;

public class HottestLatestPresenter extends BasePresenter<VideoListCallback> {

    /**
     * Serves the paged per-user list; used only by loadVideosPage.
     */
    private VideoDataApi videoRepository = new ProfileRepository();

    /**
     * Maps the loader's onVideosLoaded to the view's onVideosRefreshed and passes status and
     * appended pages through unchanged.
     */
    private VideoListPresenter feedLoader = new VideoListPresenter(new app.callback5.VideoListCallback() {
        @Override
        public void onStatus(int status, String retMsg, int errorCode) {
            if (isViewAttached()) {
                getView().onVideoAction(status, retMsg, errorCode);
            }
        }

        @Override
        public void onVideosLoaded(List<AfVideoInfo> afVideoInfos, boolean isFirstPage) {
            if (isViewAttached()) {
                getView().onVideosRefreshed(afVideoInfos, isFirstPage);
            }
        }

        @Override
        public void onVideosAppended(List<AfVideoInfo> afVideoInfos, boolean isFirstPage) {
            if (isViewAttached()) {
                getView().onVideosAppended(afVideoInfos, isFirstPage);
            }
        }
    });

    public void loadLatestVideos(String url, String eInfo, int olderThan, int minRecommendsCount, boolean loadMore) {
        if (isViewAttached()) {
            feedLoader.loadVideoList(url, eInfo, olderThan, minRecommendsCount, loadMore);
        }
    }

    /**
     * Same arguments as loadLatestVideos, but goes through loadMoreVideoList instead of
     * loadVideoList.
     */
    public void loadHottestVideos(String url, String eInfo, int olderThan, int minRecommendsCount, boolean loadMore) {
        if (isViewAttached()) {
            feedLoader.loadMoreVideoList(url, eInfo, olderThan, minRecommendsCount, loadMore);
        }
    }

    public void loadVideosPage(long uid, String minCursor, final ToggleState state) {
        videoRepository.fetchVideoListPage(uid, minCursor, state, new ApiCallback<VideosResponse>() {
            @Override
            public void onStatus(int status, String retMsg, int error) {
                // Base status handling runs before the status is forwarded to the view.
                super.onStatus(status, retMsg, error);
                if (isViewAttached()) {
                    getView().onVideoAction(status, retMsg, error);
                }
            }

            @Override
            public void onSuccess(VideosResponse data) {
                if (isViewAttached()) {
                    // A null response reaches the view as a null list; the caller's state object
                    // is handed back with it.
                    getView().onVideosLoaded(data != null ? data.getData() : null, state);
                }
            }
        });
    }
}
