/*
 * Relays video and upload lists from a LatestRepository to a LatestView, dropping every result
 * that arrives while no view is attached.
 */
package com.talriza.chat.presenter;

import com.talriza.chat.model.LatestDataSource;
import com.talriza.chat.model.LatestRepository;
import com.talriza.chat.ui.view.LatestView;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class LatestPresenter extends BasePresenter<LatestView>{

    /**
     * Built with this callback at construction, before any view is attached, so results that
     * arrive before attachView are dropped by the attach checks.
     */
    private LatestDataSource dataSource =new LatestRepository(new LatestDataSource.LatestCallback() {
        @Override
        public void onVideosLoaded(ArrayList<AfVideoInfo> videoInfoList) {
            if(isViewAttached()){
                getView().showVideos(videoInfoList);
            }
        }

        @Override
        public void onUploadsLoaded(List<String> uploadList) {
            if(isViewAttached()){
                getView().showUploads(uploadList);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }
    });
}
