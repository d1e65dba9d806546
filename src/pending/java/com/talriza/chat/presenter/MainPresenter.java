package com.talriza.chat.presenter;

import android.app.Activity;
import android.text.TextUtils;

import com.talriza.chat.model.UploadDataSource;
import com.talriza.chat.model.UploadRepository;
import com.talriza.chat.utils.UserManager;
import com.talriza.chat.ui.view.MainView;
import com.talriza.chat.ui.activity.home.bean.AfNotificationInfo;
import com.talriza.chat.ui.activity.home.bean.AfUploadVideoInfo;

import java.util.ArrayList;
import java.util.List;

public class MainPresenter extends BasePresenter<MainView>{
    private Activity activity;
    /**
     * Last progress value forwarded to the view. It is reset to 0 when an upload finishes,
     * succeeds or fails, so the next upload reports from the start.
     */
    private int lastProgress=0;

    public MainPresenter() {
    }

    public MainPresenter(Activity activity) {
        this();
        this.activity = activity;
    }

    private UploadRepository dataSource=new UploadRepository(new UploadDataSource.UploadCallback() {
        @Override
        public void onNotificationsLoaded(List<AfNotificationInfo> notificationList) {
            if(isViewAttached()){
                getView().showNotifications(notificationList);
            }
        }

        @Override
        public void onItemsLoaded(ArrayList<Object> objects) {
            if(isViewAttached()){
                getView().showItems(objects);
            }
        }

        @Override
        public void onUploadFinished(Object videoInfo, String path) {
            lastProgress=0;
            if(isViewAttached()){
                // videoInfo must be an AfUploadVideoInfo, or this cast throws ClassCastException.
                getView().showUploadFinished((AfUploadVideoInfo)videoInfo,path);
            }
        }

        @Override
        public void onUploadSuccess(Object videoInfo) {
            lastProgress=0;
            if(isViewAttached()){
                getView().showUploadSuccess((AfUploadVideoInfo)videoInfo);
            }
        }

        // Example: with lastProgress 10, progress 13 is dropped and 15 is shown. After that the
        // next value shown must be at least 20. onUploadError also resets it, so a restarted
        // upload reports from the start.
        @Override
        public void onProgress(int progress, Object videoInfo) {
            // only forward progress once it has advanced by at least 5
            if(progress-lastProgress>=5){
                lastProgress=progress;
                if(isViewAttached()){
                    getView().showProgress(progress,(AfUploadVideoInfo)videoInfo);
                }
            }
        }

        @Override
        public void onCountChanged(int current, int total) {
            if(isViewAttached()){
                getView().showCount(current,total);
            }
        }

        @Override
        public void onUploadError(int code, String msg, Object videoInfo) {
            lastProgress=0;
            if(isViewAttached()){
                getView().showUploadError(code,msg,(AfUploadVideoInfo)videoInfo);
            }
        }

        @Override
        public void onError(int code, String msg) {
            if(isViewAttached()){
                getView().showError(code,msg);
            }
        }
    });

    /**
     * Upload controls call the repository directly, with no attach check, so they act even without
     * a view.
     */
    public void startUpload(){
        dataSource.startUpload();
    }

    public void pauseUpload(){
        dataSource.pauseUpload();
    }

    public void cancelUpload(){
        dataSource.cancelUpload();
    }

    public void uploadPendingVideo(){
        String pendingId= UserManager.getInstance().getPendingVideoId();
        if(TextUtils.isEmpty(pendingId)){
            return;
        }
        dataSource.uploadPending(pendingId);
    }


    public void retryUpload(){
        dataSource.retryUpload();
    }

}
