/*
 * Timestamps OkHttp calls and connections into CloudTimeManager's mCloudMap, keyed by the request
 * host. This listener records call start and connect events. The end of each request is recorded
 * by CloudTimeManager's callbacks through the static updateCallTime, which also counts finished
 * calls toward ending the timing test. Times come from SystemClock.elapsedRealtime in ms, so their
 * differences are durations unaffected by wall-clock changes.
 */
package com.talriza.chat.net.netTest.time;

import android.os.SystemClock;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.Protocol;

public class CloudEventListener extends EventListener {

    /**
     * Returns null if reading the host throws.
     */
    private String getHostFromCall(Call call) {
        try {
            return call.request().url().host();
        }catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The entry is created by whichever event arrives first. Start events set only the start time,
     * and end events set the end time and outcome; e.g. start 5000 and end 5240 are reported as
     * rst 240.
     */
    public static void updateCallTime(String url, boolean isEnd, boolean isSuccess) {
        if (CloudTimeManager.getInstance().mCloudMap.containsKey(url)){
            CloudTimeManager.CloudTimeBean bean = CloudTimeManager.getInstance().mCloudMap.get(url);
            if (isEnd){
                bean.mRequestEndTime = SystemClock.elapsedRealtime();
                bean.mRequestSuccess = isSuccess;
            }else{
                bean.mRequestStartTime = SystemClock.elapsedRealtime();
            }
        }else {
            CloudTimeManager.CloudTimeBean bean = new CloudTimeManager.CloudTimeBean();
            if (isEnd){
                bean.mRequestEndTime = SystemClock.elapsedRealtime();
                bean.mRequestSuccess = isSuccess;
            }else{
                bean.mRequestStartTime = SystemClock.elapsedRealtime();
            }
            CloudTimeManager.getInstance().mCloudMap.put(url, bean);
        }
        // Only end events count, one per finished call, which updateFinishCount compares with the
        // URL count.
        if (isEnd) {
            CloudTimeManager.getInstance().updateFinishCount();
        }
    }

    /**
     * Same pattern for the connect fields, without touching the finish count; repeated connect
     * attempts to a host overwrite earlier values, so the last attempt remains.
     */
    private void updateConnectTime(String url, boolean isEnd, boolean isSuccess) {
        if (CloudTimeManager.getInstance().mCloudMap.containsKey(url)){
            CloudTimeManager.CloudTimeBean bean = CloudTimeManager.getInstance().mCloudMap.get(url);
            if (isEnd){
                bean.mConnectEndTime = SystemClock.elapsedRealtime();
                bean.mConnectSuccess = isSuccess;
            }else {
                bean.mConnectStartTime = SystemClock.elapsedRealtime();
            }
        }else {
            CloudTimeManager.CloudTimeBean bean = new CloudTimeManager.CloudTimeBean();
            if (isEnd){
                bean.mConnectEndTime = SystemClock.elapsedRealtime();
                bean.mConnectSuccess = isSuccess;
            }else {
                bean.mConnectStartTime = SystemClock.elapsedRealtime();
            }
            CloudTimeManager.getInstance().mCloudMap.put(url, bean);
        }
    }

    @Override
    public void callStart(Call call) {
        super.callStart(call);
        // The matching end is written by CloudTimeManager's Callback, not by callEnd here.
        updateCallTime(getHostFromCall(call), false, true);
    }

    @Override
    public void connectEnd(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol) {
        super.connectEnd(call, inetSocketAddress, proxy, protocol);
        updateConnectTime(getHostFromCall(call), true, true);
    }

    @Override
    public void connectFailed(Call call, InetSocketAddress inetSocketAddress, Proxy proxy, Protocol protocol, IOException ioe) {
        super.connectFailed(call, inetSocketAddress, proxy, protocol, ioe);
        // A failed connect still records an end time, with mConnectSuccess false.
        updateConnectTime(getHostFromCall(call), true, false);
    }

    @Override
    public void connectStart(Call call, InetSocketAddress inetSocketAddress, Proxy proxy) {
        super.connectStart(call, inetSocketAddress, proxy);
        updateConnectTime(getHostFromCall(call), false, true);
    }

}
