/*
 * Probes a list of cloud hosts and reports the results. setIpList stores the addresses, builds
 * http URLs from them, and after a 5 s delay on a background handler thread hands them to the HTTP
 * timing test and the UDP loss test. Each test signals completion through setTimeTestFinish or
 * setLossTestFinish. Once both flags are set, tempToUpload merges the two result maps into one
 * record per address and posts them as JSON. After either outcome of the post, release stops the
 * handler thread and clears both test managers. The static lists mUrls and mIps are shared between
 * scheduling and report building.
 */
package com.talriza.chat.net.netTest;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import androidx.annotation.Keep;

import com.talriza.chat.VshowApplication;
import com.talriza.chat.net.HttpUtils;
import com.talriza.chat.net.netTest.loss.CloudLossHelper;
import com.talriza.chat.net.netTest.loss.CloudLossManager;
import com.talriza.chat.net.netTest.time.CloudTimeManager;

import com.google.gson.annotations.SerializedName;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import app.hosts.HostUrls;

import app.util2.NetworkUtils2;

public class CloudManager {

    private static final List<String> mUrls = new CopyOnWriteArrayList<>();
    /**
     * Raw addresses in input order; they drive the loss test and give one report row per entry.
     */
    private static final List<String> mIps = new CopyOnWriteArrayList<>();
    /**
     * Replaced by a fresh thread whenever setIpList finds it no longer alive, e.g. after release
     * has quit it.
     */
    private static volatile HandlerThread mHandlerThread = new HandlerThread("CloudManager");
    private static final String TAG = "CloudManager";
    /**
     * Both flags are set by the test completion callbacks and reset together in tempToUpload, so
     * one report goes out per pair of finishes.
     */
    private volatile boolean mTimeTestFinish;
    private volatile boolean mLossTestFinish;
    private static final String URL_PREFIX = "http://";

    /**
     * Serialized as the JSON root, an object with an "items" array.
     */
    @Keep
    private static class PostList {
        List<PostData> items;
    }

    /**
     * One report row per address; the SerializedName keys are the field names sent on the wire.
     */
    @Keep
    private static class PostData {

        @SerializedName("cloud_ip")
        String mCloudIp;

        @SerializedName("success")
        int mSuccess;

        /**
         * Connect duration in ms, or -1 when the timing test has no entry for the address.
         */
        @SerializedName("lt")
        int mConnectTime;

        /**
         * Request duration in ms, or -1 when there is no timing entry.
         */
        @SerializedName("rst")
        int mResponseTime;

        @SerializedName("send_package_num")
        int mSendPackageNum;

        @SerializedName("rec_package_num")
        int mReceivePackageNum;

        @SerializedName("res_success")
        int mRequestSuccess;
    }

    public static CloudManager getInstance() {
        return CloudManager.INSTANCE.instance;
    }

    private void buildUrlList(List<String> urlList) {
        // Cleared first so addresses from an earlier call do not remain.
        mUrls.clear();
        for (String url : urlList) {
            mUrls.add(URL_PREFIX + url);
        }
    }

    private static class INSTANCE {
        private static final CloudManager instance = new CloudManager();
    }

    public void setIpList(List<String> list) {

        // With no network the call returns early and the lists keep their previous contents.
        if (!NetworkUtils2.isNetworkAvailableWithTimeout(VshowApplication.getInstance(), 0L)) {
            return;
        }

        mIps.clear();
        mIps.addAll(list);
        buildUrlList(list);

        if (!mHandlerThread.isAlive()) {
            mHandlerThread = new HandlerThread("CloudManager");
            mHandlerThread.start();
        }

        // The handler thread is running here, so getLooper returns its looper once it is ready.
        Handler handler = new Handler(mHandlerThread.getLooper());

        // after the delay, start the tests once the handler thread is idle
        handler.postDelayed(() -> Looper.myQueue().addIdleHandler(() -> {
            // The network is checked again when the task runs, because it may drop during the 5 s
            // delay; returning false removes the idle handler, so each post starts the tests at
            // most once.
            if (!NetworkUtils2.isNetworkAvailableWithTimeout(VshowApplication.getInstance(), 0L)) {
                return false;
            }
            CloudTimeManager.getInstance().updateCloudUrls(mUrls);
            CloudLossManager.getInstance().updateIpList(mIps);
            return false;
        }), 5000);

    }

    public void setLossTestFinish() {
        mLossTestFinish = true;
        tempToUpload();
    }

    public void setTimeTestFinish() {
        mTimeTestFinish = true;
        tempToUpload();
    }

    private void release() {
        // quitSafely lets already-due messages run first; the next setIpList then sees the thread
        // dead and starts a new one.
        mHandlerThread.quitSafely();
        CloudLossManager.getInstance().release();
        CloudTimeManager.getInstance().release();
    }

    /**
     * synchronized so two finish callbacks arriving on different threads cannot both see the flags
     * set; the reset inside the lock lets only one of them post.
     */
    private synchronized void tempToUpload() {
        if (mTimeTestFinish && mLossTestFinish) {
            mTimeTestFinish = false;
            mLossTestFinish = false;
            PostList postList = new PostList();
            // Built before the post and before release, because release clears the result maps
            // this reads.
            postList.items = getPostDataList();

            HttpUtils.getInstance().postJson(HostUrls.Companion.getBaseUrl() + "lannetro/video/multicloud/report", JsonUtils.toJson(postList), new HttpUtils.HttpCallback<String>() {
                @Override
                public void onError(int code, String message) {
                    super.onError(code, message);
                    // Release runs on error as well as on success, so the test managers are
                    // cleared whatever the outcome.
                    CloudManager.this.release();
                }

                @Override
                public void onSuccess(String res) {
                    super.onSuccess(res);
                    CloudManager.this.release();
                }
            });
        }
    }

    /**
     * Both maps are snapshots. Example: connect start 1000 and end 1120 give lt 120; 12 distinct
     * sequence bytes received give rec_package_num 12 against send_package_num 15.
     */
    private List<PostData> getPostDataList() {
        Map<String, Set<Integer>> lossResultMap = CloudLossManager.getInstance().getLossResult();
        Map<String, CloudTimeManager.CloudTimeBean> cloudMap = CloudTimeManager.getInstance().getTimeResultMap();
        List<PostData> items = new ArrayList<>();
        for (String ip : mIps) {
            PostData postData = new PostData();
            postData.mCloudIp = ip;
            // A missing timing entry counts as a failure (0) instead of failing the lookup.
            postData.mSuccess = (cloudMap.get(ip) != null && cloudMap.get(ip).mConnectSuccess) ? 1 : 0;
            postData.mRequestSuccess = (cloudMap.get(ip) != null && cloudMap.get(ip).mRequestSuccess) ? 1 : 0;
            postData.mConnectTime = cloudMap.get(ip) == null ? -1:(int) (cloudMap.get(ip).mConnectEndTime - cloudMap.get(ip).mConnectStartTime);
            postData.mResponseTime = cloudMap.get(ip) == null ? -1:(int) (cloudMap.get(ip).mRequestEndTime - cloudMap.get(ip).mRequestStartTime);
            postData.mSendPackageNum = CloudLossHelper.PACKET_NUM;
            // The set holds distinct sequence bytes, so duplicate replies count once.
            postData.mReceivePackageNum = lossResultMap.get(ip) == null ? 0 : lossResultMap.get(ip).size();
            items.add(postData);
        }
        return items;
    }

    /**
     * Runs once, when the singleton holder class is first loaded. release quits the thread, and
     * the next setIpList starts a new one.
     */
    private CloudManager() {
        mHandlerThread.start();
    }
}
