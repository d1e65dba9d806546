/*
 * Runs the HTTP timing test. updateCloudUrls resets the finish counter, stores the URLs and
 * enqueues one GET per URL on an OkHttp client wired to CloudEventListener. Each callback records
 * the request end through CloudEventListener.updateCallTime, which bumps mFinishCount. When the
 * count reaches the URL count, CloudManager is told the timing test has finished. Results
 * accumulate in mCloudMap keyed by host and are read as a copy through getTimeResultMap.
 */
package com.talriza.chat.net.netTest.time;

import com.google.android.exoplayer2.util.Log;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.talriza.chat.net.netTest.CloudManager;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class CloudTimeManager {

    private final List<String> mCloudUrls = new CopyOnWriteArrayList<>();

    protected final Map<String, CloudTimeBean> mCloudMap = new ConcurrentHashMap<>();

    /**
     * Counts finished calls in the current round.
     */
    private final AtomicInteger mFinishCount = new AtomicInteger();

    private static final String TAG = "ClientTimeManager";

    private final OkHttpClient mOkHttpClient;

    private static class INSTANCE {
        private static final CloudTimeManager mInstance = new CloudTimeManager();
    }

    public static CloudTimeManager getInstance() {
        return INSTANCE.mInstance;
    }

    public void release() {
        // mFinishCount is not reset here; updateCloudUrls resets it.
        mCloudUrls.clear();
        mCloudMap.clear();
    }

    public void updateCloudUrls(List<String> list) {
        // Reset before any call is enqueued, so calls that finish early count toward this round.
        mFinishCount.set(0);
        mCloudUrls.clear();
        mCloudUrls.addAll(list);
        startTimeExec();
    }

    private void startTimeExec() {
        for (String url : mCloudUrls) {
            Request request = new Request.Builder()
                    .url(url)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            // Enqueues asynchronously through the Firebase Performance wrapper; the callbacks run
            // on OkHttp's dispatcher threads.
            FirebasePerfOkHttpClient.enqueue(call, new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        Log.d(TAG, "url fail : " + url + " host : " + call.request().url());
                        // Uses the request's host so the entry matches the one the event listener
                        // wrote.
                        CloudEventListener.updateCallTime(request.url().host(), true, false);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        Log.d(TAG, "url success : " + url + " host : " + call.request().url() + " body : " + response.body());
                        CloudEventListener.updateCallTime(request.url().host(), true, true);
                        // Closing the response releases its connection; the body is never read.
                        response.close();
                    }
                }
            );
        }
    }

    public void updateFinishCount() {
        // Equality means the signal fires once per round, e.g. on the third completion when there
        // are 3 URLs.
        if (mFinishCount.incrementAndGet() == mCloudUrls.size()) {
            CloudManager.getInstance().setTimeTestFinish();
        }
    }

    /**
     * All times are elapsedRealtime ms and stay 0 until their event is recorded.
     */
    public static class CloudTimeBean {
        public long mRequestStartTime;
        public long mRequestEndTime;
        public long mConnectStartTime;
        public long mConnectEndTime;
        public boolean mConnectSuccess;
        public boolean mRequestSuccess;
    }

    private CloudTimeManager() {
        // Each timeout is 10,000 ms; callTimeout bounds the whole call, including connect and
        // reads.
        mOkHttpClient = new OkHttpClient.Builder()
                .eventListener(new CloudEventListener())
                .callTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .connectTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .readTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .writeTimeout(10 * 1000, TimeUnit.MILLISECONDS)
                .build();
    }

    public Map<String, CloudTimeBean> getTimeResultMap() {
        // A shallow copy: the beans inside are shared with the live map.
        return new HashMap<>(mCloudMap);
    }
}
