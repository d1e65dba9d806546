/*
 * Collects, uncollects and loads collect info for a music id through a MusicRepository, and
 * reports state, info, ids and errors to a MusicCollectView. Every request method and every
 * callback checks that a view is attached, so no request starts and no result is shown without
 * one.
 */
package com.talriza.chat.presenter;

import com.talriza.chat.model.MusicDataSource;
import com.talriza.chat.model.MusicRepository;
import com.talriza.chat.ui.view.MusicCollectView;
import com.talriza.chat.ui.activity.home.bean.AfMusicColletInfo;

public class MusicCollectPresenter extends BasePresenter<MusicCollectView>{

    /**
     * Each callback maps to one view method: collect state, collect info, a received music id, or
     * an error with its code.
     */
    private MusicRepository dataSource=new MusicRepository(new MusicDataSource.MusicCallback() {
        @Override
        public void onCollectStateChanged(boolean collected) {
            if(isViewAttached()){
                getView().showCollectState(collected);
            }
        }

        @Override
        public void onCollectInfoLoaded(AfMusicColletInfo musicColletInfo) {
            if(isViewAttached()){
                getView().showCollectInfo(musicColletInfo);
            }
        }

        @Override
        public void onMusicIdReceived(String musicId) {
            if(isViewAttached()){
                getView().showMusicId(musicId);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }
    });

    public void collectMusic(String musicId){
        if(isViewAttached()){
            dataSource.collectMusic(musicId);
        }
    }

    public void cancelCollect(String musicId){
        if(isViewAttached()){
            dataSource.cancelCollect(musicId);
        }
    }

    public void loadMusicCollect(String musicId){
        if(isViewAttached()){
            dataSource.loadMusicCollect(musicId);
        }
    }




}
