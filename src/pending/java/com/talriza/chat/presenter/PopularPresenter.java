/*
 * Backs a popular-content view. refresh and loadPopular ask a PopularRepository, built as a
 * PopularDataSource, for data while a view is attached. Its listener hands videos, banners, galas
 * info and errors back to the view under the same check, and galas info is also written to the
 * GalasCache singleton.
 */
package com.talriza.chat.presenter;

import android.support.v4.app.g;

import c.a.b.b_2;

import com.talriza.chat.model.PopularDataSource;
import com.talriza.chat.model.PopularRepository;
import com.talriza.chat.data.GalasCache;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.view.PopularView;

import java.util.List;

public class PopularPresenter extends BasePresenter<PopularView> {

    private g fragment;
    private b_2 disposable;

    private PopularRepository popularLoader = new PopularDataSource(new PopularRepository.PopularListener() {

        @Override
        public void onVideosLoaded(List<Object> videoList, boolean refresh) {
            if (isViewAttached()) {
                getView().onVideosLoaded(videoList, refresh);
            }
        }

        @Override
        public void onBannersLoaded(List<String> bannerList) {
            if (isViewAttached()) {
                getView().onBannersLoaded(bannerList);
            }
        }

        // The cache write comes before the attachment check, so GalasCache is updated even when
        // the view has already gone.
        @Override
        public void onGalasLoaded(GalasInfo info) {
            GalasCache.getInstance().setGalasInfo(info);
            if (isViewAttached()) {
                getView().onGalasLoaded(info);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if (isViewAttached()) {
                getView().onError(code, msg);
            }
        }
    });

    public PopularPresenter() {
    }

    public PopularPresenter(g fragment) {
        this();
        this.fragment = fragment;
    }

    /**
     * The null check lets onRelease run safely when disposable was never set.
     */
    @Override
    public void onRelease() {
        if (disposable != null) {
            disposable.a();
        }
    }

    public void refresh() {
        if (isViewAttached()) {
            popularLoader.refresh();
        }
    }

    /**
     * type, has_banner and refresh go to the repository unchanged; the data arrives later through
     * the listener above.
     */
    public void loadPopular(int type, boolean has_banner, boolean refresh) {
        if (isViewAttached()) {
            popularLoader.loadPopular(type, has_banner, refresh);
        }
    }
}
