package com.talriza.chat.camera.viewmodel;

import android.app.Activity;
import android.app.Application;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.talriza.chat.camera.router.bean.RecorderRouterInfo;
import com.talriza.chat.data.bean.MvDetailInfo;
import com.talriza.chat.ui.activity.home.bean.AfDuetInfo;

import java.lang.ref.WeakReference;

import app.mv.RecorderRouterViewModel;
import common.objectinfo.ObjectInfo;
import mv.creation.MvDetailCache;

/**
 * View model of the "create" hub (RecorderRouterActivity): the shared instance of RecorderRouterViewModel.getInstance. It is the router view model
 * ({@link RecorderRouterViewModel}: router page, MV / duet / music / sticker details, downloads) under the names the
 * hub uses: the routed item, duet and MV details it opens, and the combined sticker + music result ("recommend
 * item": data = sticker, others.data = music, vid = activity id, activityTitle, defInputTxt = mode id), so what the
 * trend pages post reaches the hub.
 */
public class RecorderViewModel extends RecorderRouterViewModel {

    private final MutableLiveData<Integer> resultCodeData = new MutableLiveData<>();
    private final MutableLiveData<String> urlData = new MutableLiveData<>();
    private WeakReference<Activity> activityRef;

    public RecorderViewModel(Application application) {
        super(application);
    }

    public void attachActivity(Activity activity) {
        activityRef = new WeakReference<>(activity);
    }

    public Activity getAttachedActivity() {
        return activityRef == null ? null : activityRef.get();
    }

    /** Loads the first router page (retry type of a failed load: 109). */
    public void loadRecommendData() {
        requestRouterPage(0);
    }

    /** 1 closes the hub. */
    public LiveData<Integer> getResultCodeData() {
        return resultCodeData;
    }

    public void postResultCode(int code) {
        resultCodeData.postValue(code);
    }

    public LiveData<RecorderRouterInfo> getRouterInfoData() {
        return getRecordNavLive();
    }

    public LiveData<AfDuetInfo> getDuetInfoData() {
        return getDuetDetailLive();
    }

    public LiveData<MvDetailInfo> getMvDetailData() {
        return getMvDetailLive();
    }

    public LiveData<ObjectInfo> getRecommendItemData() {
        return getActivityInfoLive();
    }

    /** A link for the hub to open. */
    public LiveData<String> getUrlData() {
        return urlData;
    }

    public void postUrl(String url) {
        urlData.postValue(url);
    }

    /** The router requests run to their end whether the hub shows or not: nothing to stop or restart. */
    public void onPagePause() {
    }

    public void onPageResume() {
    }

    public MvDetailCache getMvResourceChecker() {
        return getMvDetailCache();
    }

    /** Asks for the MV's resource download (the MV video stream). */
    public void downloadMv(MvDetailInfo mvDetail) {
        postMvVideo(mvDetail);
    }

    public boolean isMusicNeedDownload(String musicUrl) {
        return isMusicDownloadMissing(musicUrl);
    }

    /** Asks for the music of a sticker + music item to be downloaded first (the music-paster stream). */
    public void downloadMusic(ObjectInfo item) {
        postMusicPaster(item);
    }
}
