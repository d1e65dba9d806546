/*
 * Measures how long a named interval lasts and reports it as a statistics event. start stores a
 * monotonic start time and a wall-clock start (device time plus a stored offset) under a marker.
 * stop computes the monotonic elapsed time, sends it with a caller-given wall time through
 * StatisticsManager, and drops both entries. The keyed variants build the marker from id and
 * extra, and stopKeyed reports the saved wall-clock start as that wall time.
 */
package com.talriza.chat.data;

import android.annotation.SuppressLint;
import android.os.SystemClock;

import com.talriza.chat.data.count.Event1Min;
import com.talriza.chat.utils.AppPreferences;

import java.util.HashMap;

/**
 * 代码统计实现
 */
@SuppressWarnings({"UnusedDeclaration"})
public class BufferTimer {

    // Monotonic start per marker from SystemClock.elapsedRealtime, so the elapsed value is
    // unaffected by changes to the device clock.
    private HashMap<String, Long> startTimes = new HashMap<>();
    //开始的时间戳,上报用
    private HashMap<String, Long> wallStart = new HashMap<>();

    public void reportEvent(int type, String id, int extra, Long elapsedRealTime, Long wallTime) {
        Event1Min event1 = StatisticsManager.getInstance().createEventForType(100275);
        event1.item_type = String.valueOf(type);
        event1.item_id = id;
        event1.extra_1 = String.valueOf(extra);
        //统计总的buffer 时间
        event1.buffer_time = elapsedRealTime;
        // counter carries the wall time handed in by the caller, not a count.
        event1.counter = wallTime;
        StatisticsManager.getInstance().sendOrQueue(event1, true);
    }

    // 简单计时器
    public void start(String marker) {
        this.startTimes.put(marker, SystemClock.elapsedRealtime());
        // Wall-clock start shifted by the stored time offset; only stopKeyed reads it back.
        wallStart.put(marker, System.currentTimeMillis() + AppPreferences.getInstance().getTimeOffset());
    }

    public void stop(String marker, int type, String id, int extra, Long wallTime) {
        // An unknown or already stopped marker is ignored, so a second stop reports nothing.
        if (this.startTimes.containsKey(marker)) {
            long elapsed = this.startTimes.get(marker);
            long elapsedRealTime = SystemClock.elapsedRealtime() - elapsed;
            reportEvent(type, id, extra, elapsedRealTime, wallTime);
            this.startTimes.remove(marker);
            wallStart.remove(marker);
        }
    }

    public void stopKeyed(String id, int extra) {
        // The marker is id and extra joined as text with a separator ("abc" and 12 give "abc|12"),
        // so startKeyed must get the same pair.
        String marker = id + "|" + extra;
        if (this.startTimes.containsKey(marker)) {
            stop(marker, 0, id, extra, wallStart.get(marker));
        }
    }

    private static class InstanceHolder {
        @SuppressLint("StaticFieldLeak")
        final static BufferTimer INSTANCE = new BufferTimer();
    }

    public static BufferTimer getInstance() {
        return BufferTimer.InstanceHolder.INSTANCE;
    }

    public void startKeyed(String id, int extra) {
        String marker = id + "|" + extra;
        start(marker);
    }
}
