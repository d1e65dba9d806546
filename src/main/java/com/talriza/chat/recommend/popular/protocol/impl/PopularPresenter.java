/*
 * Feeds the popular-content screen, through a ContentListener view, from two sources. loadPopular
 * hands paged requests to a VideoListFetcher. The fetcher's callbacks are relayed to the view
 * while it is attached, and galas data is first stored in CacheManager. loadPopularList builds an
 * AfVideoInfo list from the HomePopularAb's list or, when that is missing, from the on-disk
 * popular cache with image paths pointed at local files. That list is delivered on the main
 * thread, with an empty list on any error.
 */
package com.talriza.chat.recommend.popular.protocol.impl;

import android.text.TextUtils;

import com.talriza.chat.base.presenter.BasePresenter;
import com.talriza.chat.data.CacheManager;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.main.tab.ab.bean.HomePopularAb;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;
import com.talriza.chat.ui.activity.home.bean.SelectedContentLabelGroup;
import com.talriza.chat.utils.PopularVideoCache;

import app.comment2.ContentListener;
import app.comment2.ContentSelectListener;
import app.feed3.VideoListFetcher;
import app.recycler.PopularItem;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;
import java.util.List;

public class PopularPresenter extends BasePresenter<ContentListener> {

    /**
     * Each callback is relayed only while a view is attached.
     */
    private ContentSelectListener listPresenter = new VideoListFetcher(new ContentSelectListener.Callback2() {

        @Override
        public void onFailure(int what, String msg, int errorCode) {
            if (isViewAttached()) {
                getView().onFailure(what,msg,errorCode);
            }
        }

        @Override
        public void onTagsLoaded(List<String> tags) {
            if (isViewAttached()) {
                getView().onTagsLoaded(tags);
            }
        }

        @Override
        public void onItemsLoaded(List<PopularItem> items, Object object) {
            if (isViewAttached()) {
                getView().onItemsLoaded(items,object);
            }
        }

        @Override
        public void onGalasLoaded(GalasInfo galas) {
            // Stored before the attach check, so galas are cached even with no view attached.
            CacheManager.getInstance().putGalas(galas);
            if (isViewAttached()) {
                getView().onGalasLoaded(galas);
            }
        }
    });

    public void loadPopular(int action, boolean needTop, boolean refresh, SelectedContentLabelGroup selectedContentLabel) {
        if (isViewAttached()) {
            // With no view attached, the request is dropped rather than queued.
            listPresenter.onSelected(action, needTop,refresh,selectedContentLabel);
        }
    }

    /**
     * Each element of the bean's list is cast, so an entry that is not an AfVideoInfo fails the
     * stream with a ClassCastException and the view gets an empty list. Loading runs on the io
     * scheduler and results arrive on the main thread.
     */
    public void loadPopularList(HomePopularAb popularAb) {
        (popularAb != null && popularAb.getPopularList() != null
                ? Observable.fromIterable(popularAb.getPopularList()).cast(AfVideoInfo.class)
                : PopularVideoCache.loadPopularVideosAsync()
                        .flatMap(Observable::fromIterable)
                        .map(vi -> applyLocalImagePath(vi)))
                .toList()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new SingleObserver<List<AfVideoInfo>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onSuccess(List<AfVideoInfo> videoInfoList) {
                // Delivery needs only a non-null view, not the isViewAttached check used
                // elsewhere.
                ContentListener view = getView();
                if (view != null) {
                    view.onListLoaded(videoInfoList);
                }
            }

            @Override
            public void onError(Throwable e) {
                ContentListener view = getView();
                if (view != null) {
                    view.onListLoaded(Collections.<AfVideoInfo>emptyList());
                }
            }
        });
    }

    private static AfVideoInfo applyLocalImagePath(AfVideoInfo vi) throws Throwable {
        vi.needDownload = false;                            // 从本地加载的, 则不需要去下载
        // Hyphens in the vid become underscores to form the cached file name; for example, vid
        // "a-b" maps to the cache directory plus a_b.webp.
        String fileName = vi.vid.replace('-', '_');
        // Only entries that had an image url are repointed; an empty or null url is left as it
        // was.
        if (!TextUtils.isEmpty(vi.img_url)) {
            vi.img_url = PopularVideoCache.getPopularVideoDir()
                    + File.separator + fileName + ".webp";
        }
        return vi;
    }

    @Override
    public void onDestroyed() {

    }
}
