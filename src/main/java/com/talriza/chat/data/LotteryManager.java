/*
 * Holds the lottery entry state as one shared instance and reports finished tasks to the server
 * while a lottery is active. init loads that state as JSON from private preferences and
 * saveDataToDisk writes it back, so init must run first. finishTask starts a background looper
 * thread on demand and hands it each report. That thread sends the report over HTTP and
 * reschedules failures with growing delays, giving up after three attempts.
 */
package com.talriza.chat.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.talriza.chat.base.log.LogUtils;
import com.talriza.chat.data.bean.LotteryEntryInfo;
import com.talriza.chat.net.UseOkHttp;

import json.JsonUtils;

import java.util.ArrayList;
import java.util.List;

public class LotteryManager {
    private static final String TAG = "LotteryManager";

    public static final int TASK_TAKE_VIDEO = 1;
    public static final int TASK_SHARE_VIDEO = 2;
    public static final int TASK_SHARE_ACTIVITY = 3;
    public static final int TASK_SHARE_REWARD = 4;
    public static final int TASK_SHARE_MUSIC = 5;

    /**
     * Set once by init. Later init calls do nothing, and saveDataToDisk refuses to write until it
     * is true.
     */
    private volatile boolean mInitialized = false;

    private static volatile LotteryManager instance;

    /**
     * Starts as an empty LotteryEntryInfo so the accessors work before init. init replaces it only
     * with parsed data, while setLotteryEntryInfo may set null, which isHasLottery tolerates.
     */
    private LotteryEntryInfo mEntryInfo;

    private LotteryManager() {
        mEntryInfo = new LotteryEntryInfo();
    }

    public static LotteryManager getInstance() {
        if (instance == null) {
            synchronized (LotteryManager.class) {
                if (instance == null) {
                    instance = new LotteryManager();
                }
            }
        }
        return instance;
    }

    /**
     * Created by the first finishTask call that finds an active lottery, then reused for later
     * reports.
     */
    private static LooperThread looperThread;

    static class LooperThread extends Thread {
        private Handler handler;

        /**
         * Holds messages that sendMessage queued before run built the handler. It is guarded by
         * this thread's monitor and flushed once in run.
         */
        private List<Message> pendingMessage;
        private UseOkHttp mHttpClient;

        LooperThread() {
            mHttpClient = new UseOkHttp();
        }

        @Override
        public void run() {
            // The looper must be prepared before the Handler is built, so that the handler is
            // bound to this thread's queue.
            Looper.prepare();
            handler = new Handler(message -> {
                Bundle bundle = message.getData();
                if (bundle == null) {
                    return true;
                }
                final int type = bundle.getInt("type");
                // count becomes the attempt number of this send: a message queued with 0 is
                // attempt 1. It is passed back on failure so the retry is counted.
                final int count = bundle.getInt("count") + 1;
                final String id = bundle.getString("id");
                mHttpClient.addLotteryOpportunity(type, id, (code, srvReturn, msg, result, extra) -> {
                    LogUtils.errorWithTag(TAG, "report lottery opportunity " + id + " type=" + type + " at " + count + " srv return " + srvReturn);
                    // A nonzero server code or a missing result counts as a failure and schedules
                    // the next attempt, which sendMessage drops once the count reaches 3.
                    if (srvReturn != 0 || result == null) {
                        sendMessage(type, id, count);
                    }
                });
                return true;
            });
            // Uses the same monitor as sendMessage, so the pending list is not changed while it is
            // flushed. Queued messages go out after 1, 4, 9 and so on seconds, by their queue
            // position.
            synchronized (this) {
                if (pendingMessage != null) {
                    int index = 1;
                    for (Message message : pendingMessage) {
                        handler.sendMessageDelayed(message, (index * index) * 1000);
                        index ++;
                    }
                }
            }
            Looper.loop();
        }

        /**
         * Schedules the report (count+1)² seconds ahead, or queues it while the handler is not
         * ready. Traced: the first send (count 0) waits 1 s, the retry after attempt 1 waits 4 s,
         * and the retry after attempt 2 waits 9 s. After attempt 3 the count is 3, so nothing is
         * sent.
         */
        synchronized void sendMessage(int type, String id, int count) {
            if (count >= 3) {
                LogUtils.infoWithTag(TAG, "retry exceed threshold. " + count);
                return;
            }
            Message message = new Message();
            Bundle bundle = new Bundle();
            bundle.putInt("type", type);
            bundle.putInt("count", count);
            bundle.putString("id", id);
            message.setData(bundle);
            if (handler == null) {
                LogUtils.infoWithTag(TAG, "handler is null");
                if (pendingMessage == null) {
                    pendingMessage = new ArrayList<>();
                }
                pendingMessage.add(message);
                return;
            }
            handler.sendMessageDelayed(message, (count + 1) * (count + 1) * 1000);
        }
    }

    /**
     * Does nothing when no lottery is active. Otherwise the report starts with a retry count of 0.
     */
    public void finishTask(int fromType, String sourceId) {
        if (!isHasLottery()) {
            return;
        }
        if (looperThread == null) {
            looperThread = new LooperThread();
            looperThread.setName("Lottery");
            looperThread.start();
        }
        looperThread.sendMessage(fromType, sourceId, 0);
    }

    private static final String KEY_TYPE = "type";
    private static final String KEY_COUNT = "count";
    private static final String KEY_ID = "id";
    private static final String LOTTERY_META = "lottery_meta";
    private static final long DAY_MILLS = 24 * 3600 * 1000L;

    // load data from shared preferences
    public void init(Context context) {
        if (mInitialized) {
            LogUtils.infoWithTag(TAG, "mSynchronizePending is not set!");
            return;
        }
        // Uses the same file and key that saveDataToDisk writes. An empty string or a null parse
        // result leaves the current entry info unchanged.
        SharedPreferences preferences = context.getSharedPreferences("lottery_info", Context.MODE_PRIVATE);
        String data = preferences.getString(LOTTERY_META, "");
        LotteryEntryInfo info = null;
        if (!TextUtils.isEmpty(data)) {
            info = JsonUtils.fromJson(data, LotteryEntryInfo.class);
        }
        if(info != null){
            mEntryInfo = info;
        }
        mInitialized = true;
    }

    public void saveDataToDisk(Context context) {
        // Writing before init would replace the stored data with the unloaded default.
        if (!mInitialized) {
            LogUtils.infoWithTag(TAG, "pls initialize first!");
            return;
        }
        SharedPreferences preferences = context.getSharedPreferences("lottery_info", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(LOTTERY_META, JsonUtils.toJson(mEntryInfo));
        editor.apply();
    }

    public LotteryEntryInfo getLotteryEntryInfo() {
        return mEntryInfo;
    }

    public boolean isHasLottery() {
        return mEntryInfo != null && mEntryInfo.isLotteryActive();
    }

    public void setLotteryEntryInfo(LotteryEntryInfo lotteryEntryInfo) {
        this.mEntryInfo = lotteryEntryInfo;
    }
}
