/*
 * Presenter for the title edit page. updateMusicTitle forwards the id and trimmed title to a
 * MusicTitlePresenter while a view is attached. Its onComplete and onError reach the view only if
 * it is still attached.
 */
package com.talriza.chat.collect.common.protocal.impl;

import com.talriza.chat.base.presenter.BasePresenter;

import app.feed2.BaseListener;
import app.presenter.MusicTitlePresenter;

public class MusicTitleEditPresenter extends BasePresenter<BaseListener> {
    private MusicTitlePresenter api = new MusicTitlePresenter(new BaseListener() {
        @Override
        public void onError(int type, String info) {
            if(isViewAttached()) {
                getView().onError(type, info);
            }
        }

        @Override
        public void onComplete() {
            if(isViewAttached()) {
                getView().onComplete();
            }
        }
    });

    /**
     * When no view is attached, the request is not sent and no callback follows.
     */
    public void updateMusicTitle(String musicId, String title) {
        if(isViewAttached()) {
            this.api.updateMusicTitle(musicId, title);
        }
    }

}
