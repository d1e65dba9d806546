/*
 * Loads invest data and galas through an InvestRepository for an InvestView. loadInvest, loadGalas
 * and checkGalas run only while a view is attached, and callbacks forward to the view only then.
 * onGalasLoaded saves the loaded info to GalasCache before its attach check, so a result that
 * arrives after the view is gone is still cached. downloadGalas consults that cache before asking
 * the repository.
 */
package com.talriza.chat.presenter;

import android.content.Context;

import com.talriza.chat.model.InvestDataSource;
import com.talriza.chat.model.InvestRepository;
import com.talriza.chat.utils.Logger;
import com.talriza.chat.data.GalasCache;
import com.talriza.chat.data.bean.GalasInfo;
import com.talriza.chat.ui.view.InvestView;
import com.talriza.chat.ui.activity.home.bean.AfInvestInfo;
import com.talriza.chat.ui.activity.home.bean.AfVideoInfo;

import java.util.ArrayList;

public class InvestPresenter extends BasePresenter<InvestView>{

    private InvestDataSource dataSource=new InvestRepository(new InvestDataSource.InvestCallback() {
        @Override
        public void onInvestLoaded(AfInvestInfo info) {
            if(isViewAttached()){
                getView().showInvest(info);
            }
        }

        @Override
        public void onResult(String id) {
            if(isViewAttached()){
                getView().showResult(id);
            }
        }

        @Override
        public void onStatusLoaded(boolean hasIt) {
            if(isViewAttached()){
                getView().showStatus(hasIt);
            }
        }

        @Override
        public void onGalasLoaded(GalasInfo info) {
            GalasCache.getInstance().save(info);
            if(isViewAttached()){
                getView().showGalas(info);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }

        @Override
        public void onRecommendVideosLoaded(ArrayList<AfVideoInfo> recommentList,boolean isCache) {
            isViewAttached();
        }
    });

    public void loadInvest(String id){
        if(isViewAttached()){
            dataSource.loadInvest(id);
        }
    }

    public void loadGalas(String channelId){
        if(isViewAttached()){
            dataSource.loadGalas(channelId);
        }
    }

    public void checkGalas(String id){
        if(isViewAttached()){
            dataSource.checkGalas(id);
        }
    }

    /**
     * Takes a Context because the cached path loads through GalasCache.loadGalas, which needs one.
     */
    public void downloadGalas(Context context, String id){
        // A cached download is loaded straight from GalasCache even with no view attached; only a
        // repository download needs the view, and a detached view cancels it with a log line.
        if(GalasCache.getInstance().isDownloaded(id)){
            Logger.e("InvestPresenter","galas "+id+" has download.");
            GalasCache.getInstance().loadGalas(context,id);
        }else{
            if(isViewAttached()){
                Logger.e("InvestPresenter","download galas "+id);
                dataSource.downloadGalas(id);
            }else{
                Logger.e("InvestPresenter","for view detach, cancel download galas "+id);
            }
        }
    }

}
