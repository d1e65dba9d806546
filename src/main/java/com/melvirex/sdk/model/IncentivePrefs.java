/*
 * Records and reads the time the first station producer incentive notification was received, kept
 * as a long in the private "sp_push" SharedPreferences file. A single instance is created lazily
 * through the nested holder class on the first getInstance call. The read returns 0 until the mark
 * method has stored a time.
 */
package com.melvirex.sdk.model;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 站内激励通知推送相关的存储辅助类
 */
public class IncentivePrefs {

    private IncentivePrefs() {
    }

    public static IncentivePrefs getInstance() {
        return Holder.INSTANCE;
    }


    private long readLong(Context context, String prefName, long defVal) {
        // Each read and write opens the same "sp_push" file by name, so both helpers share one
        // store without holding a reference.
        SharedPreferences prefrence = context.getSharedPreferences("sp_push",Context.MODE_PRIVATE);
        return prefrence.getLong(prefName, defVal);
    }

    private void writeLong(Context context, String prefName, long value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("sp_push",Context.MODE_PRIVATE).edit();
        editor.putLong(prefName, value);
        // apply() updates the in-memory value at once and writes to disk in the background, so a
        // read right after the mark sees the new time.
        editor.apply();
    }

    /**
     * 首次接收到站内激励通知的时间
     */
    public long getStationIncentiveFirstReceive(Context context) {
        // 0L means no receive time has been marked yet.
        return getInstance().readLong(context, "station_producer_incentive_first_receive", 0L);
    }

    /**
     * 标记首次接收到站内激励通知的时间点
     */
    public void markStationIncentiveFirstReceive(Context context) {
        // Each call overwrites the stored value with the current time; callers must check for 0
        // first to keep the first receive time.
        writeLong(context, "station_producer_incentive_first_receive", System.currentTimeMillis());
    }

    private final static class Holder {
        private final static IncentivePrefs INSTANCE = new IncentivePrefs();
    }
}
